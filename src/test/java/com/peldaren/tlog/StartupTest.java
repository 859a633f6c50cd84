/*
 * Checks what the Application set up at start, with no freshApp call of its own. The Amplify API
 * and Cognito auth plugins must be registered, and TLOGApp.pinpointManager must exist with a
 * 32-character app id. The test then resolves the launcher intent, requires it to name
 * LoginActivity, and builds that activity to find the email and password fields and an enabled
 * login button.
 */
package com.peldaren.tlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;



import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.peldaren.tlog.Main.TLOGApp;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application configures Amplify and Pinpoint; the launcher screen shows the sign-in form. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void appConfiguresBackendAndLaunchesLoginScreen() throws Exception {
        TLOGApp app = (TLOGApp) RuntimeEnvironment.getApplication();
        // Plugins are looked up by their Amplify plugin keys.
        assertNotNull(Amplify.API.getPlugin("awsAPIPlugin"));
        assertTrue(Amplify.Auth.getPlugin("awsCognitoAuthPlugin") instanceof AWSCognitoAuthPlugin);
        assertNotNull(TLOGApp.pinpointManager);
        // Only the length of the configured app id is checked, not its value.
        assertEquals(32, TLOGApp.pinpointManager.getPinpointContext().getPinpointConfiguration().getAppId().length());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.emailEditText));
        assertNotNull(login.findViewById(R.id.passwordEditText));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }
}
