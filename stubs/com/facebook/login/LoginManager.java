// Stand-in for com.facebook.login.LoginManager: sign-in without Facebook's service.
// The profile comes from the system property "facebook.standin.profile", the path of a small JSON
// file (id, name, first_name, last_name, email, gender, birthday "MM/dd/yyyy", locale, link, location).
// logInWithReadPermissions answers the registered callback later on the main thread:
//   a permission that is not one scope name (a comma or a space in it) -> onError(FacebookException)
//   already signed in      -> onSuccess(LoginResult) with the current token (already authorized)
//   no profile setting     -> onCancel()
//   unreadable profile     -> onError(FacebookException)
//   profile                -> current AccessToken for the profile's id, onSuccess(LoginResult)
// logOut() forgets the sign-in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

public class LoginManager {

    private static final String PROFILE_PROPERTY = "facebook.standin.profile";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String permission : permissions) {
                    if (permission.contains(",") || permission.contains(" ")) {
                        if (callback != null) {
                            callback.onError(new FacebookException("Invalid Scopes: " + permission));
                        }
                        return;
                    }
                }
                signIn();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void signIn() {
        if (AccessToken.getCurrentAccessToken() != null) {
            if (callback != null) {
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            }
            return;
        }
        String path = System.getProperty(PROFILE_PROPERTY);
        if (path == null || path.length() == 0) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        JSONObject profile;
        try {
            profile = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new FacebookException("profile " + path, e));
            }
            return;
        }
        AccessToken token = new AccessToken(profile);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
