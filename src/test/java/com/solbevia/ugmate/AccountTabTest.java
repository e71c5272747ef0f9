// Issue 4, job 3: the Account tab loads the account page with the login's session, drives its web view and leaves it for logout, errors, mail and dial.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives one run through the Account tab under Robolectric: the page load, the session cookie, the
 * navigation buttons, the error page, the mail and dial links and logout, all in one method
 * because each step needs the logged-in tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	/**
	 * Every URL that the tab loads or that the test hands to the client starts with this, and the
	 * session cookie is read for BASE + "/".
	 */
	private static final String BASE = "http://127.0.0.1:18080";

	@Test
	public void accountPageCarriesTheSessionAndItsLinksLeaveTheView() throws Exception {
		AppDriver app = AccountLoginTest.loginFromStart("demo", "demo123");
		// The login helper returns a driver, and this runs it until the tabs screen is current,
		// failing after 10 s.
		SimoViewTabs tabs = app.runUntil(SimoViewTabs.class, 10000);
		Activity account = AccountLoginTest.openTab(tabs, "tag_account").get();
		WebView web = (WebView) account.findViewById(R.id.tab_more_service_webview);
		// Robolectric's web view fetches nothing, so later steps call this client directly in
		// place of a real page event.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The first load must be this exact URL, including the lang=en query.
		assertEquals(BASE + "/account?lang=en", shadowOf(web).getLastLoadedUrl());
		// the server sees the login's session in the cookie the web view sends
		String cookie = CookieManager.getInstance().getCookie(BASE + "/");
		// The test fetches the page itself with the web view's cookie; "signed in as demo" in the
		// body shows that the cookie the tab set belongs to the demo login.
		HttpURLConnection page = (HttpURLConnection) new URL(BASE + "/account?lang=en").openConnection();
		page.setRequestProperty("Cookie", cookie);
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("signed in as demo"));
		}
		// Two history entries give the view something to go back and forward through before the
		// buttons are tapped.
		shadowOf(web).pushEntryToHistory(BASE + "/account?lang=en");
		shadowOf(web).pushEntryToHistory(BASE + "/account?page=2"); // a link followed in the page
		account.findViewById(R.id.previousimageView3).performClick();
		account.findViewById(R.id.forward_nav_imageView4).performClick();
		account.findViewById(R.id.nav_refresh_imageView2).performClick();
		account.findViewById(R.id.nav_stop_imageView1).performClick();
		// Each of back, forward and refresh must call its web view method exactly once; the stop
		// tap has no counter checked.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// Error code -2 is fed straight to the client, and after 300 ms of running, the view must
		// show the English error page from the app's assets.
		client.onReceivedError(web, -2, "host lookup", BASE + "/account");
		app.run(300);
		assertEquals("file:///android_asset/NetError-en.html", shadowOf(web).getLastLoadedUrl());

		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.com"));
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"));
		// Robolectric's package manager resolves nothing by default, so both intents get an
		// activity in another package that can handle them.
		for (Intent target : new Intent[] { mail, dial }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new android.content.pm.ActivityInfo();
			info.activityInfo.packageName = "other.app";
			info.activityInfo.name = "other.app.Main";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(target, info);
		}
		// True means the client handled the URL itself; the started intent is read from the
		// application's queue before the driver runs again and takes it.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals("tel:10086", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// The logout link must also be handled by the client and must bring the app back to the
		// login screen within 5 s.
		assertTrue(client.shouldOverrideUrlLoading(web, BASE + "/account/logout.action"));
		app.runUntil(SimoLoginActivity.class, 5000);
	}
}
