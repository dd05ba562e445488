// Stand-in for the main ad SDK's message bus, the host of the user-engagement SDK (not rebuilt here).
package com.applovin.communicator;

public interface AppLovinCommunicatorSubscriber {
    String getCommunicatorId();

    void onMessageReceived(AppLovinCommunicatorMessage message);
}
