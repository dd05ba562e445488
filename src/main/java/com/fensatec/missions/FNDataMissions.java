package com.fensatec.missions;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player data reports of the overseas build, sent as FNMissions sends its reports.
 */
public class FNDataMissions {
    public static void addOpenIdReportMission(String uid, String token, String channel, String openId) {
        try {
            JSONObject event = new JSONObject();
            event.put("event_type", "open_id");
            event.put("uid", uid);
            event.put("token", token);
            event.put("channel", channel);
            event.put("open_id", openId);
            FNMissions.reportActivityBehavior(event, FNMissions.GAME_ACTIVITY_PATH);
        } catch (JSONException e) {
            Log.e("FNDataMissions", "open id report", e);
        }
    }
}
