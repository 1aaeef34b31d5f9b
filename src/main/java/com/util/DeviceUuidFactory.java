/*
 * Produces a per-installation device identifier as a UUID string and keeps it in two places. The
 * constructor fills the shared static m_uuid once per process. It reads the preferences entry if
 * there is one; otherwise it derives the value from the Android ID, the telephony device ID or a
 * random value and writes it back to preferences. getDeviceUuid then prefers the text in the
 * Important file under the Uuid directory. Only when that text is missing or empty does it write
 * m_uuid there and return it, so a value already in the file wins over the preferences one.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

	/**
	 * Read once when the class is initialised, from SharedPreferencesUtil; the constructor uses
	 * this name both to read and to write the DeviceId entry.
	 */
	protected static final String PREFS_FILE = SharedPreferencesUtil.getPreferencesName();
    protected static final String PREFS_DEVICE_ID = "DeviceId";
    /**
     * Shared by all instances and filled by the first constructor call that finds it null; later
     * constructors skip every lookup and never use their context.
     */
    protected static UUID m_uuid;

    public DeviceUuidFactory(Context context) {
        if (m_uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                // The second null check inside the class lock keeps two threads that both saw null
                // from each computing and storing an ID.
                if (m_uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(
                            PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        m_uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store
                        // to a prefs file
						try {
							// When the Android ID is null or equals this constant, the telephony device ID is
							// used instead, and a random UUID if that is null.
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes hashes the bytes into a name-based UUID, so
								// the same Android ID always yields the same UUID.
								m_uuid = UUID.nameUUIDFromBytes(androidId
										.getBytes("utf8"));
							} else {
								final String deviceId = ((TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								// Only the random fallback differs on each computation; it stays
								// stable across runs only because the result is committed to
								// preferences below.
								m_uuid = deviceId != null ? UUID
										.nameUUIDFromBytes(deviceId.getBytes("utf8"))
										: UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}
                        // Write the value out to the prefs file
                        prefs.edit()
                                .putString(PREFS_DEVICE_ID, m_uuid.toString())
                                .commit();
                    }
                }
            }
        }
    }
    
    public String getDeviceUuid()
    {
    	// A null result (file missing or unreadable) or an empty one falls through to writing
    	// m_uuid; any other stored text is returned as is, even if it differs from m_uuid.
    	String strUuid = getUuidFromeSdcard();
    	if(TextUtils.isEmpty(strUuid))
    	{
    		// Caps the stored and returned text at 36 characters, the length of the canonical
    		// 8-4-4-4-12 UUID form.
    		if(m_uuid.toString().length() > 36)
			{
    			saveUuid(m_uuid.toString().substring(0, 36));
    			strUuid = m_uuid.toString().substring(0, 36);
			}
    		else
    		{
    			// The save and the return use the same string, so if the write succeeds the next
    			// call reads back exactly this value.
    			saveUuid(m_uuid.toString());
    			strUuid = m_uuid.toString();
    		}
    	}
    	
    	return strUuid;
    }
    
    private void saveUuid(String strUuid)
    {
    	// getUuidPath creates the directory if needed and the file is overwritten; write failures
    	// are only logged, so the next getDeviceUuid call finds no file and tries again.
    	String strSavePath = getUuidPath();
        File file = new File(strSavePath, "Important");
        try
        {
        	FileOutputStream fos = new FileOutputStream(file);     
            try {
                // Encoded with the platform default charset, which matches the default-charset
                // decode in getUuidFromeSdcard.
                fos.write(strUuid.getBytes());  
            } finally {
                fos.close(); 
            }
        } 
        catch (FileNotFoundException e) 
        {  
            e.printStackTrace();  
        } 
        catch (IOException e) 
        {  
            e.printStackTrace();  
        } 
    }
    
    private String getUuidFromeSdcard()
    {
    	// 文件保存完整的路径  
        String strSavePath = getUuidPath() + "/Important";  
        String strUuid = null;
        
        File apkFile = new File(strSavePath);  
        if (!apkFile.exists()) {  
        	return null; 
        } 
        
        //读取uuid
        try {  
            FileInputStream fis = new FileInputStream(apkFile);  
            try {
                // The buffer is sized from available(), which for a local file is its remaining
                // length, and filled with a single read; a zero-length file yields an empty
                // string.
                byte[] buf = new byte[fis.available()];  
                fis.read(buf);  
                strUuid = new String(buf);  
            } finally {
                fis.close();  
            }
        } catch (FileNotFoundException e) {  
            // On any I/O error strUuid stays null, so the caller rewrites the file.
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        
    	return strUuid;
    }
    
    /**
     * Creates <root>/Uuid on each call if it is absent, ignoring whether mkdirs succeeds; the root
     * comes from FileUtil.getRootPath, so the location moves between external and internal storage
     * with the mount state.
     */
    public static String getUuidPath() {

        // Uuid路径
        String strPicPath = FileUtil.getRootPath() + "/Uuid";

        File fileDir = new File(strPicPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return strPicPath;
    }
    
}
