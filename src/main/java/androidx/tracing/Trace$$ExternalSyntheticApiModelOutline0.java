/*
 * Holds static one-line helpers, each of which either builds an Android framework object or
 * forwards to one framework or view method, so callers reach those APIs through a plain static
 * call. The helpers keep no state and need no call order, and two of them have empty bodies.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.util.CloseGuard;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public /* synthetic */ static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    /**
     * Passes the package name, process id and user id straight to the RemoteUserInfo constructor,
     * unchanged.
     */
    public /* synthetic */ static MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public /* synthetic */ static CloseGuard m_3() {
        return new CloseGuard();
    }

    /**
     * Hands the caller's map to the TouchDelegateInfo constructor without checking it here.
     */
    public /* synthetic */ static AccessibilityNodeInfo.TouchDelegateInfo m(Map targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }

    /**
     * Builds a class loader over the given dex path with the given parent, both passed through as
     * received.
     */
    public /* synthetic */ static DelegateLastClassLoader m(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public /* synthetic */ static void m_4() {
    }

    /**
     * Forwards all six arguments to the RecyclerView's own saveAttributeDataForStyleable, in the
     * same order.
     */
    public /* synthetic */ static void m(RecyclerView recyclerView, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, i, i2);
    }

    /**
     * Does the same forwarding as the RecyclerView helper above, aimed at a ViewPager2.
     */
    public /* synthetic */ static void m(ViewPager2 viewPager2, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, i, i2);
    }

    public /* synthetic */ static void m$1() {
    }
}
