// Stand-in for the aws-auth-cognito artifact's AWSCognitoAuthPlugin (that artifact needs the
// AndroidKeyStore, which Robolectric lacks). Users come from the class path resource
// stubs/data/users.json; callbacks arrive on one background thread, as with the real plugin.
package com.amplifyframework.auth.cognito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.*;
import com.amplifyframework.auth.cognito.exceptions.invalidstate.SignedInException;
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException;
import com.amplifyframework.auth.cognito.exceptions.service.LimitExceededException;
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException;
import com.amplifyframework.auth.exceptions.InvalidStateException;
import com.amplifyframework.auth.exceptions.NotAuthorizedException;
import com.amplifyframework.auth.exceptions.SignedOutException;
import com.amplifyframework.auth.options.*;
import com.amplifyframework.auth.result.*;
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep;
import com.amplifyframework.auth.result.step.AuthNextSignInStep;
import com.amplifyframework.auth.result.step.AuthResetPasswordStep;
import com.amplifyframework.auth.result.step.AuthSignInStep;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AWSCognitoAuthPlugin extends AuthPlugin<Void> {

    private static final String TAG = "AWSCognitoAuthPlugin";
    private static final String USERS = "stubs/data/users.json";
    private static final int MAX_CODE_REQUESTS = 5, MAX_WRONG_CODES = 5, MIN_PASSWORD_LENGTH = 8;

    private static final class User {
        String email, password, code;
        boolean newPasswordRequired;
        int codeRequests, wrongCodes;
        final Map<String, String> attributes = new LinkedHashMap<>();
    }

    private interface Work<T> { T run() throws AuthException; }

    // All state is read and changed on this one thread only; a daemon, so it never keeps the JVM alive.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private Map<String, User> users = new HashMap<>();
    private User signedIn, pending;

    public AWSCognitoAuthPlugin() {}

    @Override public String getPluginKey() { return "awsCognitoAuthPlugin"; }
    /**
     * Gives null in this stub, whereas the real plugin's escape hatch hands out its Cognito
     * client.
     */
    @Override public Void getEscapeHatch() { return null; }
    /**
     * A fixed string here, while the real plugin reports its library version.
     */
    @Override public String getVersion() { return "stand-in"; }

    /**
     * Ignores pluginConfiguration and context, unlike the real plugin, which takes its user pool
     * settings from that configuration.
     */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        Map<String, User> loaded = new HashMap<>();
        try (InputStream in = AWSCognitoAuthPlugin.class.getClassLoader().getResourceAsStream(USERS)) {
            if (in == null) throw new AmplifyException(USERS + " is not on the class path", "Add stubs/data to the class path.");
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                User u = new User();
                u.email = o.getString("email");
                u.password = o.getString("password");
                u.newPasswordRequired = o.optBoolean("newPasswordRequired");
                JSONObject attributes = o.optJSONObject("attributes");
                if (attributes != null) {
                    for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        u.attributes.put(key, attributes.getString(key));
                    }
                }
                loaded.put(normalize(u.email), u);
            }
        } catch (IOException | JSONException e) {
            throw new AmplifyException("Could not read " + USERS, e, "Check the file's format.");
        }
        executor.execute(() -> {
            users = loaded;
            signedIn = null;
            pending = null;
        });
    }

    private static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private <T> void answer(Consumer<T> onSuccess, Consumer<AuthException> onError, Work<T> work) {
        executor.execute(() -> {
            T result;
            try {
                result = work.run();
            } catch (AuthException e) {
                onError.accept(e);
                return;
            }
            onSuccess.accept(result);
        });
    }

    private User find(String username) throws UserNotFoundException {
        User u = users.get(normalize(username));
        if (u == null) throw new UserNotFoundException("User does not exist.", "Check the email address.", null);
        return u;
    }

    private static void checkPassword(String password) throws AuthException {
        // Only a fixed minimum length of eight characters is checked here, whereas the real plugin
        // leaves the password policy to the user pool service.
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw new AuthException("Password does not conform to policy: minimum length " + MIN_PASSWORD_LENGTH + ".",
                    "Choose a longer password.", null);
        }
    }

    private static AuthSignInResult signInResult(boolean signedIn, AuthSignInStep step) {
        return new AuthSignInResult(signedIn, new AuthNextSignInStep(step, Map.of(), null, null, null));
    }

    @Override
    public void signIn(String username, String password, AuthSignInOptions options,
                       Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        answer(onSuccess, onError, () -> {
            if (signedIn != null) {
                throw new SignedInException("There is already a user signed in.", "Sign out the user first.", null);
            }
            User u = find(username);
            if (!u.password.equals(password)) {
                throw new NotAuthorizedException("Incorrect username or password.", "Check the email and password.", null);
            }
            if (u.newPasswordRequired) {
                pending = u;
                return signInResult(false, AuthSignInStep.CONFIRM_SIGN_IN_WITH_NEW_PASSWORD);
            }
            pending = null;
            signedIn = u;
            return signInResult(true, AuthSignInStep.DONE);
        });
    }

    @Override
    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        signIn(username, password, AuthSignInOptions.defaults(), onSuccess, onError);
    }

    @Override
    public void confirmSignIn(String challengeResponse, AuthConfirmSignInOptions options,
                              Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        answer(onSuccess, onError, () -> {
            if (pending == null) {
                throw new InvalidStateException("No sign-in is waiting for a new password.", "Call signIn first.", null);
            }
            checkPassword(challengeResponse);
            pending.password = challengeResponse;
            pending.newPasswordRequired = false;
            signedIn = pending;
            pending = null;
            return signInResult(true, AuthSignInStep.DONE);
        });
    }

    @Override
    public void confirmSignIn(String challengeResponse, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        confirmSignIn(challengeResponse, AuthConfirmSignInOptions.defaults(), onSuccess, onError);
    }

    @Override
    public void fetchUserAttributes(Consumer<List<AuthUserAttribute>> onSuccess, Consumer<AuthException> onError) {
        answer(onSuccess, onError, () -> {
            if (signedIn == null) throw new SignedOutException();
            List<AuthUserAttribute> list = new ArrayList<>();
            for (Map.Entry<String, String> e : signedIn.attributes.entrySet()) {
                list.add(new AuthUserAttribute(attributeKey(e.getKey()), e.getValue()));
            }
            return list;
        });
    }

    private static AuthUserAttributeKey attributeKey(String name) {
        for (AuthUserAttributeKey key : new AuthUserAttributeKey[] {
                AuthUserAttributeKey.email(), AuthUserAttributeKey.name(), AuthUserAttributeKey.phoneNumber()}) {
            if (key.getKeyString().equals(name)) return key;
        }
        return AuthUserAttributeKey.custom(name);
    }

    @Override
    public void signOut(AuthSignOutOptions options, Consumer<AuthSignOutResult> onComplete) {
        executor.execute(() -> {
            signedIn = null;
            pending = null;
            onComplete.accept(new AuthSignOutResult());
        });
    }

    @Override
    public void signOut(Consumer<AuthSignOutResult> onComplete) {
        signOut(AuthSignOutOptions.builder().build(), onComplete);
    }

    @Override
    public void resetPassword(String username, AuthResetPasswordOptions options,
                              Consumer<AuthResetPasswordResult> onSuccess, Consumer<AuthException> onError) {
        answer(onSuccess, onError, () -> {
            User u = find(username);
            if (u.codeRequests >= MAX_CODE_REQUESTS) {
                throw new LimitExceededException("Attempt limit exceeded, please try after some time.", "Wait before asking for another code.", null);
            }
            u.codeRequests++;
            // The six-digit code is made and logged locally in this stub, while with the real
            // plugin Cognito sends the code by email and the app never sees it.
            u.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            Log.i(TAG, "Password reset code for " + u.email + ": " + u.code);
            return new AuthResetPasswordResult(false, new AuthNextResetPasswordStep(
                    AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE, Map.of(),
                    new AuthCodeDeliveryDetails(u.email, AuthCodeDeliveryDetails.DeliveryMedium.EMAIL, "email")));
        });
    }

    @Override
    public void resetPassword(String username, Consumer<AuthResetPasswordResult> onSuccess, Consumer<AuthException> onError) {
        resetPassword(username, AuthResetPasswordOptions.defaults(), onSuccess, onError);
    }

    @Override
    public void confirmResetPassword(String username, String newPassword, String confirmationCode, AuthConfirmResetPasswordOptions options,
                                     Action onSuccess, Consumer<AuthException> onError) {
        answer(result -> onSuccess.call(), onError, () -> {
            User u = find(username);
            if (u.wrongCodes >= MAX_WRONG_CODES) {
                throw new LimitExceededException("Attempt limit exceeded, please try after some time.", "Wait before trying again.", null);
            }
            if (u.code == null || !u.code.equals(confirmationCode)) {
                u.wrongCodes++;
                throw new CodeMismatchException("Invalid verification code provided, please try again.", "Enter the code from the latest email.", null);
            }
            checkPassword(newPassword);
            u.password = newPassword;
            u.code = null;
            u.codeRequests = 0;
            u.wrongCodes = 0;
            return null;
        });
    }

    @Override
    public void confirmResetPassword(String username, String newPassword, String confirmationCode,
                                     Action onSuccess, Consumer<AuthException> onError) {
        confirmResetPassword(username, newPassword, confirmationCode, AuthConfirmResetPasswordOptions.defaults(), onSuccess, onError);
    }

    // Everything below is not used by the app and is not available in the stand-in.

    private void no(Consumer<AuthException> onError) {
        // Each operation routed here fails through onError in this stub, whereas the real plugin
        // performs it.
        executor.execute(() -> onError.accept(new AuthException("Not available in the stand-in sign-in plugin.", "Only sign-in, new password, attributes, sign-out and password reset are.", null)));
    }

    @Override public void signUp(String a0, String a1, AuthSignUpOptions a2, Consumer<AuthSignUpResult> a3, Consumer<AuthException> a4) { no(a4); }
    @Override public void confirmSignUp(String a0, String a1, AuthConfirmSignUpOptions a2, Consumer<AuthSignUpResult> a3, Consumer<AuthException> a4) { no(a4); }
    @Override public void confirmSignUp(String a0, String a1, Consumer<AuthSignUpResult> a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void resendSignUpCode(String a0, AuthResendSignUpCodeOptions a1, Consumer<AuthCodeDeliveryDetails> a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void resendSignUpCode(String a0, Consumer<AuthCodeDeliveryDetails> a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void signInWithSocialWebUI(AuthProvider a0, Activity a1, Consumer<AuthSignInResult> a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void signInWithSocialWebUI(AuthProvider a0, Activity a1, AuthWebUISignInOptions a2, Consumer<AuthSignInResult> a3, Consumer<AuthException> a4) { no(a4); }
    @Override public void signInWithWebUI(Activity a0, Consumer<AuthSignInResult> a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void signInWithWebUI(Activity a0, AuthWebUISignInOptions a1, Consumer<AuthSignInResult> a2, Consumer<AuthException> a3) { no(a3); }
    /**
     * Throws in this stub, while the real plugin handles the redirect that ends a web sign-in.
     */
    @Override public void handleWebUISignInResponse(Intent a0) { throw new UnsupportedOperationException("Not available in the stand-in sign-in plugin."); }
    /**
     * Fetching a session always fails here, whereas the real plugin returns the current session
     * with its tokens.
     */
    @Override public void fetchAuthSession(Consumer<AuthSession> a0, Consumer<AuthException> a1) { no(a1); }
    @Override public void fetchAuthSession(AuthFetchSessionOptions a0, Consumer<AuthSession> a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void rememberDevice(Action a0, Consumer<AuthException> a1) { no(a1); }
    @Override public void forgetDevice(Action a0, Consumer<AuthException> a1) { no(a1); }
    @Override public void forgetDevice(AuthDevice a0, Action a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void fetchDevices(Consumer<List<AuthDevice>> a0, Consumer<AuthException> a1) { no(a1); }
    @Override public void updatePassword(String a0, String a1, Action a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void updateUserAttribute(AuthUserAttribute a0, AuthUpdateUserAttributeOptions a1, Consumer<AuthUpdateAttributeResult> a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void updateUserAttribute(AuthUserAttribute a0, Consumer<AuthUpdateAttributeResult> a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void updateUserAttributes(List<AuthUserAttribute> a0, AuthUpdateUserAttributesOptions a1, Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void updateUserAttributes(List<AuthUserAttribute> a0, Consumer<Map<AuthUserAttributeKey, AuthUpdateAttributeResult>> a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void resendUserAttributeConfirmationCode(AuthUserAttributeKey a0, AuthResendUserAttributeConfirmationCodeOptions a1, Consumer<AuthCodeDeliveryDetails> a2, Consumer<AuthException> a3) { no(a3); }
    @Override public void resendUserAttributeConfirmationCode(AuthUserAttributeKey a0, Consumer<AuthCodeDeliveryDetails> a1, Consumer<AuthException> a2) { no(a2); }
    @Override public void confirmUserAttribute(AuthUserAttributeKey a0, String a1, Action a2, Consumer<AuthException> a3) { no(a3); }
    /**
     * Always fails in this stub, while the real plugin gives the signed-in user.
     */
    @Override public void getCurrentUser(Consumer<AuthUser> a0, Consumer<AuthException> a1) { no(a1); }
    @Override public void deleteUser(Action a0, Consumer<AuthException> a1) { no(a1); }
}
