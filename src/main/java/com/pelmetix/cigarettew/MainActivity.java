/*
 * Shows the battery level, temperature, voltage, charger, status, technology and health, with a
 * matching battery image. onCreate finds the views and builds a receiver that fills them from each
 * battery-changed broadcast. onResume registers that receiver and onPause unregisters it, so live
 * updates run only while the screen is in front. An intent flagged as coming from home first fills
 * the views from a stored reading and changes what the main button does. Each resume also counts
 * toward a rating prompt.
 */
package com.pelmetix.cigarettew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.pelmetix.cigarettew.launcher.IconChecker;
import com.pelmetix.cigarettew.launcher.IconGrid;

public class MainActivity extends Activity
{
	Resources resources;

	TextView batteryLevelText;
	TextView temperatureText;
	TextView voltageText;
	TextView pluggedText;
	TextView statusText;
	TextView technologyText;
	TextView healthText;
	ImageView batteryImage;

	BroadcastReceiver batteryReceiver = null;

	/**
	 * Changed only when an intent carries extras; it picks the action of onClick_BatteryUse.
	 */
	boolean fromHome = false;

	IconChecker marketLauncher;

	@Override
	protected void onPause()
	{
		// Pairs with the registration in onResume, so each pause removes the receiver added by the
		// resume before it.
		if (batteryReceiver != null)
		{
			unregisterReceiver(batteryReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so the receiver gets the current reading right
		// after registering, replacing any stored reading updateFromIntent just showed.
		registerReceiver(batteryReceiver, batteryFilter);

		maybeShowRateDialog();

		IconGrid.populate(this);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Only id 0, the rating prompt, gets content; any other id yields an empty dialog.
		if (id == 0)
		{
			View rateLayout = LayoutInflater.from(this).inflate(R.layout.rate_layout, null);

			dialogBuilder.setTitle(R.string.RateTitle);
			dialogBuilder.setIcon(R.mipmap.ic_launcher_round);
			dialogBuilder.setView(rateLayout);
			dialogBuilder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Marks the app rated before leaving, so maybeShowRateDialog stops offering
					// the prompt.
					AppPrefs.setRated(MainActivity.this);
					marketLauncher.launch(MainActivity.this,
							IconGrid.primaryPackage(600), IconGrid.fallbackPackage(600));
				}
			});
			// Closes without marking the app rated, so the prompt returns at the next qualifying
			// count.
			dialogBuilder.setNegativeButton(R.string.rate_later, null);
			// Back cannot dismiss it; one of the two buttons must be pressed.
			dialogBuilder.setCancelable(false);
		}

		return dialogBuilder.create();
	}

	private void maybeShowRateDialog()
	{
		int launchCount = AppPrefs.getLaunchCount(this);
		// Counts 2, 6, 12, 18 and so on qualify; 0, 3 and 7 do not.
		if ((launchCount > 1 && launchCount % 6 == 0) || launchCount == 2)
		{
			if (!AppPrefs.isRated(this))
			{
				showDialog(0);
			}
		}

		// Runs on every resume whether or not the dialog showed, so the count tracks resumes
		// rather than launches.
		AppPrefs.setLaunchCount(this, launchCount + 1);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		updateFromIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		resources = getResources();

		marketLauncher = IconChecker.create(this);

		batteryLevelText = findViewById(R.id.battery_level);
		temperatureText = findViewById(R.id.battery_temperature);
		voltageText = findViewById(R.id.battery_voltage);
		pluggedText = findViewById(R.id.battery_pluged);
		statusText = findViewById(R.id.battery_status);
		technologyText = findViewById(R.id.battery_technology);
		healthText = findViewById(R.id.battery_health);
		batteryImage = findViewById(R.id.imageView_battery);

		// Must follow the findViewById calls, since it writes into those views.
		updateFromIntent(getIntent());

		batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				AppLog.log("MainActivity.onReceive()");

				// Each default applies when the broadcast lacks that extra, for example a level of
				// 100 out of a scale of 100.
				int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int level = BatteryServiceBase.getPercent(rawLevel, scale);
				batteryLevelText.setText(level + "%");
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 35);
				temperatureText.setText(BatteryServiceBase.formatTemperature(temperature, "C") + " / " + BatteryServiceBase.formatAltTemperature(temperature));
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 3865);
				voltageText.setText(voltage + " mV");
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
				// Any nonzero plugged value counts as plugged, whatever the charger kind.
				pluggedText.setText(getResources().getString(plugged == 0 ? R.string.bi_pluged_no : R.string.bi_pluged_yes));
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
				statusText.setText(BatteryServiceBase.getStatusText(resources, status));
				// A missing technology extra gives null here.
				technologyText.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
				healthText.setText(BatteryServiceBase.getHealthText(resources, health));

				// Level 0 is raised to 1, so getIconSuffix never receives 0.
				String iconName = "battery_" + BatteryServiceBase.getIconSuffix(level == 0 ? 1 : level);
				// The drawable is found by name at run time, so every suffix getIconSuffix can
				// return needs a battery_ drawable with that name.
				int batteryIcon = resources.getIdentifier(iconName, "drawable", context.getPackageName());
				Bitmap image = BitmapFactory.decodeResource(resources, batteryIcon);
				batteryImage.setImageBitmap(image);
			}
		};

		// Passes the five icon slots from the layout, which onResume fills through
		// IconGrid.populate.
		IconGrid.init(this, new int[]{ R.id.other_apps_0, R.id.other_apps_1,
				R.id.other_apps_2, R.id.other_apps_3, R.id.other_apps_4 });
	}

	private void updateFromIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		// With no extras fromHome keeps its previous value, so a new intent without extras does
		// not reset it.
		if (extras != null)
		{
			fromHome = extras.getBoolean("EXTRA_BATTERY_FROM_HOME", false);
			if (fromHome)
			{
				int type = extras.getInt("EXTRA_BATTERY_TYPE");
				BatteryInfo batteryInfo = AppPrefs.getBatteryInfo(this, type);
				int level = BatteryServiceBase.getPercent(batteryInfo.level, batteryInfo.scale);
				batteryLevelText.setText(level + "%");
				temperatureText.setText(BatteryServiceBase.formatTemperature(batteryInfo.temperature, "C")
						+ " / " + BatteryServiceBase.formatAltTemperature(batteryInfo.temperature));
				voltageText.setText(batteryInfo.voltage + " mV");
				pluggedText.setText(getResources().getString(batteryInfo.plugged == 0 ? R.string.bi_pluged_no : R.string.bi_pluged_yes));
				statusText.setText(BatteryServiceBase.getStatusText(resources, batteryInfo.status));
				technologyText.setText(batteryInfo.technology);
				healthText.setText(BatteryServiceBase.getHealthText(resources, batteryInfo.health));

				String iconName = "battery_" + BatteryServiceBase.getIconSuffix(level == 0 ? 1 : level);
				int batteryIcon = resources.getIdentifier(iconName, "drawable", getPackageName());
				Bitmap image = BitmapFactory.decodeResource(resources, batteryIcon);
				batteryImage.setImageBitmap(image);
				Button mainButton = findViewById(R.id.button_main);
				// Relabels the main button to match the battery usage action that
				// onClick_BatteryUse takes while fromHome is set.
				mainButton.setText(R.string.battery_use);
			}
		}
	}

	public void onClick_BatteryUse(View view)
	{
		if (fromHome)
		{
			Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

			PackageManager packageManager = getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			// resolveActivity returns null when no installed activity handles the action, and
			// starting it then would throw, so that case shows a toast.
			if (resolveInfo != null)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, R.string.no_batt_usage, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=cy8-olz3cIo"));
			// Opens the video page in a new task each time rather than on top of this one.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(launchIntent);
		}
	}
}
