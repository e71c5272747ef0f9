/*
 * Most records go in and come out as Map<String, Object> rows keyed by column name, and FAQ
 * entries are the one kind with a class of their own, FAQItem. Lookups by a single id return one
 * map, while lookups by key, cid, number or type return lists. The FAQ calls take a language id,
 * which Utils.getLocalLanguageID documents as 1 = en, 2 = cn_zh and 3 = cn_tw.
 */
package com.solbevia.ugmate.db;

import android.net.Uri;

import com.solbevia.ugmate.db.domain.FAQItem;

import java.util.List;
import java.util.Map;

/**
 * The app's data store: settings, communications, conversations, contacts, countries and FAQ items.
 */
public interface Db {

	void close();

	int addSettings(Map<String, Object> map);

	int deleteSettingsById(int id);

	int deleteSettingsAll();

	Map<String, Object> findSettingsById(int id);

	List<Map<String, Object>> findSettingsByKey(String key);

	List<Map<String, Object>> findSettingsAll();

	int updateSettingsById(int id, String info);

	int updateSettings(Map<String, Object> map);

	int addCommunication(Map<String, Object> map);

	int deleteCommunicationById(int id);

	int deleteCommunicationAllByCid(int cid);

	Map<String, Object> findCommunicationById(int id);

	List<Map<String, Object>> findCommunicationByCid(int cid);

	List<Map<String, Object>> findCommunicationByNumber(String number);

	int updateCommunicationReaded(int cid);

	int deleteConversationById(int id);

	int deleteConversationAll();

	Map<String, Object> findConversationById(int id);

	Map<String, Object> findConversationByNumber(String number);

	List<Map<String, Object>> findConversationAll();

	List<Map<String, Object>> findConversationByMissAndUnread();

	int addConversationDraft(String number, String draft);

	int deleteConversationDraft(int id);

	int updateConversationDraftById(int id, String draft);

	int updateConversationDraftByNumber(String number, String draft);

	void updateCoversationReaded(int id);

	int addContacts(Map<String, Object> map);

	int deleteContactsById(int id);

	int deleteContactsAll();

	Map<String, Object> findContactsById(int id);

	Map<String, Object> findContactsByName(String name);

	List<Map<String, Object>> findContactsByNumber(String number);

	List<Map<String, Object>> findContactsByType(int type);

	void updateContact(Map<String, Object> map);

	/**
	 * This overload takes an extra string on top of the type used by findContactsByType(int).
	 */
	List<Map<String, Object>> findContactsByType(int type, String str);

	int addContactsField(Map<String, Object> map);

	int deleteContactsFieldByCid(int cid);

	int deleteContactsFieldById(int id);

	List<Map<String, Object>> findContactsFieldByCid(int cid);

	void updateContactField(Map<String, Object> map);

	/**
	 * The MCC is an int here, while Sim keeps its MCC as a String.
	 */
	Map<String, Object> findCountryByMCC(int mcc);

	Uri findRingStone(String number);

	byte[] findContactPhoto(int photoId);

	void copyContacts();

	List<String> getFaqCategoryNamesByLangID(int langId);

	List<FAQItem> getFaqItemsByCategoryName(String name, int langid);

	List<FAQItem> findFaqItemsByKeyword(String keyword, int langId);

	/**
	 * Both FAQ write calls are scoped by the same language id, so items for other languages are
	 * left as they are.
	 */
	void removeFaqItemsByLandID(int langId);

	void insertFaqItems(List<FAQItem> items, int langId);
}
