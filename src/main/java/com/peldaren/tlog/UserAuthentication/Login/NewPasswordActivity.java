/*
 * Lets the user set a new password to finish a sign-in step that is still pending. The continue
 * button checks the two fields and the network, then sends the password through Amplify's
 * confirmSignIn. When sign-in completes, it fetches the user's attributes, copies them into
 * SharedPrefManager and opens MainActivity in a fresh task. Any failure from either call, or an
 * exception thrown while making the first call, goes through onConfirmFailed, which resets the
 * screen. onCreate binds the views before attaching the listener, because the listener reads those
 * fields.
 */
package com.peldaren.tlog.UserAuthentication.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.auth.AuthUserAttribute;
import com.amplifyframework.auth.AuthUserAttributeKey;
import com.amplifyframework.core.Amplify;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.R;

import java.util.Objects;

public class NewPasswordActivity extends AppCompatActivity {

    /**
     * Tag for the attribute-fetch failure log; the sign-in logs use the separate tag
     * "AuthQuickstart".
     */
    private static final String TAG = "NewPasswordActivity";

    //Widgets
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private AppCompatButton continueButton;
    private LottieAnimationView animationView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);


        Toolbar toolbar = findViewById(R.id.newPasswordActivityToolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the toolbar, so getSupportActionBar is
        // expected to be non-null here; requireNonNull would throw otherwise. The up arrow enabled
        // here is handled by onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        // initViews must run before setOnClickListeners, because the click listener reads the view
        // fields it assigns.
        initViews();
        setOnClickListeners();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }



    private void initViews() {

        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        continueButton = findViewById(R.id.continueButton);
        animationView = findViewById(R.id.confirmPassAnimationView);

    }



    private void setOnClickListeners(){
        continueButton.setOnClickListener(v -> {

            String newPass = newPasswordEditText.getText().toString();
            String confPass = confirmPasswordEditText.getText().toString();

            // Checks run in order and only the first failure is reported: an empty new password,
            // then an empty confirmation, then a mismatch. For example "abc" and "abd" pass both
            // emptiness checks and stop at the mismatch message. The comparison is exact and
            // case-sensitive.
            if (newPass.isEmpty()) {
                Snackbar.make(v, R.string.please_enter_the_new_password, 1200).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this,R.color.snackbar_color)).show();
            } else if(confPass.isEmpty()){
                Snackbar.make(v, R.string.please_confirm_the_password, 1200).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this,R.color.snackbar_color)).show();
            } else if(!newPass.equals(confPass)) {
                Snackbar.make(v, R.string.password_doesn_t_match, 1200).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this,R.color.snackbar_color)).show();
            } else {

                // Connectivity is checked only after the fields are valid. Without a network, the
                // red snackbar is shown and the button stays enabled, so the user can retry
                // directly.
                if (CommonFunc.getInstance(this).isNetworkAvailable()) {

                    animationView.setVisibility(View.VISIBLE);
                    animationView.playAnimation();
                    // Clears focus from whichever field is active, so no field keeps editing while
                    // the request runs.
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    CommonFunc.getInstance(getApplicationContext()).hideKeyboardFrom(confirmPasswordEditText);

                    // Disabling the button blocks a second submission while the request is in
                    // flight. Only onConfirmFailed enables it again; on success the activity
                    // finishes instead.
                    continueButton.setEnabled(false);

                    //create confirm sign in request
                    try {
                        // The password is read again from the field and trimmed before it is sent
                        // as the answer to the pending sign-in step. The try block covers only
                        // exceptions thrown while making the call. Failures reported later arrive
                        // through the error callback below, and both paths end in onConfirmFailed.
                        Amplify.Auth.confirmSignIn(
                                newPasswordEditText.getText().toString().trim(),
                                result -> {
                                    // Only a completed sign-in moves on to loading and storing the
                                    // user's attributes.
                                    if (result.isSignedIn()) {
                                        Log.i("AuthQuickstart", "Confirm sign in succeeded");
                                        // The success message is posted to the main thread. The
                                        // screen closes once the attribute fetch below succeeds.
                                        runOnUiThread(() -> Snackbar.make(v, R.string.password_change_was_successful, 1200).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this,R.color.snackbar_color)).show());

                                        //set info into sharedPref for future uses
                                        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getApplicationContext());
                                        //fetch user attributes and store them into sharedPref for future uses
                                        Amplify.Auth.fetchUserAttributes(
                                                attributes -> {
                                                    // Attributes are matched on the key's toString text,
                                                    // and the first matching branch wins.
                                                    // "attributeKey=name" does not match
                                                    // "attributeKey=custom:business_name", because the
                                                    // prefix must come directly before the key. Email and
                                                    // phone number are compared whole, since their
                                                    // _verified flags begin with their names. Keys not
                                                    // listed here are ignored.
                                                    for (AuthUserAttribute attribute : attributes) {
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
                                                        } else if (attribute.getKey().equals(AuthUserAttributeKey.email())) {
                                                            sharedPrefManager.setEmail(attribute.getValue());
                                                        } else if (attribute.getKey().equals(AuthUserAttributeKey.phoneNumber())) {
                                                            sharedPrefManager.setPhone(attribute.getValue());
                                                        }
                                                    }

                                                    // Only the animation changes are posted to the main
                                                    // thread; the intent below is started directly from
                                                    // the callback.
                                                    runOnUiThread(() -> {
                                                        animationView.cancelAnimation();
                                                        animationView.setVisibility(View.GONE);
                                                    });
                                                    // NEW_TASK together with CLEAR_TASK starts
                                                    // MainActivity in a fresh task and removes the
                                                    // existing activities, so back from the main screen
                                                    // does not return to this flow; finish also closes
                                                    // this screen.
                                                    Intent intent = new Intent(NewPasswordActivity.this, MainActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                },
                                                error -> {
                                                    Log.e(TAG, "Failed to fetch user attributes.", error);
                                                    // A failed attribute fetch resets the screen and
                                                    // asks the user to retry, even though the password
                                                    // step itself reported a completed sign-in.
                                                    onConfirmFailed(v);
                                                }
                                        );
                                    } else {
                                        // When further steps remain, only the next step is logged;
                                        // the animation keeps playing and the button stays
                                        // disabled.
                                        Log.i("AuthQuickstart", "Confirm sign in not complete. There might be additional steps: " + result.getNextStep());
                                    }
                                },
                                error -> {
                                    Log.e("AuthQuickstart", "Confirm sign in failed: " + error);
                                    onConfirmFailed(v);
                                }
                        );
                    }catch (Exception e){
                        Log.e("AuthQuickstart", "Unexpected error: " + e);
                        onConfirmFailed(v);
                    }

                } else {
                    Snackbar.make(v, R.string.please_check_your_internet_connection_and_try_again, 1200).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this,R.color.red)).show();
                }

            }
        });

    }



    /**
     * Stops the animation, enables the button again so the user can retry, and says the step
     * failed. Callbacks arrive off the main thread, so this posts to it.
     */
    private void onConfirmFailed(View v) {
        runOnUiThread(() -> {
            animationView.cancelAnimation();
            animationView.setVisibility(View.GONE);
            continueButton.setEnabled(true);
            Snackbar.make(v, R.string.failed_please_try_again, 1200).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this,R.color.red)).show();
        });
    }
}
