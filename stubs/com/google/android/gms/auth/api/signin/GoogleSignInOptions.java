package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Google sign-in's options (a sign-in service, not rebuilt here). */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Set.of("openid"));
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(Set.of("games_lite"));

    private final Set<String> requests;

    private GoogleSignInOptions(Set<String> requests) {
        this.requests = requests;
    }

    @Override
    public String toString() {
        return String.join(" ", requests);
    }

    public static final class Builder {
        private final Set<String> requests;

        public Builder(GoogleSignInOptions options) {
            requests = new LinkedHashSet<>(options.requests);
        }

        public Builder requestEmail() {
            requests.add("email");
            return this;
        }

        public Builder requestProfile() {
            requests.add("profile");
            return this;
        }

        public Builder requestId() {
            requests.add("id");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            requests.add("idToken:" + serverClientId);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            requests.add("serverAuthCode:" + serverClientId);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requests);
        }
    }
}
