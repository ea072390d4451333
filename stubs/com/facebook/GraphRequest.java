// Stand-in for com.facebook.GraphRequest, "me" requests only, no network: executeAsync answers with
// the stand-in profile of the signed-in user (the token's profile while it is the current token),
// or a null object when nobody is signed in. The requested fields are not filtered.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = AccessToken.getCurrentAccessToken();
                boolean signedIn = current != null && accessToken != null
                        && current.getUserId().equals(accessToken.getUserId());
                if (callback != null) {
                    callback.onCompleted(signedIn ? current.profile : null, new GraphResponse());
                }
            }
        });
    }
}
