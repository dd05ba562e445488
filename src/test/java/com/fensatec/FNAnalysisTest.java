/*
 * Drives the FNAnalysis held by FNContext and checks the HTTP reports it sends, which StatsServer
 * catches once routeHttpHere has run in setup. Each test calls analysis methods and then pulls
 * reports with next in the order it expects them, so the assertions also fix the sending order. A
 * report that does not arrive within ten seconds fails the test. The last test also checks that ad
 * events reach each registered IAnalysisProvider and that only one of those events produces a
 * stats report.
 */
package com.fensatec;

import static org.junit.Assert.*;

import com.fensatec.statsserver.StatsServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FNAnalysisTest extends RobolectricApp {
    private StatsServer stats;
    private FNAnalysis analysis;

    @Before
    public void startStatsServer() throws Exception {
        stats = new StatsServer();
        // Runs before any analysis method is called, so that reports sent during the test reach
        // this server.
        stats.routeHttpHere();
        analysis = FNContext.getInstance().getAnalysis();
    }

    @After
    public void stopStatsServer() {
        stats.close();
    }

    /** The next report, as "path event-json". */
    private String next() throws InterruptedException {
        // Waits up to 10000 ms for one report; null means none came, and the assertion turns that
        // into a failure.
        StatsServer.Report report = stats.next(10000);
        assertNotNull("a report reached the stats server", report);
        // Path and body are joined by one space, so a test can compare the whole report as one
        // string or use split(" ", 2) to get the JSON body alone; the shown paths contain no
        // spaces.
        return report.path + " " + report.body;
    }

    @Test
    public void behaviourReportsReachTheirPaths() throws Exception {
        // Goods and growth reports both go to goods_flow and are told apart by event_type. The
        // goods payload keeps its own fields, such as count 5. The growth payload's event_type
        // "other" comes back as "growth". The activity report reaches game_activity unchanged.
        analysis.reportGoodsBehavior(new JSONObject("{\"item\":\"gold\",\"count\":5}"));
        analysis.reportGrowthBehavior(new JSONObject("{\"event_type\":\"other\",\"exp\":20}"));
        analysis.reportActivityBehavior(new JSONObject("{\"activity\":\"daily\"}"));

        String goods = next();
        assertTrue(goods, goods.startsWith("/stats/report/goods_flow "));
        assertEquals("goods", new JSONObject(goods.split(" ", 2)[1]).getString("event_type"));
        assertEquals(5, new JSONObject(goods.split(" ", 2)[1]).getInt("count"));
        String growth = next();
        assertTrue(growth, growth.startsWith("/stats/report/goods_flow "));
        assertEquals("growth", new JSONObject(growth.split(" ", 2)[1]).getString("event_type"));
        assertEquals("/stats/report/game_activity {\"activity\":\"daily\"}", next());
    }

    @Test
    public void loadTimeAndPlayerEventsAreReported() throws Exception {
        // Backdating the launch by 4500 ms makes onLoadingComplete record at least 4500. The 60000
        // upper bound is the limit the next test probes.
        analysis.gameLaunchTime = System.currentTimeMillis() - 4500;
        analysis.onLoadingComplete();
        assertTrue(analysis.appLoadDuration >= 4500 && analysis.appLoadDuration < 60000);

        // The register call sends the recorded load time as app_load_time, with duration_ms equal
        // to appLoadDuration.
        analysis.onPlayerRegister("open-1", "uid-1");
        JSONObject loadTime = new JSONObject(next().split(" ", 2)[1]);
        assertEquals("app_load_time", loadTime.getString("event_type"));
        assertEquals(analysis.appLoadDuration, loadTime.getLong("duration_ms"));

        // Login sends three reports in this order: app_load_time again, then open_id carrying uid
        // and open_id, then player_login with area 3, server 12 and is_edu true taken from the
        // sixth argument.
        analysis.onPlayerLogin("open-1", "uid-1", 3, 12, 1, true);
        assertEquals("app_load_time", new JSONObject(next().split(" ", 2)[1]).getString("event_type"));
        JSONObject openId = new JSONObject(next().split(" ", 2)[1]);
        assertEquals("open_id", openId.getString("event_type"));
        assertEquals("uid-1", openId.getString("uid"));
        assertEquals("open-1", openId.getString("open_id"));
        JSONObject login = new JSONObject(next().split(" ", 2)[1]);
        assertEquals("player_login", login.getString("event_type"));
        assertEquals("uid-1", login.getString("uid"));
        assertEquals(3, login.getInt("area_id"));
        assertEquals(12, login.getInt("server_id"));
        assertTrue(login.getBoolean("is_edu"));

        analysis.onPlayerLevelUp(8);
        assertEquals("/stats/report/game_activity {\"event_type\":\"player_level\",\"level\":8}", next());
    }

    @Test
    public void loadsOfAMinuteOrMoreAreNotRecorded() {
        // A load of exactly 60000 ms already counts as too long and leaves appLoadDuration at 0. A
        // launch time of 0 also leaves it at 0.
        analysis.gameLaunchTime = System.currentTimeMillis() - 60000;
        analysis.onLoadingComplete();
        assertEquals(0, analysis.appLoadDuration);

        analysis.gameLaunchTime = 0;
        analysis.onLoadingComplete();
        assertEquals(0, analysis.appLoadDuration);
    }

    @Test
    public void domesticLoginSendsNoOpenId() throws Exception {
        // With FN_CGI_PREFIX changed, login skips the open_id report, so player_login follows
        // app_load_time directly. The five-argument overload gives is_edu false.
        setMetaData("FN_CGI_PREFIX", "http://stats.fensatec.test");
        analysis.onPlayerLogin("open-2", "uid-2", 1, 2, 1);

        assertTrue(next().contains("app_load_time"));
        JSONObject login = new JSONObject(next().split(" ", 2)[1]);
        assertEquals("player_login", login.getString("event_type"));
        assertFalse(login.getBoolean("is_edu"));
    }

    /** Records each ad event it gets, as "provider:event:adId". */
    private static class RecordingProvider implements IAnalysisProvider {
        final String name;
        /**
         * Both providers share this list, so the order of its entries shows the order in which
         * events were dispatched across them.
         */
        final List<String> events;

        RecordingProvider(String name, List<String> events) {
            this.name = name;
            this.events = events;
        }

        @Override
        public void onADVideoButtonShow(String adId) {
            events.add(name + ":show:" + adId);
        }

        @Override
        public void onADVideoPlayStart(String adId, String adType) {
            events.add(name + ":start:" + adId + ":" + adType);
        }

        @Override
        public void onADVideoPlayComplete(String adId, String adType) {
            events.add(name + ":complete:" + adId + ":" + adType);
        }
    }

    @Test
    public void providersAreRegisteredOnceAndGetEveryAdEvent() throws Exception {
        List<String> events = new ArrayList<>();
        RecordingProvider direct = new RecordingProvider("direct", events);
        Map<String, IAnalysisProvider> made = new HashMap<>();
        // computeIfAbsent makes the first factory return the same provider on every call, and the
        // second factory returns null. Two addProviderFromFactory calls and two adds of direct
        // must still leave exactly two providers, so repeated and null providers are not added.
        analysis.addAnalysisFactory(ctx -> made.computeIfAbsent("f", k -> new RecordingProvider("factory", events)));
        analysis.addAnalysisFactory(ctx -> null);
        analysis.addProviderFromFactory();
        analysis.addProviderFromFactory();
        analysis.addAnalysisProvider(direct);
        analysis.addAnalysisProvider(direct);

        assertEquals(2, analysis.providers.size());
        // Each registered provider is also placed in FNContext's plugins.
        assertTrue(FNContext.getInstance().plugins.contains(made.get("f")));
        assertTrue(FNContext.getInstance().plugins.contains(direct));

        analysis.onADVideoButtonShow("ad-1");
        analysis.onADVideoPlayStart("ad-1", "reward");
        analysis.onADVideoPlayComplete("ad-1", "reward");

        // Every provider gets an event before the next event is dispatched, and the factory
        // provider comes first because it was registered first.
        assertEquals(List.of("factory:show:ad-1", "direct:show:ad-1",
                "factory:start:ad-1:reward", "direct:start:ad-1:reward",
                "factory:complete:ad-1:reward", "direct:complete:ad-1:reward"), events);
        // Only the button-show event produces a stats report. The 300 ms wait that returns null
        // shows that start and complete send none.
        assertEquals("/stats/report/game_activity {\"event_type\":\"ad_video_button_show\",\"ad_id\":\"ad-1\"}", next());
        assertNull(stats.next(300));
    }
}
