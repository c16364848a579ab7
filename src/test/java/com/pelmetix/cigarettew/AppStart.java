/*
 * Runs the whole app once from the command line and prints what a user would see instead of
 * asserting. Packages are installed first, and a sticky battery broadcast goes out before any
 * screen opens. The screen then starts the requested number of times; each start taps the five
 * other-app icons, saves a picture and answers any rate dialog. Afterwards one widget of each size
 * is placed and the services they request are run. An optional second broadcast follows, and each
 * widget's text, its tap target and the notification are printed.
 */
package com.pelmetix.cigarettew;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a phone would, under Robolectric: mvn -B -q test -Dtest=AppStart, with the
 * battery in -Dlevel, -Dscale, -Dtemperature, -Dvoltage, -Dplugged, -Dstatus, -Dhealth,
 * -Dtechnology; -Dstarts=N starts the screen N times, -Drate=now answers the rate dialog,
 * -Dinstalled=pkg,pkg installs other apps, -Dlevel2 sends a second battery broadcast to the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception
	{
		// An empty property splits into one empty string, which the isEmpty check skips, so no
		// package is installed by default.
		for (String pkg : System.getProperty("installed", "").split(","))
		{
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			if (!pkg.isEmpty()) shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Sticky, so the receivers that MainActivity and the services register later still receive
		// it; the level defaults to 80.
		app.sendStickyBroadcast(battery(Integer.getInteger("level", 80)));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		// The launch count stays in preferences across starts within the run, so -Dstarts=3
		// reaches the third start, where the rate dialog first appears.
		for (int i = 1; i <= Integer.getInteger("starts", 1); i++)
		{
			System.out.println("== start " + i);
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
			showScreen(controller.get());
			StringBuilder line = new StringBuilder("  other apps, tapped:");
			for (int id : new int[] { R.id.other_apps_0, R.id.other_apps_1, R.id.other_apps_2, R.id.other_apps_3, R.id.other_apps_4 })
			{
				View icon = controller.get().findViewById(id);
				icon.performClick();
				Intent opened = shadowOf(app).getNextStartedActivity();
				// Visibility is checked first, so a hidden icon prints a dash. Otherwise a data
				// URI marks a store page, and a component marks an app that was launched.
				line.append(icon.getVisibility() != View.VISIBLE ? " -" : opened.getData() != null ? " " + opened.getData() : " " + opened.getComponent());
			}
			System.out.println(line);
			View root = controller.get().getWindow().getDecorView();
			// Sized from the decor view that setup() has laid out.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory and the file is overwritten on each
			// start, so only the last start's picture remains.
			try (FileOutputStream out = new FileOutputStream("target/screen.png"))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Only a dialog shown during this start is answered, since the reset at the end of
			// each start clears the previous one.
			if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			{
				boolean now = "now".equals(System.getProperty("rate"));
				ShadowAlertDialog.getLatestAlertDialog().getButton(now ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				// Runs the work the click posted, so the started activity can be read afterwards.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("  rate dialog shown, answered " + (now ? "rate now, opened " + shadowOf(app).getNextStartedActivity().getData() : "later"));
			}
			// Takes the activity through to destruction, so the next start builds a fresh one.
			controller.pause().stop().destroy();
			ShadowAlertDialog.reset();
		}

		System.out.println("== widgets");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Widget ids by size code, in the same order as PROVIDERS.
		int[] ids = new int[3];
		for (int size = 0; size < 3; size++)
		{
			ids[size] = shadowOf(manager).createWidget((Class) BatteryServiceBase.PROVIDERS[size], R.layout.widget);
			Intent started;
			// Placing a widget only queues a service start under Robolectric, so each queued start
			// is run by hand. Running create() registers the receiver, which then receives the
			// sticky battery broadcast.
			while ((started = shadowOf(app).getNextStartedService()) != null)
			{
				// The service class comes from the component name in the recorded intent, and
				// startCommand puts the service in the foreground.
				Robolectric.buildService((Class<BatteryServiceBase>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
			}
		}
		if (System.getProperty("level2") != null)
		{
			// Replaces the sticky broadcast and reaches the receiver of every running service, so
			// each size stores and draws the new level.
			app.sendStickyBroadcast(battery(Integer.getInteger("level2")));
		}
		// Delivers the queued broadcasts before the widgets are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int size = 0; size < 3; size++)
		{
			View widget = shadowOf(manager).getViewFor(ids[size]);
			System.out.println(BatteryServiceBase.PROVIDERS[size].getSimpleName() + ": " + ((TextView) widget.findViewById(R.id.widget_text)).getText());
			// The tap fires the PendingIntent built in updateWidgets; its size extra is printed
			// next, or -1 if it is missing.
			widget.findViewById(R.id.widget_image).performClick();
			Intent tapped = shadowOf(app).getNextStartedActivity();
			System.out.println("  tap opens the screen on record " + tapped.getIntExtra("EXTRA_BATTERY_TYPE", -1) + ":");
			// Opening MainActivity with the tapped intent shows the stored record of that size.
			showScreen(Robolectric.buildActivity(MainActivity.class, tapped).setup().get());
		}
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(BatteryServiceBase.NOTIFICATION_ID);
		// All sizes share one notification id, so this shows whichever notification was posted
		// last.
		System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " " + notification.extras.get(Notification.EXTRA_TEXT));
	}

	Intent battery(int level)
	{
		// Every field except the level comes from its own property with a default, so the two
		// broadcasts differ only in level.
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 312))
				.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4012))
				.putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 0))
				.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", 3))
				.putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", 2))
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"));
	}

	void showScreen(MainActivity activity)
	{
		// Runs pending main-thread work, so views that posted work fills are set before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Fields are printed in this order between bars; the last one is the main button's label.
		int[] fields = { R.id.battery_level, R.id.battery_temperature, R.id.battery_voltage, R.id.battery_pluged,
				R.id.battery_status, R.id.battery_technology, R.id.battery_health, R.id.button_main };
		StringBuilder line = new StringBuilder("  screen:");
		for (int id : fields)
		{
			line.append(" | ").append(((TextView) activity.findViewById(id)).getText());
		}
		System.out.println(line);
	}
}
