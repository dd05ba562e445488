/*
 * report builds a JSON event from an event type and key/value pairs, then hands it to
 * reportActivityBehavior. That method turns the event into a string on the calling thread and
 * queues post. post resolves the server prefix from manifest meta-data at send time and sends
 * once, with no retry. It logs the result either way.
 */
package com.fensatec.missions;

import android.content.Context;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report missions: each report is posted as JSON to the stats server at FN_CGI_PREFIX + path, one
 * at a time on a background thread, in the order they were added. Reports other than the behaviour
 * logs go to the game activity log, told apart by their event_type.
 */
public class FNMissions {
    private static final String Tag = FNMissions.class.getSimpleName();
    private static final String GAME_ACTIVITY_PATH = "/stats/report/game_activity";
    /**
     * One worker thread is what keeps reports in order. Marking it a daemon means queued reports
     * do not keep the process alive.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FNMissions");
        thread.setDaemon(true);
        return thread;
    });

    public static void reportActivityBehavior(JSONObject event, String path) {
        // Serialized before queuing, so later changes to event do not alter the body that gets
        // sent.
        final String body = event.toString();
        sender.execute(() -> post(path, body));
    }

    public static void addAppLoadTimeReportMission(long appLoadDuration) {
        report("app_load_time", "duration_ms", appLoadDuration);
    }

    public static void addPlayerUIDReportMission(String uid, int areaId, int serverId, boolean isEdu) {
        report("player_login", "uid", uid, "area_id", areaId, "server_id", serverId, "is_edu", isEdu);
    }

    public static void addPlayerLevelReportMission(int level) {
        report("player_level", "level", level);
    }

    public static void addAdVideoButtonShowReportMission(String adId) {
        report("ad_video_button_show", "ad_id", adId);
    }

    /**
     * Reports an event of this type to the game activity log, with the given keys and values in
     * turn.
     */
    static void report(String eventType, Object... keysAndValues) {
        try {
            JSONObject event = new JSONObject();
            event.put("event_type", eventType);
            // Arguments alternate key, value. Keys must be Strings, and an odd count makes
            // keysAndValues[i + 1] go out of range. For example, ("player_level", "level", 5)
            // builds event_type "player_level" and level 5.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                event.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            reportActivityBehavior(event, GAME_ACTIVITY_PATH);
        } catch (JSONException e) {
            // A JSONException drops this report after logging; nothing is queued.
            Log.e(Tag, eventType + " report", e);
        }
    }

    private static void post(String path, String body) {
        // The context stays null until FNContext.onLifecycleApplicationCreate runs. Reports sent
        // before then are dropped here.
        Context context = FNContext.getInstance().getApplicationContext();
        String cgiPrefix = context == null ? null : FNUtils.getApplicationMetaData(context, "FN_CGI_PREFIX");
        if (cgiPrefix == null) {
            Log.e(Tag, "no FN_CGI_PREFIX, report dropped: " + path);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(cgiPrefix + path).openConnection();
            connection.setRequestMethod("POST");
            // Both the connect and read waits are capped at 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange. Any status, including errors, is
            // only logged.
            int code = connection.getResponseCode();
            Log.d(Tag, "report " + path + " answered " + code);
        } catch (Exception e) {
            // Any network or I/O failure loses the report, because it is not queued again.
            Log.e(Tag, "report " + path + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
