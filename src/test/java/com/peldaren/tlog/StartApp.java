/*
 * start builds the launcher activity from the package manager's launch intent, so the activity
 * that runs is the one the manifest names. show prints the visible view tree, then draws the decor
 * view into an ARGB_8888 bitmap and writes it as a PNG. When both properties are set, start types
 * them into the sign-in form and waits for either a started activity or a snackbar. On success it
 * builds the next activity from the started intent and waits until no visible Lottie view remains
 * before showing it.
 */
package com.peldaren.tlog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test; surefire runs it only by name): the backend
 * stand-in comes up, the Application named in the manifest starts, then the launcher activity.
 * Prints what the screen shows and saves it as a PNG under target/screens. Given -Demail= and
 * -Dpassword=, it signs in from that screen and shows the next one the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass turns the component's class name into an Activity class, and a class that is
        // not an Activity fails here with ClassCastException.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        show(screen);

        String email = System.getProperty("email"), password = System.getProperty("password");
        // Without both properties, only the first screen is shown.
        if (email == null || password == null) return;
        AppTestSupport.type(screen, R.id.emailEditText, email);
        AppTestSupport.type(screen, R.id.passwordEditText, password);
        screen.findViewById(R.id.loginButton).performClick();
        // The lambdas need effectively final variables, and screen is reassigned later, so its
        // current value is copied into a final local.
        final Activity login = screen;
        AppTestSupport.await("the sign-in answer", () -> shadowOf(app).peekNextStartedActivity() != null
                || AppTestSupport.snackbarText(login) != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // No started activity means the snackbar ended the wait, so sign-in was refused.
        if (next == null) {
            System.out.println("Sign-in refused: " + AppTestSupport.snackbarText(login));
            return;
        }
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        final Activity shown = screen;
        // Waiting until no visible Lottie view remains keeps the loading animation out of the
        // capture.
        AppTestSupport.await("the screen's loading animation to stop", () -> !loading(shown.getWindow().getDecorView()));
        show(screen);
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size. At the configured w360dp-h640dp and
        // xhdpi (2x), that is about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        // Creates target/screens relative to the working directory; the result is ignored because
        // the folder may already exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static boolean loading(View view) {
        // Hidden views end the search for their whole subtree, so a GONE animation does not count
        // as loading.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof LottieAnimationView) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (loading(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty EditText prints its hint in brackets, so a blank field still shows what it
            // is for.
            CharSequence text = t.getText().length() == 0 && t instanceof EditText ? "[" + t.getHint() + "]" : t.getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is a flat list rather than a nested
            // one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
