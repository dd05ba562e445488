package com.applovin.sdk.userengagement;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.licensing.RefusingLicensingService;
import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.communicator.AppLovinCommunicatorMessage;
import com.applovin.communicator.AppLovinCommunicatorPublisher;
import com.applovin.communicator.AppLovinCommunicatorSubscriber;
import com.applovin.impl.sdk.utils.JsonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the main ad SDK's part: it starts the user-engagement SDK with an init message, and
 * answers each HTTP request the SDK publishes with a reply message, as its HTTP client would.
 */
public class Host implements AppLovinCommunicatorSubscriber, AppLovinCommunicatorPublisher {
    static final String LICENSING_ACTION = "com.android.vending.licensing.ILicensingService";
    static final String LICENSING_PACKAGE = "com.android.vending";

    /** Each request the SDK sent: url, backup_url, is_encoding_enabled, query_params, post_body. */
    public final List<Bundle> requests = new CopyOnWriteArrayList<>();
    /** The reply body for a request; null answers with a failure. */
    public volatile Function<Bundle, JSONObject> replies = request -> new JSONObject();
    private final Context context;

    public Host(Context context) {
        this.context = context;
        AppLovinCommunicator.getInstance(context).subscribe(this, List.of("send_http_request_v2"));
    }

    /** Lets the app bind the store's licensing service, the stand-in that always refuses. */
    public static void installLicensingService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LICENSING_ACTION).setPackage(LICENSING_PACKAGE),
                new ComponentName(LICENSING_PACKAGE, "LicensingService"), new RefusingLicensingService());
    }

    public void init(String sdkKey, JSONObject settings) throws Exception {
        settings.put("lsc", Base64.encodeToString(LICENSING_ACTION.getBytes(), Base64.NO_WRAP));
        settings.put("psp", Base64.encodeToString(LICENSING_PACKAGE.getBytes(), Base64.NO_WRAP));
        Bundle data = new Bundle();
        data.putString("sdk_key", sdkKey);
        data.putBundle("settings", JsonUtils.toBundle(settings));
        publish(data, "user_engagement_sdk_init");
    }

    @Override
    public void onMessageReceived(AppLovinCommunicatorMessage message) {
        Bundle request = message.getMessageData();
        requests.add(request);
        JSONObject body = replies.apply(request);
        Bundle reply = new Bundle();
        reply.putString("id", "user_engagement_sdk");
        reply.putBoolean("success", body != null);
        reply.putInt("code", body != null ? 200 : 500);
        if (body != null) {
            reply.putBundle("body", JsonUtils.toBundle(body));
        } else {
            reply.putString("error_message", "server error");
        }
        publish(reply, "receive_http_response");
    }

    private void publish(Bundle data, String topic) {
        AppLovinCommunicator.getInstance(context).getMessagingService()
                .publish(new AppLovinCommunicatorMessage(data, topic, this));
    }

    @Override
    public String getCommunicatorId() {
        return "applovin_sdk";
    }
}
