// Stand-in for com.facebook.AccessToken: the signed-in user's id plus the stand-in profile it came
// from. The current token is set by LoginManager's sign-in and cleared by LoginManager.logOut().
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
        this.userId = profile.optString("id");
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
