// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook;

public final class AuthenticationToken {
    private static AuthenticationToken current;

    private final String token;
    private final String expectedNonce;

    /**
     * Unchecked here; the real one verifies token and nonce, else throws.
     */
    public AuthenticationToken(String token, String expectedNonce) {
        this.token = token;
        this.expectedNonce = expectedNonce;
    }

    public static AuthenticationToken getCurrentAuthenticationToken() {
        return current;
    }

    public static void setCurrentAuthenticationToken(AuthenticationToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getExpectedNonce() {
        return expectedNonce;
    }
}
