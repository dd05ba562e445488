package com.fensatec.missions;

/**
 * Player data reports of the overseas build, sent as FNMissions sends its reports.
 */
public class FNDataMissions {
    public static void addOpenIdReportMission(String uid, String token, String channel, String openId) {
        FNMissions.report("open_id", "uid", uid, "token", token, "channel", channel, "open_id", openId);
    }
}
