package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's account (a sign-in service, not rebuilt here). */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    private final String serverAuthCode;
    private final long expiresAt;

    public GoogleSignInAccount(String id, String displayName, String email, String idToken,
            String serverAuthCode, long expiresAt) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.expiresAt = expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
