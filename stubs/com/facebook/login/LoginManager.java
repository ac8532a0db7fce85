// Stand-in for the Facebook SDK's LoginManager: signs in the StandInAccount (no network, no
// login screen) and signs out.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.StandInAccount;

import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Stand-in's login, run by LoginButton: with an account set, the current token and profile
     * become its own and the callback gets onSuccess; without one, onCancel.
     */
    public void logIn(FacebookCallback<LoginResult> callback) {
        Profile profile = StandInAccount.getProfile();
        if (profile == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), profile.getId());
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(profile);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
