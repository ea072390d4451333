// Stand-in for com.facebook.login.widget.LoginButton: a plain Button. A click runs the app's own
// OnClickListener first and then signs in through LoginManager.logInWithReadPermissions.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<String>();
    private OnClickListener appListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appListener != null) {
                    appListener.onClick(v);
                }
                // A non-Activity context passes null here, whereas the SDK button unwraps
                // ContextWrapper to find the Activity; clicks never log out.
                Context c = getContext();
                LoginManager.getInstance().logInWithReadPermissions(
                        c instanceof Activity ? (Activity) c : null, readPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }
}
