// Stand-in for the main ad SDK's message bus, the host of the user-engagement SDK (not rebuilt
// here): an in-process bus by topic, each message handed on the publishing thread to every
// subscriber of its topic, in subscription order.
package com.applovin.communicator;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLovinCommunicator {
    private static AppLovinCommunicator instance;

    private final Map<String, List<AppLovinCommunicatorSubscriber>> subscribers = new ConcurrentHashMap<>();
    private final MessagingService messagingService = new MessagingService();

    public static synchronized AppLovinCommunicator getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinCommunicator();
        }
        return instance;
    }

    public void subscribe(AppLovinCommunicatorSubscriber subscriber, List<String> topics) {
        for (String topic : topics) {
            List<AppLovinCommunicatorSubscriber> list = subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
            if (!list.contains(subscriber)) {
                list.add(subscriber);
            }
        }
    }

    public MessagingService getMessagingService() {
        return messagingService;
    }

    public final class MessagingService {
        public void publish(AppLovinCommunicatorMessage message) {
            List<AppLovinCommunicatorSubscriber> list = subscribers.get(message.getTopic());
            for (AppLovinCommunicatorSubscriber subscriber : list == null ? new ArrayList<AppLovinCommunicatorSubscriber>() : list) {
                subscriber.onMessageReceived(message);
            }
        }
    }
}
