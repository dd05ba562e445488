// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a dialog starts the
// Facebook app for a result with its content in the intent's extras, and the result that app
// returns, handed to CallbackManager.onActivityResult, reaches the registered callback:
// RESULT_CANCELED is a cancel, an "error_message" extra an error, anything else a success.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class PlatformDialog<CONTENT, RESULT> {
    public static final String ACTION = "com.facebook.platform.DIALOG";

    protected final Activity activity;
    private final int requestCode;

    protected PlatformDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManager.Impl) callbackManager).register(requestCode,
                (resultCode, data) -> deliver(resultCode, data, callback, this::parseResult));
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(ACTION).putExtra("dialog", getClass().getSimpleName());
        putContent(content, intent);
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract void putContent(CONTENT content, Intent intent);

    protected abstract RESULT parseResult(Intent data);

    public interface Parser<R> {
        R parse(Intent data);
    }

    public static <R> void deliver(int resultCode, Intent data, FacebookCallback<R> callback, Parser<R> parser) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null) {
            callback.onError(new FacebookException("no result"));
        } else if (data.hasExtra("error_message")) {
            callback.onError(new FacebookException(data.getStringExtra("error_message")));
        } else {
            callback.onSuccess(parser.parse(data));
        }
    }
}
