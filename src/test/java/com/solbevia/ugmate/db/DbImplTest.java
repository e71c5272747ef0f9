// Issue 12: the local database's conversation counts, drafts, change notices, cache and upgrade.
package com.solbevia.ugmate.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solbevia.ugmate.db.domain.Communication;
import com.solbevia.ugmate.db.domain.Settings;
import com.solbevia.ugmate.tools.RSAUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbImplTest {

	/**
	 * Builds a message row whose values are all strings. Only readed varies, and the callers pass
	 * "1" or "0".
	 */
	private static Map<String, Object> message(String readed) {
		Map<String, Object> map = new HashMap<String, Object>();
		String[][] pairs = { { "type", "1" }, { "phoneNum", "5551234" }, { "myphoneNum", "5550000" },
				{ "datetime", "1000" }, { "simid", "0" }, { "subtype", "0" }, { "smscode", "0" },
				{ "content", "hi" }, { "duration", "0" }, { "attpath", "" }, { "status", "0" },
				{ "readed", readed } };
		for (String[] p : pairs) {
			map.put(p[0], p[1]);
		}
		return map;
	}

	@Test
	public void conversationCountsOnlyUnreadMessagesAndKeepsDrafts() {
		DbImpl db = new DbImpl(RuntimeEnvironment.getApplication(), null);
		// Two messages to the same number that differ only in readed; the conversation must count
		// exactly one of them as unread.
		db.addCommunication(message("1"));
		db.addCommunication(message("0"));
		Map<String, Object> conv = db.findConversationByNumber("5551234");
		assertEquals(1, conv.get("unread_message"));

		// conv_id belongs to the conversation the adds above created for this number.
		int id = (Integer) conv.get("conv_id");
		db.updateConversationDraftById(id, "later");
		conv = db.findConversationById(id);
		// Storing draft text sets hasDraft to 1, and hasAtt stays 0.
		assertEquals(1, conv.get("hasDraft"));
		assertEquals(0, conv.get("hasAtt"));
	}

	@Test
	public void aBadValueStoresNoRowAndAChangeNamesTheTableAndRefillsTheCache() throws Exception {
		SQLiteDatabase sql = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Map<String, Object> bad = message("1");
		// An Integer in place of the string for type makes add return -1, and the table stays
		// empty.
		bad.put("type", 1);
		assertEquals(-1, new Communication(sql).add(bad));
		assertEquals(0, DatabaseUtils.queryNumEntries(sql, "simo_communication"));

		Settings settings = new Settings(sql);
		final List<String> notices = new ArrayList<String>();
		// notifyDataChange may be called from another thread, so every use of the list is
		// synchronized.
		settings.setmListener(new OnDataChangeListener() {
			@Override
			public void notifyDataChange(String table, int type) {
				synchronized (notices) {
					notices.add(table + ":" + type);
				}
			}
		});
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("key", "k");
		row.put("value", "v");
		int id = settings.add(row);
		// Seeds the cache with a copy of the current rows before the update.
		settings.setmDataCache(new ArrayList<Map<String, Object>>(settings.find()));
		row.put("id", id);
		row.put("value", "w");
		settings.updateById(row);
		// Waits while the cache is null, up to 200 × 10 ms = 2 s, for the refill after updateById.
		// The refilled cache must then hold the new value w.
		for (int i = 0; i < 200 && settings.getmDataCache() == null; i++) {
			Thread.sleep(10);
		}
		assertNotNull(settings.getmDataCache());
		assertEquals("w", settings.getmDataCache().get(0).get("value"));
		synchronized (notices) {
			// The notice joins the table name and the type code, and the update must have raised
			// simo_settings with type 2.
			assertTrue(notices.toString(), notices.contains("simo_settings:2"));
		}
	}

	@Test
	public void anUpgradeFromVersion2FillsTheCountryTable() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Builds a version-2 database by hand: every CREATE statement, then the first UPDATE
		// statement, then version 2.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(DBHelper.DBName), null);
		for (String sql : DBHelper.CREATE) {
			old.execSQL(sql);
		}
		old.execSQL(DBHelper.UPDATE[0]);
		old.setVersion(2);
		old.close();
		// Opening through DBHelper upgrades from version 2, and the upgrade must leave rows in
		// simo_country.
		SQLiteDatabase db = new DBHelper(ctx).getReadableDatabase();
		assertTrue(DatabaseUtils.queryNumEntries(db, "simo_country") > 0);
	}

	@Test
	public void decryptingWithTheWrongKeyGivesNull() {
		// Encrypts with one fresh key pair's public key and decrypts with a second pair's private
		// key; decrypt must return null rather than throw.
		byte[] sealed = RSAUtil.encrypt(RSAUtil.generateKeyPair().getPublic(), "secret".getBytes());
		assertNull(RSAUtil.decrypt(RSAUtil.generateKeyPair().getPrivate(), sealed));
	}
}
