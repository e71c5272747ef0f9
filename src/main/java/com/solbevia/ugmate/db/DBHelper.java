/*
 * Creates and migrates the app's SQLite database for contacts, conversations, communications,
 * settings, countries and FAQ entries. A fresh install runs every CREATE statement, then replays
 * the whole UPDATE list through onUpgrade, and finally fills simo_country from a raw resource. The
 * schema version is derived from the length of UPDATE, so each migration step is one appended
 * statement, and existing installs replay only the entries they lack. Each statement runs in its
 * own try, so one failure does not stop the rest.
 */
package com.solbevia.ugmate.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.common.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";

	public static final String [] CREATE = {
		"CREATE TABLE IF NOT EXISTS simo_contacts(contact_id INTEGER PRIMARY KEY AUTOINCREMENT, displayname TEXT, nickname TEXT, birthday TEXT, note TEXT, photos TEXT, ctype INTEGER)",
		"CREATE TABLE IF NOT EXISTS simo_contacts_field(field_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, type INTEGER, lable TEXT, value TEXT, country TEXT, address TEXT, timezone INTEGER, attribute INTEGER)",
		"CREATE TABLE IF NOT EXISTS simo_conversition(conv_id INTEGER PRIMARY KEY AUTOINCREMENT, miss_call INTEGER DEFAULT 0, unread_message INTEGER DEFAULT 0, date INTEGER, phoneNum TEXT, hasError INTEGER DEFAULT 0, lastContent TEXT, hasDraft INTEGER DEFAULT 0, DraftContent TEXT, hasAtt INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS simo_communication(com_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, phoneNum TEXT,myphoneNum TEXT, datetime INTEGER, simid INTEGER, subtype INTEGER, smscode INTEGER, content TEXT, duration INTEGER, attpath TEXT, status INTEGER, readed INTEGER DEFAULT 1)",
		"CREATE TABLE IF NOT EXISTS simo_settings(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)"
		};
	
	/**
	 * Entry i moves the schema from version i+1 to i+2, so entries may only be appended;
	 * reordering or removing them would desync installed databases that already ran earlier ones.
	 */
	public static final String [] UPDATE = {
		"ALTER TABLE `simo_communication` ADD `conv_id` INTEGER DEFAULT -1;",
		"CREATE TABLE IF NOT EXISTS simo_country(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT, mcc TEXT)",
		"CREATE TABLE IF NOT EXISTS simo_faq_detail(id INTEGER PRIMARY KEY AUTOINCREMENT, catid INTEGER,cat TEXT, lang INTEGER, question TEXT, answer TEXT, keywords TEXT)"
	};
	
	public static final String DBName = "simojavadb";
	public static final int INIT_DB_VERSION = 1;
	/**
	 * With three entries this is 4; appending a fourth makes it 5 and triggers onUpgrade(4, 5) on
	 * existing installs.
	 */
	public static final int DBversion = INIT_DB_VERSION + UPDATE.length;
	
	private Context mContext;
	
	public DBHelper(Context context) {
		super(context, DBName, null, DBversion);
		LogHelper.i(TAG, "-- DBHelper() --");
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogHelper.i(TAG, "-- onCreate() --");
		for(int i = 0; i < CREATE.length; i++){
			try {
				db.execSQL(CREATE[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Applies every UPDATE entry (indices 0 to 2 at version 4) so that a new database matches
		// a fully upgraded one.
		onUpgrade(db, INIT_DB_VERSION, DBversion);
		
		try {
			// This must run after onUpgrade, because simo_country is only created by UPDATE[1].
			// An upgrade that creates simo_country fills it in onUpgrade.
			initDataBase(db);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogHelper.i(TAG, "-- onUpgrade() --");
		
		// From oldVersion 2 to newVersion 4 this runs UPDATE[1] and UPDATE[2]; from 1 to 4 it runs
		// all three.
		for(int i = oldVersion - 1; i < newVersion - 1; i++){
			try {
				LogHelper.i(TAG, UPDATE[i]);
				db.execSQL(UPDATE[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Inside onCreate the stored version is still 0; there initDataBase runs after this.
		if(db.getVersion() > 0 && oldVersion < 3 && newVersion >= 3){
			try {
				initDataBase(db);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Fills simo_country from the raw country file, one "name|code|mcc" entry per line.
	private void initDataBase(SQLiteDatabase db) throws IOException{
		String str = null;
        String[] args = null;
        
        InputStream in = mContext.getResources().openRawResource(R.raw.country);
        
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader breader = new BufferedReader(reader);
        
        // All inserts share one transaction, and marking it successful before endTransaction
        // commits them together.
        db.beginTransaction();
        while( (str = breader.readLine()) != null ){
        	// "|" is a regex metacharacter and must be escaped; a line "A|B|C" binds A, B and C to
        	// name, code and mcc, and lines with fewer fields are skipped.
        	args = str.split("\\|");
        	
            if(args.length >= 3){
            	db.execSQL("INSERT INTO simo_country('name', 'code', 'mcc') VALUES (?, ?, ?);", args);
            }else{
            	LogHelper.e(TAG, "No enough Parameters!");
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        
		breader.close();
        reader.close();
        in.close();
	}

}
