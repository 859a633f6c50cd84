// Stand-in for the aws-auth-cognito artifact's SignedInException (that artifact cannot run under Robolectric).
package com.amplifyframework.auth.cognito.exceptions.invalidstate;

import com.amplifyframework.auth.AuthException;

/** Sign-in was asked for while a user is already signed in. */
public class SignedInException extends AuthException {
    public SignedInException(String message, String recoverySuggestion, Throwable cause) {
        super(message, recoverySuggestion, cause);
    }
}
