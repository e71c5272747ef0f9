/*
 * Gives one entry point over the app's SQLite tables and the Android contacts provider, passing
 * each call to a per-table object that shares the single writable database opened in the
 * constructor. Adding or deleting communication records also keeps the matching conversation row's
 * counters, last content, date, draft and attachment flags in step, creating or deleting that row
 * as needed. Draft calls create, update or remove conversations depending on whether any records
 * remain. copyContacts imports provider contacts and numbers on a background thread and then
 * notifies the listener. Lookups by number try an exact match before a fuzzy one, and close shuts
 * the helper that owns the shared database.
 */
package com.solbevia.ugmate.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.db.domain.Communication;
import com.solbevia.ugmate.db.domain.Contacts;
import com.solbevia.ugmate.db.domain.ContactsField;
import com.solbevia.ugmate.db.domain.Conversation;
import com.solbevia.ugmate.db.domain.Country;
import com.solbevia.ugmate.db.domain.FAQItem;
import com.solbevia.ugmate.db.domain.FaqDetail;
import com.solbevia.ugmate.db.domain.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbImpl implements Db {

	/**
	 * Used for the content resolver and ringtone lookups, which read the system contacts rather
	 * than the local database.
	 */
	private Context mContext;
	/**
	 * Opened once in the constructor; its writable database is handed to every table object below.
	 */
	private DBHelper mDBHhelper = null;

	private static final String TAG = "DbImpl";

	private Communication mCommunication;
	private Contacts mContacts;
	private ContactsField mContactsField;
	private Conversation mConversation;
	private Settings mSettings;
	private Country mCountry;
	private FaqDetail mFaqDetail;

	/**
	 * Passed to four tables at construction, and to Contacts only once a contact import has run.
	 */
	private OnDataChangeListener mListener;

	public DbImpl(Context context, OnDataChangeListener listener) {
		LogHelper.i(TAG, "-- DbImpl() --");
		mContext = context;
		mListener = listener;
		mDBHhelper = new DBHelper(context);
		SQLiteDatabase db = mDBHhelper.getWritableDatabase();
		mCommunication = new Communication(db);
		mContacts = new Contacts(db);
		mContactsField = new ContactsField(db);
		mConversation = new Conversation(db);
		mSettings = new Settings(db);
		mCountry = new Country(db);
		mFaqDetail = new FaqDetail(db);
		// ContactsField and FaqDetail never get the listener; Contacts gets it later in
		// copyContacts.
		mCommunication.setmListener(listener);
		mConversation.setmListener(listener);
		mSettings.setmListener(listener);
		mCountry.setmListener(listener);
	}

	@Override
	public void close() {
		LogHelper.i(TAG, "-- close() --");
		mDBHhelper.close();
	}

	/**
	 * Settings
	 */
	@Override
	public int addSettings(Map<String, Object> map) {
		LogHelper.i(TAG, "-- addSettings() --");
		return mSettings.add(map);
	}

	@Override
	public int deleteSettingsById(int id) {
		LogHelper.i(TAG, "-- deleteSettingsById() --");
		return mSettings.deleteById(id);
	}

	@Override
	public int deleteSettingsAll() {
		LogHelper.i(TAG, "-- deleteSettingsAll() --");
		return mSettings.delete();
	}

	@Override
	public Map<String, Object> findSettingsById(int id) {
		LogHelper.i(TAG, "-- findSettingsById() --");
		return mSettings.findById(id);
	}

	@Override
	public List<Map<String, Object>> findSettingsByKey(String key) {
		LogHelper.i(TAG, "-- findSettingsByKey() --");
		return mSettings.findByKey(key);
	}

	@Override
	public List<Map<String, Object>> findSettingsAll() {
		LogHelper.i(TAG, "-- findSettingsAll() --");
		return mSettings.find();
	}

	@Override
	public int updateSettingsById(int id, String info) {
		LogHelper.i(TAG, "-- updateSettingsById() --");
		// Returns -1 when no row has this id; otherwise it returns what updateById reports.
		int flag = -1;
		Map<String, Object> settings = mSettings.findById(id);
		if (settings != null) {
			// Only the "value" entry is replaced, so the other columns of the found row are
			// written back unchanged.
			settings.put("value", info);
			flag = mSettings.updateById(settings);
		} else {
			LogHelper.e(TAG, "Not found settings!");
		}
		return flag;
	}

	@Override
	public int updateSettings(Map<String, Object> map) {
		LogHelper.i(TAG, "-- updateSettings() --");
		return mSettings.updateById(map);
	}

	/**
	 * Communication
	 */
	@Override
	public int addCommunication(Map<String, Object> map) {
		LogHelper.i(TAG, "-- addCommunication() --");

		// The numeric fields must arrive as strings: a non-String value throws ClassCastException
		// and non-digits throw NumberFormatException.
		int type = Integer.parseInt((String) map.get("type"));
		String attpath = map.get("attpath").toString();
		int status = Integer.parseInt((String) map.get("status"));
		int readed = Integer.parseInt((String) map.get("readed"));
		String phoneNum = (String) map.get("phoneNum");

		int unread_message;
		int miss_call;
		// An exact number match is tried before the fuzzy lookup, the same order used by
		// findConversationByNumber and updateConversationDraftByNumber.
		Map<String, Object> conversation = mConversation.findByNumber(phoneNum);
		// fuzzy find
		if (conversation == null) {
			conversation = mConversation.findFuzzyByNumber(phoneNum);
		}
		if (conversation == null) {

			// For a new conversation a counter key is only set when this record raises it; for
			// example, a missed call gives miss_call 1 and leaves unread_message absent.
			conversation = new HashMap<String, Object>();

			unread_message = 0;
			miss_call = 0;
			if (type == Communication.COMMUNICATION_TYPE_CALL && status == Communication.COMMUNICATION_STATUS_MISS) {
				miss_call++;
				conversation.put("miss_call", miss_call);
			}

			if (type == Communication.COMMUNICATION_TYPE_SMS && readed == Communication.COMMUNICATION_READED_UNREAD) {
				unread_message++;
				conversation.put("unread_message", unread_message);
			}

			conversation.put("hasError", 0);
			conversation.put("hasDraft", 0);
			conversation.put("DraftContent", "");
			conversation.put("hasAtt", 0);
		} else {

			// For an existing row the stored counters are read as Integer and raised by one where
			// they apply; for example, miss_call 2 plus a missed call becomes 3.
			miss_call = (Integer) conversation.get("miss_call");
			unread_message = (Integer) conversation.get("unread_message");

			if (type == Communication.COMMUNICATION_TYPE_CALL && status == Communication.COMMUNICATION_STATUS_MISS) {
				miss_call++;
			}

			if (type == Communication.COMMUNICATION_TYPE_SMS && readed == Communication.COMMUNICATION_READED_UNREAD) {
				unread_message++;
			}

			conversation.put("miss_call", miss_call);
			conversation.put("unread_message", unread_message);
		}

		// The incoming number replaces the stored one, so a conversation found by fuzzy match
		// takes on the new form of the number.
		conversation.put("date", Long.parseLong((String) map.get("datetime")));
		conversation.put("phoneNum", map.get("phoneNum"));

		// hasError is only ever raised here; for an existing conversation it is not reset to 0.
		if (status == Communication.COMMUNICATION_STATUS_FAILD) {
			conversation.put("hasError", 1);
		}

		conversation.put("lastContent", map.get("content"));

		// A draft-status record also becomes the conversation's draft text.
		if (status == Communication.COMMUNICATION_STATUS_SMS_DRAFT) {
			conversation.put("hasDraft", 1);
			conversation.put("DraftContent", map.get("content"));
		}

		// Any non-empty attachment path marks the conversation as having an attachment.
		if (!"".equals(attpath)) {
			conversation.put("hasAtt", 1);
		}

		int conv_id;
		// A missing conv_id means the map was built above rather than found, so it is inserted and
		// the id that add returns is used.
		if (conversation.get("conv_id") == null) {
			conv_id = mConversation.add(conversation);
		} else {
			conv_id = (Integer) conversation.get("conv_id");
			mConversation.updateById(conversation);
		}

		// The caller's map is modified so the stored record points at its conversation.
		map.put("conv_id", conv_id);
		return mCommunication.add(map);
	}

	@Override
	public int deleteCommunicationById(int id) {
		LogHelper.i(TAG, "-- deleteCommunicationById() --");

		// The record is read before deletion to learn its conversation id; the id must exist, or
		// map is null and the get throws.
		Map<String, Object> map = mCommunication.findById(id);
		int cid = (Integer) map.get("conv_id");

		int rows = mCommunication.deleteById(id);

		// After deletion the summary is rebuilt from the remaining records by querying them,
		// rather than by decrementing counters.
		List<Map<String, Object>> list = mCommunication.findByCid(cid);
		Map<String, Object> conversation = mConversation.findById(cid);
		if (list.size() > 0) {

			int miss_call = mCommunication.findByCidAndTypeAndStatus(cid,
					Communication.COMMUNICATION_TYPE_CALL, Communication.COMMUNICATION_STATUS_MISS).size();
			conversation.put("miss_call", miss_call);

			int unread_message = mCommunication.findByCidAndTypeAndReaded(cid,
					Communication.COMMUNICATION_TYPE_SMS, Communication.COMMUNICATION_READED_UNREAD).size();
			conversation.put("unread_message", unread_message);

			int hasAtt = mCommunication.findByCidAndAttpath(cid, "").size();
			conversation.put("hasAtt", hasAtt);

			// The newest record by id supplies the conversation's date and last content.
			Map<String, Object> last = mCommunication.findLastByCidOrderById(
					cid, "desc");
			conversation.put("date", last.get("datetime"));
			conversation.put("lastContent", last.get("content"));
			mConversation.updateById(conversation);

		} else {

			// With no records left, the conversation survives only if it holds a draft; its
			// counters and flags are cleared and its date set to now.
			int hasDraft = (Integer) conversation.get("hasDraft");
			if (hasDraft == 1) {
				conversation.put("miss_call", 0);
				conversation.put("unread_message", 0);
				conversation.put("date", System.currentTimeMillis());
				conversation.put("hasError", 0);
				conversation.put("hasAtt", 0);
				mConversation.updateById(conversation);
			} else {
				mConversation.deleteById(cid);
			}
		}
		return rows;
	}

	@Override
	public int deleteCommunicationAllByCid(int cid) {
		LogHelper.i(TAG, "-- deleteCommunicationAllByCid() --");
		// The same draft rule as in deleteCommunicationById decides whether the emptied
		// conversation is kept or removed.
		int rows = mCommunication.deleteByCid(cid);

		Map<String, Object> conversation = mConversation.findById(cid);
		int hasDraft = (Integer) conversation.get("hasDraft");
		if (hasDraft == 1) {
			
			conversation.put("date", System.currentTimeMillis());
			conversation.put("miss_call", 0);
			conversation.put("unread_message", 0);
			conversation.put("hasError", 0);
			conversation.put("hasAtt", 0);
			mConversation.updateById(conversation);
			
		} else {
			mConversation.deleteById(cid);
		}

		return rows;
	}

	@Override
	public Map<String, Object> findCommunicationById(int id) {
		return mCommunication.findById(id);
	}

	@Override
	public List<Map<String, Object>> findCommunicationByCid(int cid) {
		return mCommunication.findByCid(cid);
	}

	@Override
	public List<Map<String, Object>> findCommunicationByNumber(String number) {
		// Exact matches come first and fuzzy matches are appended to the same list.
		List<Map<String, Object>> listMap = mCommunication
				.findByNumber(number);
		listMap.addAll(mCommunication.findFuzzyByNumber(number));
		return listMap;
	}

	@Override
	public int updateCommunicationReaded(int cid) {
		LogHelper.i(TAG, "-- updateCommunicationReaded() --");
		// Each unread record is marked read one at a time; the count returned is the number of
		// records found, not of rows reported updated.
		List<Map<String, Object>> list = mCommunication.findByCidAndReaded(cid,
				Communication.COMMUNICATION_READED_UNREAD);
		int rows = 0;
		for (Map<String, Object> map : list) {
			map.put("readed", Communication.COMMUNICATION_READED_READ);
			mCommunication.updateById(map);
			rows++;
		}
		
		// Both counters are cleared, although only the readed flag of the records was changed.
		Map<String, Object> conversation = mConversation.findById(cid);
		conversation.put("miss_call", 0);
		conversation.put("unread_message", 0);
		mConversation.updateById(conversation);
		return rows;
	}

	/**
	 * Conversation
	 */
	@Override
	public int deleteConversationById(int id) {
		LogHelper.i(TAG, "-- deleteConversationById() --");
		// Records are deleted before their conversation so none are left pointing at a removed id.
		mCommunication.deleteByCid(id);
		return mConversation.deleteById(id);
	}

	@Override
	public int deleteConversationAll() {
		LogHelper.i(TAG, "-- deleteConversationAll() --");
		mCommunication.delete();
		return mConversation.delete();
	}

	@Override
	public Map<String, Object> findConversationById(int id) {
		LogHelper.i(TAG, "-- findConversationById() --");
		return mConversation.findById(id);
	}

	@Override
	public Map<String, Object> findConversationByNumber(String number) {
		LogHelper.i(TAG, "-- findConversationByName() --");
		Map<String, Object> map = mConversation.findByNumber(number);
		if (map == null) {
			map = mConversation.findFuzzyByNumber(number);
		}
		return map;
	}

	@Override
	public List<Map<String, Object>> findConversationAll() {
		LogHelper.i(TAG, "-- findConversationAll() --");
		// Newest conversations come first.
		return mConversation.find(null, null, null, null, null, "date desc");
	}

	@Override
	public List<Map<String, Object>> findConversationByMissAndUnread() {
		LogHelper.i(TAG, "-- findConversationByMissAndUnread() --");
		return mConversation.findByMissAndUnread();
	}

	/**
	 * Conversation draft
	 */
	@Override
	public int addConversationDraft(String number, String draft) {
		LogHelper.i(TAG, "-- addConversationDraft() --");
		int conv_id = -1;
		// An empty draft creates nothing and returns -1; otherwise a message-less conversation
		// holding only the draft is inserted.
		if (!("".equals(draft))) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("miss_call", 0);
			map.put("unread_message", 0);
			map.put("date", System.currentTimeMillis());
			map.put("phoneNum", number);
			map.put("hasError", 0);
			map.put("lastContent", "");
			map.put("hasDraft", 1);
			map.put("DraftContent", draft);
			map.put("hasAtt", 0);
			conv_id = mConversation.add(map);
		}
		return conv_id;
	}

	@Override
	public int deleteConversationDraft(int id) {

		LogHelper.i(TAG, "-- deleteConversationDraft() --");
		int rows;

		Map<String, Object> conversation = mConversation.findById(id);
		List<Map<String, Object>> list = mCommunication.findByCid(id);
		// If records remain, only the draft is cleared and the date bumped; otherwise the
		// conversation existed just for the draft and is deleted.
		if (list.size() > 0) {
			conversation.put("date", System.currentTimeMillis());
			conversation.put("DraftContent", "");
			conversation.put("hasDraft", 0);
			rows = mConversation.updateById(conversation);
		} else {
			rows = mConversation.deleteById(id);
		}
		return rows;
	}

	@Override
	public int updateConversationDraftById(int id, String draft) {

		LogHelper.i(TAG, "-- updateConversationDraftById() --");
		int rows = 0;

		// An empty draft is treated as removing the draft.
		if ("".equals(draft)) {
			rows = deleteConversationDraft(id);
		} else {
			Map<String, Object> conversation = mConversation.findById(id);
			conversation.put("date", System.currentTimeMillis());
			conversation.put("DraftContent", draft);
			conversation.put("hasDraft", 1);
			rows = mConversation.updateById(conversation);
		}
		return rows;
	}

	@Override
	public int updateConversationDraftByNumber(String number, String draft) {
		LogHelper.i(TAG, "-- updateConversationDraftByNumber() --");
		int rows;

		Map<String, Object> conversation = mConversation.findByNumber(number);

		if (conversation == null) {
			conversation = mConversation.findFuzzyByNumber(number);
		}
		// An existing conversation has its draft updated by id; otherwise a new draft conversation
		// gives 1 row, or 0 when the draft is empty and nothing is added.
		if (conversation != null) {
			int conv_id = (Integer) conversation.get("conv_id");
			rows = updateConversationDraftById(conv_id, draft);
		} else {

			if (addConversationDraft(number, draft) == -1) {
				rows = 0;
			} else {
				rows = 1;
			}
		}
		return rows;
	}

	@Override
	public void updateCoversationReaded(int id) {
		// Only miss_call is cleared here; unread_message is left as it is.
		Map<String, Object> conversation = mConversation.findById(id);
		conversation.put("miss_call", 0);
		mConversation.updateById(conversation);
	}

	/**
	 * Contacts
	 */
	@Override
	public int addContacts(Map<String, Object> map) {
		LogHelper.i(TAG, "-- addContacts() --");
		return mContacts.add(map);
	}

	@Override
	public int deleteContactsById(int id) {
		LogHelper.i(TAG, "-- deleteContactsById() --");
		// The contact's fields are removed before the contact row itself.
		mContactsField.deleteAllByCid(id);
		return mContacts.deleteById(id);
	}

	@Override
	public int deleteContactsAll() {
		LogHelper.i(TAG, "-- deleteContactsAll() --");
		mContactsField.delete();
		return mContacts.delete();
	}

	@Override
	public Map<String, Object> findContactsById(int id) {
		LogHelper.i(TAG, "-- findContactsById() --");
		return mContacts.findById(id);
	}

	@Override
	public Map<String, Object> findContactsByName(String name) {
		LogHelper.i(TAG, "-- findContactsById() --");

		Map<String, Object> map = null;
		// Single quotes are doubled so the name stays inside the SQL literal, for example O'Neil
		// becomes 'O''Neil'; the first exact match is returned, or null.
		List<Map<String, Object>> list = mContacts.find(null, null, null,
				"displayname", "displayname='" + name.replace("'", "''") + "'");
		if (list.size() > 0) {
			map = list.get(0);
		}
		return map;

	}

	@Override
	public List<Map<String, Object>> findContactsByNumber(String number) {

		LogHelper.i(TAG, "-- findContactsByNumber() --");
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listMap = mContactsField
				.findByValue(number);

		// The fuzzy lookup runs only when no field value matches exactly.
		if (listMap.size() <= 0) {
			
			listMap = mContactsField
					.findFuzzyByValue(number);
		}
		// Each matching field is mapped to its contact; a contact with several matching fields
		// appears once per field.
		for (Map<String, Object> map : listMap) {
			
			int cid = (Integer) map.get("cid");
			returnList.add(findContactsById(cid));
			
		}
		return returnList;
	}

	@Override
	public List<Map<String, Object>> findContactsByType(int type) {
		LogHelper.i(TAG, "-- findContactsByType() --");
		// When the in-memory contact cache is filled, it is filtered here instead of querying the
		// table.
		List<Map<String, Object>> list = mContacts.getmDataCache();
		List<Map<String, Object>> returnList;
		if (list == null || list.size() <= 0) {
			returnList = mContacts.findByType(type);
		}else{
			returnList = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> map : list){
				// ctype is expected to be stored as an Integer.
				int type_ = (Integer) map.get("ctype");
				if(type_ == type){
					returnList.add(map);
				}
			}
		}
		return returnList;
	}

	@Override
	public void updateContact(Map<String, Object> map) {
		mContacts.updateById(map);
	}

	@Override
	public List<Map<String, Object>> findContactsByType(int type, String str) {
		LogHelper.i(TAG, "-- findContactsByType() --");
		
		List<Map<String, Object>> returnList;
		List<Map<String, Object>> listMap = mContacts.getmDataCache();

		int cid;
		if (listMap == null || listMap.size() <= 0) {
			
			returnList = mContacts.findFuzzyByType(type,str);
		} else {

			returnList = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : listMap) {

				int type_ = (Integer) map.get("ctype");
				String displayname = (String) map.get("displayname");

				// String.contains makes this a case-sensitive substring match on the display name.
				if (type_ == type && displayname.contains(str)) {
					returnList.add(map);
				}
			}
		}

		// Contacts whose field values match are appended; contains compares maps by content, so a
		// contact already in the list by name is not added twice.
		listMap = mContactsField.findFuzzyByValue2(str);

		for (Map<String, Object> map : listMap) {
			cid = (Integer) map.get("cid");
			Map<String, Object> cMap = findContactsById(cid);
			if (!returnList.contains(cMap)) {
				returnList.add(cMap);
			}
		}

		return returnList;
	}

	/**
	 * Contacts field
	 */
	@Override
	public int addContactsField(Map<String, Object> map) {
		LogHelper.i(TAG, "-- addContactsField() --");
		return mContactsField.add(map);
	}

	@Override
	public int deleteContactsFieldByCid(int cid) {
		return mContactsField.deleteByCid(cid);
	}

	@Override
	public int deleteContactsFieldById(int id) {
		LogHelper.i(TAG, "-- deleteContactsFieldById() --");
		return mContactsField.deleteById(id);
	}

	@Override
	public List<Map<String, Object>> findContactsFieldByCid(int cid) {
		LogHelper.i(TAG, "-- findContactsFieldByCid() --");
		return mContactsField.findByCid(cid);
	}

	@Override
	public void updateContactField(Map<String, Object> map) {
		mContactsField.updateById(map);
	}

	/**
	 * country
	 */
	@Override
	public Map<String, Object> findCountryByMCC(int mcc) {
		LogHelper.i(TAG, "-- findCountryByMCC() --");
		return mCountry.findByMCC(mcc);
	}

	@Override
	public Uri findRingStone(String number) {
		LogHelper.i(TAG, "-- findRingStone() --");

		Uri uri = null;
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur_phone = null;
		Cursor cur;
		String restone;
		try {

			// data1 is the phone number column, so the number must match the stored text exactly,
			// formatting included.
			cur_phone = cr.query(Phone.CONTENT_URI, null, "data1 = ?",
					new String[] { number }, null);
			cur_phone.moveToFirst();
			while (!cur_phone.isAfterLast()) {
				String contactId = cur_phone.getString(cur_phone
						.getColumnIndex(Phone.CONTACT_ID));
				String[] columns = { ContactsContract.Contacts.CUSTOM_RINGTONE };
				cur = cr.query(ContactsContract.Contacts.CONTENT_URI, columns,
						ContactsContract.Contacts._ID + " = " + contactId, null, null);

				try {
					cur.moveToFirst();
					restone = cur.getString(0);
				} finally {
					cur.close();
				}

				// The first contact with a custom ringtone wins and the loop stops.
				if (restone != null) {
					uri = Uri.parse(restone);
					break;
				}

				cur_phone.moveToNext();
			}

		} catch (Exception e) {

		}

		if (cur_phone != null) {
			cur_phone.close();
		}

		// With no custom ringtone, or after any exception, the system default ringtone is used;
		// that lookup may itself return null.
		if (uri == null) {// get default ring stone
			uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
					RingtoneManager.TYPE_RINGTONE);
		}

		return uri;
	}

	@Override
	public byte[] findContactPhoto(int photoId) {
		LogHelper.i(TAG, "-- findContactPhoto() --");

		byte[] data = null;
		Cursor cursor = null;
		try {

			// Reads the Data row whose _ID is photoId and returns its photo blob from column 1, or
			// null when there is no such row.
			cursor = mContext.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { Photo._ID, Photo.PHOTO }, Photo._ID + " = "
							+ photoId, null, null);

			if (cursor != null && cursor.moveToNext()) {
				data = cursor.getBlob(1);
			}

		} catch (Exception e) {

		}

		if (cursor != null) {
			cursor.close();
		}

		return data;
	}

	/**
	 * Imports the contact at the cursor's current row, creating a local phone-type contact if
	 * needed and adding its numbers not already stored.
	 */
	private void doCopyContacts(Cursor cursor, ContentResolver cr) {

		Cursor phoneCursor;
		String name_ = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		String photoId = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
		// A contact without a photo is stored with photo id "0".
		if (photoId == null) {
			photoId = "0";
		}

		int cid = -1;
		// The first row of the fuzzy name lookup is taken as the existing local contact.
		List<Map<String, Object>> list = mContacts.findFuzzyByType(Contacts.CONTACTS_TYPE_PHONE, name_);

		String contactId = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		phoneCursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = "
				+ contactId, null, null);

		// The result of add is not used, so the contact is looked up again by name to get its
		// contact_id.
		if (list.size() == 0) {
			Map<String, Object> cMap = new HashMap<String, Object>();
			cMap.put("displayname", name_);
			cMap.put("nickname", "");
			cMap.put("birthday", "");
			cMap.put("note", "");
			cMap.put("photos", photoId);
			cMap.put("ctype", Contacts.CONTACTS_TYPE_PHONE);
			mContacts.add(cMap);
			list = mContacts.findFuzzyByType(Contacts.CONTACTS_TYPE_PHONE, name_);
		}
		if (list.size() > 0) {
			cid = (Integer) list.get(0).get("contact_id");
		}

		try {
			if (cid != -1 && phoneCursor != null) {
				if (phoneCursor.moveToFirst()) {

					do {
						// Dashes and spaces are stripped, so 555-123 4567 is stored as 5551234567.
						String number = phoneCursor.getString(phoneCursor
								.getColumnIndex(Phone.NUMBER)).replaceAll("[- ]",
								"");
						// A number already stored for this contact is skipped, so repeated imports
						// do not duplicate fields.
						List<Map<String, Object>> sameNumber = mContactsField
								.findByCidAndValue(cid, number);
						if (sameNumber.size() == 0) {
							Map<String, Object> cfMap = new HashMap<String, Object>();
							cfMap.put("cid", cid);
							cfMap.put("type", ContactsField.CONTACTS_FIELD_TYPE_PHONE_NUMBER); // 0 is phone
							cfMap.put("lable", "");
							cfMap.put("value", number);
							cfMap.put("country", "");
							cfMap.put("address", "");
							cfMap.put("timezone", 0);
							cfMap.put("attribute", 0);
							mContactsField.add(cfMap);
						}

					} while (phoneCursor.moveToNext());
				}
			}
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}

	}

	@Override
	public void copyContacts() {
		LogHelper.i(TAG, "-- copyContacts() --");
		// Runs on a new thread; each contact is imported in its own try so one failure does not
		// stop the loop, and the thread yields between contacts.
		new Thread() {
			@Override
			public void run() {
				ContentResolver cr = mContext.getContentResolver();
				// Contacts are read sorted by display name in locale order.
				String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, 
							null, 
							null, 
							null, 
							sortOrder);

				if (cursor != null) {

					if (cursor.moveToFirst()) {

						do {

							try {
								doCopyContacts(cursor, cr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							yield();
							
						} while (cursor.moveToNext());

						// The cache task starts only when a listener exists and at least one
						// contact was read.
						if(mListener != null){
							mContacts.setmListener(mListener);
							mContacts.startDataCacheTask();
						}
					}
					cursor.close();
				}
				// The finish notice is sent even when the query returned nothing, and it runs on
				// this background thread.
				if (mListener != null) {
					mListener.notifyDataChange(null, OnDataChangeListener.NOTIFY_CONTACT_SYN_FINISHED);
				}
			}
		}.start();
	}

	@Override
	public List<String> getFaqCategoryNamesByLangID(int langId) {
		return mFaqDetail.getFaqCategoryNamesByLangID(langId);
	}

	@Override
	public List<FAQItem> getFaqItemsByCategoryName(String name, int langid) {
		return mFaqDetail.getFaqItemsByCategoryName(name, langid);
	}

	@Override
	public List<FAQItem> findFaqItemsByKeyword(String keyword, int langId) {
		return mFaqDetail.findFaqItemsByKeyword(keyword, langId);
	}

	@Override
	public void removeFaqItemsByLandID(int langId) {
		mFaqDetail.removeFaqItemsByLandID(langId);
	}

	@Override
	public void insertFaqItems(List<FAQItem> items, int langId) {
		// A null list is logged and nothing is inserted.
		if(items != null){
			mFaqDetail.insertFaqItems(items, langId);
		}else {
			LogHelper.e(TAG, "insertFaqItems items==null");
		}

	}
}
