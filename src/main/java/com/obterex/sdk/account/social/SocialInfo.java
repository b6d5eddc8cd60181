/*
 * Mutable holder for one social account, with an id, a token, a display name, an email and a
 * secret, all null until set. The Facebook and Google helpers fill the id, token, name and email
 * after sign-in and pass the holder inside a SocialResult; neither helper sets the secret.
 */
package com.obterex.sdk.account.social;

public class SocialInfo {
    private String socialId;
    private String socialToken;
    private String socialName;
    private String socialEmail;
    private String socialSecret;

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public String getSocialName() {
        return socialName;
    }

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public void setSocialSecret(String socialSecret) {
        this.socialSecret = socialSecret;
    }

    public String getSocialSecret() {
        return socialSecret;
    }
}
