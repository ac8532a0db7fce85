// Stand-in for the Facebook SDK's FacebookException (the stand-in itself never raises one).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
