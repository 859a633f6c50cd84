/*
 * Starts a password reset: it checks that an email was entered, asks Amplify Auth to send a reset
 * code, and on success opens ConfirmPasswordActivity with that email. The email is kept in a field
 * between the click handler and the success callback, because the callback needs it to build the
 * next intent. A result launcher registered in onCreate waits for ConfirmPasswordActivity. This
 * screen closes itself only when that activity reports success with the finish code, so after a
 * failed or abandoned confirmation the user lands back here.
 */
package com.peldaren.tlog.UserAuthentication.ForgotPassword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.cognito.exceptions.service.LimitExceededException;
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException;
import com.amplifyframework.auth.result.AuthResetPasswordResult;
import com.amplifyframework.core.Amplify;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.Constants;
import com.peldaren.tlog.R;

import java.util.Objects;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailEditText;
    private AppCompatButton continueButton;
    private LottieAnimationView animationView;
    /**
     * Written on every tap of continue and read in onSuccess. It holds the text from the most
     * recent tap, not necessarily what the field shows now.
     */
    private String email;
    /**
     * Must be registered during onCreate, since the Activity Result API rejects registration once
     * the activity has started. It is launched only from onSuccess.
     */
    private ActivityResultLauncher<Intent> confirmPasswordActivityLauncher;

    private static final String TAG = "ForgotPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.forgotPasswordActivityToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        initViews();
        setOnClickListeners();

        confirmPasswordActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Both conditions are required because a back press from the confirmation
                    // screen yields RESULT_CANCELED, possibly with no data at all.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        // The -1 default means a missing extra never matches the finish code. A
                        // cancelled or failed confirmation leaves this screen open so the user can
                        // request a new code.
                        int code = result.getData().getIntExtra("code", -1);
                        if (code == Constants.ACTIVITY_FINISH_CODE) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed(); // Call onBackPressed() to go back to the previous activity
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        emailEditText = findViewById(R.id.emailEditText);
        continueButton = findViewById(R.id.continueButton);
        animationView = findViewById(R.id.forgotPassAnimationView);
    }

    private void setOnClickListeners() {
        continueButton.setOnClickListener(v -> {
            email = emailEditText.getText().toString();

            // Only emptiness is checked here. The service judges the address itself, and its
            // rejections arrive in onError.
            if (email.isEmpty()) {
                Snackbar.make(continueButton, R.string.please_enter_your_email, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (!CommonFunc.getInstance(this).isNetworkAvailable()) {
                Snackbar.make(continueButton, R.string.please_check_your_internet_connection_and_try_again, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            } else {
                // Focus is cleared and the keyboard hidden before the busy state begins. The
                // button stays disabled until one of the two callbacks runs.
                View view = this.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                CommonFunc.getInstance(getApplicationContext()).hideKeyboardFrom(emailEditText);
                continueButton.setEnabled(false);
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
                Amplify.Auth.resetPassword(
                        email,
                        this::onSuccess,
                        this::onError
                );
            }
        });
    }

    /**
     * Restores the idle UI before launching, so on returning from ConfirmPasswordActivity the
     * button is usable again and can request another code.
     */
    private void onSuccess(AuthResetPasswordResult result) {
        runOnUiThread(() -> {
            Log.d(TAG, "onSuccess: " + result.toString());
            continueButton.setEnabled(true);
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();
            Intent intent = new Intent(this, ConfirmPasswordActivity.class);
            // Stored under "email", the key ConfirmPasswordActivity.getEmail reads.
            intent.putExtra("email", email);
            confirmPasswordActivityLauncher.launch(intent);
        });
    }

    private void onError(AuthException exception) {

        runOnUiThread(() -> {
            Log.e(TAG, "onError: " + exception);
            continueButton.setEnabled(true);
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();

            // UserNotFoundException and LimitExceededException map to specific messages, and
            // anything else gets the generic reset-failed text. No next screen is opened on any
            // error.
            if (exception instanceof UserNotFoundException) {
                Snackbar.make(continueButton, R.string.user_not_found, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            } else if (exception instanceof LimitExceededException) {
                Snackbar.make(continueButton, R.string.too_many_attempts_try_again_after_some_time, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            } else {
                Snackbar.make(continueButton, R.string.password_reset_failed, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            }
        });
    }
}
