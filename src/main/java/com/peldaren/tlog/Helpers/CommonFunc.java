/*
 * Holds one process-wide helper that reports whether a network connection is up and hides the soft
 * keyboard. getInstance builds the helper from the first Context it receives and returns that same
 * instance afterwards, and both methods reach system services through that stored Context.
 */
package com.peldaren.tlog.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonFunc {
    private static CommonFunc mInstance;
    /**
     * Static and set only when the single instance is built, so the Context given on later
     * getInstance calls is ignored.
     */
    private static Context mCtx;

    private CommonFunc(Context context) {
        mCtx = context;
    }

    public static synchronized CommonFunc getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommonFunc(context);
        }
        return mInstance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager)mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // Returns false when there is no ConnectivityManager, no active network, or an active
        // network that is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }


    public void hideKeyboardFrom(View view) {
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
