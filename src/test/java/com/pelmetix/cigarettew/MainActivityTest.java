/*
 * Drives MainActivity under Robolectric to check its screen and actions. A sticky battery
 * broadcast fills every field, and a widget intent shows its size's stored record on start and on
 * a new intent. The main button opens a web page, a toast or the power usage screen, depending on
 * the start and what the phone provides. The rate dialog appears on the third start until the app
 * is rated, and the other-apps grid opens a store page or an installed fallback app. Expected
 * strings come from the English resources.
 */
package com.pelmetix.cigarettew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idling runs the work posted during setup before the test reads the views.
	 */
	MainActivity start(Intent intent)
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static Intent fromWidget(int size)
	{
		// Carries the same extras that updateWidgets puts on a widget's tap intent.
		return new Intent().putExtra("EXTRA_BATTERY_FROM_HOME", true).putExtra("EXTRA_BATTERY_TYPE", size);
	}

	static String text(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void batteryBroadcastFillsTheScreen()
	{
		// Sticky, so the activity's receiver still gets it even though it is sent before the
		// activity starts.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
		MainActivity activity = start(new Intent());

		// 50 of 200 gives 25%, 312 tenths read 31.2 °C and 88.2 °F, and plugged value 0 reads Not
		// plugged.
		assertEquals("25%", text(activity, R.id.battery_level));
		assertEquals("31.2 °C / 88.2 °F", text(activity, R.id.battery_temperature));
		assertEquals("4012 mV", text(activity, R.id.battery_voltage));
		assertEquals("Not plugged", text(activity, R.id.battery_pluged));
		assertEquals("Charging", text(activity, R.id.battery_status));
		assertEquals("Li-ion", text(activity, R.id.battery_technology));
		assertEquals("Overheat", text(activity, R.id.battery_health));
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView_battery)).getDrawable());
	}

	@Test
	public void widgetIntentShowsStoredRecordOnStartAndNewIntent()
	{
		// Starting from the defaults and changing two fields leaves the rest of the stored record
		// filled in.
		BatteryInfo info = AppPrefs.getBatteryInfo(app, 2);
		info.level = 42;
		info.technology = "Li-poly";
		AppPrefs.setBatteryInfo(app, 2, info);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromWidget(2)).setup();

		assertEquals("42%", text(controller.get(), R.id.battery_level));
		assertEquals("Li-poly", text(controller.get(), R.id.battery_technology));
		// A start from a widget gives the main button this label.
		assertEquals("Battery use", text(controller.get(), R.id.button_main));
		// Nothing stored for size 1 yet: the receiver's fallback values.
		controller.newIntent(fromWidget(1));
		assertEquals("100%", text(controller.get(), R.id.battery_level));
		// The fallback temperature of 35 tenths reads 3.5 °C and 38.3 °F, and the fallback plugged
		// value reads Plugged.
		assertEquals("3.5 °C / 38.3 °F", text(controller.get(), R.id.battery_temperature));
		assertEquals("Plugged", text(controller.get(), R.id.battery_pluged));
		assertEquals("Discharging", text(controller.get(), R.id.battery_status));
	}

	@Test
	public void mainButtonOpensVideoUsageOrToast()
	{
		MainActivity activity = start(new Intent());
		activity.findViewById(R.id.button_main).performClick();
		// A normal start sends the button to a fixed web address.
		assertEquals("http://www.youtube.com/watch?v=cy8-olz3cIo", shadowOf(app).getNextStartedActivity().getDataString());

		activity = start(fromWidget(0));
		activity.findViewById(R.id.button_main).performClick();
		// From a widget, with nothing on the phone handling the power usage action, no activity
		// starts and a toast explains why.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("This phone has no battery usage screen", ShadowToast.getTextOfLatestToast());

		// Registering an activity for ACTION_POWER_USAGE_SUMMARY makes the same button start that
		// action instead.
		ComponentName usage = new ComponentName("com.android.settings", "Usage");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(usage);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(usage, new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY));
		activity.findViewById(R.id.button_main).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void rateDialogOnThirdStartUntilRated()
	{
		// Launch counts 1 and 2 show no dialog; the third start does.
		start(new Intent());
		start(new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		start(new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppPrefs.isRated(app));
		// The positive button marks the app rated and opens this app's own store page.
		assertEquals("market://details?id=com.pelmetix.cigarettew", shadowOf(app).getNextStartedActivity().getDataString());

		ShadowAlertDialog.reset();
		AppPrefs.setLaunchCount(app, 6);
		start(new Intent());
		// With the rated flag set, a later start shows no dialog even though the count has moved
		// on.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void gridShowsMissingAppsAndOpensThem()
	{
		// Installs three packages before the screen starts, so the grid is built with them
		// present; all five slots are still expected to be visible.
		for (String pkg : new String[] { "com.pelmetix.bwidget", "com.just4fun.antsonscreen", "com.sam.spiderinphone" })
		{
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ResolveInfo launcher = new ResolveInfo();
		// Gives the fallback package a launcher activity, so getLaunchIntentForPackage in
		// IconChecker returns an intent instead of null.
		launcher.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.sam.spiderinphone", "Main"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sam.spiderinphone"), launcher);
		MainActivity activity = start(new Intent());

		int[] views = { R.id.other_apps_0, R.id.other_apps_1, R.id.other_apps_2, R.id.other_apps_3, R.id.other_apps_4 };
		int[] shown = { R.drawable.apps_602, R.drawable.apps_207, R.drawable.apps_205, R.drawable.apps_200, R.drawable.apps_4 };
		for (int i = 0; i < views.length; i++)
		{
			ImageView icon = activity.findViewById(views[i]);
			assertEquals(View.VISIBLE, icon.getVisibility());
			// getCreatedFromResId reports which drawable resource each slot was given.
			assertEquals(shown[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		activity.findViewById(R.id.other_apps_0).performClick();
		// The first slot opens a store page, which is the branch IconChecker takes when it does
		// not launch a fallback app.
		assertEquals("market://details?id=com.pelmetix.beerw", shadowOf(app).getNextStartedActivity().getDataString());
		// Spider is missing under its own package but installed under its fallback.
		activity.findViewById(R.id.other_apps_4).performClick();
		assertEquals("com.sam.spiderinphone", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}
}
