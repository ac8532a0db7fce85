// Stand-in for the Facebook SDK's LoginButton: a Button whose click runs the stand-in login
// (LoginManager.logIn) and hands the result to the callback registered on it.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept for the caller; the stand-in account grants whatever is asked. */
    public void setReadPermissions(List<String> permissions) {
    }

    /** Kept for the caller; the stand-in login opens no screen, so no fragment gets a result. */
    public void setFragment(Object fragment) {
    }

    /**
     * callbackManager is ignored; the SDK delivers the result through it from onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager.getInstance().logIn(callback);
        return true;
    }
}
