// Stand-in for the aws-auth-cognito artifact's UserNotFoundException (that artifact cannot run under Robolectric).
package com.amplifyframework.auth.cognito.exceptions.service;

import com.amplifyframework.auth.AuthException;

/** No user has the given username. */
public class UserNotFoundException extends AuthException {
    public UserNotFoundException(String message, String recoverySuggestion, Throwable cause) {
        super(message, recoverySuggestion, cause);
    }
}
