// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.AuthenticationToken;

/**
 * Lacks the real class's recently granted and denied permission sets.
 */
public final class LoginResult {
    private final AccessToken accessToken;
    private final AuthenticationToken authenticationToken;

    public LoginResult(AccessToken accessToken, AuthenticationToken authenticationToken) {
        this.accessToken = accessToken;
        this.authenticationToken = authenticationToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public AuthenticationToken getAuthenticationToken() {
        return authenticationToken;
    }
}
