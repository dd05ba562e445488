/*
 * Bridges a Unity game to the Facebook Android SDK for login, link sharing, game requests,
 * Messenger sharing, app links and key-hash lookup, reporting outcomes back through
 * sendMessageToUnity as named events with string or JSON payloads. Each dialog flow builds a fresh
 * CallbackManager into the shared static mCallbackManager and registers its callbacks on it. The
 * host activity must forward its results to onActivityResult or FBLoginResult, or those callbacks
 * never fire. Because each flow replaces the manager, only the flow started last receives results.
 * App-link state lives in the static intent and urlLink fields, which FBGetAppLink reads.
 */
package com.FB.UnitySDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AuthenticationToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.fensatec.FNContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FBBridgeManager {
	/**
	 * Log tag used by the game-request logging in FBInviteFriend; other methods log under literal
	 * tags instead.
	 */
	static final String TAG = FBBridgeManager.class
			.getName();

	/**
	 * Shared by every dialog flow and replaced each time one starts; onActivityResult and
	 * FBLoginResult forward results to whichever instance was created last, and do nothing while
	 * it is still null.
	 */
	public static CallbackManager mCallbackManager;
	/**
	 * Last result intent handed to onActivityResult; FBGetAppLink reads app-link data or a data
	 * string from it before falling back to urlLink.
	 */
	public static Intent intent;
	/**
	 * Deferred app link cached by FBFetchDeferredAppLink and returned by FBGetAppLink when no
	 * stored intent carries a link.
	 */
	public static String urlLink;

	/**
	 * Reports a still-valid cached session at once, without showing any login UI, and only starts
	 * an interactive login when no such session exists or it yields no data.
	 */
	private static void FBLogin(String permissions) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		Log.d("FBBridgeManager","context is "+ FacebookSdk.getApplicationContext());
		AccessToken at = AccessToken.getCurrentAccessToken();
		// Skips this shortcut when there is no token or it has expired, and falls through to a
		// full login.
		if (at != null && !at.isExpired()){
			String loginReturnStr = fetchLoginParams(at);
			//登录成功
			if (loginReturnStr != null) {
				Log.d("FBLogin", "登录成功");
				sendMessageToUnity("FBLoginSuccess", loginReturnStr);
				return;
			}
		}

		// A null or empty list falls back to three default read permissions.
		if(permissions == null || permissions.length() < 1){
			permissions = "public_profile,email,user_friends";
		}
		// Must be created before registerCallback below so the login result, routed through
		// onActivityResult, reaches this callback.
		mCallbackManager = CallbackManager.Factory.create();
		// Clears any previous session first, so the interactive login starts from a logged-out
		// state.
		LoginManager.getInstance().logOut();

		Activity activity = getActivity();
		// Each branch ends in one Unity event: FBLoginSuccess with the token JSON, or FBLoginFail
		// with an errCode and message JSON.
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

			String loginReturnStr = null;

			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				// Stores the new token as current so later FBCurrentToken calls and the
				// cached-session check at the top of FBLogin see it.
				AccessToken.setCurrentAccessToken(accessToken);

				loginReturnStr = fetchLoginParams(accessToken);
				//登录成功
				if (loginReturnStr != null) {
					try {
						sendMessageToUnity("FBLoginSuccess", loginReturnStr);
					} catch (ClassNotFoundException e) {
						// Reflection failures while calling into Unity are rethrown unchecked,
						// because the callback interface declares no checked exceptions.
						throw new RuntimeException(e);
					} catch (NoSuchMethodException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
						}
				}
				Log.e("fbLoginResult", "success");
				Log.d("fbLoginResult", "Facebook  loginResult   = [applicationid:" + accessToken.getApplicationId() +
						",userid:" + accessToken.getUserId() +
						", expires:" + accessToken.getExpires() +
						",AuthenticationToken:" + loginResult.getAuthenticationToken());
			}

			@Override
			public void onCancel() {
				Log.e("fbfbLoginResult", "cancel");
				Log.d("fbLoginResult", "Facebook授权取消");
				// Cancel is reported as errCode "-1" with a fixed message, for example
				// {"errCode":"-1","message":"user cancel login!"}.
				loginReturnStr = "user cancel login!";
				HashMap<String, String> params = new HashMap<>();
				params.put("errCode", "-1");
				params.put("message", loginReturnStr);
				JSONObject loginReturnJson = new JSONObject(params);
				//取消登录
				try {
					sendMessageToUnity("FBLoginFail", loginReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("fbLoginResult", "Facebook授权失败" + error.getMessage());
				loginReturnStr = error.getMessage();
				HashMap<String, String> params = new HashMap<>();
				// errCode carries the exception object's hashCode, so it has no fixed value; the
				// message text is the SDK's error message.
				params.put("errCode", Integer.toString(error.hashCode()));
				params.put("message", loginReturnStr);
				JSONObject loginReturnJson = new JSONObject(params);
				//登录失败
				try {
					sendMessageToUnity("FBLoginFail", loginReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});

		// Splits on commas without trimming, so "email,user_friends" gives two entries while
		// "email, user_friends" keeps a leading space on the second.
		List<String> permissionNeeds = new ArrayList<String>(Arrays.asList(permissions.split(",")));
		LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
	}

	/**
	 * Forwards an activity result to the current callback manager without storing the intent;
	 * onActivityResult does the same and also records the intent.
	 */
	public static void FBLoginResult(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Only logs the intent's data string and URI parts; nothing is stored or sent to Unity.
	 */
	public static void proccessIntent(Intent indent){
		if(indent != null){
			String dataString = indent.getDataString();
			Uri uri = indent.getData();
			if (uri != null) {
				Log.d("FBBridgeManager", "intent content is dataString " + dataString +
						" scheme is " + uri.getScheme() +
						" path is " + uri.getPath() +
						" query is " + uri.getQuery());
			}
		}
	}

	/**
	 * Merges the access-token map and the authentication-token map into one JSON object; the two
	 * maps use different keys, so neither overwrites the other. Returns null when both are null,
	 * such as with no access token and no authentication token.
	 */
	public static  String fetchLoginParams(AccessToken accessToken){
		HashMap<String, Object> userData = null;
		// Raw map so entries of both Object-valued maps can be merged into it.
		HashMap tempData = new HashMap();
		userData = getUserDataFromAccessToken(accessToken);
		HashMap<String,Object> getAuthData = getAuthenticationTokenUserData();
		if (userData != null) {
			tempData.putAll(userData);
		}
		if (getAuthData != null){
			tempData.putAll(getAuthData);
		}
		String reValue = null;
		if (!tempData.isEmpty()){
			// Permission sets inside the map become JSON arrays, while other values are already
			// strings.
			JSONObject result = new JSONObject(tempData);
			reValue = result.toString();
		}
		return reValue;
	}

	/**
	 * Returns null for a null token; otherwise every value is a string except the three permission
	 * entries, which are the token's sets.
	 */
	public static HashMap<String, Object> getUserDataFromAccessToken(AccessToken accessToken) {
		HashMap<String, Object> userData = null;
		if(accessToken != null){
			userData = new HashMap();

			//获取过期时间及授权时间
			Calendar cal = Calendar.getInstance();
			cal.setTime(accessToken.getExpires());
			// Dividing by 1000 turns milliseconds into whole seconds, dropping the remainder: an
			// expiry of 90500 ms becomes "90".
			long expirationTimestamp = cal.getTimeInMillis() / 1000;
			Date lastRefreshDate = accessToken.getLastRefresh();
			// Stays 0 when the token has no last-refresh date, so last_refresh is then "0".
			long lastRefreshTimestamp = 0;
			if (lastRefreshDate != null) {
				cal.setTime(lastRefreshDate);
				lastRefreshTimestamp = cal.getTimeInMillis() / 1000;
			}

			Log.d("getUserDataToken", "开始转化参数");
			String graphDomain = accessToken.getGraphDomain();
			if (graphDomain != null) {
				userData.put("graph_domain", graphDomain);
			}else{
				// Missing graph domain is reported as "facebook" so the key is always present.
				userData.put("graph_domain", "facebook");
			}
			userData.put("opened", "true");
			userData.put("access_token", accessToken.getToken());
			userData.put("expiration_timestamp", Long.toString(expirationTimestamp));
			userData.put("user_id", accessToken.getUserId());
			// permissions and granted_permissions both hold the same granted set from the token.
			userData.put("permissions", accessToken.getPermissions());
			userData.put("granted_permissions", accessToken.getPermissions());
			userData.put("declined_permissions", accessToken.getDeclinedPermissions());
			userData.put("last_refresh", Long.toString(lastRefreshTimestamp));
			userData.put("isExpired", String.valueOf(accessToken.isExpired()));

			Log.d("getUserDataToken", userData.keySet().toString());
		}
		return userData;
	}

	/**
	 * Returns null unless a current authentication token exists with a non-null token string;
	 * auth_nonce may still be null inside the map.
	 */
	public static HashMap<String, Object> getAuthenticationTokenUserData() {

		HashMap<String, Object> userData = null;
		AuthenticationToken token = AuthenticationToken.getCurrentAuthenticationToken();
		if((token != null) && (token.getToken() != null)) {
			userData = new HashMap<String, Object>();
			userData.put("auth_token_string", token.getToken());
			userData.put("auth_nonce", token.getExpectedNonce());
		}

		return userData;
	}


	public static void FBShareLink(String linkUrl){
		// Replaces any earlier callback manager, so an unfinished login or request started before
		// this share no longer receives its result.
		mCallbackManager = CallbackManager.Factory.create();
		ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(linkUrl))
				.build();

		//创建内容分享dialog
		ShareDialog shareDialog = new ShareDialog(FNContext.getInstance().getGameActivity());
		// Success and cancel send an empty payload; errors send an errCode and message JSON, like
		// the login error path.
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.e("FBBridgeManager", "shareSuccess");
				//分享成功
				try {
					sendMessageToUnity("FBShareSuccess", "");
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onCancel() {
				Log.e("FBBridgeManager", "shareOnCancel");
				//分享取消
				try {
					sendMessageToUnity("FBShareCancel", "");
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("FBBridgeManager", "onError");
				//分享失败
				HashMap<String, String> params = new HashMap<>();
				params.put("errCode", Integer.toString(error.hashCode()));
				params.put("message", error.getMessage());
				JSONObject shareReturnJson = new JSONObject(params);
				try {
					sendMessageToUnity("FBShareFail", shareReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// When the dialog cannot show link content, nothing is shown and no Unity event is sent at
		// all.
		if (ShareDialog.canShow(ShareLinkContent.class)){
			shareDialog.show(shareLinkContent);
		}
	}

	/**
	 * Returns the same JSON string as a successful login, or null when there is no current access
	 * token and no authentication token.
	 */
	public static String FBCurrentToken(){
		String tokenParam = null;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		tokenParam = fetchLoginParams(accessToken);
		return tokenParam;
	}

	/**
	 * Passes the name straight to the SDK's application-name setting; nothing here reads it back.
	 */
	public static void FBDisplayNameSet(String displayName){
		FacebookSdk.setApplicationName(displayName);
	}

	/**
	 * Picks the first available source: an app-link target URI in the stored result intent, then
	 * that intent's raw data string, then the cached deferred link. Returns null when none is set.
	 */
	public static String FBGetAppLink(){
		String applink = null;
		if (intent != null){
			AppLinkData appLinkData = AppLinkData.createFromAlApplinkData(intent);
			if (appLinkData != null){
				applink = appLinkData.getTargetUri().toString();
			}else{
				applink = intent.getDataString() != null ? intent.getDataString() : urlLink;
			}
		}else{
			applink = urlLink;
		}
		return applink;
	}

	public static void FBFetchDeferredAppLink(){
		AppLinkData.fetchDeferredAppLinkData(FacebookSdk.getApplicationContext(),
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						// Unity always receives FBAppDeferedLink, with an empty string when no
						// deferred link exists.
						String appLinkString = "";
						if (appLinkData != null){
							appLinkString = appLinkData.getTargetUri().toString();

							Log.d("FBBridgeManager", "fetchDeferredAppLinkData is " + appLinkString);

							// Only a real link overwrites urlLink, so an empty fetch leaves an
							// earlier cached link in place.
							urlLink = appLinkString;
						}
						try {
							sendMessageToUnity("FBAppDeferedLink", appLinkString);
						} catch (ClassNotFoundException e) {
							throw new RuntimeException(e);
						} catch (NoSuchMethodException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				}
		);
	}

	/**
	 * Ends the SDK session; no Unity event is sent for logging out.
	 */
	public static void FBLogOut(){
		LoginManager.getInstance().logOut();
	}

	public static void FBAdvertiserTrackingEnabled(boolean enabled){

	}
	/**
	 * Takes a JSON object whose string-coerced values set the optional message, actionType, data,
	 * to, objectId, title and filter fields of a game request, then shows the request dialog if
	 * the SDK allows it.
	 */
	public static void FBInviteFriend(String inviteJsonString){
		Log.d("FBInviteFriend","params is "+ inviteJsonString);
		mCallbackManager = CallbackManager.Factory.create();
		HashMap<String, String> info = new HashMap<String, String>();
		try {
			// Malformed JSON is only printed; info stays empty and the request is built with no
			// fields.
			JSONObject jsonInfo = new JSONObject(inviteJsonString);
			Iterator<String> infoIterator = jsonInfo.keys();
			String infoKey = null;
			while(infoIterator.hasNext()){
				infoKey = infoIterator.next();
				// getString coerces numbers and nested arrays to their text, which is how an array
				// for "to" arrives as a string like ["1","2"].
				info.put(infoKey, jsonInfo.getString(infoKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		// Each optional field is applied only when present and non-empty, so absent keys leave the
		// builder's defaults.
		if(FBBridgeManager.objectIsEmpty(info.get("message")) == false){
			builder.setMessage(info.get("message").toString());
			Log.d(TAG, "invite-message is " + info.get("message").toString());
		}

		if(FBBridgeManager.objectIsEmpty(info.get("actionType")) == false){
			GameRequestContent.ActionType type = FBBridgeManager.gameRequestActionTypeFromString(info.get("actionType").toString());
			builder.setActionType(type);
			Log.d(TAG, "invite-actionType is " + info.get("actionType").toString());
		}

		if(FBBridgeManager.objectIsEmpty(info.get("data")) == false){
			builder.setData(info.get("data").toString());
			Log.d(TAG, "invite-data is " + info.get("data").toString());
		}

		// "to" arrives as a JSON array string; strip it down to comma-separated ids
		String to = info.get("to");
		if (to != null) {
			// Example: ["111","222"] becomes 111,222 and then the list [111, 222]; whitespace
			// around ids is kept.
			to = to.replace("[", "");
			to = to.replace("]", "");
			to = to.replace("\"", "");
		}

		if(FBBridgeManager.objectIsEmpty(to) == false){
			if(to != null){
				try {
					List<String> recipients = Arrays.asList(to.split(","));
					builder.setRecipients(recipients);
				}catch (Exception e){
					Log.d("FBBridgeManager","objectId 转换出错");
				}
			}
			Log.d("FBInviteFriend","to is "+ to.toString());
		}

		if(FBBridgeManager.objectIsEmpty(info.get("objectId")) == false){
			builder.setObjectId(info.get("objectId").toString());
			Log.d(TAG, "invite-objectId is " + info.get("objectId").toString());
		}

		if(FBBridgeManager.objectIsEmpty(info.get("title")) == false){
			builder.setTitle(info.get("title").toString());
			Log.d(TAG, "invite-title is " + info.get("title").toString());
		}

		// Without a filter key, as after malformed JSON, the request carries no filter.
		GameRequestContent.Filters filters = info.get("filter") == null ? null : gameRequestFilterFromString(info.get("filter"));
		// A null filter is passed through explicitly, leaving the request without a filter.
		builder.setFilters(filters);
		Log.d(TAG, "invite-filter is " + filters);

		GameRequestContent content = builder.build();

		//Always call canShow to determine if the GameRequestDialog can be shown.
		GameRequestDialog gameRequestDialog = new GameRequestDialog(FNContext.getInstance().getGameActivity());
		// Success reports recipient ids; both cancel and error are reported under FBShareFail, not
		// a request-specific failure event.
		gameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.d("GameRequestContent", "分享成功");
				String inviteResult = "";
				List<String> inviteid = result.getRequestRecipients();
				// Joins recipient ids with commas and no trailing comma: [a, b, c] gives "a,b,c";
				// an empty list yields "".
				if (!inviteid.isEmpty()){
					StringBuilder inviteBuilder = new StringBuilder();
					for (int i =0; i<inviteid.size(); i++){
						inviteBuilder.append(inviteid.get(i));
						if (i != inviteid.size()-1){
							inviteBuilder.append(",");
						}
					}
					inviteResult = inviteBuilder.toString();
				}
				Log.d("GameRequestContent", "邀请成功结果:"+ inviteResult);

				try {
					sendMessageToUnity("FBRequestSuccess", inviteResult);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onCancel() {

				// Cancel uses errCode "-1" and message "cancel", the same shape the Messenger
				// cancel path sends.
				HashMap<String, String> params = new HashMap<>();
				params.put("errCode", "-1");
				params.put("message", "cancel");
				JSONObject shareReturnJson = new JSONObject(params);
				try {
					sendMessageToUnity("FBShareFail", shareReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onError(FacebookException error) {
				HashMap<String, String> params = new HashMap<>();
				params.put("errCode", Integer.toString(error.hashCode()));
				params.put("message", error.getMessage());
				JSONObject shareReturnJson = new JSONObject(params);
				try {
					sendMessageToUnity("FBShareFail", shareReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
		if (GameRequestDialog.canShow()) {
			gameRequestDialog.show(content);
		}
	}

	/**
	 * Shares a link with a page id through the Messenger dialog, first reporting FBShareFail with
	 * errCode "-2" when the Messenger app cannot be found.
	 */
	public static void FBShareToMessengerNormal(String linkUrl, String pageId) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		// Created before the install check, so the previous manager is replaced even when this
		// method returns early.
		mCallbackManager = CallbackManager.Factory.create();
		//检查messenger是否安装
		if(isMessengerInstalled(FacebookSdk.getApplicationContext()) == false){
			HashMap<String, String> params = new HashMap<>();
			params.put("errCode", "-2");
			params.put("message", "uninstalled");
			sendMessageToUnity("FBShareFail", new JSONObject(params).toString());
			return;
		}
		if (pageId == null){
			// A null page id becomes "1"; an empty string is passed through unchanged.
			pageId = "1";
		}
		ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(linkUrl))
				.setPageId(pageId)
				.build();
		MessageDialog messageDialog = new MessageDialog(FNContext.getInstance().getGameActivity());
		// Callbacks registration
		messageDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				try {
					sendMessageToUnity("FBShareSuccess", "");
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onCancel() {
				HashMap<String, String> params = new HashMap<>();
				params.put("errCode", "-1");
				params.put("message", "cancel");
				JSONObject shareReturnJson = new JSONObject(params);
				try {
					sendMessageToUnity("FBShareFail", shareReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onError(FacebookException error) {
				HashMap<String, String> params = new HashMap<>();
				params.put("errCode", Integer.toString(error.hashCode()));
				params.put("message", error.getMessage());
				JSONObject shareReturnJson = new JSONObject(params);
				try {
					sendMessageToUnity("FBShareFail", shareReturnJson.toString());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// If the dialog cannot show this content, nothing is displayed and Unity gets no event.
		if (messageDialog.canShow(shareLinkContent)) {
			messageDialog.show(shareLinkContent);
		}
	}

	/**
	 * Host activities should call this from their own onActivityResult; it both stores the intent
	 * for FBGetAppLink and routes the result to the latest dialog callback.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("FBBridgeManager", "onActivityResult");
		intent = data;
		if (mCallbackManager != null){
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Looks up a fixed package name; a missing package surfaces as NameNotFoundException and is
	 * reported as false.
	 */
	public static boolean isMessengerInstalled(Context context){
		final PackageManager pm = context.getPackageManager();

		//检查messenger是否安装
		try {
			String messName = "com.facebook.orca";
			PackageInfo messInfo = pm.getPackageInfo(messName, PackageManager.GET_ACTIVITIES);
			if (messInfo != null){
				return true;
			}
		}catch (PackageManager.NameNotFoundException nameNotException){
			return  false;
		}
		return false;
	}

	/**
	 * Matches case-insensitively by upper-casing: "send" gives SEND, "askFor" gives ASKFOR, "" or
	 * "none" give null, and any other text such as "gift" falls back to INVITE. A null argument
	 * throws, so callers must check first, as FBInviteFriend does.
	 */
	public static GameRequestContent.ActionType gameRequestActionTypeFromString(String actionType) {
		String lowercaseAction = actionType.toUpperCase();
		if (actionType.length() == 0 || lowercaseAction.equals("NONE")) {
			return null;
		}
		if (lowercaseAction.equals("SEND")) {
			return GameRequestContent.ActionType.SEND;
		}
		if (lowercaseAction.equals("ASKFOR")) {
			return GameRequestContent.ActionType.ASKFOR;
		}
		if (lowercaseAction.equals("TURN")) {
			return GameRequestContent.ActionType.TURN;
		}
		return GameRequestContent.ActionType.INVITE;
	}

	/**
	 * Only the exact lowercase text "app_users" selects APP_USERS; every other string, including
	 * "APP_USERS", selects APP_NON_USERS.
	 */
	public static GameRequestContent.Filters gameRequestFilterFromString(String filterName) {
		if(filterName.equals("app_users")) {
			return GameRequestContent.Filters.APP_USERS;
		} else {
			return GameRequestContent.Filters.APP_NON_USERS;
		}
	}

	/**
	 * Looks up Unity's player class by name at call time, so this class has no compile-time link
	 * to the Unity classes; each event goes to the game object named FNSDKObj with the event name
	 * as the method to call.
	 */
	public static void sendMessageToUnity(String eventName, String param) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// Call UnityPlayer.UnitySendMessage via reflection
		Class<?> obj = Class.forName("com.unity3d.player.UnityPlayer");
		Method message = obj.getMethod("UnitySendMessage", String.class, String.class, String.class);
		// The static method is invoked with a null receiver; any exception it throws comes back
		// wrapped in InvocationTargetException.
		message.invoke(null, "FNSDKObj", eventName, param);

	}

	/**
	 * True for null or a zero-length string; any other non-null object, including a
	 * whitespace-only string, counts as non-empty.
	 */
	public static Boolean objectIsEmpty(Object obj){
		Boolean empty = false;
		if(obj == null){
			empty = true;
		}else{
			if(obj instanceof String){
				if(((String)obj).length() < 1){
					empty = true;
				}else{
					empty = false;
				}
			}
		}

		return empty;
	}
	/**
	 * Finds a resumed activity by reading the runtime's internal activity records through
	 * reflection; it returns the first record whose paused flag is false, in map iteration order.
	 */
	@SuppressLint("PrivateApi")
	public static Activity getActivity() {
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			// Each value is an internal per-activity record holding the paused flag and the
			// activity instance.
			Map activities = (Map) activitiesField.get(activityThread);
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		// Reached when every activity is paused, when there are none, or when any reflective
		// lookup fails; FBLogin then passes this null to the login call.
		return null;
	}

	/**
	 * Returns the Base64 of the SHA digest of the app's first signing signature, or "" when no
	 * resumed activity is found, no signature exists, or the lookup fails.
	 */
	@SuppressLint("PackageManagerGetSignatures")
	public static String getKeyHash() {
		try {
			Activity activity = FBBridgeManager.getActivity();
			if (activity == null) {
				return "";
			}
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if(info.signatures.length > 0){
				Signature signature = info.signatures[0];
				// In the Java security API, "SHA" names SHA-1.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the encoded text with a line break, so callers comparing the
				// hash may need to trim it.
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("FBridgeManager", "KeyHash: " + keyHash);
				return keyHash;
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		return "";
	}
}
