/*
 * Checks the battery service path under Robolectric. Placing a widget starts the matching service
 * and shows the stored record. A broadcast is stored and drawn only for the service's own size
 * code, and each size code reaches its own provider. An unchanged percent is skipped unless
 * forced, and the formatting helpers give the expected text. The runner gives each test empty
 * preferences, so an unstored record reads as 100%.
 */
package com.pelmetix.cigarettew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest
{
	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	int place(Class<? extends AppWidgetProvider> provider)
	{
		return shadowOf(manager).createWidget(provider, R.layout.widget);
	}

	String shown(int widgetId)
	{
		return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_text)).getText().toString();
	}

	/**
	 * Only level and scale are set, which is all updateWidgets reads to draw a widget.
	 */
	static BatteryInfo info(int level)
	{
		BatteryInfo info = new BatteryInfo();
		info.level = level;
		info.scale = 100;
		return info;
	}

	@Test
	public void placedWidgetShowsStoredRecordAndRunsItsService()
	{
		AppPrefs.setBatteryInfo(app, 1, info(40));
		// Placing runs the provider, which draws size 1's stored 40% and requests the big service.
		int widget = place(WidgetProviderBig.class);

		assertEquals("40%", shown(widget));
		assertEquals(BatteryServiceBig.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Disabling the last widget stops that same service.
		shadowOf(manager).getAppWidgetProviderFor(widget).onDisabled(app);
		assertEquals(BatteryServiceBig.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void serviceStoresBroadcastAndPushesItToItsSizeOnly()
	{
		int small = place(WidgetProviderSmall.class);
		int medium = place(WidgetProviderMedium.class);
		// startCommand puts the service in the foreground with a notification built from the
		// stored record.
		ServiceController<BatteryServiceMedium> service = Robolectric.buildService(BatteryServiceMedium.class).create().startCommand(0, 1);
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

		// Not sticky, so only receivers already registered receive it; the extras left out take
		// the receiver's defaults.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// Delivery waits on the main looper until it is idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(30, AppPrefs.getBatteryInfo(app, 2).level);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, AppPrefs.getBatteryInfo(app, 2).status);
		assertEquals("30%", shown(medium));
		// The medium service never touches the small widget, which keeps the 100% drawn from an
		// empty record when it was placed.
		assertEquals("100%", shown(small));
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(BatteryServiceBase.NOTIFICATION_ID);
		assertEquals("30%", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Charging", notification.extras.getString(Notification.EXTRA_TEXT));

		service.destroy();
		// The receiver is gone after destroy, so the stored record keeps 30.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, AppPrefs.getBatteryInfo(app, 2).level);
	}

	@Test
	public void eachSizeCodePushesToItsOwnProvider()
	{
		int[] widgets = { place(WidgetProviderSmall.class), place(WidgetProviderBig.class), place(WidgetProviderMedium.class) };
		for (int size = 0; size < 3; size++)
		{
			// Forced, so the result does not depend on what is stored for each size.
			BatteryServiceBase.updateWidgets(app, info(10 + size), size, true);
		}
		for (int size = 0; size < 3; size++)
		{
			assertEquals((10 + size) + "%", shown(widgets[size]));
		}
	}

	@Test
	public void unchangedPercentIsPushedOnlyWhenForced()
	{
		int widget = place(WidgetProviderSmall.class);
		// The stored 50% equals the new 50%, so the unforced call returns early and the widget
		// keeps the 100% drawn at placing time.
		AppPrefs.setBatteryInfo(app, 0, info(50));

		BatteryServiceBase.updateWidgets(app, info(50), 0, false);
		assertEquals("100%", shown(widget));
		BatteryServiceBase.updateWidgets(app, info(50), 0, true);
		assertEquals("50%", shown(widget));
	}

	@Test
	public void readingRules()
	{
		// 50 of 200 is 25%; the temperature lines use 312 tenths, which is 31.2 °C.
		assertEquals(25, BatteryServiceBase.getPercent(50, 200));
		assertEquals("31.2 °C", BatteryServiceBase.formatTemperature(312, "C"));
		assertEquals("88.2 °F", BatteryServiceBase.formatAltTemperature(312));
		assertEquals("Unknown", BatteryServiceBase.getStatusText(app.getResources(), 99));
		assertEquals("Unknown", BatteryServiceBase.getHealthText(app.getResources(), 99));
		// Boundaries of the ten-step image rounding: 1 and 10 share an image, and 11 moves up to
		// the next one.
		assertEquals(10, BatteryServiceBase.getIconSuffix(1));
		assertEquals(10, BatteryServiceBase.getIconSuffix(10));
		assertEquals(20, BatteryServiceBase.getIconSuffix(11));
		assertEquals(100, BatteryServiceBase.getIconSuffix(100));
	}
}
