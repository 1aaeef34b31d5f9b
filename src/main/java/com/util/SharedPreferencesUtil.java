/*
 * Keeps the app's small persistent settings in one SharedPreferences file that several processes
 * share. These include server addresses and ports, push tokens, login details and flags,
 * per-device connection modes and wristband data. Each getter and saver opens that file again
 * through MaApplication's context and getPreferencesName. A getter reads one key with a fixed
 * default, and a saver writes one key and commits it at once. The class holds no state of its own.
 * The key strings are the only contract, so the getter and saver for a value must use the same
 * constant and the same value type.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.priteto.MaApplication;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtil
{
	/**
	 * These strings are what is written to disk. Changing a string's text loses values saved under
	 * the old text, while renaming a constant changes nothing on disk.
	 */
	public static final String	SP_P2P_ADDRESS		        = "SP_P2P_ADDRESS";
	/**
	 * This key is used two ways. saveP2pFlag stores a String under it as it stands, and
	 * getConnectionMode and saveConnectionMode use it as a prefix for per-device int keys.
	 */
	public static final String	SP_P2P_FLAG			        = "SP_P2P_FLAG";
	public static final String	SP_FCM_TOKEN				= "SP_FCM_TOKEN";
    public static final String SP_PUSH_TOKEN               = "SP_PUSH_TOKEN";
	public static final String SP_JI_GUANG_TOKEN           = "SP_JI_GUANG_TOKEN";
	public static final String SP_XIN_GE_TOKEN             = "SP_XIN_GE_TOKEN";
	public static final String SP_PUSH_ADDRESS             = "SP_PUSH_ADDRESS";
	public static final String SP_AREA_ID                  = "SP_AREA_ID";
	public static final String SP_PUSH_PORT                = "SP_PUSH_PORT";
	public static final String SP_REG_ADDRESS              = "SP_REG_ADDRESS";
	public static final String SP_REG_PORT                 = "SP_REG_PORT";
	public static final String SP_LOGIN_ADDRESS            = "SP_LOGIN_ADDRESS";
	public static final String SP_LOGIN_CUSTOM_ID          = "SP_LOGIN_CUSTOM_ID";
	public static final String SP_LOGIN_PORT               = "SP_LOGIN_PORT";
	
	public static final String SP_ACCOUNT                  = "SP_ACCOUNT";
	public static final String SP_PASSWORD                 = "SP_PASSWORD";
	public static final String SP_USER_TYPE                = "SP_USER_TYPE";
	
	/**
	 * The stored text is SP_RET_MARK_MAIN even though the constant says REQ. getMarkMain and
	 * saveMarkMain both go through the constant, so they agree, and the text must stay as it is
	 * for saved values to load.
	 */
	public static final String SP_REQ_MARK_MAIN            = "SP_RET_MARK_MAIN";
	public static final String SP_RET_MARK_SUB             = "SP_RET_MARK_SUB";
	public static final String SP_AUTO_LOGIN               = "SP_AUTO_LOGIN";
	public static final String SP_PUSH_SWITCH              = "SP_PUSH_SWITCH";
	public static final String SP_HAVE_P2P                 = "SP_HAVE_P2P";
	public static final String SP_ACCOUNT_SET_INFO         = "SP_ACCOUNT_SET_INFO";
	public static final String SP_USER_DB_ID               = "SP_USER_DB_ID";
	public static final String SP_GESTRUE_LOCK_EN          = "SP_GESTRUE_LOCK_EN";
	public static final String SP_GESTRUE_LOCK_PWD         = "SP_GESTRUE_LOCK_PWD";
	public static final String SP_APP_VERVION              = "SP_APP_VERVION";
	public static final String SP_USER_ALIAS               = "SP_USER_ALIAS";
    public static final String SP_JURISDICTION_DATA        = "SP_JURISDICTION_DATA";
	public static final String SP_WRISTBAND_MAC            = "SP_WRISTBAND_MAC";
	public static final String SP_ACCESS_TOKEN             = "SP_ACCESS_TOKEN";
	public static final String SP_WRISTBAND_STEP           = "SP_WRISTBAND_STEP";
	
	public static String getPreferencesName()
	{
		// The name is the package name plus a suffix, so package a.b gives a.b_preferences. This
		// is the name the platform's PreferenceManager uses for default preferences, so both read
		// and write the same file.
		return MaApplication.getAppPackageName() + "_preferences"; 
	}
	
	public static String getP2pAddress()
	{
		// MODE_MULTI_PROCESS makes each getSharedPreferences call check the file on disk for
		// changes. Since every method opens the file again, a value committed by another process
		// is seen on the next call.
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Returns an empty string, never null, when nothing has been saved.
		return sf.getString(SP_P2P_ADDRESS, "");
	}

	/**
	 * Passing null works like remove for putString, so after saveP2pAddress(null) getP2pAddress
	 * returns the empty default again.
	 */
	public static void saveP2pAddress(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_P2P_ADDRESS, data);
        // commit writes to disk before it returns, unlike apply. The new value is therefore in the
        // file by the time another process reopens it.
        editor.commit();
	}
	
	
	public static String getP2pFlag()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Reads the String stored under the bare SP_P2P_FLAG key. The per-device int keys built
		// from the same prefix are separate entries and are not affected.
		return sf.getString(SP_P2P_FLAG, "");
	}

	public static void saveP2pFlag(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_P2P_FLAG, data);
        editor.commit();
	}
	
	public static String getPushToken()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_PUSH_TOKEN, "");
	}

	/**
	 * Overwrites any earlier value in this slot. The generic push token is kept apart from the
	 * JiGuang, XinGe and FCM slots below.
	 */
	public static void savePushToken(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_PUSH_TOKEN, data);
        editor.commit();
	}
	
	/**
	 * Like the other token getters, this returns "" when unset. A token that was never saved
	 * cannot be told apart from one saved as an empty string.
	 */
	public static String getJiGuangToken()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_JI_GUANG_TOKEN, "");
	}

	public static void saveJiGuangToken(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_JI_GUANG_TOKEN, data);
        editor.commit();
	}
	
	public static String getXinGeToken()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_XIN_GE_TOKEN, "");
	}

	public static void saveXinGeToken(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_XIN_GE_TOKEN, data);
        editor.commit();
	}
	
	public static String getFcmToken()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_FCM_TOKEN, "");
	}

	public static void saveFcmToken(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_FCM_TOKEN, data);
        editor.commit();
	}
	
	/**
	 * Reads the SP_PUSH_ADDRESS key, the same key that savePushIp writes.
	 */
	public static String getPushIp()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_PUSH_ADDRESS, "");
	}

	public static void savePushIp(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_PUSH_ADDRESS, data);
        editor.commit();
	}
	
	public static int getAreaId()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Defaults to 1, not 0, when no area has been saved.
		return sf.getInt(SP_AREA_ID, 1);
	}

	public static void saveAreaId(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_AREA_ID, data);
		editor.commit();
	}

	public static int getPushPort()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// 0 serves as the unset value here, so a saved 0 reads the same as no saved port.
		return sf.getInt(SP_PUSH_PORT, 0);
	}

	public static void savePushPort(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_PUSH_PORT, data);
		editor.commit();
	}
	
	public static String getRegAddress()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_REG_ADDRESS, "");
	}

	public static void saveRegAddress(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_REG_ADDRESS, data);
        editor.commit();
	}
	
	/**
	 * The registration address and port are separate keys. getRegPort returns 0 until saveRegPort
	 * has run, even if saveRegAddress has already stored an address.
	 */
	public static int getRegPort()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getInt(SP_REG_PORT, 0);
	}

	public static void saveRegPort(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_REG_PORT, data);
		editor.commit();
	}
	
	public static String getLoginAddress()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Falls back to a fixed address when nothing is saved, so a login attempt has a server
		// before saveLoginAddress is ever called.
		return sf.getString(SP_LOGIN_ADDRESS, "203.0.113.10");
	}

	public static void saveLoginAddress(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_LOGIN_ADDRESS, data);
        editor.commit();
	}
	
	public static int getLoginCustomId()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Defaults to 1 when nothing has been saved, like getAreaId.
		return sf.getInt(SP_LOGIN_CUSTOM_ID, 1);
	}

	public static void saveLoginCustomId(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_LOGIN_CUSTOM_ID, data);
		editor.commit();
	}
	
	public static int getLoginPort()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// This fixed default port pairs with the default address in getLoginAddress. Saving only
		// one of the two leaves the other at its default.
		return sf.getInt(SP_LOGIN_PORT, 7886);
	}
	
	public static void saveLoginPort(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_LOGIN_PORT, data);
		editor.commit();
	}
	
	public static int getConnectionMode(String devId)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Builds a per-device key by appending devId. For example, devId "A1" reads SP_P2P_FLAGA1,
		// and a null devId reads SP_P2P_FLAGnull. Devices with nothing saved get 0x2d. An empty
		// devId makes the key exactly SP_P2P_FLAG, which saveP2pFlag fills with a String, and
		// getInt then throws ClassCastException.
		return sf.getInt(SP_P2P_FLAG + devId, 0x2d);
	}
	
	public static void saveConnectionMode(String devId, int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		// Must build the key exactly as getConnectionMode does and must store an int. Distinct
		// devIds give distinct keys, so saving one device's mode leaves the others unchanged.
		editor.putInt(SP_P2P_FLAG + devId, data);
        editor.commit();
	}
	
	public static String getAccount()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Account and password are separate keys with separate commits. Reading both right after
		// saving only one can pair a new account with an old password.
		return sf.getString(SP_ACCOUNT, "");
	}

	public static void saveAccount(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_ACCOUNT, data);
        editor.commit();
	}
	
	public static String getPassword()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getString(SP_PASSWORD, "");
	}

	public static void savePassword(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_PASSWORD, data);
        editor.commit();
	}
	
	public static int getUserType()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Defaults to 0 when no user type has been saved.
		return sf.getInt(SP_USER_TYPE, 0);
	}

	public static void saveUserType(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_USER_TYPE, data);
        editor.commit();
	}
	
	public static int getMarkMain()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Reads the key whose stored text is SP_RET_MARK_MAIN, defaulting to 0. The main and sub
		// marks are independent entries.
		return sf.getInt(SP_REQ_MARK_MAIN, 0);
	}

	public static void saveMarkMain(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_REQ_MARK_MAIN, data);
        editor.commit();
	}
	
	public static int getMarkSub()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getInt(SP_RET_MARK_SUB, 0);
	}

	public static void saveMarkSub(int data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putInt(SP_RET_MARK_SUB, data);
        editor.commit();
	}
	
	public static boolean isAutoLogin()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Auto-login stays off until saveAutoLogin(true) has been committed.
		return sf.getBoolean(SP_AUTO_LOGIN, false);
	}

	public static void saveAutoLogin(boolean data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putBoolean(SP_AUTO_LOGIN, data);
        editor.commit();
	}
	
	public static boolean isPushSwitch()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Push counts as on until savePushSwitch(false) is called. This differs from the other
		// boolean flags here, which default to false.
		return sf.getBoolean(SP_PUSH_SWITCH, true);
	}

	public static void savePushSwitch(boolean data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putBoolean(SP_PUSH_SWITCH, data);
        editor.commit();
	}
	
	public static boolean isHaveP2p()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Defaults to false, so code that asks before any saveHaveP2p call sees no P2P.
		return sf.getBoolean(SP_HAVE_P2P, false);
	}

	public static void saveHaveP2p(boolean data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putBoolean(SP_HAVE_P2P, data);
        editor.commit();
	}
	
	/**
	 * Returns null, not an empty set, when nothing was saved, so callers must check. The set is a
	 * copy: callers change it and save it, and the library's own in-memory instance must not change
	 * with it, or the save finds nothing new to write.
	 */
	public static Set<String> getAccountSetInfo()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Set<String> setInfo = sf.getStringSet(SP_ACCOUNT_SET_INFO, null);
		return setInfo == null ? null : new HashSet<String>(setInfo);
	}

	public static void saveAccountSetInfo(Set<String> data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		// Passing null removes the key, so getAccountSetInfo returns null again. Don't change the
		// passed set after this call, because the library may keep that same instance as its
		// in-memory value.
		editor.putStringSet(SP_ACCOUNT_SET_INFO, data);
		editor.commit();
	}
	
	public static int getUserDbId()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		return sf.getInt(SP_USER_DB_ID, 0);
	}
	
	public static void saveUserDbId(int s32UserDbId)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		// Stores the id as given. A saved 0 looks the same to getUserDbId as no saved id, because
		// 0 is also the default.
		editor.putInt(SP_USER_DB_ID, s32UserDbId);
        editor.commit();
	}
	
	public static boolean isGestureLockEn()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// The gesture lock is off by default. This flag is kept apart from the stored pattern, so
		// turning it off does not clear getGestureLockPwd.
		return sf.getBoolean(SP_GESTRUE_LOCK_EN, false);
	}

	public static void saveGestureLockEn(boolean data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putBoolean(SP_GESTRUE_LOCK_EN, data);
        editor.commit();
	}
	
	public static void saveGestureLockPwd(String pwd)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_GESTRUE_LOCK_PWD, pwd);
        editor.commit();
	}
	
	public static String getGestureLockPwd()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// With no saved pattern this returns a fixed non-empty string rather than "", so callers
		// cannot detect a missing pattern by checking for emptiness.
		return sf.getString(SP_GESTRUE_LOCK_PWD, "1475369");
	}

	public static void saveUserAlias(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_USER_ALIAS, data);
        editor.commit();
	}
	
	public static String getUserAlias()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Returns "" until saveUserAlias has stored a value. Passing null there removes the alias
		// again.
		return sf.getString(SP_USER_ALIAS, "");
	}

    public static void saveJurisdictionData(String data)
    {
        SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        Editor editor = sf.edit();
        editor.putString(SP_JURISDICTION_DATA, data);
        editor.commit();
    }

    public static String getJurisdictionData()
    {
        SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        // The data is kept as one String, and any structure inside it is up to the callers that
        // build and parse it. Returns "" when unset.
        return sf.getString(SP_JURISDICTION_DATA, "");
    }
	
	public static void saveWristbandMac(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_WRISTBAND_MAC, data);
        editor.commit();
	}
	
	public static String getWristbandMac()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Returns "" when no wristband has been saved, so callers can test for emptiness before
		// using the address.
		return sf.getString(SP_WRISTBAND_MAC, "");
	}
	
	public static void saveAccessToken(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_ACCESS_TOKEN, data);
        editor.commit();
	}
	
	public static String getAccessToken()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Returns "" until saveAccessToken runs. Saving null removes the key and brings back this
		// default.
		return sf.getString(SP_ACCESS_TOKEN, "");
	}

	public static void saveWristbandStep(String data)
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		Editor editor = sf.edit();
		editor.putString(SP_WRISTBAND_STEP, data);
        editor.commit();
	}

	public static String getWristbandStep()
	{
		SharedPreferences sf = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
				Context.MODE_MULTI_PROCESS);
		// Step data is stored as a String and comes back as "" when unset. Callers that parse it
		// as a number must handle the empty case first.
		return sf.getString(SP_WRISTBAND_STEP, "");
	}
}
