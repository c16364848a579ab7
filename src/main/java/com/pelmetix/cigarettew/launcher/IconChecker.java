package com.pelmetix.cigarettew.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Tells whether an app is installed, and opens an app under its other package or its store page.
 */
public class IconChecker {

    /**
     * The context goes unused; each call makes a new checker.
     */
    public static IconChecker create(Context ctx) {
        return new IconChecker();
    }

    public static boolean isInstalled(String pkg, Context ctx) {
        try {
            // Flags 0 asks for no extra data; a missing package throws NameNotFoundException.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the fallback app where only it is installed; otherwise opens the store page of
     * primary.
     */
    public void launch(Activity activity, String primary, String fallback) {
        Intent intent = null;
        // An installed primary also leads to its store page.
        if (!isInstalled(primary, activity) && isInstalled(fallback, activity)) {
            // Null where the fallback package has no launcher activity.
            intent = activity.getPackageManager().getLaunchIntentForPackage(fallback);
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + primary));
        }
        // This throws ActivityNotFoundException where nothing handles the store URI.
        activity.startActivity(intent);
    }
}
