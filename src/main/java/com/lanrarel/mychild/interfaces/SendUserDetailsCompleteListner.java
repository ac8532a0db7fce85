/*
 * Callback carrying a send result flag and a message string.
 */
package com.lanrarel.mychild.interfaces;

public interface SendUserDetailsCompleteListner {
    void onSendUserDetailsCompleteListner(Boolean status, String message);
}
