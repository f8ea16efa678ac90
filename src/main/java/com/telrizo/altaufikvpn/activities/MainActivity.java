/*
 * Main screen of a tunnelling VPN client. onCreate binds the tunnel services, seeds the stored
 * JSON config on first start and loads the server and tweak entries into shared static lists.
 * Picking an entry copies its fields into SharedPreferences, and onActivityResult with request
 * code 0 starts one tunnel service chosen from the protocol flags. Static fields such as prefs,
 * databaseHelper and the selector views are set only in onCreate, so the static helpers throw
 * NullPointerException if called before it. onResume starts a one-second timer task, which onPause
 * cancels, and runs a silent config update check.
 */
package com.telrizo.altaufikvpn.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import callbacks.ConsentCallback;

import common.CallbackHolder;

import errors.ReviewErrorCodes;

import exceptions.ReviewFailure;

import files.StorageHelper;

import app.vpn.glue.BaseVpnActivity;
import app.vpn.glue.BatteryOptimizationListener;
import app.vpn.glue.ConfigUpdateCallback;
import app.vpn.glue.ConsentUpdateHandler;
import app.vpn.glue.InjectorServiceConnection;
import app.vpn.glue.MainMenuClickListener;
import app.vpn.glue.MultiServiceConnection;
import app.vpn.glue.MultiTimerTask;
import app.vpn.glue.OpenVpnServiceConnection;
import app.vpn.glue.SshTunnelServiceConnection;
import app.vpn.glue.UdpServiceConnection;
import app.vpn.glue.VpnStateListener;

import handlers.FailureCallback;

import ui.ConnectionTimer;

import config.ConfigUpdateAction;

import inappreview.ReviewClient;
import inappreview.ReviewRequestRunnable;

import tunnel.AsyncLoadTask;

import logging.PlayLogger;

import playservice.ServiceConnectionManager;

import review.ReviewCompleteListener;

import app.dispatch.TaskRunner;

import app.settings.AdConfig;
import app.settings.CrashReporter;
import app.settings.ServerPrefs;

import storage.DatabaseHelper;

import ui.AlertDialogBuilder;
import support.ConsentParameters;
import support.ConsentRequest;

import updates.UpdateSuccessListener;

import utils.AppUtils;
import utils.FileHelper;

import v2ray.V2RayState;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telrizo.altaufikvpn.R;
import com.telrizo.altaufikvpn.core.InjectorService;
import com.telrizo.altaufikvpn.hotshare.HotshareService;
import com.telrizo.altaufikvpn.telrizoApplication;
import com.telrizo.altaufikvpn.util.UpdateManager;
import com.telrizo.altaufikvpn.v2ray.service.V2RayVpnService;
import com.telrizo.altaufikvpn.view.RippleBackground;
import com.technore.tunnel.logger.VPNLog;
import com.technore.tunnel.openvpn.ConfigParser;
import com.technore.tunnel.openvpn.OpenVPNService;
import com.technore.tunnel.udp.DataManager;
import com.technore.tunnel.udp.UDPService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.bitvise.SSHTunnelService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseVpnActivity
{
	/**
	 * Backs the server picker. loadServerList puts a synthetic "Best Performance" entry at index
	 * 0, so picker position N maps to Servers[N-1] in applyServerSelection.
	 */
	public static final ArrayList<JSONObject> serverItems = new ArrayList<>();
	/**
	 * Backs the tweak picker. Index 0 is the synthetic "Direct SSH" entry; the rest are tweaks
	 * passing the country filter, and applyTweakSelection indexes the filtered array with position
	 * minus one.
	 */
	public static final ArrayList<JSONObject> tweakItems = new ArrayList<>();
	/**
	 * Assigned twice in onCreate and read by every static helper here; it stays null until
	 * onCreate runs.
	 */
	public static SharedPreferences prefs;
	/**
	 * Supplies the config version strings and the OpenVPN username and password; its prefs also
	 * hold the OpenVPN host and port read when building the profile.
	 */
	public static ServerPrefs configStore;
	/**
	 * Source of both the regular and the VIP config JSON; the "use_vip" preference decides which
	 * one the server methods read.
	 */
	public static DatabaseHelper databaseHelper;
	/**
	 * Static so the static selection helpers can update the main screen without an activity
	 * reference; they are valid only after onCreate's findViewById calls.
	 */
	public static LinearLayout tweakButton;
	public static LinearLayout serverButton;
	public static TextView serverNameView;
	public static TextView configVersionText;
	public static ImageView serverFlagView;
	public ImageView tweakFlagView;
	public TextView tweakNameView;
	/**
	 * Unbound in onStop, but only while serviceBound is true.
	 */
	public final MultiServiceConnection mainServiceConnection = new MultiServiceConnection(this, 0);
	/**
	 * Together with udpEnabled, openVpnEnabled and fastDnsEnabled, decides which service
	 * onActivityResult starts. UDP is checked first, then OpenVPN or FastDNS, then V2Ray, and the
	 * injector is the fallback.
	 */
	public boolean v2rayEnabled = false;
	public boolean udpEnabled = false;
	public boolean openVpnEnabled = false;
	public boolean fastDnsEnabled = false;
	/**
	 * Consent state obtained in onCreate; both consent info update requests go through it.
	 */
	public zzj consentInformation;
	/**
	 * Built in onCreate with the package list from AdConfig and a ConsentUpdateHandler callback;
	 * it is stored here but not started in this class.
	 */
	public ConnectionTimer snifferCheck;
	public RippleBackground rippleBackground;
	public TextView statusText, detailText, titleText;
	public Handler handler;
	public Spinner spinner;
	public DrawerLayout drawerLayout;
	public ImageView menuButton;
	public final ArrayList<Object> connectionList = new ArrayList<>();
	public boolean serviceBound;
	public String lastCountryEntry = "";
	/**
	 * A cancelled java.util.Timer cannot schedule again, so onResume makes a new one each time and
	 * onPause cancels it.
	 */
	public Timer trafficTimer;
	/**
	 * Holds the HotshareService connection and the context that bound it, so onDestroy can unbind
	 * through it.
	 */
	public ConfigUpdateAction configUpdateAction;

	/**
	 * The four connection objects must exist before onCreate passes them to bindService; onDestroy
	 * also uses them to unbind.
	 */
	public MainActivity()
	{
		injectorConnection = new InjectorServiceConnection();
		sshConnection = new SshTunnelServiceConnection();
		openVpnConnection = new OpenVpnServiceConnection();
		udpConnection = new UdpServiceConnection();
	}

	/**
	 * Resolves "libstartdns" in the files directory through StorageHelper and marks it executable.
	 * A null result skips the step, and any exception from makeExecutable is swallowed, leaving
	 * the file as it was.
	 */
	public static void extractDnsBinary(MainActivity activity)
	{
		File binFile = StorageHelper.getAppFile(activity, new File(activity.getFilesDir(), "libstartdns"));

		if (binFile != null)
		{
			try
			{
				FileHelper.makeExecutable(binFile);
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * The custom_server and custom_tweak flags lock their picker off whatever the argument is;
	 * otherwise the picker follows the argument. onResume passes false while the VPN runs, so the
	 * selection cannot change mid-connection.
	 */
	public static void setSelectorsEnabled(boolean enabled)
	{
		if (prefs.getBoolean("custom_server", false))
			serverButton.setEnabled(false);
		else
			serverButton.setEnabled(enabled);

		if (prefs.getBoolean("custom_tweak", false))
			tweakButton.setEnabled(false);
		else
			tweakButton.setEnabled(enabled);
	}

	/**
	 * Keeps an item if "all_countries" is true (the default) or if its lowercased Country equals
	 * the stored Country or "telrizo". Because of short-circuiting, an item without Country is
	 * kept while all_countries is true. It is dropped only when the flag is false, because
	 * getString then throws and that item alone is skipped. The stored Country is compared as it
	 * is, so it must be saved in lowercase to match.
	 */
	public static JSONArray filterByCountry(JSONArray originalArray)
	{
		JSONArray filteredArray = new JSONArray();

		for (int i = 0; i < originalArray.length(); i++)
		{
			try
			{
				JSONObject item = originalArray.getJSONObject(i);

				if (prefs.getBoolean("all_countries", true) || item.getString("Country").toLowerCase().equals(prefs.getString("Country", "")) ||
						item.getString("Country").toLowerCase().equals("telrizo"))
					filteredArray.put(item);
			} catch (JSONException ignored)
			{
			}
		}
		return filteredArray;
	}

	/**
	 * Writes the chosen server's fields into prefs, one commit per key. Every exception is
	 * swallowed. A missing required field such as DropBear, ProxyPort, PublicKey or NameServer
	 * stops the method partway, and keys already committed stay changed while the name and flag
	 * views are not refreshed.
	 */
	public static void applyServerSelection(int serverIndex)
	{
		// Fallback written for Trojan when the server entry has no Trojan field.
		String publicKey = "";

		try
		{
			// Position 0 is "Best Performance". A server is drawn through AppUtils.randomIndex
			// from whichever config is active, and its fields are stored under the "default" flag.
			if (serverIndex == 0)
			{
				String configJson = prefs.getBoolean("use_vip", false) ? databaseHelper.getVipConfig() : databaseHelper.getConfig();
				JSONArray serverArray = new JSONObject(configJson).getJSONArray("Servers");
				JSONObject randomServer = serverArray.getJSONObject(AppUtils.randomIndex(serverArray.length(), new Random()));
				prefs.edit().putString("", "Best Performance").commit();
				prefs.edit().putString("ServerFLAG", "default").commit();
				prefs.edit().putString("", randomServer.getString("")).commit();
				prefs.edit().putString("", randomServer.getString("")).commit();
				prefs.edit().putString("DropBear", randomServer.getString("DropBear")).commit();
				prefs.edit().putString("", randomServer.getString("")).commit();
				prefs.edit().putString("ProxyPort", randomServer.getString("ProxyPort")).commit();
				// optString keeps a missing TJ field from aborting, unlike the getString calls
				// around it, which throw JSONException.
				prefs.edit().putString("TJPublicKey", randomServer.optString("TJPublicKey", "")).commit();
				prefs.edit().putString("TJNameServer", randomServer.optString("TJNameServer", "")).commit();
				prefs.edit().putString("Slowchave", randomServer.getString("PublicKey")).commit();
				prefs.edit().putString("Slowhost", randomServer.getString("NameServer")).commit();
				prefs.edit().putString("", randomServer.optString("", "")).commit();
				// OpenVPNHost is optional; the has() check stores an empty value instead of
				// throwing.
				prefs.edit().putString("OpenVPNHost", randomServer.has("OpenVPNHost") ? randomServer.getString("OpenVPNHost") : "")
						.commit();
				prefs.edit().putString("", randomServer.has("") ? randomServer.getString("") : "").commit();
				prefs.edit().putString("", randomServer.has("") ? randomServer.getString("") : "").commit();
				prefs.edit().putString("Trojan", randomServer.has("Trojan") ? randomServer.getString("Trojan") : publicKey).commit();
			} else
			{
				// Skips the synthetic first entry, so picker position 3 reads Servers[2] of the
				// active config.
				int adjustedIndex = serverIndex - 1;
				String configJson = prefs.getBoolean("use_vip", false) ? databaseHelper.getVipConfig() : databaseHelper.getConfig();
				JSONObject serverInfo = new JSONObject(configJson).getJSONArray("Servers").getJSONObject(adjustedIndex);
				prefs.edit().putString("", serverInfo.getString("Name")).commit();
				(serverInfo.has("Flag") ? prefs.edit()
						.putString("ServerFLAG", serverInfo.getString("Flag")) : prefs.edit().putString("ServerFLAG", "telrizo")).commit();

				prefs.edit().putString("", serverInfo.getString("")).commit();
				prefs.edit().putString("", serverInfo.getString("")).commit();
				prefs.edit().putString("DropBear", serverInfo.getString("DropBear")).commit();
				prefs.edit().putString("", serverInfo.getString("")).commit();
				prefs.edit().putString("ProxyPort", serverInfo.getString("ProxyPort")).commit();
				prefs.edit().putString("TJPublicKey", serverInfo.optString("TJPublicKey", "")).commit();
				prefs.edit().putString("TJNameServer", serverInfo.optString("TJNameServer", "")).commit();
				prefs.edit().putString("Slowchave", serverInfo.getString("PublicKey")).commit();
				prefs.edit().putString("Slowhost", serverInfo.getString("NameServer")).commit();
				prefs.edit().putString("", serverInfo.optString("", "")).commit();
				prefs.edit().putString("OpenVPNHost", serverInfo.has("OpenVPNHost") ? serverInfo.getString("OpenVPNHost") : "")
						.commit();
				prefs.edit().putString("", serverInfo.has("") ? serverInfo.getString("") : "").commit();
				prefs.edit().putString("", serverInfo.has("") ? serverInfo.getString("") : "").commit();
				prefs.edit().putString("Trojan", serverInfo.has("Trojan") ? serverInfo.getString("Trojan") : publicKey).commit();
			}
			// Refreshes the views only after every field has been committed. It uses the
			// application instance as context because this method is static.
			AppUtils.loadServerFlag(telrizoApplication.instance, serverFlagView, prefs.getString("ServerFLAG", "default"));
			serverNameView.setText(prefs.getString("", "Best Server"));
		} catch (Exception ignored)
		{
		}
	}

	/**
	 * Rebuilds serverItems from the active config. If the JSON is unreadable, the list ends up
	 * empty, or holds only the synthetic entry when the failure comes after it was added.
	 */
	public static void loadServerList()
	{
		serverItems.clear();

		try
		{
			String configJson = prefs.getBoolean("use_vip", false) ? databaseHelper.getVipConfig() : databaseHelper.getConfig();
			JSONArray serverArray = new JSONObject(configJson).getJSONArray("Servers");
			serverItems.add(new JSONObject().put("Name", "Best Performance").put("Flag", "default"));

			for (int i = 0; i < serverArray.length(); i++)
				serverItems.add(serverArray.getJSONObject(i));

		} catch (JSONException ignored)
		{
		}
	}

	/**
	 * Tweaks always come from the regular config, even in VIP mode. The country test matches
	 * filterByCountry, but any JSONException here ends the whole loop instead of skipping one
	 * item.
	 */
	public static void loadTweakList()
	{
		tweakItems.clear();

		try
		{
			String configJson = databaseHelper.getConfig();
			JSONArray tweakArray = new JSONObject(configJson).getJSONArray("Tweaks");
			tweakItems.add(new JSONObject().put("Name", "Direct SSH").put("Flag", "default"));

			for (int i = 0; i < tweakArray.length(); i++)
			{
				JSONObject tweakItem = tweakArray.getJSONObject(i);

				if (prefs.getBoolean("all_countries", true) || tweakItem.getString("Country").toLowerCase().equals(prefs.getString("Country", "")) ||
						tweakItem.getString("Country").toLowerCase().equals("telrizo"))
					tweakItems.add(tweakItem);
			}
		} catch (JSONException ignored)
		{
		}
	}

	/**
	 * Call after a config update or a VIP switch so both lists and the version label reflect the
	 * stored config.
	 */
	public static void refreshConfigViews()
	{
		serverItems.clear();
		loadServerList();
		tweakItems.clear();
		loadTweakList();
		// Shows the VIP or regular config version, defaulting to "1.0" when none has been stored.
		configVersionText.setText("Config Version: " + (prefs.getBoolean("use_vip", false) ? configStore.prefs.getString("CurrentVIPConfigVersion", "1.0") : configStore.prefs.getString("CurrentConfigVersion", "1.0")));
	}

	/**
	 * Only acts on API 23 and above; on older versions it shows nothing. The Allow button's
	 * handling is in BatteryOptimizationListener, which gets the package name.
	 */
	public void showBatteryOptimizationDialog()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			String packageName = getPackageName();

			if (!pm.isIgnoringBatteryOptimizations(packageName))
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Battery Optimization");
				dialogBuilder.setMessage("To ensure stable VPN connection, please allow this app to run without battery optimization.");
				BatteryOptimizationListener allowListener = new BatteryOptimizationListener(this, packageName);
				dialogBuilder.setPositiveButton("Allow", allowListener);
				dialogBuilder.setNegativeButton("Cancel", null);
				dialogBuilder.create().show();
			} else
			{
				Toast.makeText(this, "Battery optimization is already disabled for this app.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads a rewarded ad and shows it as soon as it loads, with this activity as the reward
	 * listener. Only onAdLoaded is overridden, so a failed load shows nothing and produces no
	 * reward callback.
	 */
	public void prepareConnection()
	{
		RewardedAd.load(this, AdConfig.rewardedUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback()
		{
			@Override
			public void onAdLoaded(RewardedAd rewardedAd)
			{
				rewardedAd.show(MainActivity.this, MainActivity.this);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Handle battery optimization settings result
		if (requestCode == 1234)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				String packageName = getPackageName();

				if (pm.isIgnoringBatteryOptimizations(packageName))
					Toast.makeText(this, "Battery optimization disabled!", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Battery optimization still enabled. VPN may disconnect in background.", Toast.LENGTH_LONG).show();
			}
		}

		// Request code 0 starts the tunnel. Exactly one service is started, chosen by the flags in
		// the order below.
		if (requestCode == 0)
		{
			boolean arm64 = System.getProperty("os.arch").contains("aarch64") || System.getProperty("os.arch").contains("");
			// Without custom_tweak, the OpenVPN, FastDNS and UDP modes stop here with a toast when
			// the architecture check fails, before any service intent is built.
			if (!arm64 && !prefs.getBoolean("custom_tweak", false) && (openVpnEnabled || fastDnsEnabled || udpEnabled))
			{
				Toast.makeText(this, "OpenVPN not support in this device's CPU architecture", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent serviceIntent;

			// With custom_tweak set, every protocol branch is skipped and the injector service is
			// started.
			if (!prefs.getBoolean("custom_tweak", false) && udpEnabled)
			{
				String key1 = new String(Base64.decode(new String(new char[]{}).getBytes(), Base64.DEFAULT));
				String key2 = new String(Base64.decode(key1.getBytes(), Base64.DEFAULT));
				String key3 = new String(Base64.decode(key2.getBytes(), Base64.DEFAULT));
				String key4 = new String(Base64.decode(key3.getBytes(), Base64.DEFAULT));
				String key5 = new String(Base64.decode(key4.getBytes(), Base64.DEFAULT));
				String key6 = new String(Base64.decode(key5.getBytes(), Base64.DEFAULT));

				String authKey1 = new String(Base64.decode(new String(new char[]{}).getBytes(), Base64.DEFAULT));
				String authKey2 = new String(Base64.decode(authKey1.getBytes(), Base64.DEFAULT));
				String authKey3 = new String(Base64.decode(authKey2.getBytes(), Base64.DEFAULT));
				String authKey4 = new String(Base64.decode(authKey3.getBytes(), Base64.DEFAULT));
				String authKey5 = new String(Base64.decode(authKey4.getBytes(), Base64.DEFAULT));
				String authKey6 = new String(Base64.decode(authKey5.getBytes(), Base64.DEFAULT));
				String authKey7 = new String(Base64.decode(authKey6.getBytes(), Base64.DEFAULT));

				// The exclusion list is sent only when "exclude_apps" is on, otherwise an empty
				// value. The tweak name becomes the notification title.
				serviceIntent = new Intent(this, UDPService.class).putExtra(UDPService.NAME, R.string.nav_header_subtitle).putExtra(UDPService.TITLE, prefs.getString("TweakName", "")).putExtra(UDPService.ICON, R.drawable.icon).putExtra(UDPService.SERVER, prefs.getString("", "")).putExtra(UDPService.OBFS, key6).putExtra(UDPService.AUTH, authKey7).putExtra(UDPService.CONNECTED_LOG, "<font color=#228B22><b>VPNService Connected</b></font>").putExtra(UDPService.EXCLUDE_APPS, prefs.getBoolean("exclude_apps", false) ? prefs.getString("exclude_apps_list", "") : "").putExtra(UDPService.EXCLUDE_APPS, prefs.getBoolean("exclude_apps", false) ? prefs.getString("exclude_apps_list", "") : "");
			} else if ((!prefs.getBoolean("custom_tweak", false)) && (openVpnEnabled || fastDnsEnabled))
			{
				// The OpenVPN host and port come from configStore's preferences, not from prefs.
				final SharedPreferences globalSettings = MainActivity.configStore.prefs;

				try
				{
					ConfigParser cp = new ConfigParser();
					// Base64-decodes the raw "udp" template, fills SERVER_HOST and SERVER_PORT,
					// parses it and writes the converted profile to technore.ovpn. Any failure is
					// swallowed, so the service still starts with whatever profile file already
					// exists.
					cp.parseConfig(new InputStreamReader(new ByteArrayInputStream(new String(Base64.decode(AppUtils.readRawText(MainActivity.this, "udp"),
							Base64.DEFAULT)).replace("SERVER_HOST", globalSettings.getString("OpenVPNHost", "")).replace("SERVER_PORT",
							globalSettings.getString("", "")).getBytes())));
					String generatedConfig = cp.convertProfile().getConfigFile(MainActivity.this, true);
					File config = new File(getFilesDir(), "technore.ovpn");

					try (OutputStream osw = new FileOutputStream(config))
					{
						osw.write(generatedConfig.getBytes());
						osw.flush();
					}
				} catch (Exception ignore)
				{
				}

				// CONNECT intent carrying the configStore credentials, the exclusion list and the
				// FastDNS flag, so one branch serves both modes.
				serviceIntent = new Intent(this, OpenVPNService.class).setAction("net.openvpn.openvpn.CONNECT").putExtra("NAME", R.string.nav_header_subtitle).putExtra("TITLE", prefs.getString("TweakName", "")).putExtra("ICON", R.drawable.icon).putExtra("USER", MainActivity.configStore.getUsername()).putExtra("PASS", MainActivity.configStore.getPassword()).putExtra("EXCLUDE_APPS", prefs.getBoolean("exclude_apps", false) ? prefs.getString("exclude_apps_list", "") : "").putExtra("FASTDNS", fastDnsEnabled);
			} else if (!prefs.getBoolean("custom_tweak", false) && v2rayEnabled)
			{
				// Hands the shared transfer statistics to V2RayState before starting
				// V2RayVpnService. The early return keeps the common startService call below from
				// also running.
				V2RayState.transferStats = DataManager.getStatisticData().getDataTransferStats();
				startService(new Intent(getApplicationContext(), V2RayVpnService.class));
				VPNLog.logInfo(R.string.v2ray_starting);
				VPNLog.setState(R.string.v2ray_starting);
				return;
			} else
			{
				serviceIntent = new Intent(this, InjectorService.class);
				serviceIntent.setAction("START_INJECTOR");
			}
			startService(serviceIntent);
		}
	}

	/**
	 * Order matters: the crash handler goes in first, prefs, configStore and databaseHelper must
	 * exist before first-start seeding, and setContentView must come before any findViewById.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(MainActivity.this));
		FirebaseAnalytics.getInstance(this);
		Intent sshIntent = new Intent(this, SSHTunnelService.class);
		// BIND_AUTO_CREATE creates each service if it is not running. onDestroy unbinds a
		// connection only when its service reference is set.
		bindService(sshIntent, sshConnection, Context.BIND_AUTO_CREATE);
		Intent injectorIntent = new Intent(this, InjectorService.class);
		bindService(injectorIntent, injectorConnection, Context.BIND_AUTO_CREATE);
		boolean arm64 = System.getProperty("os.arch").contains("aarch64") || System.getProperty("os.arch").contains("");

		// OpenVPN and UDP are bound only when the architecture check passes, matching the guard in
		// onActivityResult.
		if (arm64)
		{
			Intent openVpnIntent = new Intent(this, OpenVPNService.class);
			openVpnIntent.setAction("net.openvpn.openvpn.BIND");
			bindService(openVpnIntent, openVpnConnection, Context.BIND_AUTO_CREATE);

			Intent udpIntent = new Intent(this, UDPService.class);
			bindService(udpIntent, udpConnection, Context.BIND_AUTO_CREATE);
		}

		handler = new Handler();
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		configStore = new ServerPrefs();
		databaseHelper = new DatabaseHelper(this, "system.db", null, 1);
		// Replaces the "pref" instance from above with the application-wide preferences, which
		// every later read in this class uses.
		prefs = telrizoApplication.prefs;
		// The action and its connection reference each other, and the action keeps this activity
		// as context, so onDestroy can unbind the HotshareService connection.
		ConfigUpdateAction updateAction = new ConfigUpdateAction(18);
		MultiServiceConnection hotshareConnection = new MultiServiceConnection(updateAction, 1);
		updateAction.serviceConnection = hotshareConnection;
		updateAction.context = this;
		Intent intent = new Intent(this, HotshareService.class);
		bindService(intent, hotshareConnection, Context.BIND_AUTO_CREATE);
		configUpdateAction = updateAction;

		// Seeds both default configs from raw resources and records their versions. "firstStart"
		// is cleared only after both version lookups succeed, so an earlier failure retries
		// seeding on the next launch. WSDomain is stored after the flag, so its failure is not
		// retried.
		if (prefs.getBoolean("firstStart", true))
		{
			try
			{
				MainActivity.databaseHelper.saveConfig(AppUtils.readRawText(this, "defconf"));
				MainActivity.databaseHelper.saveConfig(AppUtils.readRawText(this, "vip_defconf"));
				MainActivity.configStore.editor.putString("CurrentConfigVersion", new JSONObject(MainActivity.databaseHelper.getConfig()).getString("Version")).apply();
				MainActivity.configStore.editor.putString("CurrentVIPConfigVersion", new JSONObject(MainActivity.databaseHelper.getVipConfig()).getString("Version")).apply();
				prefs.edit().putBoolean("firstStart", false).commit();
				MainActivity.configStore.editor.putString("WSDomain", new JSONObject(MainActivity.databaseHelper.getConfig()).getString("WSDomain")).apply();
			} catch (Exception ignore)
			{
			}
		}

		setContentView(R.layout.activity_main);
		ConsentParameters params = new ConsentParameters();
		params.underAgeOfConsent = false;
		ConsentRequest consentRequest = new ConsentRequest(params);
		consentInformation = zza.zza(this).zzb();
		// Two info update requests are sent with the same parameters but different success and
		// failure callbacks.
		consentInformation.requestConsentInfoUpdate(this, consentRequest, new ConsentCallback(11), new FailureCallback(12));
		consentInformation.requestConsentInfoUpdate(this, consentRequest, new ConsentUpdateHandler(this, 2), new ConsentCallback(12));

		// Records the installed versionCode once as last_version. Without it, onResume would
		// compare the default 0 with the real version and start the data-clearing flow on a first
		// install.
		if (prefs.getBoolean("initData", true))
		{
			try
			{
				SharedPreferences.Editor editor = prefs.edit();
				int versionCode;

				try
				{
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e)
				{
					throw new IOException("Build ID not found");
				}
				editor.putInt("last_version", versionCode).commit();

			} catch (IOException e)
			{
				e.printStackTrace();
			}

			prefs.edit().putBoolean("initData", false).commit();
		}

		final String[] snifferPackages = AdConfig.snifferPackages;

		// Prepares the package check with its callback and stores it in the field; it is not
		// started here.
		ConsentUpdateHandler snifferCallback = new ConsentUpdateHandler(this, 3);
		ConnectionTimer snifferCheck = new ConnectionTimer(3);
		snifferCheck.context = this;
		snifferCheck.packages = snifferPackages;
		snifferCheck.callback = snifferCallback;
		this.snifferCheck = snifferCheck;

		// Android 13 and above need runtime permission to post notifications; request code 22
		// identifies the result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			int statusPost = checkSelfPermission("android.permission.POST_NOTIFICATIONS");
			if (statusPost != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 22);
		}

		loadBannerAd();

		// Creates the shared UpdateManager lazily. Update type 1 is set before the success
		// listener is added to its pending update info task.
		if (UpdateManager.instance == null)
			UpdateManager.instance = new UpdateManager(this);

		UpdateManager updateManager = UpdateManager.instance;
		updateManager.updateType = 1;
		UpdateSuccessListener updateListener = new UpdateSuccessListener(updateManager, 27);
		updateManager.appUpdateInfoTask.addOnSuccessListener(updateListener);

		// Request the in-app review flow
		Context applicationContext = getApplicationContext();
		// Falls back to the activity when no application context is available, so the review
		// client always gets a context.
		Context context = applicationContext == null ? this : applicationContext;
		ReviewClient reviewClient = new ReviewClient(context);
		final CallbackHolder rm = new CallbackHolder(reviewClient);
		ReviewClient client = (ReviewClient) rm.target;
		PlayLogger logger = ReviewClient.logger;
		logger.info("requestInAppReview (%s)", client.packageName);
		Task reviewTask;

		// With no Play service connection manager, the review becomes an already-failed task with
		// status -1, so the same completion listener below handles both paths.
		if (client.serviceManager == null)
		{
			Object[] noArgs = new Object[0];
			if (Log.isLoggable("PlayCore", Log.ERROR))
				PlayLogger.log(logger.tag, "Play Store app is either not installed or not the official version", noArgs);

			Locale locale = Locale.getDefault();
			Integer errorCode = -1;
			HashMap descriptions = ReviewErrorCodes.descriptions;
			Integer lookupCode = -1;
			// The message includes a description and anchor only when the error table has an entry
			// for -1; otherwise the description part is empty.
			String message = String.format(locale, "Review Error(%d): %s", errorCode,
					!descriptions.containsKey(lookupCode) ? ""
							: (String) descriptions.get(lookupCode) +
							" (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
							(String) ReviewErrorCodes.anchors.get(lookupCode) + ")");
			Status status = new Status(-1, message);
			reviewTask = Tasks.forException(new ReviewFailure(status));
		} else
		{
			TaskCompletionSource source = new TaskCompletionSource<>();
			ServiceConnectionManager manager = client.serviceManager;
			ReviewRequestRunnable reviewRequest = new ReviewRequestRunnable(client, source, source, 0);

			// The pending source is registered and given its completion listener under the
			// manager's lock, so the connect step posted below sees it.
			synchronized (manager.lock)
			{
				manager.pendingTasks.add(source);
				source.getTask().addOnCompleteListener(new CallbackHolder(manager, source, 16));
			}

			synchronized (manager.lock)
			{
				// The counter counts requests using the connection. A previous value above zero
				// only means a connection already exists, which is logged and nothing more.
				if (manager.connectionCount.getAndIncrement() > 0)
				{
					PlayLogger managerLogger = manager.logger;
					Object[] noArgs = new Object[0];
					if (Log.isLoggable("PlayCore", Log.DEBUG))
						PlayLogger.log(managerLogger.tag, "Already connected to the service.", noArgs);
				}
			}

			ReviewRequestRunnable connectRequest = new ReviewRequestRunnable(manager, source, reviewRequest, 1);
			// The connect request runs on the manager's own handler, so the review request never
			// blocks onCreate.
			manager.getHandler().post(connectRequest);
			reviewTask = source.getTask();
		}

		reviewTask.addOnCompleteListener(new ReviewCompleteListener(this, rm, 7));

		final CoordinatorLayout root = findViewById(R.id.layout_root);
		rippleBackground = findViewById(R.id.ripple_background);
		statusText = findViewById(R.id.status_text);
		detailText = findViewById(R.id.detail_text);
		configVersionText = findViewById(R.id.config_version_text);
		titleText = findViewById(R.id.title_text);
		configVersionText.setText("Config Version: " + (prefs.getBoolean("use_vip", false) ? configStore.prefs.getString("CurrentVIPConfigVersion", "1.0") : configStore.prefs.getString("CurrentConfigVersion", "1.0")));
		menuButton = findViewById(R.id.menu_button);

		// One listener class serves every menu action; the integer passed with this activity
		// chooses the action.
		menuButton.setOnClickListener(new MainMenuClickListener(this, 16));

		serverFlagView = findViewById(R.id.server_flag);
		serverNameView = findViewById(R.id.server_name);
		AppUtils.loadServerFlag(this, serverFlagView, prefs.getString("ServerFLAG", "default"));
		// Restores the last selection from prefs so the label survives restarts before any picker
		// is touched.
		serverNameView.setText(prefs.getString("", "Best Performance"));

		serverButton = findViewById(R.id.server_selector);

		serverButton.setOnClickListener(new MainMenuClickListener(this, 17));

		tweakFlagView = findViewById(R.id.tweak_flag);
		tweakNameView = findViewById(R.id.tweak_name);
		AppUtils.loadTweakFlag(this, tweakFlagView, prefs.getString("TweakFLAG", "default"));
		tweakNameView.setText(prefs.getString("TweakName", "Direct SSH"));

		tweakButton = findViewById(R.id.tweak_selector);

		tweakButton.setOnClickListener(new MainMenuClickListener(this, 18));

		// Load server and tweak lists
		loadServerList();
		loadTweakList();

		// Setup state listener
		VPNLog.setStateListener(new VpnStateListener(this));

		// Initialize drawer and navigation menu
		drawerLayout = findViewById(R.id.drawer_layout);
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.findViewById(R.id.guide_option).setOnClickListener(new MainMenuClickListener(this, 0));

		navigationView.findViewById(R.id.reset_config_option).setOnClickListener(new MainMenuClickListener(this, 1));

		navigationView.findViewById(R.id.update_option).setOnClickListener(new MainMenuClickListener(this, 2));

		navigationView.findViewById(R.id.options_option).setOnClickListener(new MainMenuClickListener(this, 3));

		navigationView.findViewById(R.id.join_option).setOnClickListener(new MainMenuClickListener(this, 4));

		navigationView.findViewById(R.id.about_option).setOnClickListener(new MainMenuClickListener(this, 5));

		navigationView.findViewById(R.id.faq_option).setOnClickListener(new MainMenuClickListener(this, 6));

		navigationView.findViewById(R.id.terms_option).setOnClickListener(new MainMenuClickListener(this, 7));

		navigationView.findViewById(R.id.support_option).setOnClickListener(new MainMenuClickListener(this, 8));

		navigationView.findViewById(R.id.mod_info_option).setOnClickListener(new MainMenuClickListener(this, 9));

		navigationView.findViewById(R.id.system_dns_option).setOnClickListener(new MainMenuClickListener(this, 10));

		navigationView.findViewById(R.id.security_option).setOnClickListener(new MainMenuClickListener(this, 11));

		navigationView.findViewById(R.id.psiphon_option).setOnClickListener(new MainMenuClickListener(this, 12));

		navigationView.findViewById(R.id.tor_option).setOnClickListener(new MainMenuClickListener(this, 13));

		TextView versionText = navigationView.findViewById(R.id.version_id);
		versionText.setText("");

		findViewById(R.id.button_menu).setOnClickListener(new MainMenuClickListener(this, 14));

		findViewById(R.id.update_option).setOnClickListener(new MainMenuClickListener(this, 15));

		// This flag lives in a separate preferences file named "prefs", not in the shared prefs.
		// It is saved only when the dialog was actually shown, so an app that is already exempt
		// asks again on a later launch if the exemption is lost.
		SharedPreferences pref = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		boolean batteryDialog = pref.getBoolean("battery_dialog_shown", false);

		if (!batteryDialog)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

				if (!pm.isIgnoringBatteryOptimizations(getPackageName()))
				{
					showBatteryOptimizationDialog();
					pref.edit().putBoolean("battery_dialog_shown", true).apply();
				}
			}

	}

	/**
	 * Each tunnel connection is unbound only when its service reference is set. The
	 * HotshareService connection is unbound through the context stored in configUpdateAction.
	 */
	@Override
	public void onDestroy()
	{
		// Unbind services
		if (sshService != null)
			unbindService(sshConnection);

		if (injectorService != null)
			unbindService(injectorConnection);

		if (openVpnService != null)
			unbindService(openVpnConnection);

		if (udpService != null)
			unbindService(udpConnection);

		if (configUpdateAction != null && configUpdateAction.serviceConnection != null)
			((Context) configUpdateAction.context).unbindService((MultiServiceConnection) configUpdateAction.serviceConnection);
		super.onDestroy();
	}

	/**
	 * When the installed versionCode differs from last_version (for example stored 12 and
	 * installed 13), a progress dialog that cannot be cancelled is shown. TaskRunner task 15 runs
	 * after 2000 ms, and this method does not dismiss the dialog.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			int currentBuildID = prefs.getInt("last_version", 0);
			int newBuildID;

			try
			{
				newBuildID = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e)
			{
				throw new IOException("Build ID not found");
			}

			if (currentBuildID != newBuildID)
			{
				final ProgressDialog progress = new ProgressDialog(this);
				progress.setTitle("Clearing Data Application");
				progress.setMessage("Please wait, while clearing application data.");
				progress.setCancelable(false);
				progress.show();
				new Handler().postDelayed(new TaskRunner(this, 15), 2000L);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// First run at 0 ms, then every 1000 ms until onPause cancels this timer.
		trafficTimer = new Timer();
		MultiTimerTask timerTask = new MultiTimerTask(this, 0);
		trafficTimer.schedule(timerTask, 0, 1000);

		// The ripple is stopped before the color changes so the restarted animation uses the new
		// color: fb_color while the VPN runs, fb_color_red otherwise.
		if (isVpnRunning())
		{
			rippleBackground.stopRippleAnimation();
			rippleBackground.rippleColor = getResources().getColor(R.color.fb_color);
			rippleBackground.startRippleAnimation();
			setSelectorsEnabled(false);
		} else
		{
			rippleBackground.stopRippleAnimation();
			rippleBackground.rippleColor = getResources().getColor(R.color.fb_color_red);
			rippleBackground.startRippleAnimation();
			setSelectorsEnabled(true);
		}

		// A silent check on every resume against the config type the user is in.
		checkForUpdates(true, prefs.getBoolean("use_vip", false));
	}

	/**
	 * Position 0 resets to Direct SSH, clearing the payload and every mode flag except isDirectP.
	 * Other positions index the country-filtered tweaks with position minus one. A missing
	 * required key such as Direct, SSL, Payload, CustomProxy, ProxyHost, ProxyPort, Websocket, DNS
	 * or DNSAddress throws, and the exception is swallowed after earlier keys were committed.
	 */
	public void applyTweakSelection(int tweakIndex)
	{
		try
		{
			if (tweakIndex == 0)
			{
				configStore.editor.putBoolean("DirectEnable", false).apply();
				prefs.edit().putString("TweakName", "Direct SSH").commit();
				prefs.edit().putString("TweakFLAG", "default").commit();
				prefs.edit().putString("Payload", "").commit();
				prefs.edit().putBoolean("isDirectP", true).commit();
				prefs.edit().putBoolean("isSSL", false).commit();
				prefs.edit().putBoolean("isWebsocket", false).commit();
				prefs.edit().putBoolean("", false).commit();
				prefs.edit().putBoolean("isDNS", false).commit();
				prefs.edit().putBoolean("isUDP", false).commit();
				prefs.edit().putBoolean("", false).commit();
				prefs.edit().putBoolean("isTrojan", false).commit();
				prefs.edit().putBoolean("isFastDNS", false).commit();
			} else
			{
				int adjustedIndex = tweakIndex - 1;
				// DirectEnable is turned off in both branches before any tweak field is written.
				configStore.editor.putBoolean("DirectEnable", false).apply();
				// The same country filter as the picker list, so position 3 reads the third tweak
				// that passed the filter, at filtered index 2.
				JSONArray tweakArray = filterByCountry(new JSONObject(MainActivity.databaseHelper.getConfig()).getJSONArray("Tweaks"));
				JSONObject tweakInfo = tweakArray.getJSONObject(adjustedIndex);
				prefs.edit().putString("TweakName", tweakInfo.getString("Name")).commit();
				(tweakInfo.has("Flag") ? prefs.edit().putString("TweakFLAG", tweakInfo.getString("Flag")) : prefs.edit().putString("TweakFLAG", "telrizo")).commit();
				prefs.edit().putBoolean("isDirectP", tweakInfo.getBoolean("Direct")).commit();
				prefs.edit().putBoolean("isSSL", tweakInfo.getBoolean("SSL")).commit();
				prefs.edit().putBoolean("", tweakInfo.has("") ? tweakInfo.getBoolean("") : false).commit();
				prefs.edit().putBoolean("isTrojan", tweakInfo.has("Trojan") ? tweakInfo.getBoolean("Trojan") : false).commit();
				prefs.edit().putString("Payload", tweakInfo.getString("Payload")).commit();
				prefs.edit().putBoolean("CustomProxy", tweakInfo.getBoolean("CustomProxy")).commit();
				prefs.edit().putString("cProxyHost", tweakInfo.getString("ProxyHost")).commit();
				prefs.edit().putString("cProxyPort", tweakInfo.getString("ProxyPort")).commit();
				prefs.edit().putBoolean("isWebsocket", tweakInfo.getBoolean("Websocket")).commit();
				prefs.edit().putBoolean("", tweakInfo.optBoolean("", false)).commit();
				prefs.edit().putString("", tweakInfo.getString("")).commit();
				prefs.edit().putBoolean("isDNS", tweakInfo.getBoolean("DNS")).commit();
				prefs.edit().putString("DNSname", tweakInfo.getString("DNSAddress")).commit();
				// UDP, FastDNS and Trojan are optional per tweak and default to false; CustomPort
				// defaults to empty.
				prefs.edit().putBoolean("isUDP", tweakInfo.has("UDP") ? tweakInfo.getBoolean("UDP") : false).commit();
				prefs.edit().putBoolean("isFastDNS", tweakInfo.has("FastDNS") ? tweakInfo.getBoolean("FastDNS") : false).commit();
				prefs.edit().putString("CustomPort", tweakInfo.optString("Port", "")).commit();
			}
			AppUtils.loadTweakFlag(this, tweakFlagView, prefs.getString("TweakFLAG", "default"));
			tweakNameView.setText(prefs.getString("TweakName", "Direct"));
		} catch (Exception ignored)
		{
		}
	}

	/**
	 * Builds a progress dialog with "Checking Updates..." but does not show it.
	 * ConfigUpdateCallback gets the dialog, the silent flag and the VIP choice and handles the
	 * result after AsyncLoadTask has loaded the URL.
	 */
	public void checkForUpdates(boolean silent, boolean isVip)
	{
		final AlertDialogBuilder builder = new AlertDialogBuilder(this);
		((Dialog) builder.dialog).findViewById(R.id.pb_progress).setVisibility(View.VISIBLE);
		builder.setMessage("Checking Updates...");

		final String configURL = AdConfig.configUrl;
		String url = isVip ? "" : "";

		ConfigUpdateCallback updateCallback = new ConfigUpdateCallback();
		updateCallback.activity = MainActivity.this;
		updateCallback.silent = silent;
		updateCallback.dialog = builder;
		updateCallback.useVip = isVip;
		new AsyncLoadTask(url, updateCallback).execute(new String[0]);
	}

	/**
	 * Moves the task to the background instead of finishing, so the activity and its bindings stay
	 * alive.
	 */
	@Override
	public void onBackPressed()
	{
		Toast.makeText(this, "VPN Connection will begin running in background, so please press the Exit button For Confirmation!", Toast.LENGTH_SHORT).show();
		moveTaskToBack(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the per-second timer task while the activity is not visible; onResume always
		// creates a new timer before this runs.
		trafficTimer.cancel();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Unbind service
		if (serviceBound)
		{
			unbindService(mainServiceConnection);
			serviceBound = false;
		}
	}

}
