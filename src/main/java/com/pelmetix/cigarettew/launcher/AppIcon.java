package com.pelmetix.cigarettew.launcher;

import android.content.Context;

/**
 * AppIcon is a small POJO representing one app entry in the grid.
 * It's not a View itself — IconGrid binds each AppIcon to one of its ImageViews.
 */
public class AppIcon {
    int iconNumber;      // app number, also used in the "apps_<n>" drawable name
    boolean installed;   // true if the app's primary package is installed
    int viewId;          // id of the ImageView that displays this icon

    public AppIcon(int iconNumber) {
        this.iconNumber = iconNumber;
    }

    /** Returns the drawable resource ID for this icon's image. */
    public int resolveDrawable(Context ctx) {
        // getIdentifier returns 0 when no drawable has this name. For example, iconNumber 601 looks
        // up "apps_601", so each shown number needs a matching drawable.
        return ctx.getResources().getIdentifier(
                "apps_" + iconNumber, "drawable", ctx.getPackageName());
    }
}
