// Stand-in for the main ad SDK's message bus, the host of the user-engagement SDK (not rebuilt here).
package com.applovin.communicator;

import android.os.Bundle;

public class AppLovinCommunicatorMessage {
    private final Bundle data;
    private final String topic;
    private final AppLovinCommunicatorPublisher publisher;

    public AppLovinCommunicatorMessage(Bundle data, String topic, AppLovinCommunicatorPublisher publisher) {
        this.data = data;
        this.topic = topic;
        this.publisher = publisher;
    }

    public String getTopic() {
        return topic;
    }

    public Bundle getMessageData() {
        return data;
    }
}
