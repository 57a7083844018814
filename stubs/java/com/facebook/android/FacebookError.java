// Stand-in for the Facebook Android SDK's old FacebookError (a service that is not rebuilt): only what
// this app calls.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private String mErrorType;

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, String errorType, int errorCode) {
        super(message);
        mErrorType = errorType;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
