package com.pelmetix.cigarettew.launcher;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * IconGrid decides which app icons should be shown in the launcher menu.
 *
 * Algorithm:
 *   1. For each candidate icon, ask IconChecker whether its primary
 *      package is installed.
 *   2. Installed apps => hidden.
 *   3. Apps that are not installed fill the grid views in the order of
 *      the static icons[] array, until the views run out.
 */
public class IconGrid {

    /** All candidate icons, in display order. */
    public static final AppIcon[] icons = new AppIcon[] {
        new AppIcon(601),    // bwidget
        new AppIcon(602),    // beerw
        new AppIcon(207),    // dogonscreen
        new AppIcon(205),    // turtlewalksinphone
        new AppIcon(3),      // antsonscreen
        new AppIcon(200),    // bunnyinphone
        new AppIcon(4),      // spiderinphone
        new AppIcon(6),      // firephonescreen
        new AppIcon(1),      // snakeonscreen
        new AppIcon(5),      // megazoomcamera
        new AppIcon(7),      // geckoinphone
        new AppIcon(8),      // virtualcola
        new AppIcon(9),      // simplevoicechanger
        new AppIcon(10),     // buginphone
        new AppIcon(11),     // lizardinphone
    };

    /**
     * Set only by init(), so init() must run before populate(). Otherwise the static fields are
     * null when populate() reads them.
     */
    static IconChecker checker;
    static int[] viewIds;
    static ArrayList<AppIcon> shownIcons;

    /** Stores the grid's view ids and creates the checker. */
    public static void init(Context ctx, int[] viewIds) {
        IconGrid.viewIds = viewIds;
        IconGrid.checker = IconChecker.create(ctx);
    }

    /** Counts how many icons are NOT installed (i.e., the user would need to download them). */
    private static int countMissing(Context ctx) {
        int missing = 0;
        for (int i = 0; i < icons.length; i++) {
            // Recomputed on every call, so an app installed or removed since the last populate()
            // is picked up.
            icons[i].installed = IconChecker.isInstalled(
                primaryPackage(icons[i].iconNumber), ctx);
            if (!icons[i].installed) missing++;
        }
        return missing;
    }

    /**
     * Walks icons in order and places the ones that are not installed
     * in the grid views. A click hands both the primary and the fallback
     * package to the checker.
     */
    public static void populate(final Activity activity) {
        // The returned count is ignored. The call is needed only to refresh each icon's installed
        // flag before the placement loop reads it.
        countMissing(activity);
        shownIcons = new ArrayList<AppIcon>();
        // Hide everything first.
        for (int i = 0; i < viewIds.length; i++) {
            ImageView img = activity.findViewById(viewIds[i]);
            img.setVisibility(View.INVISIBLE);
        }
        // Show icons of apps that are not installed, up to grid size.
        int viewIdx = 0;
        // Placement stops at whichever runs out first. With 15 icons and 5 views, at most the
        // first 5 missing apps are shown, in icons[] order.
        for (int i = 0; i < icons.length && viewIdx < viewIds.length; i++) {
            // Must be final so the anonymous click listener can capture the icon of this
            // iteration.
            final AppIcon icon = icons[i];
            if (icon.installed) continue;  // skip installed
            final ImageView img = activity.findViewById(viewIds[viewIdx]);
            // A missing view still uses up its slot, so the next icon goes to the following view
            // id.
            if (img == null) { viewIdx++; continue; }
            shownIcons.add(icon);
            // If the drawable is missing its id is 0, and the view is still made visible.
            img.setImageResource(icon.resolveDrawable(activity));
            img.setVisibility(View.VISIBLE);
            // Wire click.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up both package names at click time from the icon number captured
                    // above.
                    checker.launch(activity,
                        primaryPackage(icon.iconNumber),
                        fallbackPackage(icon.iconNumber));
                }
            });
            // Set only for icons placed in this call. Icons that are now installed keep whatever
            // viewId an earlier call gave them.
            icon.viewId = viewIds[viewIdx];
            viewIdx++;
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Icon number → package name mapping.
    // ──────────────────────────────────────────────────────────────

    public static final String primaryPackage(int icon) {
        // Every number used in icons[] needs a case here. Numbers without a case give the literal
        // string "null", not a null reference.
        switch (icon) {
            case 0:   return "com.just4fun.mouseonscreen";
            case 1:   return "com.just4fun.snakeonscreen";
            case 3:   return "com.just4fun.antsonscreen";
            case 4:   return "com.just4fun.spiderinphone";
            case 5:   return "com.usefullapps.megazoomcamera";
            case 6:   return "com.just4fun.firephonescreen";
            case 7:   return "com.jut4fun.geckoinphone";
            case 8:   return "com.just4fun.virtualcola";
            case 9:   return "com.just4fun.simplevoicechanger";
            case 10:  return "com.just4fun.buginphone";
            case 11:  return "com.just4fun.lizardinphone";
            case 12:  return "com.just4fun.butterflyinphone";
            case 13:  return "com.just4fun.earthworminphone";
            case 14:  return "com.just4fun.frogwalkingonscreen";
            case 15:  return "com.just4fun.ladybuginphone";
            case 16:  return "com.just4fun.snailinphone";
            case 17:  return "com.just4fun.flyinphone";
            case 200: return "com.just4funmobile.bunnyinphone";
            case 205: return "com.just4funmobile.turtlewalksinphone";
            case 207: return "com.just4funmobile.dogonscreen";
            case 600: return "com.pelmetix.cigarettew";
            case 601: return "com.pelmetix.bwidget";
            case 602: return "com.pelmetix.beerw";
            default:  return "null";
        }
    }

    /**
     * Uses the same numbers as primaryPackage. Some entries return the same package as
     * primaryPackage, so the fallback is then the same app.
     */
    public static final String fallbackPackage(int icon) {
        switch (icon) {
            case 0:   return "com.sam.mouseonscreen";
            case 1:   return "com.just4fun.snakeonscreen";
            case 3:   return "com.sam.antsonscreen";
            case 4:   return "com.sam.spiderinphone";
            case 5:   return "com.sam.megazoomcamera";
            case 6:   return "com.sam.firephonescreen";
            case 7:   return "com.jut4fun.geckoinphone";
            case 8:   return "com.sam.virtualcola";
            case 9:   return "com.sam.simplevoicechanger";
            case 10:  return "com.sam.buginphone";
            case 11:  return "com.sam.lizardinphone";
            case 12:  return "com.just4fun.butterflyinphone";
            case 13:  return "com.just4fun.earthworminphone";
            case 14:  return "com.just4fun.frogwalkingonscreen";
            case 15:  return "com.just4fun.ladybuginphone";
            case 16:  return "com.just4fun.snailinphone";
            case 17:  return "com.sam.flyinphone";
            case 200: return "com.just4funmobile.bunnyinphone";
            case 205: return "com.just4funmobile.turtlewalksinphone";
            case 207: return "com.just4funmobile.dogonscreen";
            case 600: return "com.sam.batteryc";
            case 601: return "com.sam.batteryw";
            case 602: return "com.sam.batteryb";
            // Unknown numbers give the literal string "null", passed on as a package name.
            default:  return "null";
        }
    }
}
