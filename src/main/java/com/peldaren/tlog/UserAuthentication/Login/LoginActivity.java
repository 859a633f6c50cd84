/*
 * Signs a user in with email and password through Amplify Auth, then copies the user's attributes
 * into SharedPrefManager and opens MainActivity in a new task. The login click handler checks the
 * input, locks every input control and starts the animation; onSuccess and onLoginError are the
 * two places that lock is released. A successful sign-in triggers a second request,
 * fetchUserAttributes, and its failure is routed into onLoginError as well. A sign-in that still
 * needs a new password opens NewPasswordActivity instead, and the forgot-password link opens
 * ForgotPasswordActivity.
 */
package com.peldaren.tlog.UserAuthentication.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.auth.cognito.exceptions.invalidstate.SignedInException;
import com.amplifyframework.auth.exceptions.NotAuthorizedException;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.step.AuthSignInStep;
import com.amplifyframework.core.Amplify;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.ForgotPassword.ForgotPasswordActivity;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    /**
     * TextInputEditText.getText may return null by its signature, hence the requireNonNull
     * wrappers wherever text is read.
     */
    private TextInputEditText emailEditText, passwordEditText;
    /**
     * Its tooltip text doubles as the password-visibility state.
     */
    private ImageButton showPasswordButton;
    private AppCompatButton loginButton;
    private TextView forgotPasswordButton;
    private LottieAnimationView animationView;

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        setOnClickListeners();

    }

    private void initViews() {
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        showPasswordButton = findViewById(R.id.showPasswordButton);
        loginButton = findViewById(R.id.loginButton);
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        animationView = findViewById(R.id.animationView);
    }

    private void setOnClickListeners() {
        showPasswordButton.setOnClickListener(view -> {
            // "show" means the password is currently masked, so the tap unmasks it, switches to
            // the hide icon and flips the tooltip to "hide". Any other tooltip value takes the
            // else branch and masks the password.
            if (showPasswordButton.getTooltipText().equals("show")) {
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPasswordButton.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.eye_hide));
                showPasswordButton.setTooltipText("hide");
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                passwordEditText.setSelection(Objects.requireNonNull(passwordEditText.getText()).length());
            } else {
                showPasswordButton.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.eye));
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPasswordButton.setTooltipText("show");
                passwordEditText.setSelection(Objects.requireNonNull(passwordEditText.getText()).length());
            }
        });

        loginButton.setOnClickListener(v -> {

            String email = Objects.requireNonNull(emailEditText.getText()).toString();
            String password = Objects.requireNonNull(passwordEditText.getText()).toString();

            // Checks run in order and stop at the first failure: empty email, then empty password,
            // then no network. The first two Snackbars anchor to the password field and the
            // network one to the login button. Wrong credentials are not detected here; they come
            // back from signIn as NotAuthorizedException.
            if (email.isEmpty()) {
                Snackbar.make(passwordEditText, R.string.please_enter_your_email, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (password.isEmpty()) {
                Snackbar.make(passwordEditText, R.string.please_enter_your_password, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (!CommonFunc.getInstance(this).isNetworkAvailable()) {
                Snackbar.make(loginButton, R.string.please_check_your_internet_connection_and_try_again, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            } else {
                View view = this.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                // All five controls are disabled so nothing can be edited or tapped while the
                // request is in flight. onSuccess re-enables them as its first step, and
                // onLoginError does the same.
                loginButton.setEnabled(false);
                emailEditText.setEnabled(false);
                passwordEditText.setEnabled(false);
                forgotPasswordButton.setEnabled(false);
                showPasswordButton.setEnabled(false);
                animationView.playAnimation();
                animationView.setVisibility(View.VISIBLE);
                CommonFunc.getInstance(getApplicationContext()).hideKeyboardFrom(passwordEditText);

                // Both callbacks may run off the main thread, so each one posts its UI work
                // through runOnUiThread.
                Amplify.Auth.signIn(
                        email,
                        password,
                        this::onSuccess,
                        this::onLoginError
                );
            }
        });

        // The login screen is not finished here, so backing out of the reset flow returns to it.
        forgotPasswordButton.setOnClickListener(view -> {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        });
    }

    /**
     * Called whenever the signIn call itself succeeds, even when a further step is still required.
     * isSignedIn separates a finished sign-in from one that is waiting on another step.
     */
    private void onSuccess(AuthSignInResult result){

        runOnUiThread(() -> {
            // Controls are unlocked immediately, before attributes are fetched, while the
            // animation keeps running until the fetch completes.
            loginButton.setEnabled(true);
            emailEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            forgotPasswordButton.setEnabled(true);
            showPasswordButton.setEnabled(true);
            // Obtained here and captured by the attribute callback, which writes each recognised
            // attribute into it.
            SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getApplicationContext());
            Log.d(TAG, "onSuccess: " + result);
            if (result.isSignedIn()) {


                Amplify.Auth.fetchUserAttributes(attributes -> {

                    // Keys are matched by substring of their string form, so each branch relies on
                    // that form containing "attributeKey=" followed by the key name.
                    // "attributeKey=name" does not match "attributeKey=custom:business_name"
                    // because the text after "=" differs. Email and phone number are compared
                    // whole, since email_verified and phone_number_verified begin with their
                    // names. Attributes not listed here are ignored.
                    for (AuthUserAttribute attribute : attributes ) {

                        if (attribute.getKey().toString().contains("attributeKey=name")) {

                            sharedPrefManager.setName(attribute.getValue());

                        } else if (attribute.getKey().toString().contains("attributeKey=sub")) {

                            sharedPrefManager.setSubId(attribute.getValue());

                        } else if (attribute.getKey().toString().contains("attributeKey=custom:business_address")) {

                            sharedPrefManager.setBusinessAddress(attribute.getValue());

                        } else if (attribute.getKey().toString().contains("attributeKey=custom:business_name")) {

                            sharedPrefManager.setBusinessName(attribute.getValue());

                        } else if (attribute.getKey().toString().contains("attributeKey=custom:vat_number")) {

                            sharedPrefManager.setVat(attribute.getValue());

                        } else if (attribute.getKey().toString().contains("attributeKey=custom:sdi_code")) {

                            sharedPrefManager.setSdiCode(attribute.getValue());

                        }else if (attribute.getKey().equals(AuthUserAttributeKey.email())) {

                            sharedPrefManager.setEmail(attribute.getValue());

                        }else if (attribute.getKey().equals(AuthUserAttributeKey.phoneNumber())) {

                            sharedPrefManager.setPhone(attribute.getValue());

                        }
                    }

                    // Only the animation is posted to the UI thread. The attribute loop above and
                    // the launch of MainActivity run directly in the fetch callback.
                    runOnUiThread(() -> {
                        animationView.cancelAnimation();
                        animationView.setVisibility(View.GONE);
                    });

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK combined with CLEAR_TASK starts MainActivity in a fresh task and
                    // removes this activity and anything beneath it, so Back does not return to
                    // login. finish() closes this instance as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }, error -> {
                    Log.e(TAG, "Failed to fetch user attributes.", error);
                    // A failed fetch is reported the same way as a failed sign-in: onLoginError
                    // stops the animation, unlocks the form and shows one of its messages.
                    onLoginError(error);
                });

            } else {

                // Only the new-password step is handled. For any other next step the animation is
                // hidden and no message is shown, leaving the already unlocked form as it is.
                if (result.getNextStep().getSignInStep() == AuthSignInStep.CONFIRM_SIGN_IN_WITH_NEW_PASSWORD) {
                    startActivity(new Intent(this, NewPasswordActivity.class));
                }

                animationView.setVisibility(View.GONE);
                animationView.cancelAnimation();

            }
        });
    }

    /**
     * Receives attribute-fetch failures from onSuccess as well as signIn failures.
     */
    private void onLoginError(AuthException authException) {

        runOnUiThread(() -> {
            Log.e(TAG, "onLoginError: " + authException);
            animationView.cancelAnimation();
            animationView.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            emailEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            forgotPasswordButton.setEnabled(true);
            showPasswordButton.setEnabled(true);

            // NotAuthorizedException maps to the incorrect email or password message.
            // SignedInException means a session already exists, so it is signed out first and the
            // generic message is shown only after signOut reports back.
            if (authException instanceof NotAuthorizedException) {
                Snackbar.make(loginButton, R.string.incorrect_email_or_password, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            } else if (authException instanceof SignedInException) {
                Amplify.Auth.signOut(signOutResult -> {
                    Log.d(TAG, "Signed out successfully!");
                    Snackbar.make(loginButton, R.string.sign_in_failed_please_try_again, 1200)
                            .setAction("Action", null)
                            .setTextColor(Color.WHITE)
                            .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                            .show();
                });
            } else {
                Snackbar.make(loginButton, R.string.sign_in_failed_please_try_again, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            }
        });
    }

}
