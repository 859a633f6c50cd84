/*
 * Collects a reset code and a new password, checks them locally, then asks Amplify Auth to confirm
 * the password reset for the email passed in by the launching screen. Validation runs in a fixed
 * order inside the continue button's handler, and only when every check passes does the request go
 * out, with the button disabled and a Lottie animation playing. Both the success and error
 * callbacks undo that busy state on the UI thread. On success the screen also waits 1500 ms before
 * returning the finish result and closing.
 */
package com.peldaren.tlog.UserAuthentication.ForgotPassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException;
import com.amplifyframework.auth.cognito.exceptions.service.LimitExceededException;
import com.amplifyframework.core.Amplify;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.Constants;
import com.peldaren.tlog.R;

import java.util.Objects;

/**
 * Final step of the reset flow. It takes the reset code plus a new password and confirms the
 * reset. On success it returns a result extra "code" of ACTIVITY_FINISH_CODE so the screen that
 * launched it can close as well.
 */
public class ConfirmPasswordActivity extends AppCompatActivity {

    /**
     * Bound in initViews, which onCreate calls before setOnClickListeners, because the click
     * handler and both callbacks dereference these fields.
     */
    private EditText confirmationCodeEditText, newPasswordEditText, confirmPasswordEditText;
    private AppCompatButton continueButton;
    private LottieAnimationView animationView;

    private static final String TAG = "ConfirmPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_password);

        Toolbar toolbar = findViewById(R.id.confirmPasswordActivityToolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the Toolbar was not installed as the action bar. The three
        // calls show the up arrow and hide the title.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        initViews();
        setOnClickListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // No result has been set on this path, so the launching ForgotPasswordActivity receives
        // RESULT_CANCELED and stays open.
        onBackPressed(); // Call onBackPressed() to go back to the previous activity
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        confirmationCodeEditText = findViewById(R.id.confirmationCodeEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        continueButton = findViewById(R.id.continueButton);
        animationView = findViewById(R.id.confirmPassAnimationView);
    }

    private void setOnClickListeners() {
        // Each tap re-reads all three fields, so edits made after a failed attempt are picked up.
        continueButton.setOnClickListener(v -> {

            String confirmationCode = confirmationCodeEditText.getText().toString();
            String newPassword = newPasswordEditText.getText().toString();
            String confirmPassword = confirmPasswordEditText.getText().toString();

            // Checks stop at the first failure, and each shows one Snackbar for 1200 ms. For
            // example, code "123456" with new password "abc" stops at the length check because 3 <
            // 8, so the confirmation field is never examined. "abcdefgh" against "abcdefgH" passes
            // the length check but fails the equals comparison, which is case-sensitive.
            if (confirmationCode.isEmpty()) {
                Snackbar.make(continueButton, R.string.please_enter_the_confirmation_code, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (newPassword.isEmpty()) {
                Snackbar.make(continueButton, R.string.please_enter_the_new_password, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (newPassword.length() < 8) {
                Snackbar.make(continueButton, R.string.password_must_be_at_least_8_characters_long, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (confirmPassword.isEmpty()) {
                Snackbar.make(continueButton, R.string.please_confirm_the_password, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (!newPassword.equals(confirmPassword)) {
                Snackbar.make(continueButton, R.string.password_doesn_t_match, 1200)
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

                // The animation and the disabled button stay until onSuccess or onError restores
                // them, which keeps a second tap from sending a duplicate confirmation.
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
                // Clearing focus and hiding the keyboard keep the Snackbar and animation visible.
                View view = this.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                CommonFunc.getInstance(getApplicationContext()).hideKeyboardFrom(confirmPasswordEditText);
                continueButton.setEnabled(false);
                // Arguments are the email from the launching intent, then the new password and the
                // code, both read again from the fields. The callbacks may run off the main
                // thread, which is why both handlers wrap their work in runOnUiThread.
                Amplify.Auth.confirmResetPassword(
                        getEmail(),
                        newPasswordEditText.getText().toString(),
                        confirmationCodeEditText.getText().toString(),
                        this::onSuccess,
                        this::onError
                );
            }
        });
    }

    private void onSuccess() {
        runOnUiThread(() -> {
            continueButton.setEnabled(true);
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();
            Snackbar.make(continueButton, R.string.password_reset_successfully, 1500)
                    .setAction("Action", null)
                    .setTextColor(Color.WHITE)
                    .setBackgroundTint(ContextCompat.getColor(this, R.color.green))
                    .show();
            // The Handler is created inside the UI-thread runnable, so it posts to the main
            // looper. The 1500 ms delay matches the success Snackbar's duration, so the message is
            // seen before the screen closes.
            new Handler().postDelayed(() -> {
                Intent resultIntent = new Intent();
                // ForgotPasswordActivity finishes itself only when it receives exactly this code
                // together with RESULT_OK.
                resultIntent.putExtra("code", Constants.ACTIVITY_FINISH_CODE);
                setResult(RESULT_OK, resultIntent);
                finish();
            }, 1500);
        });
    }

    private void onError(AuthException exception) {

        runOnUiThread(() -> {
            Log.e(TAG, "onError: " + exception);
            continueButton.setEnabled(true);
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();

            // Only two Cognito errors get specific messages: a wrong code and too many attempts.
            // Every other AuthException falls through to the generic failure text, and the
            // exception is logged in full above.
            if (exception instanceof CodeMismatchException) {
                Snackbar.make(continueButton, R.string.confirmation_code_is_incorrect, 1200)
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
                Snackbar.make(continueButton, R.string.password_reset_failed_please_try_again, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                        .show();
            }
        });
    }

    /**
     * Reads the "email" extra that ForgotPasswordActivity puts on the intent. It returns null if
     * the activity was launched without that extra, and the value is passed straight to
     * confirmResetPassword.
     */
    private String getEmail() {
        return getIntent().getStringExtra("email");
    }
}
