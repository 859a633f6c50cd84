/*
 * Sets up the process-wide AWS clients when the application starts. Amplify first gets its API and
 * Auth plugins and is configured. A Pinpoint manager is then built from a separate AWS
 * configuration with Cognito caching credentials and stored in the static field. The Pinpoint
 * setup runs even when Amplify configuration failed.
 */
package com.peldaren.tlog.Main;

import android.app.Application;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;

/**
 * Configures Amplify (API and Auth from res/raw/amplifyconfiguration.json) and builds the Pinpoint
 * manager (res/raw/awsconfiguration.json) that MyFirebaseMessagingService hands new push tokens to.
 */
public class TLOGApp extends Application {
    private static final String TAG = "TLOGApp";

    /**
     * Assigned only in onCreate; Application.onCreate runs before the app's activities and
     * services are created, so they find it set.
     */
    public static PinpointManager pinpointManager;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Plugins must be added before Amplify.configure, which configures each added category
            // from the configuration file.
            Amplify.addPlugin(new AWSApiPlugin());
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.configure(getApplicationContext());
            Log.i(TAG, "Initialized Amplify");
        } catch (AmplifyException error) {
            // Amplify is process-wide: a second configure throws and the first configuration stays.
            Log.e(TAG, "Could not initialize Amplify", error);
        }

        AWSConfiguration awsConfig = new AWSConfiguration(getApplicationContext());
        CognitoCachingCredentialsProvider credentialsProvider =
                new CognitoCachingCredentialsProvider(getApplicationContext(), awsConfig);
        pinpointManager = new PinpointManager(
                new PinpointConfiguration(getApplicationContext(), credentialsProvider, awsConfig));
    }
}
