/*
 * Shares a link through the Facebook Messenger dialog and reports the outcome to the Unity object
 * "NativeReceiver" via its OnMessengerShareResult method, as "true", "false" or "uninstalled". A
 * lazily created single instance holds the dialog and its result callback. The static page id must
 * be set before sharing, because it is read when the share content is built.
 */
package com.fensatec.game;

import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.unity3d.player.UnityPlayer;

public class FacebookMessengerHelper {

	public static final String TAG = "FacebookMessenger";
	public static final String RECEIVER_OBJECT_NAME = "NativeReceiver";
	public static final String RECEIVER_METHOD_NAME = "OnMessengerShareResult";
	public static final String RESULT_TRUE = "true";
	public static final String RESULT_FALSE = "false";
	public static final String RESULT_UNINSTALLED = "uninstalled";
	public ShareToMessengerNormalCallback shareToMessengerCallback;
	public MessageDialog dialog;
	/**
	 * Created once at class load; the dialog registers its result callback with this shared
	 * manager.
	 */
	public static CallbackManager callbackManager = CallbackManager.Factory.create();
	/**
	 * Empty until setPageId is called; its current value goes into every share.
	 */
	public static String _pageId = "";
	private static FacebookMessengerHelper _instance;

	/**
	 * Maps a successful share to "true", and both cancel and error to "false", so Unity gets
	 * exactly one message per finished dialog.
	 */
	public class ShareToMessengerNormalCallback implements
			FacebookCallback<Sharer.Result> {
		@Override
		public void onSuccess(Sharer.Result result) {
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME,
					RECEIVER_METHOD_NAME, RESULT_TRUE);
			Log.d(TAG, "ShareToMessengerNormalCallback: onSuccess : postId="
					+ result.getPostId());
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "ShareToMessengerNormalCallback: onCancel");
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME,
					RECEIVER_METHOD_NAME, RESULT_FALSE);
		}

		@Override
		public void onError(FacebookException error) {
			Log.d(TAG,
					"ShareToMessengerNormalCallback: onError:" + error.toString());
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME,
					RECEIVER_METHOD_NAME, RESULT_FALSE);
		}
	}

	/**
	 * Binds the dialog to UnityPlayer.currentActivity at the first getInstance call, so that
	 * activity must already exist.
	 */
	public FacebookMessengerHelper() {
		shareToMessengerCallback = new ShareToMessengerNormalCallback();
		dialog = new MessageDialog(UnityPlayer.currentActivity);
	}

	public static void setPageId(String pageId) {
		_pageId = pageId;
	}

	public static String getPageId() {
		return _pageId;
	}

	public static FacebookMessengerHelper getInstance() {
		if (_instance == null) {
			_instance = new FacebookMessengerHelper();
		}
		return _instance;
	}

	public static void shareToMessengerNormal(String url) {
		Log.d(TAG, "ShareToMessengerNormal: Start");

		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url))
								.setPageId(getPageId()).build();
			Log.d(TAG, "MessageDialog messengerpageid  " + getPageId());

		// Only this branch registers the result callback before showing the dialog.
		if (MessageDialog.canShow(ShareLinkContent.class)) {
			Log.d(TAG, "ShareToMessengerNormal: MessageDialog.canShow = true");
			getInstance().dialog.registerCallback(callbackManager, getInstance().shareToMessengerCallback);
			getInstance().dialog.show(content);
		} else {
			// Unity receives "uninstalled" before the fallback show attempt below.
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME,
					RECEIVER_METHOD_NAME, RESULT_UNINSTALLED);
			Log.e(TAG, "ShareToMessengerNormal: MessageDialog.canShow = false");
			// The dialog is still shown as a fallback; any exception is logged, not rethrown.
			try {
				getInstance().dialog.show(content);
			} catch (Exception e) {
				Log.e(TAG,
						e.getMessage() + e.getStackTrace().toString());
			}

		}
	}
}
