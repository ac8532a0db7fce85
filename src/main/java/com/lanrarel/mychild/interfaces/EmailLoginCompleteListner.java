/*
 * Callback carrying a login result flag and a phone string.
 */
package com.lanrarel.mychild.interfaces;

public interface EmailLoginCompleteListner {
    void onEmailLoginCompleteListner(Boolean status, String phone);
}
