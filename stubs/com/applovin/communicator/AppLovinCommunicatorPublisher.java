// Stand-in for the main ad SDK's message bus, the host of the user-engagement SDK (not rebuilt here).
package com.applovin.communicator;

public interface AppLovinCommunicatorPublisher {
    String getCommunicatorId();
}
