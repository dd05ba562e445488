// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a login starts the Facebook
// app for a result; what that app returns, handed to CallbackManager.onActivityResult, becomes the
// login result. Its extras: "access_token", "app_id", "user_id", "expires_in" (seconds),
// "permissions" and "declined_permissions" (comma-separated), "graph_domain", and "id_token" with
// "nonce" for the authentication token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AuthenticationToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.PlatformDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * This stub clears only the two tokens; the real SDK also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        AuthenticationToken.setCurrentAuthenticationToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE,
                (resultCode, data) -> PlatformDialog.deliver(resultCode, data, callback, LoginManager::parseResult));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(PlatformDialog.ACTION).putExtra("dialog", "Login")
                .putExtra("permissions", String.join(",", permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static LoginResult parseResult(Intent data) {
        long now = System.currentTimeMillis();
        AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"),
                data.getStringExtra("app_id"), data.getStringExtra("user_id"),
                split(data.getStringExtra("permissions")), split(data.getStringExtra("declined_permissions")),
                new Date(now + data.getLongExtra("expires_in", 0) * 1000), new Date(now),
                data.getStringExtra("graph_domain"));
        // The real SDK makes a successful login's access token current; this stub makes only the
        // authentication token current.
        AuthenticationToken authenticationToken = null;
        if (data.hasExtra("id_token")) {
            authenticationToken = new AuthenticationToken(data.getStringExtra("id_token"), data.getStringExtra("nonce"));
            AuthenticationToken.setCurrentAuthenticationToken(authenticationToken);
        }
        return new LoginResult(accessToken, authenticationToken);
    }

    private static Set<String> split(String list) {
        Set<String> result = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            result.addAll(Arrays.asList(list.split(",")));
        }
        return result;
    }
}
