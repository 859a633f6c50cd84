// Stand-in for the aws-auth-cognito artifact's LimitExceededException (that artifact cannot run under Robolectric).
package com.amplifyframework.auth.cognito.exceptions.service;

import com.amplifyframework.auth.AuthException;

/** Too many code requests or wrong codes for one user. */
public class LimitExceededException extends AuthException {
    public LimitExceededException(String message, String recoverySuggestion, Throwable cause) {
        super(message, recoverySuggestion, cause);
    }
}
