/*
 * Shows the cached profile and runs sign-out. Tapping sign out sets loggingOut, shows the progress
 * animation, and removes this phone's push token entry from the User record before signOut calls
 * Amplify sign-out. After sign-out a main-thread task waits 2 seconds, clears the cached
 * preferences and opens LoginActivity in a fresh task. A failed query or update goes to
 * onSignOutFailed, which hides the progress view and clears loggingOut so navigation works again.
 */
package com.peldaren.tlog.Main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.DeviceToken;
import com.amplifyframework.datastore.generated.model.User;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Dialogs.ContactDialog;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "ProfileActivity";
    private TextView usernameTextView;
    private TextView signOutTextView;
    private TextView businessNameTextView;
    private TextView businessAddressTextView;
    private TextView phoneNumberTextView;
    private TextView emailTextView;
    private TextView contactTextView;
    private LottieAnimationView animationView;
    private FrameLayout progressBarHolder;

    /**
     * This phone's ANDROID_ID, matched against each DeviceToken's mobile id when removing this
     * phone's entry.
     */
    private String deviceUniqueIdentifier = "";

    /**
     * Set to true when sign-out starts and back to false when it fails. While it is true, back
     * and up navigation are ignored.
     */
    boolean loggingOut = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.profileActivityToolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if no action bar exists; setSupportActionBar above provides
        // one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        initViews();
        setOnClickListeners();
        setProfileDataInViews();

        // Set in onCreate, before the sign-out tap that reads it can happen.
        deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed so the loggingOut check also covers it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if(loggingOut) {
            return;
        }
        super.onBackPressed();
    }

    private void initViews() {
        progressBarHolder = findViewById(R.id.progressBarFrameLayout);
        usernameTextView = findViewById(R.id.name);
        animationView = findViewById(R.id.animationView);
        businessNameTextView = findViewById(R.id.business_name);
        businessAddressTextView = findViewById(R.id.business_address);
        phoneNumberTextView = findViewById(R.id.phone_number);
        emailTextView = findViewById(R.id.user_email);
        signOutTextView = findViewById(R.id.signOutTextView);
        contactTextView = findViewById(R.id.contactTextView);
    }

    private void setOnClickListeners() {
        signOutTextView.setOnClickListener(v -> {
            //show progress bar then logout by returning to login screen
            loggingOut = true;
            progressBarHolder.setVisibility(View.VISIBLE);
            animationView.playAnimation();

            removeDeviceTokenFromUser();
        });

        contactTextView.setOnClickListener(v -> {
            ContactDialog contactDialog = new ContactDialog(this);
            contactDialog.showDialog();
        });
    }


    /**
     * With no User record, no stored token ("-1") or an empty token list, sign-out runs directly.
     * Entries for this ANDROID_ID are removed, and sign-out waits until the update returns data.
     * With no entry for it, sign-out runs directly. An update or query that fails or returns no
     * data hides the progress view and shows a retry message.
     */
    private void removeDeviceTokenFromUser(){
        String thisUserEmail = SharedPrefManager.getInstance(getApplicationContext()).getEmail();
        Amplify.API.query(
                ModelQuery.list(User.class, User.EMAIL.eq(thisUserEmail)),
                response -> {
                    if(response.hasData()) {
                        User currentUser = null;
                        // When several users match the email, the last one in the response is
                        // used.
                        for (User user : response.getData()) {
                            currentUser = user;
                        }
                        if(currentUser == null) {
                            signOut();
                            return;
                        }

                        String deviceTokenFromFirebase = SharedPrefManager.getInstance(getApplicationContext()).getFirebaseDeviceToken();
                        // The stored value "-1" means no Firebase token has been saved yet.
                        if (!deviceTokenFromFirebase.equals("-1")) {

                            List<DeviceToken> tokens = currentUser.getDeviceToken();
                            if (tokens == null) {
                                Log.e(TAG, "Token List Null");
                                tokens = new ArrayList<>();
                            }

                            if (!tokens.isEmpty()) {
                                Iterator<DeviceToken> iterator = tokens.iterator();
                                boolean removed = false;

                                // Each entry for this phone is removed, and an update is sent with
                                // the list as it stands after that removal.
                                while (iterator.hasNext()) {
                                    DeviceToken token = iterator.next();
                                    if (token.getMobileId().equals(deviceUniqueIdentifier)) {
                                        iterator.remove();
                                        removed = true;
                                        User updatedUser = currentUser.copyOfBuilder().deviceToken(tokens).build();
                                        Amplify.API.mutate(
                                                ModelMutation.update(updatedUser),
                                                updateResponse -> {
                                                    // Sign-out waits for the update to return data, so
                                                    // this phone's entry is gone before the session
                                                    // ends.
                                                    if (updateResponse.hasData()) {
                                                        Log.i(TAG, "Response: " + updateResponse);
                                                        Log.i(TAG, "Token Removed!");
                                                        signOut();
                                                    } else {
                                                        Log.e(TAG, "Update failed: " + updateResponse.getErrors());
                                                        onSignOutFailed();
                                                    }
                                                },
                                                error -> {
                                                    Log.e(TAG, "Update failed", error);
                                                    onSignOutFailed();
                                                }
                                        );

                                    }
                                }
                                // With no entry for this phone there is nothing to remove.
                                if (!removed) signOut();
                            } else {
                                signOut();
                            }
                        } else {
                            Log.d(TAG, "Device Token not obtained yet.");
                            signOut();
                        }
                    } else {
                        Log.e(TAG, "Query failure: " + response.getErrors());
                        onSignOutFailed();
                    }
                },
                error -> {
                    Log.e(TAG, "Query failure", error);
                    onSignOutFailed();
                }
        );

    }


    /**
     * Hides the progress view, lets back work again and shows a retry message. Callbacks arrive
     * off the main thread, so this posts to it.
     */
    private void onSignOutFailed() {
        runOnUiThread(() -> {
            loggingOut = false;
            progressBarHolder.setVisibility(View.GONE);
            animationView.cancelAnimation();
            // A duration of 500 is read by Snackbar as milliseconds.
            Snackbar snack = Snackbar.make(signOutTextView, "Failed! Please try again!", 500).setAction("Action", null);
            snack.setTextColor(Color.WHITE);
            snack.setBackgroundTint(ContextCompat.getColor(this, R.color.red)).show();
        });
    }

    /**
     * Signs out of Amplify Auth without reading the result, then on the main thread waits 2000 ms
     * before clearing preferences and opening LoginActivity.
     */
    private void signOut() {
        Amplify.Auth.signOut(signOutResult -> {
            Log.d(TAG, "Signed out successfully!");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Clearing preferences removes the cached name, email, sub id and token, so the
                // next login starts from empty values.
                SharedPrefManager.getInstance(getApplicationContext()).clearPreferences();
                progressBarHolder.setVisibility(View.GONE);
                animationView.cancelAnimation();
                Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK makes LoginActivity the only activity in the task, so
                // back cannot return to MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }, 2000);
        });
    }

    /**
     * Copies the cached profile values into the views; a stored "-1" means no value, so a phone
     * stored as "-1" is shown as "not provided".
     */
    private void setProfileDataInViews() {
        String name = SharedPrefManager.getInstance(getApplicationContext()).getName();
        String businessName = SharedPrefManager.getInstance(getApplicationContext()).getBusinessName();
        String businessAddress = SharedPrefManager.getInstance(getApplicationContext()).getBusinessAddress();
        String email = SharedPrefManager.getInstance(getApplicationContext()).getEmail();
        String phone = SharedPrefManager.getInstance(getApplicationContext()).getPhone();

        if(name.equals("-1")) name="not provided";
        if(businessName.equals("-1")) businessName="not provided";
        if(businessAddress.equals("-1")) businessAddress="not provided";
        if(email.equals("-1")) email="not provided";
        if(phone.equals("-1")) phone="not provided";

        usernameTextView.setText(String.format("%s", name));
        businessNameTextView.setText(String.format("%s", businessName));
        businessAddressTextView.setText(String.format("%s", businessAddress));
        phoneNumberTextView.setText(String.format("%s", phone));
        emailTextView.setText(String.format("%s", email));
    }
}
