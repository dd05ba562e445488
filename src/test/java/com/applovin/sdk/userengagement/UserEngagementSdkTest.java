/*
 * Drives the user-engagement SDK through its public API under Robolectric, with a Host subscribed
 * to the communicator that records and answers each request published under send_http_request_v2.
 * Each test builds the SDK with sdk(), has the host publish the init message, and then checks the
 * recorded request bundles (url, query_params, post_body) and the listener results. The shared
 * state is host.requests plus the SDK and communicator singletons. forgetSdk clears the singletons
 * after each test, and restart does the same mid-test and replaces the host, so request indices
 * count from zero again while stored settings and profile carry over. Assigning host.replies
 * chooses the body, or a failure, for the requests that follow.
 */
package com.applovin.sdk.userengagement;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.impl.sdk.utils.Utils;
import com.applovin.sdk.userengagement.impl.Setting;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.api.EventServiceImpl;
import com.applovin.sdk.userengagement.impl.request.UserEngagementRequest;
import com.fensatec.RobolectricApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SDK through its public API, with the host's part played over the stand-in bus.
 */
public class UserEngagementSdkTest extends RobolectricApp {
    /**
     * Replaced by restart, so indices into host.requests refer only to requests sent since the
     * last start.
     */
    private Host host;

    @Before
    public void startHost() {
        // Installed before any SDK exists, so that the SDK's bind to the licensing action finds
        // the refusing service.
        Host.installLicensingService();
        host = new Host(app());
    }

    @After
    public void forgetSdk() {
        // Clearing both static instances makes the next getInstance build a new SDK and
        // communicator, so no state in memory leaks between tests.
        setStatic(AppLovinUserEngagementSdkImpl.class, "instance", null);
        setStatic(AppLovinCommunicator.class, "instance", null);
    }

    private static AppLovinUserEngagementSdkImpl sdk() {
        // Cast to the impl to reach isInitialized, getSdkKey and get(Setting), which the tests
        // read.
        return (AppLovinUserEngagementSdkImpl) AppLovinUserEngagementSdk.getInstance(app());
    }

    /** A new process start: the next getInstance builds the SDK again, and the host starts it. */
    private void restart() {
        // Only the in-memory singletons are dropped; anything the SDK stored on disk is still
        // there for the rebuilt instance.
        forgetSdk();
        // The new host subscribes on the new communicator and starts with an empty request list.
        host = new Host(app());
    }

    private void awaitRequests(int count) {
        // Uses >= so that extra requests do not stall the check.
        await(count + " request(s)", () -> host.requests.size() >= count);
    }

    private Bundle body(int index) {
        return host.requests.get(index).getBundle("post_body");
    }

    private String event(int index) {
        return host.requests.get(index).getBundle("query_params").getString("event");
    }

    /**
     * The SDK is built before the init message is published, so that it exists to receive it.
     */
    private AppLovinUserEngagementSdkImpl initialized(JSONObject settings) throws Exception {
        AppLovinUserEngagementSdkImpl sdk = sdk();
        host.init("sdk-key", settings);
        await("init", sdk::isInitialized);
        return sdk;
    }

    @Test
    public void initSendsTheSessionWithTheLicenceAnswerThenTheEventsHeldBeforeIt() throws Exception {
        AppLovinUserEngagementSdkImpl sdk = sdk();
        // Tracked before init; these must be held and sent only after the session request.
        sdk.getEventService().trackLevelCompletion(new Level.Builder(app()).setId("held-1").build());
        sdk.getEventService().trackLevelCompletion(new Level.Builder(app()).setId("held-2").build());
        // Gives the SDK's threads a moment, so that an early send would show up in the assertion
        // below.
        Thread.sleep(100);
        assertTrue(host.requests.isEmpty());

        host.init("sdk-key", new JSONObject().put("upcvcl", "5").put("user_lifecycle_event_endpoint", "https://ue.test/user"));
        // Three requests: the session followed by the two held level events, in the order they
        // were tracked.
        awaitRequests(3);

        assertEquals("sdk-key", sdk.getSdkKey());
        assertEquals(Arrays.asList("first_session", "level_complete", "level_complete"),
                Arrays.asList(event(0), event(1), event(2)));
        assertEquals("https://ue.test/user", host.requests.get(0).getString("url"));
        // Settings name only the primary endpoint, so the backup is the default.
        assertEquals("https://ue.applvn.com/ue/1.0/user/lifecycle", host.requests.get(0).getString("backup_url"));
        assertTrue(host.requests.get(0).getBoolean("is_encoding_enabled"));
        // Code 1 is the answer from the refusing licensing service installed in startHost.
        assertEquals(1, body(0).getBundle("transaction").getInt("code"));
        assertEquals("held-1", body(1).getBundle("level_stats").getString("level_id"));
        assertEquals("held-2", body(2).getBundle("level_stats").getString("level_id"));
        assertTrue(sdk.isInitialized());

        restart();
        // Read before any new init, so the value 5 given under upcvcl must have been stored by the
        // first start.
        assertEquals(5, sdk().get(Setting.userCacheCountLimit).intValue());
        host.init("sdk-key", new JSONObject());
        awaitRequests(1);
        // A second start on the same storage sends session_start instead of first_session.
        assertEquals("session_start", event(0));
    }

    @Test
    public void aFailedLicenceBindSendsTheSessionWithoutItsAnswer() throws Exception {
        // Binding the licensing action now fails, so the session must go out without waiting on a
        // licence answer.
        org.robolectric.Shadows.shadowOf(app()).declareActionUnbindable(Host.LICENSING_ACTION);
        initialized(new JSONObject());

        assertEquals("first_session", event(0));
        assertFalse(body(0).containsKey("transaction"));
    }

    @Test
    public void profilePersistsEvictsTheOldestAndGoesOutInEveryRequest() throws Exception {
        // With upcvmc at 3, custom keys set in the order coins, ratio, vip, nick evict coins.
        // Setting vip again and removing ratio leaves nick and vip, and club then makes three:
        // club, nick, vip.
        AppLovinUserEngagementSdkImpl sdk = initialized(new JSONObject().put("upcvmc", 3).put("upcvcl", 4));
        UserProfile profile = sdk.getUserProfile();
        profile.setMaxLevel(12);
        profile.setTotalScore(99.5);
        profile.setTotalExperience(7.25);
        profile.set("coins", 100);
        profile.set("ratio", 0.5);
        profile.set("vip", true);
        // Expected back as "Alex": the spaces are trimmed and the text is cut to the upcvcl length
        // of 4.
        profile.set("nick", "  Alexander ");
        profile.set("vip", false);
        profile.remove("ratio");
        profile.set("club", "spades");

        // The typed stats are read straight after the restart, before init, so they come from
        // storage.
        restart();
        profile = sdk().getUserProfile();
        assertEquals(12, profile.getMaxLevel());
        assertEquals(99.5, profile.getTotalScore(), 0);
        assertEquals(7.25, profile.getTotalExperience(), 0);

        host.init("sdk-key", new JSONObject());
        await("init", sdk()::isInitialized);
        sdk().getEventService().trackLevelCompletion(new Level.Builder(app()).build());
        // Request 0 is session_start and request 1 is the level event that carries the profile.
        awaitRequests(2);
        Bundle state = body(1).getBundle("user_state");
        assertEquals(12, state.getInt("max_level"));
        assertEquals(99.5, state.getDouble("cumulative_score"), 0);
        assertEquals(7.25, state.getDouble("cumulative_xp"), 0);
        Bundle custom = state.getBundle("custom");
        // Sorted through a TreeSet so that the check does not depend on storage order.
        assertEquals(Arrays.asList("club", "nick", "vip"), new ArrayList<>(new java.util.TreeSet<>(custom.keySet())));
        assertFalse(custom.getBoolean("vip"));
        assertEquals("Alex", custom.getString("nick"));
        assertEquals("spad", custom.getString("club"));

        // A key that held an int and now holds a double goes out as that double. Unity's thread
        // writes, so each value is stored before the next.
        UserProfile current = sdk().getUserProfile();
        // Both writes finish before join returns, so the event tracked next must see 2.5 replace
        // the earlier int 1.
        Thread unity = new Thread(() -> {
            current.set("tip", 1);
            current.set("tip", 2.5);
        });
        unity.start();
        unity.join();
        sdk().getEventService().trackLevelCompletion(new Level.Builder(app()).build());
        awaitRequests(3);
        assertEquals(2.5, body(2).getBundle("user_state").getBundle("custom").getDouble("tip"), 0);
    }

    @Test
    public void levelPurchaseAndImpressionGoToTheirEndpointsWithRisingIdsAndPersistedState() throws Exception {
        // Every reply carries persisted_state generation 7, so each request sent after the first
        // reply is expected to echo it back.
        host.replies = request -> {
            try {
                return new JSONObject().put("persisted_state", new JSONObject().put("generation", 7).put("state", "st-7"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        // lcvcl at 3 cuts the level's custom strings to three characters, so "royal flush" becomes
        // "roy".
        AppLovinUserEngagementSdkImpl sdk = initialized(new JSONObject().put("lcvcl", 3));

        Level level = new Level.Builder(app()).setId("l-9").setType("boss").setNumber(9).setState(Level.State.WON)
                .setScore(1500).setMaxScore(2000).setMinVictoryScore(1000).setExperience(30)
                .setDurationMillis(61999).set("hand", "royal flush").set("bets", 4).build();
        sdk.getEventService().trackLevelCompletion(level);
        awaitRequests(2);
        Bundle stats = body(1).getBundle("level_stats");
        assertEquals("l-9", stats.getString("level_id"));
        assertEquals("boss", stats.getString("type"));
        assertEquals(9, stats.getInt("number"));
        assertEquals("won", stats.getString("state"));
        assertEquals(1500, stats.getDouble("score"), 0);
        // 61999 ms gives 61, not 62: the seconds are truncated.
        assertEquals(61, stats.getLong("level_time_seconds"));
        assertEquals("roy", stats.getBundle("custom").getString("hand"));
        assertEquals(4, stats.getBundle("custom").getInt("bets"));
        // The session was request 1, so the level event is 2.
        assertEquals(2L, body(1).getLong("sequential_id"));
        assertEquals(7L, body(1).getBundle("persisted_state").getLong("generation"));
        assertEquals("st-7", body(1).getBundle("persisted_state").getString("state"));

        // This offer load is request 2; the two purchases and the impression follow as requests 3,
        // 4 and 5.
        OfferCollection offers = loadedOffers(sdk);
        ((EventServiceImpl) sdk.getEventService()).trackPurchase(offers.getFirstOffer(), new Purchase(
                "{\"productIds\":[\"chips_100\"],\"orderId\":\"GPA.1\",\"purchaseState\":1}", "sig-1"));
        ((EventServiceImpl) sdk.getEventService()).trackPurchase(offers.getFirstOffer(),
                new JSONObject().put("product_id", "chips_5").put("signature", "sig-2"));
        sdk.getEventService().trackImpression(offers);
        awaitRequests(6);

        // Purchase events go to the offer lifecycle endpoint rather than the user one.
        assertEquals("https://ue.applovin.com/ue/1.0/offer/lifecycle", host.requests.get(3).getString("url"));
        assertEquals("iap", event(3));
        Bundle transaction = body(3).getBundle("transaction");
        assertEquals("chips_100", transaction.getString("product_id"));
        assertEquals("GPA.1", transaction.getString("transaction_id"));
        assertEquals("purchased", transaction.getString("transaction_state"));
        assertEquals("sig-1", transaction.getString("data_signature"));
        // ucode and the offer's ocode come from offersReply, so a purchase carries the codes of
        // the offer it was made against.
        assertEquals("u-1", body(3).getString("ucode"));
        assertEquals(List.of("o-first"), body(3).getStringArrayList("ocodes"));
        assertEquals("chips_5", body(4).getBundle("transaction").getString("product_id"));
        // The JSON purchase gives no state, so transaction_state is empty rather than "purchased".
        assertEquals("", body(4).getBundle("transaction").getString("transaction_state"));
        assertEquals("sig-2", body(4).getBundle("transaction").getString("data_signature"));
        assertEquals("imp", event(5));
        assertEquals(List.of("o-first", "o-second"), body(5).getStringArrayList("ocodes"));
        // 6 matches the sixth request, so the offer load counts toward sequential_id as well.
        assertEquals(6L, body(5).getLong("sequential_id"));
    }

    /** Recorded offer load results. */
    private static class Loads implements OfferService.OffersLoadListener {
        /**
         * Copy-on-write lists, because the callbacks arrive on SDK threads while the test thread
         * reads them.
         */
        final List<Map<String, OfferCollection>> loaded = new CopyOnWriteArrayList<>();
        final List<Error> failed = new CopyOnWriteArrayList<>();

        @Override
        public void onOffersLoaded(Map<String, OfferCollection> offers) {
            loaded.add(offers);
        }

        @Override
        public void onOffersLoadFailed(List<String> placements, Error error) {
            failed.add(error);
        }

        int count() {
            // Counts both outcomes, so a test can wait for a single answer of either kind.
            return loaded.size() + failed.size();
        }
    }

    /**
     * The home placement lists slot 2 before slot 1 so that sorting by slot can be checked, and
     * only slot 1 has an iap_product_id.
     */
    private static JSONObject offersReply() throws Exception {
        return new JSONObject("{\"ucode\":\"u-1\",\"offers\":{"
                + "\"home\":[{\"offer_id\":\"second\",\"slot\":2,\"ocode\":\"o-second\"},"
                + "{\"offer_id\":\"first\",\"slot\":1,\"ocode\":\"o-first\",\"iap_product_id\":\"chips_100\"}],"
                + "\"shop\":[{\"offer_id\":\"s\",\"slot\":1,\"ocode\":\"o-s\"}]}}");
    }

    private OfferCollection loadedOffers(AppLovinUserEngagementSdkImpl sdk) throws Exception {
        JSONObject reply = offersReply();
        // Stays in place for every later request in the calling test.
        host.replies = request -> reply;
        Loads loads = new Loads();
        sdk.getOfferService().loadOffers(List.of("home"), loads);
        await("offers", () -> loads.count() == 1);
        return loads.loaded.get(0).get("home");
    }

    @Test
    public void offersLoadPerPlacementInSlotOrderAndConcurrentLoadsShareOneRequest() throws Exception {
        AppLovinUserEngagementSdkImpl sdk = sdk();
        JSONObject reply = offersReply();
        // Only the offers request gets the offers reply; the session gets an empty body.
        host.replies = request -> request.getString("url").contains("/offers") ? reply : new JSONObject();
        Loads first = new Loads();
        Loads second = new Loads();
        Level level = new Level.Builder(app()).setId("lvl-3").build();
        // Both loads are issued before init, and the padded names here are expected to be trimmed
        // to home and shop.
        sdk.getOfferService().loadOffers(List.of(" home", "shop "), level, first);
        sdk.getOfferService().loadOffers(List.of("home", "shop"), level, second);

        host.init("sdk-key", new JSONObject());
        await("offers", () -> first.count() == 1 && second.count() == 1);

        // The session plus one offers request: the second load for the same placements and level
        // joins the first.
        assertEquals(2, host.requests.size());
        assertEquals("home,shop", host.requests.get(1).getBundle("query_params").getString("placements"));
        assertEquals("lvl-3", body(1).getBundle("level_stats").getString("level_id"));
        Map<String, OfferCollection> offers = first.loaded.get(0);
        // The same map instance is handed to both listeners.
        assertSame(offers, second.loaded.get(0));
        OfferCollection home = offers.get("home");
        // Reply order was second then first, so this checks the sort by slot.
        assertEquals("first", home.getOffers().get(0).getId());
        assertEquals("second", home.getOffers().get(1).getId());
        assertEquals("chips_100", home.getFirstOffer().getProductId());
        assertEquals(1, offers.get("shop").size());
    }

    @Test
    public void aLoadJoiningWhileTheLastResultIsHandedOutGetsItsOwnAnswer() throws Exception {
        AppLovinUserEngagementSdkImpl sdk = initialized(new JSONObject());
        JSONObject reply = offersReply();
        host.replies = request -> reply;
        // Lets hashCode tell the test thread's own hashing, when the load is registered, apart
        // from the result's thread.
        Thread testThread = Thread.currentThread();
        List<Thread> joining = new CopyOnWriteArrayList<>();
        Loads second = new Loads();
        // The result's thread hashes each listener while it takes them for the callbacks. At that
        // moment a second load for the same key starts on another thread, which is given time.
        Loads first = new Loads() {
            @Override
            public int hashCode() {
                // The joining list limits the second load to a single start even if hashCode runs
                // again.
                if (Thread.currentThread() != testThread && joining.isEmpty()) {
                    Thread load = new Thread(() -> sdk.getOfferService().loadOffers(List.of("home"), second));
                    joining.add(load);
                    load.start();
                    try {
                        // Bounded at 500 ms, so that a second load that blocks until the handout
                        // ends cannot hang this thread.
                        load.join(500);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.hashCode();
            }
        };
        sdk.getOfferService().loadOffers(List.of("home"), first);
        await("both loads", () -> first.count() == 1 && second.count() == 1);
        // Exactly one joining load ran, and the await above shows it got its own answer.
        assertEquals(1, joining.size());
    }

    @Test
    public void offerLoadFailsWith204AndTheServerMessageOrWithTheRequestError() throws Exception {
        AppLovinUserEngagementSdkImpl sdk = initialized(new JSONObject());
        host.replies = request -> {
            try {
                // An empty offers map with an error entry is expected to fail with code 204 and
                // the entry's message.
                return new JSONObject("{\"offers\":{},\"error\":[{\"message\":\"no fill\"}]}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        Loads empty = new Loads();
        sdk.getOfferService().loadOffers(List.of("home"), empty);
        await("failure", () -> empty.count() == 1);
        assertEquals(204, empty.failed.get(0).getCode());
        assertEquals("no fill", empty.failed.get(0).getMessage());

        // A null body makes Host answer success false, code 500 and "server error", which reach
        // the listener unchanged.
        host.replies = request -> null;
        Loads broken = new Loads();
        sdk.getOfferService().loadOffers(List.of("home"), broken);
        await("failure", () -> broken.count() == 1);
        assertEquals(500, broken.failed.get(0).getCode());
        assertEquals("server error", broken.failed.get(0).getMessage());
    }

    @Test
    public void repliesCarrySettingsThatLaterRequestsFollow() throws Exception {
        host.replies = request -> {
            try {
                // The init reply already carries these settings, so they apply to every request
                // after the session.
                return new JSONObject().put("settings", new JSONObject().put("upcvcl", 2).put("ree", false));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        AppLovinUserEngagementSdkImpl sdk = initialized(new JSONObject());
        // The session was sent before any reply, so it still used the default of encoding on.
        assertTrue(host.requests.get(0).getBoolean("is_encoding_enabled"));
        sdk.getUserProfile().set("nick", "Alexander");
        sdk.getEventService().trackLevelCompletion(new Level.Builder(app()).build());
        awaitRequests(2);

        // upcvcl 2 from the reply cuts "Alexander" to "Al".
        assertEquals("Al", body(1).getBundle("user_state").getBundle("custom").getString("nick"));
        assertFalse(host.requests.get(1).getBoolean("is_encoding_enabled"));
        restart();
        // Settings taken from a reply are stored like those from init and survive a restart.
        assertEquals(2, sdk().get(Setting.userCacheCountLimit).intValue());
    }

    /** A request whose own body names the given key. */
    private static UserEngagementRequest requestWithBodyKey(AppLovinUserEngagementSdkImpl sdk, String key) {
        // An anonymous request whose post body holds just the one key the caller names, so the
        // check of body keys against the base and reserved ones can be driven directly.
        return new UserEngagementRequest("TaskClash", sdk) {
            @Override
            public String getEndpoint() {
                return "https://ue.test/clash";
            }

            @Override
            public String getBackupEndpoint() {
                return "https://ue.test/clash-backup";
            }

            @Override
            public Bundle getPostBody() {
                Bundle body = new Bundle();
                body.putString(key, "x");
                return body;
            }
        };
    }

    @Test
    public void bodyKeysMayNotClashWithTheBaseOrTheReservedOnes() throws Exception {
        AppLovinUserEngagementSdkImpl sdk = initialized(new JSONObject());
        // user_state, app and device must each be refused synchronously by run(), before anything
        // is published.
        for (String key : List.of("user_state", "app", "device")) {
            try {
                requestWithBodyKey(sdk, key).run();
                fail("a body with " + key + " is refused");
            } catch (IllegalStateException expected) {
                assertTrue(expected.getMessage().contains("conflicting keys"));
            }
        }
        // A key that clashes with nothing is merged into the body and sent.
        requestWithBodyKey(sdk, "extra").run();
        awaitRequests(2);
        assertEquals("x", body(1).getString("extra"));
        // Only one request after the session, so the refused runs published nothing.
        assertEquals(1, host.requests.size() - 1);
    }

    @Test
    public void verboseLoggingFromTheSetterOrTheManifestFlag() {
        UserEngagementSdkSettings settings = UserEngagementSdkSettings.create(app());
        // Off by default, with neither the setter nor the manifest flag set.
        assertFalse(settings.isVerboseLoggingEnabled());
        settings.setVerboseLoggingEnabled(true);
        assertTrue(settings.isVerboseLoggingEnabled());

        try {
            org.robolectric.Shadows.shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                    .applicationInfo.metaData.putBoolean("applovin.sdk.verbose_logging", true);
            UserEngagementSdkSettings configured = UserEngagementSdkSettings.create(app());
            assertTrue(configured.isVerboseLoggingEnabled());
            configured.setVerboseLoggingEnabled(false);
            // Once the manifest flag is on, the setter cannot turn verbose logging off.
            assertTrue(configured.isVerboseLoggingEnabled());
            // getInstance with settings returns an SDK that holds that same settings object.
            assertSame(configured, AppLovinUserEngagementSdk.getInstance(configured, app()).getSettings());
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // Reset in finally, so the manifest flag read here cannot leak into later tests even
            // when an assertion fails.
            setStatic(Utils.class, "verboseLoggingConfigured", false);
        }
    }
}
