// Job 4: the ongoing notification shows the link, battery, signal and clients, and opens the app.
package com.solbevia.ugmate;

import static com.solbevia.ugmate.AdminSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SimoStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Fetches the notification posted under NotificationCtl.NOTIFICATION_APP_ID from the
	 * notification manager's shadow. If nothing was posted, the callers' field access fails.
	 */
	private static Notification posted() {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NotificationCtl.NOTIFICATION_APP_ID);
	}

	/** The notification's views as the status bar would show them. */
	private static View notification() {
		// Inflates the notification's RemoteViews into new views with no parent. Each call gives a
		// fresh snapshot, so a wait must call it again rather than keep an old view.
		return posted().contentView.apply(RuntimeEnvironment.getApplication(), null);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theNotificationFollowsTheDeviceAndOpensTheApp() throws Exception {
		AppDriver app = AdminSession.toSettings();
		View view = notification();
		assertEquals("(" + app.current.getString(R.string.connection_connected) + ")", text(view, R.id.notification_connected_status));
		assertEquals("80%", text(view, R.id.notification_per_battery));
		assertEquals("1", text(view, R.id.notification_wifi_text));
		assertEquals(R.drawable.notification_sim1_signal_4,
				shadowOf(((ImageView) view.findViewById(R.id.notification_signal)).getDrawable()).getCreatedFromResId());

		// The pushed report reaches the notification asynchronously, so the check polls for up to
		// 5 s instead of reading once.
		AdminSession.push("battery 40");
		until(app, 5000, () -> "40%".equals(text(notification(), R.id.notification_per_battery)));

		// Leaving the Wi-Fi drops the link, and half a second is enough for the status to turn
		// disconnected.
		AppDriver.setWifi(null);
		app.run(500);
		assertEquals("(" + app.current.getString(R.string.connection_disconnected) + ")",
				text(notification(), R.id.notification_connected_status));
		Notification n = posted();
		// The notification must stay ongoing even while disconnected. Its tap intent must open
		// SimoStartupActivity.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(SimoStartupActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
