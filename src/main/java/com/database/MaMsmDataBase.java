/*
 * Keeps two SQLite tables on the phone: one row per panel driven by text messages, with its name,
 * password, phone number and one text column for each command, and a log of the messages sent and
 * received, with name, number, text, time and direction. Each public method opens the writable
 * database through the helper, which builds both tables on first open. The screens read the
 * returned cursors by the public column keys and must close them. close() releases the helper's
 * connection.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.util.DateUtil;

/**
 * Local phonebook of the panels driven by SMS (name, number, the command texts sent to each) and
 * the log of the messages sent to and received from them.
 */
public class MaMsmDataBase {

	/**
	 * Autoincrement primary key of both tables, so ordering by it returns rows oldest first.
	 */
	static public String KEY_ID = "_id";

	static public String TABLE_ALARM = "TableMsmAlarm";
	static public String KEY_ALARM_NAME = "Name";
	static public String KEY_ALARM_PSW = "Psw";
	static public String KEY_ALARM_TEL = "Tel";
	static public String KEY_ALARM_ARM = "Arm";
	static public String KEY_ALARM_DISARM = "Disarm";
	static public String KEY_ALARM_STAY = "Stay";
	static public String KEY_ALARM_STATUS = "Status";
	static public String KEY_ALARM_CLEAR = "Clear";
	static public String KEY_ALARM_CUSTOM = "Custom";
	static public String KEY_ALARM_SWITCH_ON = "SwitchOn";
	static public String KEY_ALARM_SWITCH_OFF = "SwitchOff";

	static public String TABLE_LOG = "TableMsmLog";
	static public String KEY_LOG_NAME = "Name";
	static public String KEY_LOG_TEL = "Tel";
	static public String KEY_LOG_CONTENT = "Content";
	static public String KEY_LOG_TIME = "Time";
	static public String KEY_LOG_TYPE = "Type";

	/**
	 * The values stored in the log's Type column through insertLogData's nType.
	 */
	static public int LOG_SEND = 0;
	static public int LOG_RECV = 1;

	/**
	 * The command columns and the texts a new device starts with, in the order of the EditSms rows.
	 * A switch text gets the relay number appended when it is sent.
	 */
	static private String[] COMMAND_KEYS = new String[]{
		KEY_ALARM_ARM, KEY_ALARM_DISARM, KEY_ALARM_STAY, KEY_ALARM_STATUS,
		KEY_ALARM_CLEAR, KEY_ALARM_CUSTOM, KEY_ALARM_SWITCH_ON, KEY_ALARM_SWITCH_OFF,
	};
	/**
	 * Paired by index with COMMAND_KEYS. insertDeviceData reads COMMAND_DEFAULTS[i] for each i
	 * below COMMAND_KEYS.length, so this array must be at least as long and in the same order, or
	 * a new device gets the wrong word or the insert throws.
	 */
	static private String[] COMMAND_DEFAULTS = new String[]{
		"ARM", "DISARM", "STAY", "STATUS", "CLEAR", "SET", "ON", "OFF",
	};

	/**
	 * The file name and schema version handed to SQLiteOpenHelper, which calls onCreate only when
	 * the file does not exist yet.
	 */
	private static String DB_NAME = "msm.db";
	private static int DB_VERSION = 1;

	private DatabaseHelper m_databaseHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The device table gets _id, Name, Psw and Tel, then one TEXT column for each entry of
			// COMMAND_KEYS in array order (Arm, Disarm, Stay, Status, Clear, Custom, SwitchOn,
			// SwitchOff).
			StringBuilder sb = new StringBuilder("CREATE TABLE " + TABLE_ALARM + " (" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_ALARM_NAME + " TEXT, "
					+ KEY_ALARM_PSW + " TEXT, " + KEY_ALARM_TEL + " TEXT");
			for (String key : COMMAND_KEYS) {
				sb.append(", ").append(key).append(" TEXT");
			}
			db.execSQL(sb.append(")").toString());
			db.execSQL("CREATE TABLE " + TABLE_LOG + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_LOG_NAME + " TEXT, " + KEY_LOG_TEL + " TEXT, " + KEY_LOG_CONTENT + " TEXT, "
					+ KEY_LOG_TIME + " TEXT, " + KEY_LOG_TYPE + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public MaMsmDataBase(Context context) {
		// The application context is kept so that the helper outlives whichever screen built this
		// object.
		m_databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	public void close() {
		m_databaseHelper.close();
	}

	private SQLiteDatabase getDb() {
		// The first call creates or opens the file, running onCreate on a fresh install, and later
		// calls return the same open database, so each method can call this freely.
		return m_databaseHelper.getWritableDatabase();
	}

	public Cursor fetchDeviceAllData() {
		// Every device, oldest first; the caller owns the cursor and must close it.
		return getDb().query(TABLE_ALARM, null, null, null, null, null, KEY_ID);
	}

	/**
	 * @return the device's row, the cursor already moved onto it
	 */
	public Cursor fetchDeviceData(int id) {
		// With no row for the id, moveToFirst returns false and the cursor is empty, so callers
		// must check it before reading a column.
		Cursor cursor = getDb().query(TABLE_ALARM, null, KEY_ID + "=?",
				new String[]{String.valueOf(id)}, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public boolean isExistDeviceName(String strName) {
		// Exact match on Name; SQLite's default comparison of TEXT is case-sensitive, so "Home"
		// and "home" count as different names.
		Cursor cursor = getDb().query(TABLE_ALARM, new String[]{KEY_ID}, KEY_ALARM_NAME + "=?",
				new String[]{strName}, null, null, null);
		boolean bIsExist = cursor.getCount() > 0;
		cursor.close();
		return bIsExist;
	}

	/**
	 * A new device's command texts start as the default words, preceded on a first line by the
	 * password when one is given (the log then keeps only the word).
	 */
	public void insertDeviceData(String strName, String strPsw, String strTel) {
		ContentValues values = new ContentValues();
		values.put(KEY_ALARM_NAME, strName);
		values.put(KEY_ALARM_PSW, strPsw);
		values.put(KEY_ALARM_TEL, strTel);
		for (int i = 0; i < COMMAND_KEYS.length; i++) {
			// With password "1234" the Arm column becomes "1234\nARM"; with an empty password it
			// is just "ARM". strPsw must not be null, because its length is read.
			values.put(COMMAND_KEYS[i], strPsw.length() > 0 ? strPsw + "\n" + COMMAND_DEFAULTS[i] : COMMAND_DEFAULTS[i]);
		}
		getDb().insert(TABLE_ALARM, null, values);
	}

	public void updateDeviceData(int id, String strKey, String strValue) {
		ContentValues values = new ContentValues();
		// strKey is used as the column name, so it must be one of the KEY_ALARM constants; an id
		// with no row changes nothing.
		values.put(strKey, strValue);
		getDb().update(TABLE_ALARM, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
	}

	public void deleteDeviceData(int id) {
		getDb().delete(TABLE_ALARM, KEY_ID + "=?", new String[]{String.valueOf(id)});
	}

	public Cursor fetchLogAllData() {
		return getDb().query(TABLE_LOG, null, null, null, null, null, KEY_ID);
	}

	public void insertLogData(String strName, String strTel, String strContent, int nType) {
		ContentValues values = new ContentValues();
		values.put(KEY_LOG_NAME, strName);
		values.put(KEY_LOG_TEL, strTel);
		values.put(KEY_LOG_CONTENT, strContent);
		// The time is taken at insert, not passed in, so the log records when the row was written.
		values.put(KEY_LOG_TIME, DateUtil.getCurrentTime());
		values.put(KEY_LOG_TYPE, nType);
		getDb().insert(TABLE_LOG, null, values);
	}

	public void DeleteLog(String strName) {
		// Removes every log row whose Name matches, whatever the number, so two devices sharing a
		// name lose each other's log too.
		getDb().delete(TABLE_LOG, KEY_LOG_NAME + "=?", new String[]{strName});
	}
}
