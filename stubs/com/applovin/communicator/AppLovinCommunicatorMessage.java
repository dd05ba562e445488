// Stand-in for the main ad SDK's message bus, the host of the user-engagement SDK (not rebuilt here).
package com.applovin.communicator;

import android.os.Bundle;

public class AppLovinCommunicatorMessage {
    private final Bundle data;
    private final String topic;

    public AppLovinCommunicatorMessage(Bundle data, String topic, AppLovinCommunicatorPublisher publisher) {
        this.data = data;
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public Bundle getMessageData() {
        return data;
    }
}
