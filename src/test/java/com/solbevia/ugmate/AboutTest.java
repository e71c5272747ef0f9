// Issue 4, job 4: About shows the app's and the device's versions and opens the help pages with the device and user in the URL.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SettingTabAboutActivity;
import com.solbevia.ugmate.activity.SimoStaticWebPageActivity;
import com.solbevia.ugmate.activity.SimoViewTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersionsAndOpensTheHelpPages() throws Exception {
		// Logs in as the demo account from app start, then opens About through the settings tab's
		// right navigation button.
		AppDriver app = AccountLoginTest.loginFromStart("demo", "demo123");
		SimoViewTabs tabs = app.runUntil(SimoViewTabs.class, 10000);
		AccountLoginTest.openTab(tabs, "tag_setting").get().findViewById(R.id.btn_nav_right).performClick();
		SettingTabAboutActivity about = app.runUntil(SettingTabAboutActivity.class, 5000);
		// The client and device version strings must match the About page's text exactly.
		assertEquals("v1.0(R39576)", ((TextView) about.findViewById(R.id.client_version)).getText().toString());
		assertEquals("v3.4.9.0", ((TextView) about.findViewById(R.id.gmate_version)).getText().toString());
		// Each pair holds a view id name on the About page and the module value the help URL must
		// carry for that view.
		String[][] pages = { { "products_item", "products" }, { "coverage_item", "coverage" }, { "instructions_item", "userguide" } };
		for (String[] page : pages) {
			// The ids are looked up by name so that one loop can cover all three items.
			about.findViewById(about.getResources().getIdentifier(page[0], "id", about.getPackageName())).performClick();
			SimoStaticWebPageActivity web = app.runUntil(SimoStaticWebPageActivity.class, 5000);
			WebView view = (WebView) web.findViewById(R.id.staticWebView1);
			// The URL must carry the device serial, the English language code and the logged-in
			// name as query values.
			assertEquals("http://127.0.0.1:18080/doc?module=" + page[1] + "&csystem=2&sn=GM12345678901&lang=en&skyroam_id=demo",
					shadowOf(view).getLastLoadedUrl());
			// A host-lookup error passed to the page's WebViewClient must make it load the bundled
			// English network error page in place of the help page.
			shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", shadowOf(view).getLastLoadedUrl());
			app.run(300);
			assertEquals("file:///android_asset/NetError-en.html", shadowOf(view).getLastLoadedUrl());
			// current is pointed back at About so that the next pass clicks from that page again.
			app.current = about;
		}
	}
}
