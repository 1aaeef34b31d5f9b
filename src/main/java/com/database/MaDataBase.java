/*
 * Keeps the app's area and device lists, an alarm log and a set of seen alarm ids in one SQLite
 * database, with every list column stored as TEXT. Constructing MaDataBase gets the shared
 * DatabaseHelper, opens the writable database and makes sure the area and device tables exist.
 * Each insert method drops and rebuilds a whole table inside one transaction from a list of maps
 * keyed by column name, and the fetch methods turn each row back into such a map. Per-device
 * lookups and updates use the sub-device table when SharedPreferencesUtil.getUserType() returns 8
 * and the device table otherwise. The two alarm tables are created by the alarm methods that first
 * check for them.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaDataBase{
	
	/**
	 * Integer primary key column that every table built here puts first; the area and device key
	 * arrays leave it out, so those fetches never return it.
	 */
	static public String KEY_ID = "_id";
	
	/**
	 * Shares the area column set, but neither the helper nor the constructor creates it; only
	 * insertSubAreaInfo does.
	 */
	static public String TABLE_AREA = "TableArea";
	static public String TABLE_SUB_AREA = "TableSubArea";

	static public String KEY_AREA_DEPTH = "Depth";
	static public String KEY_AREA_PARENT_ID = "ParentId";
	static public String KEY_AREA_NODE_ID = "NodeId";
	static public String KEY_AREA_NODE_NAME = "NodeName";
	/**
	 * Gives both the column order used by CREATE TABLE and the only keys the insert and fetch
	 * methods copy. A name added here becomes a column only in tables built afterwards, because
	 * tables that already exist are checked by name alone until an insert method drops and
	 * rebuilds them.
	 */
	static public String[] TABLE_AREA_KEY_ARRAY = new String[]{	
		KEY_AREA_DEPTH,
		KEY_AREA_PARENT_ID,
		KEY_AREA_NODE_ID,
		KEY_AREA_NODE_NAME,
	};

	static public String TABLE_DEVICE = "TableDevice";
	/**
	 * Uses the device column set and is created only by insertSubDeviceInfo.
	 */
	static public String TABLE_SUB_DEVICE = "TableSubDevice";

	static public String KEY_DEVICE_PARENT_ID = "ParentId";
	static public String KEY_DEVICE_NODE_ID = "NodeId";
	static public String KEY_DEVICE_DEV_ID = "DevId";
	static public String KEY_DEVICE_DEV_ALIAS = "DevAlias";
	static public String KEY_DEVICE_CHANNEL_INFO = "ChannelInfo";
	static public String KEY_DEVICE_CHANNELS = "Channels";
	static public String KEY_DEVICE_DEV_TYPE = "DevType";
	static public String KEY_DEVICE_OPERATE_AUTH = "OperateAuth";
	static public String KEY_DEVICE_P2P_ID = "P2pId";
	static public String KEY_DEVICE_P2P_USER_PWD = "P2pUserPwd";
	static public String KEY_DEVICE_STATE = "DevState";
	static public String KEY_DEVICE_ALARM_STATE = "AlarmState";
	static public String KEY_DEVICE_CHN_STATUS = "ChnStatus";
	static public String KEY_DEVICE_SOURCE_TYPE = "SourceType";
	static public String KEY_DEVICE_BUSINESS_TYPE = "BusinessType";
	static public String KEY_DEVICE_PRIVACY = "Privacy";
	/**
	 * Every name here becomes a TEXT column, so the integers written by updateDevState are stored
	 * as text under SQLite's TEXT affinity.
	 */
	static public String[] TABLE_DEVICE_KEY_ARRAY = new String[]{	
		KEY_DEVICE_PARENT_ID,
		KEY_DEVICE_NODE_ID,
		KEY_DEVICE_DEV_ID,
		KEY_DEVICE_DEV_ALIAS,
		KEY_DEVICE_CHANNEL_INFO,
		KEY_DEVICE_CHANNELS,
		KEY_DEVICE_DEV_TYPE,
		KEY_DEVICE_OPERATE_AUTH,
		KEY_DEVICE_P2P_ID,
		KEY_DEVICE_P2P_USER_PWD,
		KEY_DEVICE_STATE,
		KEY_DEVICE_ALARM_STATE,
		KEY_DEVICE_CHN_STATUS,
		KEY_DEVICE_SOURCE_TYPE,
		KEY_DEVICE_BUSINESS_TYPE,
		KEY_DEVICE_PRIVACY,
	};
	
	/**
	 * Created inside isInsertAlarmId with only KEY_ID and KEY_ALARM_ID.
	 */
	static public String TABLE_ALARM_ID = "table_alarm_id";
	static public String KEY_ALARM_ID = "alarm_id";
	
	private Context m_context;
	/**
	 * Opened once in the constructor and used by every method below.
	 */
	private SQLiteDatabase m_sqliteDatabase;
	private DatabaseHelper m_databaseHelper;
	
	
	private static String DB_NAME = "sql.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing here, so existing
	 * files change shape only through onOpen's existence checks or the drop-and-rebuild in the
	 * insert methods.
	 */
	private static int DB_VERSION = 1 ;
	
	/**
	 * Process-wide singleton: onCreate builds the area and device tables when the file is first
	 * made, and onOpen recreates either one if it is missing on a later open.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper{
		private static DatabaseHelper m_instance = null;

		DatabaseHelper(Context context){
			super(context, DB_NAME, null , DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(getTableCreateString(TABLE_AREA, TABLE_AREA_KEY_ARRAY));
			db.execSQL(getTableCreateString(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		public boolean deleteDatabase(Context context) {
	        return context.deleteDatabase(DB_NAME);
	    }
		
		/**
		 * Synchronized so that concurrent first calls build a single helper; the context from the
		 * first call is kept and later contexts are ignored.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
	        if (m_instance == null) {
	        	m_instance = new DatabaseHelper(context);
	        }
	        return m_instance;
	    }

		/**
		 * Runs on every open, after onCreate for a new file, and restores the area or device table
		 * if one was dropped and not rebuilt.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			if (!isTableExist(db, TABLE_AREA)) {
				db.execSQL(getTableCreateString(TABLE_AREA, TABLE_AREA_KEY_ARRAY));
			}
			if (!isTableExist(db, TABLE_DEVICE)) {
				db.execSQL(getTableCreateString(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY));
			}
			super.onOpen(db);
		}
	}
	
	/**
	 * Builds e.g. for table T and keys {"A","B"} the text "CREATE TABLE T (_id INTEGER PRIMARY
	 * KEY,A TEXT,B TEXT)"; the last key is the one that closes the parenthesis.
	 */
	private static String getTableCreateString(String strTableName, String[] strKeyArray) {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("CREATE TABLE ").append(strTableName).append(" (");
        // INTEGER PRIMARY KEY makes _id an alias of the rowid, so SQLite fills it on insert.
        sbSql.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
        for (int i=0; i<strKeyArray.length; i++) {
        	sbSql.append(strKeyArray[i]);
        	if (i < strKeyArray.length-1) {
        		sbSql.append(" TEXT,");
        	} else {
        		sbSql.append(" TEXT)");
        	}
        }
        return sbSql.toString();
	}
	
	
	public MaDataBase(Context context){
		m_context = context;
		m_databaseHelper = DatabaseHelper.getInstance(m_context);
		// On first open this triggers the helper's onCreate or onOpen, so the checks below
		// normally find both tables already present.
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
		
		if(!isTableExist(m_sqliteDatabase, TABLE_AREA)){
			createTable(getTableCreateString(TABLE_AREA, TABLE_AREA_KEY_ARRAY));
		}

		if(!isTableExist(m_sqliteDatabase, TABLE_DEVICE)){
			createTable(getTableCreateString(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY));
		}
	}
	
	public int getVersion(){
		// Reads the user_version stored in the file, which the helper sets to DB_VERSION.
		return m_sqliteDatabase.getVersion();
	}
	
	private void createTable(String strTableCreate){
		m_sqliteDatabase.execSQL(strTableCreate);
	}
	
	private void deleteTable(String strTable){
		// A plain DROP TABLE fails on a missing table, so callers check isTableExist first.
		m_sqliteDatabase.execSQL("DROP TABLE" + " " + strTable);
	}
	
	/**
	 * Counts sqlite_master rows of type table with the given name and returns true for any count
	 * above zero; a null name returns false without a query, and a query error is printed and
	 * yields false.
	 */
	private static boolean isTableExist(SQLiteDatabase sqLiteDatabase, String strTableName){
		boolean bIsResult = false;
		if (strTableName == null) {
			return false;
		}

		Cursor cursor = null;
		try {
			// The name is trimmed before matching, so " TableArea " finds TableArea.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+strTableName.trim()+"' ";
			cursor = sqLiteDatabase.rawQuery(sql, null);
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0){
					bIsResult = true;
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return bIsResult;
	}
	
	/**
	 * Replaces the whole area table: for each map only keys named in TABLE_AREA_KEY_ARRAY are
	 * copied, each value is cast to String, so a non-String value throws ClassCastException, and
	 * an empty list leaves an empty table.
	 */
	public void insertAreaInfo(List<HashMap<String, Object>> list){
		if (isTableExist(m_sqliteDatabase, TABLE_AREA)) {
			deleteTable(TABLE_AREA);
		}
		createTable(getTableCreateString(TABLE_AREA, TABLE_AREA_KEY_ARRAY));
		// All row inserts share one transaction, committed by largeDataWriteEnd.
		largeDataWriteBegin();
        for(int i=0; i<list.size(); i++){
        	HashMap<String, Object> hmData = list.get(i);
        	ContentValues initialValues = new ContentValues();
        	for (int j=0; j<TABLE_AREA_KEY_ARRAY.length; j++) {
        		String strKey = TABLE_AREA_KEY_ARRAY[j];
        		// A map without NodeName, for example, yields a row whose NodeName is NULL.
        		if (!hmData.containsKey(strKey)) {
        			continue;
        		}
        		initialValues.put(strKey, (String) hmData.get(strKey));
        	}
        
        	// insert returns -1 instead of throwing when a row fails, and that result is not
        	// checked, so the loop goes on with the next map.
        	m_sqliteDatabase.insert(TABLE_AREA, null, initialValues);
        }
        largeDataWriteEnd();
	}
	
	/**
	 * Same steps as insertAreaInfo, but for the sub-area table with the area column set; this is
	 * the only place that table gets created.
	 */
	public void insertSubAreaInfo(List<HashMap<String, Object>> list){
		if (isTableExist(m_sqliteDatabase, TABLE_SUB_AREA)) {
			deleteTable(TABLE_SUB_AREA);
		}
		createTable(getTableCreateString(TABLE_SUB_AREA, TABLE_AREA_KEY_ARRAY));
		largeDataWriteBegin();
        for(int i=0; i<list.size(); i++){
        	HashMap<String, Object> hmData = list.get(i);
        	ContentValues initialValues = new ContentValues();
        	for (int j=0; j<TABLE_AREA_KEY_ARRAY.length; j++) {
        		String strKey = TABLE_AREA_KEY_ARRAY[j];
        		if (!hmData.containsKey(strKey)) {
        			continue;
        		}
        		initialValues.put(strKey, (String) hmData.get(strKey));
        	}
        
        	m_sqliteDatabase.insert(TABLE_SUB_AREA, null, initialValues);
        }
        largeDataWriteEnd();
	}
	
	
	/**
	 * Returns one map per row in the order SQLite yields them, since no ORDER BY is given; values
	 * are Strings, or null for NULL columns.
	 */
	public List<HashMap<String, Object>> fetchAreaAllData(){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = m_sqliteDatabase.query(TABLE_AREA, TABLE_AREA_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
        	HashMap<String, Object> hmData = new HashMap<String, Object>();        	
        	for (int i=0; i<TABLE_AREA_KEY_ARRAY.length; i++) {
        		String strKey = TABLE_AREA_KEY_ARRAY[i];
        		// getColumnIndex looks the column up by name, so map keys match column names
        		// whatever their position in the projection.
        		hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
        	}
        	list.add(hmData);
		}
        cursor.close();
		return list;
	}
	
	/**
	 * Needs insertSubAreaInfo to have run at least once, since only it creates TableSubArea.
	 */
	public List<HashMap<String, Object>> fetchSubAreaAllData(){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = m_sqliteDatabase.query(TABLE_SUB_AREA, TABLE_AREA_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
        	HashMap<String, Object> hmData = new HashMap<String, Object>();        	
        	for (int i=0; i<TABLE_AREA_KEY_ARRAY.length; i++) {
        		String strKey = TABLE_AREA_KEY_ARRAY[i];
        		hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
        	}
        	list.add(hmData);
		}
        cursor.close();
		return list;
	}
	
	
	/**
	 * Device version of insertAreaInfo, logging at start and end.
	 */
	public void insertDeviceInfo(List<HashMap<String, Object>> list){
		LogUtil.d("insertDeviceInfo start");
		if (isTableExist(m_sqliteDatabase, TABLE_DEVICE)) {
			deleteTable(TABLE_DEVICE);
		}
		createTable(getTableCreateString(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY));
		largeDataWriteBegin();
        for(int i=0; i<list.size(); i++){
        	HashMap<String, Object> hmData = list.get(i);
        	ContentValues initialValues = new ContentValues();
        	for (int j=0; j<TABLE_DEVICE_KEY_ARRAY.length; j++) {
        		String strKey = TABLE_DEVICE_KEY_ARRAY[j];
        		if (!hmData.containsKey(strKey)) {
        			continue;
        		}
        		initialValues.put(strKey, (String) hmData.get(strKey));
        	}
        	m_sqliteDatabase.insert(TABLE_DEVICE, null, initialValues);
        }
        largeDataWriteEnd();
        LogUtil.d("insertDeviceInfo end");
	}
	/**
	 * Same as insertDeviceInfo for the sub-device table, which only this method creates.
	 */
	public void insertSubDeviceInfo(List<HashMap<String, Object>> list){
		LogUtil.d("insertSubDeviceInfo start");
		if (isTableExist(m_sqliteDatabase, TABLE_SUB_DEVICE)) {
			deleteTable(TABLE_SUB_DEVICE);
		}
		createTable(getTableCreateString(TABLE_SUB_DEVICE, TABLE_DEVICE_KEY_ARRAY));
		largeDataWriteBegin();
        for(int i=0; i<list.size(); i++){
        	HashMap<String, Object> hmData = list.get(i);
        	ContentValues initialValues = new ContentValues();
        	for (int j=0; j<TABLE_DEVICE_KEY_ARRAY.length; j++) {
        		String strKey = TABLE_DEVICE_KEY_ARRAY[j];
        		if (!hmData.containsKey(strKey)) {
        			continue;
        		}
        		initialValues.put(strKey, (String) hmData.get(strKey));
        	}
        	m_sqliteDatabase.insert(TABLE_SUB_DEVICE, null, initialValues);
        }
        largeDataWriteEnd();
        LogUtil.d("insertSubDeviceInfo end");
	}
	
	
	
	/**
	 * Device version of fetchAreaAllData, logging at start and end.
	 */
	public List<HashMap<String, Object>> fetchDeviceAllData() {
		LogUtil.d("fetchDeviceAllData start");
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = m_sqliteDatabase.query(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
        	HashMap<String, Object> hmData = new HashMap<String, Object>();        	
        	for (int i=0; i<TABLE_DEVICE_KEY_ARRAY.length; i++) {
        		String strKey = TABLE_DEVICE_KEY_ARRAY[i];
        		hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
        	}
        	list.add(hmData);
		}
        cursor.close();
        LogUtil.d("fetchDeviceAllData end");
		return list;
	}
	
	/**
	 * Needs insertSubDeviceInfo to have run at least once, since only it creates TableSubDevice.
	 */
	public List<HashMap<String, Object>> fetchSubDeviceAllData() {
		LogUtil.d("fetchSubDeviceAllData start");
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = m_sqliteDatabase.query(TABLE_SUB_DEVICE, TABLE_DEVICE_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
        	HashMap<String, Object> hmData = new HashMap<String, Object>();        	
        	for (int i=0; i<TABLE_DEVICE_KEY_ARRAY.length; i++) {
        		String strKey = TABLE_DEVICE_KEY_ARRAY[i];
        		hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
        	}
        	list.add(hmData);
		}
        cursor.close();
        LogUtil.d("fetchSubDeviceAllData end");
		return list;
	}
	
	/**
	 * Reads DevId and P2pId from every row of the chosen table, compares DevId in Java and returns
	 * the P2pId of the first match; no match or a NULL column gives null, and strDevId must be
	 * non-null because equals is called on it.
	 */
	public String getDevP2pId(String strDevId){
		String strDevP2pId = null;
		
		Cursor cursor = m_sqliteDatabase.query(SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE ,
				new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_P2P_ID}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			if (strDevId.equals(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID)))) {
				strDevP2pId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_P2P_ID));
				break;
			}
		}
		cursor.close();
		return strDevP2pId;
	}
	
	/**
	 * Same scan as getDevP2pId, returning P2pUserPwd of the first row whose DevId matches.
	 */
	public String getDevP2pPsw(String strDevId){
		String strDevP2pPsw = null;
		
		Cursor cursor = m_sqliteDatabase.query(SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE ,
				new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_P2P_USER_PWD}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			if (strDevId.equals(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID)))) {
				strDevP2pPsw = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_P2P_USER_PWD));
				break;
			}
		}
		cursor.close();
		return strDevP2pPsw;
	}
	
	/**
	 * Same scan as getDevP2pId, returning DevAlias of the first matching row.
	 */
	public String getDevAlias(String devId){
		String strDevAlias = null;
		
		Cursor cursor = m_sqliteDatabase.query(SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE ,
				new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_DEV_ALIAS}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			if (devId.equals(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID)))) {
				strDevAlias = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ALIAS));
				break;
			}
		}
		cursor.close();
		return strDevAlias;
	}
	
	/**
	 * Returns 0 when no row matches; getInt reads the TEXT column through SQLite's conversion, so
	 * "3" reads as 3 while NULL or non-numeric text reads as 0.
	 */
	public int getDevAlarmStatus(String devId){
		int s32AlarmStatus = 0;
		
		Cursor cursor = m_sqliteDatabase.query(SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE ,
				new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_ALARM_STATE}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			if (devId.equals(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID)))) {
				s32AlarmStatus = cursor.getInt(cursor.getColumnIndex(KEY_DEVICE_ALARM_STATE));
				break;
			}
		}
		cursor.close();
		return s32AlarmStatus;
	}
	
	/**
	 * Updates every row whose DevId equals the bound devId in the chosen table; when none matches
	 * nothing changes and no row is added.
	 */
	public void updateDevPrivacy(String devId, String privacyValue){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DEVICE_PRIVACY, privacyValue);
		m_sqliteDatabase.update(
				SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE, contentValues, KEY_DEVICE_DEV_ID + " = ?", new String[]{devId});
	}
	
	/**
	 * Same update pattern as updateDevPrivacy, writing AlarmState.
	 */
	public void updateDevAlarmState(String devId, int alarmState){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DEVICE_ALARM_STATE, alarmState);
		m_sqliteDatabase.update(
				SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE, contentValues, KEY_DEVICE_DEV_ID + " = ?", new String[]{devId});
	}
	/**
	 * Same update pattern as updateDevPrivacy, writing DevAlias.
	 */
	public void updateDevAlias(String devId, String alias){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DEVICE_DEV_ALIAS, alias);
		m_sqliteDatabase.update(
				SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE, contentValues, KEY_DEVICE_DEV_ID + " = ?", new String[]{devId});
	}
	
	/**
	 * DevType is written only when nonzero, so updateDevState("x", 1, 2, 0) writes AlarmState 1
	 * and DevState 2 and keeps the stored type.
	 */
	public void updateDevState(String devId, int s32aAlarmState, int s32State, long s64DevType){
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DEVICE_ALARM_STATE, s32aAlarmState);
		contentValues.put(KEY_DEVICE_STATE, s32State);
		if (s64DevType != 0) {
			contentValues.put(KEY_DEVICE_DEV_TYPE, s64DevType);
		}
		m_sqliteDatabase.update(
				SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE, contentValues, KEY_DEVICE_DEV_ID + " = ?", new String[]{devId});
	}
	
	
	/**
	 * Reads the sub-device table when the user type is 8, otherwise the device table. The Privacy text is converted by
	 * XmlDevice.changeStrToS32, and any nonzero result counts as true.
	 */
	public boolean isDevPrivacy(String devId){
		boolean bIsPrivacy = false;
		
		Cursor cursor = m_sqliteDatabase.query(SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE ,
				new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_PRIVACY}, null, null, null, null, null);
		// Only the first row whose DevId matches is read; with no match the result stays false.
		while (cursor.moveToNext()) {
			if (devId.equals(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID)))) {
				int s32Privacy = XmlDevice.changeStrToS32(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_PRIVACY)));
				bIsPrivacy = s32Privacy != 0 ? true : false;
				break;
			}
		}
		cursor.close();
		return bIsPrivacy;
	}
	
	/**
	 * Unlike the getters, this filters in SQL with a bound DevId=? and only checks whether any row
	 * comes back.
	 */
	public boolean isExistDevId(String strDevId){
		boolean bIsExist = false;
		
		Cursor cursor = m_sqliteDatabase.query(SharedPreferencesUtil.getUserType() == 8
				? TABLE_SUB_DEVICE : TABLE_DEVICE ,
				new String[]{KEY_DEVICE_DEV_ID}, KEY_DEVICE_DEV_ID+"=?", new String[]{strDevId}, null, null, null, null);
		if (cursor.moveToNext()) {
			bIsExist = true;
		}
		cursor.close();
		return bIsExist;
	}
	
	//数据频繁写入开始
	public void largeDataWriteBegin(){
		// Each call needs a matching largeDataWriteEnd on the same thread, because Android ties
		// the transaction to the calling thread.
		m_sqliteDatabase.beginTransaction();
	}
	//数据频繁写入结束
	public void largeDataWriteEnd(){
		// Success is marked with no condition, so everything run since largeDataWriteBegin is
		// committed when endTransaction runs.
		m_sqliteDatabase.setTransactionSuccessful();
		m_sqliteDatabase.endTransaction();
	}
	
	
	//关于报警信息输出记录
	static public String TABLE_ALARM_LOG = "table_alarm_log";
	/**
	 * All alarm log columns are TEXT, so alarm_time is compared as text when sorted.
	 */
	static public String KEY_ALARM_TIME = "alarm_time";
	static public String KEY_ALARM_CID = "alarm_cid";
	static public String KEY_ALARM_ZONE = "alarm_zone";
	static public String KEY_ALARM_ZONE_NAME = "alarm_zone_name";
	/**
	 * A plain CREATE TABLE fails if the table exists, so callers check isTableExist before calling
	 * this.
	 */
	public void createTableAlarmLog(){
		String strTableCreate = "CREATE TABLE "+ TABLE_ALARM_LOG+" ("
				+KEY_ID+" INTEGER PRIMARY KEY,"
				+KEY_ALARM_CID+" TEXT,"
				+KEY_ALARM_TIME+" TEXT,"
				+KEY_ALARM_ZONE+" TEXT,"
				+KEY_ALARM_ZONE_NAME+" TEXT)";
		createTable(strTableCreate);
	}
	
	
	/**
	 * Sorts by alarm_time descending as text, which matches time order only for formats whose text
	 * order follows time, such as zero-padded year-first strings; the caller owns and must close
	 * the returned cursor, which is null if the query throws.
	 */
	public Cursor fetchAllAlarmLogsDataSortByTime(){
		Cursor cursor = null;
		if(!isTableExist(m_sqliteDatabase, TABLE_ALARM_LOG)){
			createTableAlarmLog();
		}
		
		try {
			cursor = m_sqliteDatabase.query(false, TABLE_ALARM_LOG, 
					new String[]{KEY_ID, KEY_ALARM_CID, KEY_ALARM_TIME, KEY_ALARM_ZONE, KEY_ALARM_ZONE_NAME}, null, null, null, null,
					 KEY_ALARM_TIME + " " + "desc", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public long insertAlarmLogsData(String strCid, String strTime,String strZone, String ZoneName){
		// Creates the log table on first use so the insert below has a target.
		if(!isTableExist(m_sqliteDatabase, TABLE_ALARM_LOG)){
			createTableAlarmLog();
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ALARM_CID, strCid);
		initialValues.put(KEY_ALARM_TIME, strTime);
		initialValues.put(KEY_ALARM_ZONE, strZone);
		initialValues.put(KEY_ALARM_ZONE_NAME, ZoneName);
		// Returns the new row id, or -1 if the insert fails.
		return m_sqliteDatabase.insert(TABLE_ALARM_LOG, KEY_ID, initialValues);
	}
	
	
	// Returns true if the alarm id was not yet recorded and has now been stored
	public boolean isInsertAlarmId(String strAlarmId){
		// Creates the id table on first use.
		if(!isTableExist(m_sqliteDatabase, TABLE_ALARM_ID)){
			String strTableCreate = "CREATE TABLE "+ TABLE_ALARM_ID+" ("
					+KEY_ID+" INTEGER PRIMARY KEY,"
					+KEY_ALARM_ID+" TEXT)";
			createTable(strTableCreate);
		}
		// Looks the id up through a bound argument and reads only whether a row exists.
		Cursor cursor = m_sqliteDatabase.query(TABLE_ALARM_ID, new String[] { KEY_ALARM_ID}, KEY_ALARM_ID + "=?", new String[] { strAlarmId },
	               null, null, null, null);
		// An id already present returns false and stores nothing.
		if (cursor.moveToNext()) {
			cursor.close();
			return false;
		}else{
			cursor.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ALARM_ID, strAlarmId);
			m_sqliteDatabase.insert(TABLE_ALARM_ID, KEY_ID, initialValues);
			return true;
		}
	}
	
	
	
	/**
	 * Removes every row but keeps the table; an error such as a missing table is printed and
	 * ignored.
	 */
	public void deleteAlarmLogsData(){
		try {
			m_sqliteDatabase.delete(TABLE_ALARM_LOG, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unsorted, and it does not create the table, so a missing table makes the query throw and
	 * null is returned; otherwise the caller must close the cursor.
	 */
	public Cursor fetchAllAlarmLogsData(){
		Cursor cursor = null;
		try {
			cursor = m_sqliteDatabase.query(TABLE_ALARM_LOG, 
					new String[]{KEY_ID, KEY_ALARM_CID, KEY_ALARM_TIME, KEY_ALARM_ZONE, KEY_ALARM_ZONE_NAME}, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return cursor;
	}
		
}
