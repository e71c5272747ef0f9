// Issue 5: the FAQ from the login screen's About (browse, search) and its update from the server.
package com.solbevia.ugmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solbevia.ugmate.activity.SettingTabAboutActivity;
import com.solbevia.ugmate.activity.SimoFAQActivity;
import com.solbevia.ugmate.activity.SimoFAQCatActivity;
import com.solbevia.ugmate.activity.SimoFAQDetailActivity;
import com.solbevia.ugmate.activity.SimoLoginActivity;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Walks the FAQ from the login screen's About: categories, numbered questions, answers, search,
 * per-language updates from the server and reseeding from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

	/**
	 * Both processes are started once for every test in the class.
	 */
	@BeforeClass
	public static void standIns() {
		Stubs.start("GMateDevice.java");
		Stubs.start("StandInServer.java");
	}

	/**
	 * Polls the stored FAQ version for lang for up to 300 rounds, then runs one more second; it
	 * does not fail itself if version 2 never comes.
	 */
	private static void waitForVersion2(AppDriver app, String lang) {
		for (int i = 0; i < 300 && !"2".equals(PreferenceManagerUtil.getFAQVersionByLangKey(lang)); i++) {
			app.run(100);
		}
		app.run(1000);
	}

	/** Starts the app, waits until the server's FAQ (version 2) of lang is in, opens About > FAQ. */
	private AppDriver openFaq(String lang) {
		// The device's SSID is set here without quotes, unlike the home Wi-Fi in other tests.
		AppDriver.setWifi("GMate-STANDIN");
		AppDriver app = AppDriver.launch();
		app.runUntil(SimoLoginActivity.class, 10000);
		waitForVersion2(app, lang);
		app.current.findViewById(R.id.btn_nav_right).performClick();
		app.runUntil(SettingTabAboutActivity.class, 5000).findViewById(R.id.faq_item).performClick();
		app.runUntil(SimoFAQActivity.class, 5000);
		// Up to 50 rounds for the "Account" category to show; there is no failure here.
		for (int i = 0; i < 50 && !app.visibleTexts().contains("Account"); i++) {
			app.run(100);
		}
		return app;
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly; null if none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row (the nearest ancestor with a click listener) that shows text. */
	private static void click(AppDriver app, String text) {
		// The text must be on screen inside a row with a click listener; otherwise the climb hits
		// null or a non-View parent and throws.
		View view = find(app.current.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.run(300);
	}

	private static void search(AppDriver app, String keyword) {
		((EditText) app.current.findViewById(R.id.search_edit)).setText(keyword);
		app.current.findViewById(R.id.search_image).performClick();
		app.run(300);
	}

	@Test
	public void aboutFaqShowsCategoriesThenNumberedQuestionsThenTheAnswer() {
		AppDriver app = openFaq("en");
		assertTrue(app.visibleTexts().containsAll(List.of("Connecting", "Account", "Wi-Fi", "Mobile network", "Device")));
		click(app, "Device");
		app.runUntil(SimoFAQCatActivity.class, 5000);
		app.run(500);
		// A category screen lists the back label, the FAQ title and the category, then each
		// question after its number: here two questions give seven texts.
		assertEquals(List.of("Back", "FAQ", "Device", "1.", "How do I upgrade the hotspot firmware?", "2.", "Where do I see the battery level?"), app.visibleTexts());
		click(app, "Where do I see the battery level?");
		app.runUntil(SimoFAQDetailActivity.class, 5000);
		List<String> texts = app.visibleTexts();
		// The detail screen has four fixed texts; the fifth must start with "Answer: " and be
		// longer than 20 characters.
		assertEquals(List.of("Back", "FAQ", "Question:", "Where do I see the battery level?"), texts.subList(0, 4));
		assertTrue(texts.get(4).startsWith("Answer: ") && texts.get(4).length() > 20);
	}

	@Test
	public void searchShowsMatchesOrTheNoResultTextAndIgnoresABlankSearch() {
		AppDriver app = openFaq("en");
		// A keyword of only spaces must leave the FAQ screen current.
		search(app, "   ");
		assertTrue(app.current instanceof SimoFAQActivity);
		search(app, "firmware");
		app.runUntil(SimoFAQCatActivity.class, 5000);
		app.run(500);
		assertEquals(List.of("Back", "FAQ", "firmware", "1.", "How do I upgrade the hotspot firmware?"), app.visibleTexts());
		// The driver does not go back when a screen finishes, so the search screen is made current
		// again by hand.
		app.current.finish();
		app.current = app.activities.get(app.activities.size() - 2);
		search(app, "zzqx");
		app.runUntil(SimoFAQCatActivity.class, 5000);
		app.run(500);
		// A search with no match shows the keyword as the title and then faq_search_fail.
		assertEquals(List.of("Back", "FAQ", "zzqx", app.current.getString(R.string.faq_search_fail)), app.visibleTexts());
	}

	@Test
	public void theTimerReplacesTheLanguagesRowsWithTheServersNewerFaq() {
		AppDriver app = openFaq("en");
		click(app, "Account");
		app.runUntil(SimoFAQCatActivity.class, 5000);
		app.run(500);
		// Index 8 is the third question: Back, FAQ, Account, "1.", q1, "2.", q2, "3.", q3.
		assertEquals("How do I log out?", app.visibleTexts().get(8));
		// The update gives the English rows (id 1) 10 entries and leaves the other language (id 2)
		// at 9.
		assertEquals(10, SimoMateService.shareInstance().getDb().findFaqItemsByKeyword("", 1).size());
		assertEquals(9, SimoMateService.shareInstance().getDb().findFaqItemsByKeyword("", 2).size());
	}

	/** A Chinese phone: its own categories, its own update (lang cn_zh, id 2), no English matches. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void aChinesePhoneGetsTheChineseFaqAndItsUpdateOnly() {
		AppDriver app = openFaq("cn_zh");
		// Under zh-rCN the categories are Chinese, and the update reaches id 2 only.
		assertTrue(app.visibleTexts().containsAll(List.of("连接", "账户")));
		assertFalse(app.visibleTexts().contains("Account"));
		assertEquals(10, SimoMateService.shareInstance().getDb().findFaqItemsByKeyword("", 2).size());
		assertEquals(9, SimoMateService.shareInstance().getDb().findFaqItemsByKeyword("", 1).size());
		search(app, "firmware");
		app.runUntil(SimoFAQCatActivity.class, 5000);
		app.run(500);
		// An English keyword finds nothing in the Chinese rows.
		assertTrue(app.visibleTexts().contains(app.current.getString(R.string.faq_search_fail)));
	}

	/** With no rows for the language the FAQ screen seeds the bundled file again, then updates. */
	@Test
	public void anEmptyFaqIsSeededAgainFromTheAssets() {
		// The FAQ screen is closed, and every English row is deleted before it is opened again.
		AppDriver app = openFaq("en");
		app.current.finish();
		SimoMateService.shareInstance().getDb().removeFaqItemsByLandID(1);
		app.startActivity(new Intent(app.current, SimoFAQActivity.class));
		for (int i = 0; i < 50 && !app.visibleTexts().contains("Account"); i++) {
			app.run(100);
		}
		assertTrue(app.visibleTexts().contains("Account"));
		// Reseeding from the bundled file sets the version back to "1" with 9 rows; the timer's
		// update then brings the count to 10.
		assertEquals("1", PreferenceManagerUtil.getFAQVersionByLangKey("en"));
		assertEquals(9, SimoMateService.shareInstance().getDb().findFaqItemsByKeyword("", 1).size());
		waitForVersion2(app, "en");
		assertEquals(10, SimoMateService.shareInstance().getDb().findFaqItemsByKeyword("", 1).size());
	}
}
