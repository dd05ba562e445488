/*
 * Each test launches MainActivity through Robolectric, and teardown clears the static Facebook and
 * bridge state so one test's login, link or helper instance cannot leak into the next. The helpers
 * start jobs and deliver Facebook results: answer takes the next dialog started for a result and
 * feeds a result back to the activity. lastUnityJson parses the JSON argument of the latest
 * message sent to Unity. Assertions check the intent extras the game sent and the Unity callback
 * it produced.
 */
package com.FB.UnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AuthenticationToken;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.model.GameRequestContent;
import com.fensatec.RobolectricApp;
import com.fensatec.game.FacebookMessengerHelper;
import com.fensatec.game.MainActivity;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each job is started as Unity starts it, with MainActivity running; results come back as the
 * Facebook app would return them, through MainActivity.onActivityResult.
 */
public class FBBridgeManagerTest extends RobolectricApp {
    private ActivityController<MainActivity> game;
    private MainActivity activity;

    @Before
    public void launchGame() {
        // setup() takes the activity through create, start and resume, so it is running when a job
        // starts.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
    }

    /**
     * These statics outlive the activity and would otherwise carry into the next test.
     */
    @After
    public void forgetFacebookState() {
        FBBridgeManager.intent = null;
        FBBridgeManager.urlLink = null;
        FBBridgeManager.mCallbackManager = null;
        AccessToken.setCurrentAccessToken(null);
        AuthenticationToken.setCurrentAuthenticationToken(null);
        AppLinkData.setDeferredTargetUri(null);
        setStatic(FacebookMessengerHelper.class, "_instance", null);
    }

    private static void fbLogin(String permissions) throws Exception {
        // FBLogin is called reflectively with a null target, since it is static and takes one
        // String.
        Method login = FBBridgeManager.class.getDeclaredMethod("FBLogin", String.class);
        login.setAccessible(true);
        login.invoke(null, permissions);
    }

    /** Answers the dialog the game started, as the Facebook app would. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        // Each call takes the next pending intent, so two dialogs need two calls.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a Facebook dialog was started", started);
        // Delivers the result with the started intent's request code, as the system would return
        // it.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    private static void installMessenger() {
        PackageInfo messenger = new PackageInfo();
        // The Messenger package name; installing it changes how the Messenger share paths behave.
        messenger.packageName = "com.facebook.orca";
        shadowOf(app().getPackageManager()).installPackage(messenger);
    }

    private static String lastUnityMessage() {
        List<String> messages = unityMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private static JSONObject lastUnityJson(String method) throws Exception {
        String message = lastUnityMessage();
        String prefix = "FNSDKObj." + method + "(";
        assertTrue(message, message.startsWith(prefix));
        // Strips the "FNSDKObj.Method(" prefix and the trailing ")". For example,
        // FNSDKObj.FBLoginFail({...}) yields {...}.
        return new JSONObject(message.substring(prefix.length(), message.length() - 1));
    }

    @Test
    public void loginRunsThroughTheFacebookAppAndMergesTheAuthenticationToken() throws Exception {
        // The token expired a second ago, so login must open the dialog and clear the stale token
        // first.
        AccessToken.setCurrentAccessToken(new AccessToken("expired", "app", "u0", new HashSet<>(),
                new HashSet<>(), new Date(System.currentTimeMillis() - 1000), null, null));

        fbLogin("public_profile,email");

        assertNull(AccessToken.getCurrentAccessToken());
        Intent result = new Intent().putExtra("access_token", "tok-1").putExtra("app_id", "app")
                .putExtra("user_id", "u1").putExtra("expires_in", 3600L)
                .putExtra("permissions", "public_profile,email").putExtra("id_token", "jwt-1").putExtra("nonce", "n-1");
        ShadowActivity.IntentForResult started = answer(Activity.RESULT_OK, result);
        assertEquals("public_profile,email", started.intent.getStringExtra("permissions"));

        JSONObject login = lastUnityJson("FBLoginSuccess");
        assertEquals("tok-1", login.getString("access_token"));
        assertEquals("u1", login.getString("user_id"));
        assertEquals("facebook", login.getString("graph_domain"));
        assertEquals("false", login.getString("isExpired"));
        // id_token and nonce from the result appear in the Unity payload, as auth_token_string and
        // auth_nonce.
        assertEquals("jwt-1", login.getString("auth_token_string"));
        assertEquals("n-1", login.getString("auth_nonce"));
        assertEquals("tok-1", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void loginWithAnUnexpiredTokenAnswersAtOnce() throws Exception {
        // The token is valid for another minute, so no dialog is expected. The Unity payload
        // carries its "gaming" graph domain.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-2", "app", "u2", new HashSet<>(Arrays.asList("email")),
                new HashSet<>(), new Date(System.currentTimeMillis() + 60000), new Date(), "gaming"));

        fbLogin("");

        assertEquals("gaming", lastUnityJson("FBLoginSuccess").getString("graph_domain"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginCancelAndErrorAreFailures() throws Exception {
        // Null permissions fall back to public_profile, email and user_friends.
        fbLogin(null);
        assertEquals("public_profile,email,user_friends", answer(Activity.RESULT_CANCELED, null).intent.getStringExtra("permissions"));
        JSONObject cancel = lastUnityJson("FBLoginFail");
        // A cancelled login is reported as a failure with errCode "-1".
        assertEquals("-1", cancel.getString("errCode"));

        fbLogin(null);
        // RESULT_OK carrying an error_message still counts as a failure, and that text is passed
        // on.
        answer(Activity.RESULT_OK, new Intent().putExtra("error_message", "network down"));
        assertEquals("network down", lastUnityJson("FBLoginFail").getString("message"));
    }

    @Test
    public void currentTokenLogOutDisplayNameAndLoginResult() throws Exception {
        assertNull(FBBridgeManager.FBCurrentToken());
        fbLogin("email");
        // Takes the intent directly, so FBLoginResult can be called with its request code instead
        // of going through the activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FBBridgeManager.FBLoginResult(started.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok-3").putExtra("user_id", "u3").putExtra("expires_in", 60L));
        assertEquals("tok-3", new JSONObject(FBBridgeManager.FBCurrentToken()).getString("access_token"));
        // The stored intent is cleared once the result is handled.
        assertNull(FBBridgeManager.intent);

        FBBridgeManager.FBLogOut();
        assertNull(FBBridgeManager.FBCurrentToken());

        FBBridgeManager.FBDisplayNameSet("Texas Night");
        assertEquals("Texas Night", FacebookSdk.getApplicationName());
    }

    @Test
    public void shareLinkReportsEachOutcome() throws Exception {
        FBBridgeManager.FBShareLink("https://game.example/share");
        // The link travels in the "link" extra, and a post_id result gives a success callback with
        // no argument.
        assertEquals("https://game.example/share", answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1")).intent.getStringExtra("link"));
        assertEquals("FNSDKObj.FBShareSuccess()", lastUnityMessage());

        FBBridgeManager.FBShareLink("https://game.example/share");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("FNSDKObj.FBShareCancel()", lastUnityMessage());

        FBBridgeManager.FBShareLink("https://game.example/share");
        answer(Activity.RESULT_OK, new Intent().putExtra("error_message", "blocked"));
        assertEquals("blocked", lastUnityJson("FBShareFail").getString("message"));
    }

    @Test
    public void inviteCarriesTheRequestAndReportsTheRecipients() throws Exception {
        // "to" is a string that holds a JSON array of recipient ids.
        FBBridgeManager.FBInviteFriend("{\"message\":\"Join me\",\"actionType\":\"askfor\",\"data\":\"d1\","
                + "\"to\":\"[\\\"11\\\",\\\"22\\\"]\",\"objectId\":\"chips\",\"title\":\"Poker\",\"filter\":\"app_users\"}");

        ArrayList<String> recipients = new ArrayList<>(Arrays.asList("11", "22"));
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "r1")
                .putStringArrayListExtra("to", recipients)).intent;
        assertEquals("Join me", request.getStringExtra("message"));
        // Action type and filter text are upper-cased into the request extras.
        assertEquals("ASKFOR", request.getStringExtra("action_type"));
        assertEquals("d1", request.getStringExtra("data"));
        assertEquals(recipients, request.getStringArrayListExtra("to"));
        assertEquals("chips", request.getStringExtra("object_id"));
        assertEquals("Poker", request.getStringExtra("title"));
        assertEquals("APP_USERS", request.getStringExtra("filters"));
        // The returned recipients are joined with commas inside the parentheses.
        assertEquals("FNSDKObj.FBRequestSuccess(11,22)", lastUnityMessage());

        // An action type of "none" sends no action_type, and with no "to" no recipients are sent.
        // An empty filter sends APP_NON_USERS.
        FBBridgeManager.FBInviteFriend("{\"actionType\":\"none\",\"filter\":\"\"}");
        Intent plain = answer(Activity.RESULT_CANCELED, null).intent;
        assertNull(plain.getStringExtra("action_type"));
        assertNull(plain.getStringArrayListExtra("to"));
        assertEquals("APP_NON_USERS", plain.getStringExtra("filters"));
        // A cancelled invite comes back as FBShareFail with the message "cancel".
        assertEquals("cancel", lastUnityJson("FBShareFail").getString("message"));

        // Without a filter key the request goes out unfiltered.
        FBBridgeManager.FBInviteFriend("{\"message\":\"Hi\"}");
        assertNull(answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "r2")).intent.getStringExtra("filters"));
        // With no recipients returned, the success callback has empty parentheses.
        assertEquals("FNSDKObj.FBRequestSuccess()", lastUnityMessage());
    }

    @Test
    public void actionTypesAndFiltersMapFromText() {
        // Matching ignores case, unknown text gives INVITE, and empty text gives null.
        assertEquals(GameRequestContent.ActionType.SEND, FBBridgeManager.gameRequestActionTypeFromString("Send"));
        assertEquals(GameRequestContent.ActionType.TURN, FBBridgeManager.gameRequestActionTypeFromString("TURN"));
        assertEquals(GameRequestContent.ActionType.INVITE, FBBridgeManager.gameRequestActionTypeFromString("other"));
        assertNull(FBBridgeManager.gameRequestActionTypeFromString(""));
        assertEquals(GameRequestContent.Filters.APP_NON_USERS, FBBridgeManager.gameRequestFilterFromString("APP_USERS"));
    }

    @Test
    public void messengerShareNeedsMessenger() throws Exception {
        // Without Messenger, the share fails at once with errCode -2 and no dialog is started.
        FBBridgeManager.FBShareToMessengerNormal("https://game.example/m", "page-1");
        JSONObject uninstalled = lastUnityJson("FBShareFail");
        assertEquals("-2", uninstalled.getString("errCode"));
        assertEquals("uninstalled", uninstalled.getString("message"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        installMessenger();
        FBBridgeManager.FBShareToMessengerNormal("https://game.example/m", null);
        // A null page id is sent as "1".
        assertEquals("1", answer(Activity.RESULT_OK, new Intent()).intent.getStringExtra("page_id"));
        assertEquals("FNSDKObj.FBShareSuccess()", lastUnityMessage());
    }

    @Test
    public void messengerHelperReportsTheDialogResultToUnity() {
        // The helper reports to NativeReceiver rather than FNSDKObj, sending "uninstalled", "true"
        // or "false".
        FacebookMessengerHelper.shareToMessengerNormal("https://game.example/m");
        assertEquals("NativeReceiver.OnMessengerShareResult(uninstalled)", lastUnityMessage());

        installMessenger();
        // The page id stays on the helper and is used by each later share.
        FacebookMessengerHelper.setPageId("page-9");
        FacebookMessengerHelper.shareToMessengerNormal("https://game.example/m");
        assertEquals("page-9", answer(Activity.RESULT_OK, new Intent()).intent.getStringExtra("page_id"));
        assertEquals("NativeReceiver.OnMessengerShareResult(true)", lastUnityMessage());

        FacebookMessengerHelper.shareToMessengerNormal("https://game.example/m");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("NativeReceiver.OnMessengerShareResult(false)", lastUnityMessage());
    }

    @Test
    public void appLinksComeFromTheResultIntentElseTheDeferredLink() {
        // With no deferred link, Unity gets empty parentheses and FBGetAppLink returns null.
        FBBridgeManager.FBFetchDeferredAppLink();
        assertEquals("FNSDKObj.FBAppDeferedLink()", lastUnityMessage());
        assertNull(FBBridgeManager.FBGetAppLink());

        AppLinkData.setDeferredTargetUri(Uri.parse("game://deferred"));
        FBBridgeManager.FBFetchDeferredAppLink();
        assertEquals("FNSDKObj.FBAppDeferedLink(game://deferred)", lastUnityMessage());
        assertEquals("game://deferred", FBBridgeManager.FBGetAppLink());

        Bundle applink = new Bundle();
        applink.putString("target_url", "game://target");
        // The target_url inside al_applink_data becomes the app link; the next call shows the
        // intent's data URI is used when that bundle is absent.
        FBBridgeManager.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("al_applink_data", applink));
        assertEquals("game://target", FBBridgeManager.FBGetAppLink());
        FBBridgeManager.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("game://raw")));
        assertEquals("game://raw", FBBridgeManager.FBGetAppLink());
        // A later result without data, such as a login's, falls back to the deferred link.
        FBBridgeManager.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("game://deferred", FBBridgeManager.FBGetAppLink());
    }

    @Test
    public void keyHashIsTheBase64Sha1OfTheFirstSignature() throws Exception {
        // Replaces the package's signatures with one holding these three bytes.
        Signature signature = new Signature(new byte[]{1, 2, 3});
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{signature};

        // Base64.DEFAULT appends a line break, so the expected text ends with one too.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[]{1, 2, 3}), Base64.DEFAULT);
        assertEquals(expected, FBBridgeManager.getKeyHash());

        // Once the activity is destroyed, the test expects an empty key hash.
        game.pause().stop().destroy();
        assertEquals("", FBBridgeManager.getKeyHash());
    }
}
