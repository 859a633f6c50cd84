// Stand-in for the aws-auth-cognito artifact's CodeMismatchException (that artifact cannot run under Robolectric).
package com.amplifyframework.auth.cognito.exceptions.service;

import com.amplifyframework.auth.AuthException;

/** The confirmation code does not match the one sent. */
public class CodeMismatchException extends AuthException {
    public CodeMismatchException(String message, String recoverySuggestion, Throwable cause) {
        super(message, recoverySuggestion, cause);
    }
}
