package com.solbevia.ugmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SimoStartupActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs the app as Android would under Robolectric: it launches the launcher activity, runs each
 * service the app starts, follows each activity it starts and lets the main looper and the app's
 * threads work.
 */
public class AppDriver {

	public Activity current;
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Service> services = new ArrayList<Service>();
	/** Intents for other apps (mail, dialer, browser) that the app started, in order. */
	public final List<Intent> otherApps = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	public static AppDriver launch() {
		AppDriver driver = new AppDriver();
		driver.show(driver.start(Robolectric.buildActivity(SimoStartupActivity.class)));
		return driver;
	}

	/**
	 * The phone's part of joining a Wi-Fi network (ssid) or leaving it (null): the Wi-Fi and
	 * connectivity state that the app reads, and the connectivity broadcast.
	 */
	public static void setWifi(String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				ssid != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(ssid != null ? wifi : null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setRssi(-50);
		}
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Runs the app for about millis ms of real time, following what it starts. */
	public AppDriver run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs until current is an instance of type, or fails after timeoutMillis. */
	public <T extends Activity> T runUntil(Class<T> type, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!type.isInstance(current) && System.currentTimeMillis() < end) {
			run(100);
		}
		if (!type.isInstance(current)) {
			throw new AssertionError("expected " + type.getSimpleName() + " but at " + current);
		}
		return type.cast(current);
	}

	private Activity start(ActivityController<? extends Activity> controller) {
		running.add(controller);
		return controller.setup().get();
	}

	private void follow() {
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(running)) {
			if (c.get().isFinishing()) { // as Android does after finish(): pause, stop, destroy
				running.remove(c);
				c.pause().stop().destroy();
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			startActivity(next);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public void startActivity(Intent intent) {
		if (intent.getComponent() == null) {
			otherApps.add(intent);
			return; // an intent for another app (mail, dialer, browser): only recorded
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			show(start(Robolectric.buildActivity(type, intent)));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void show(Activity activity) {
		activities.add(activity);
		current = activity;
	}

	/** The texts of the visible text views of the current screen, in layout order. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
