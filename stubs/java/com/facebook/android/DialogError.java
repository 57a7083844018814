// Stand-in for the Facebook Android SDK's old DialogError (a service that is not rebuilt): only what
// this app calls.
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
