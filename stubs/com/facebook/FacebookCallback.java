// Stand-in for com.facebook.FacebookCallback: the result of a Facebook sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
