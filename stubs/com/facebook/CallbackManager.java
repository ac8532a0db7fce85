// Stand-in for the Facebook SDK's CallbackManager. The stand-in login runs without another
// activity and hands its result straight to the registered callback, so no activity result
// belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns whether the result was a login result; with the stand-in it never is. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
