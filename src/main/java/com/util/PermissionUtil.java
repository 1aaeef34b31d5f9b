/*
 * Probes whether the app can use the microphone, storage, camera, phone state, location and SMS.
 * Audio is tested by opening and starting a real recorder built from the public static parameters.
 * The other checks ask PackageManager whether each manifest permission is granted to the app's own
 * package. A group passes only if every permission in it is granted.
 */
package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.priteto.MaApplication;

public class PermissionUtil
{
	//录音参数
	public static int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * These public static settings are shared, so changing any of them alters every later audio
	 * probe.
	 */
	public static int sampleRateInHz = 44100;
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public static int bufferSizeInBytes = 0;
	
	/**
	 * 录音权限检测
	 */
	public static boolean isHasAudioPermission()
	{
	    bufferSizeInBytes = 0;
        // getMinBufferSize returns a negative error code for settings it cannot support; the
        // AudioRecord constructor then throws and the probe returns false.
        bufferSizeInBytes = AudioRecord.getMinBufferSize( sampleRateInHz, channelConfig, audioFormat );
		AudioRecord audioRecord;
		try
		{
			audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
		}
		catch (IllegalArgumentException e)
		{
			// No recorder for these settings (e.g. no stereo input): treated as denied.
			return false;
		}
        
        try 
        {  
        	// If starting fails, the exception is only logged, and the state check below then
        	// reports false.
        	audioRecord.startRecording();  
        } 
        catch (IllegalStateException e) 
        {  
        	e.printStackTrace();
        }  
        // A recorder that was created but never reached the recording state is released here so
        // the microphone is not held.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)  
        {  
            audioRecord.release();
            return false;  
        }
        
        // Stopping and releasing on success as well means each probe leaves no recorder open.
        audioRecord.stop();
        audioRecord.release();
        
        return true;  
	}
	
	/**
	 * 获取读写卡权限
	 */
    public static boolean isHasStoragePermission(Context context)
	{
        PackageManager pkManager = context.getPackageManager();
        // checkPermission with the app's own package name reports the grant state for this app;
        // write and read must both be granted.
        if(pkManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        if(pkManager.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        return true;
	}
	
    public static boolean isHasCameraPermission(Context context)
    {
        PackageManager pkManager = context.getPackageManager();
        if(pkManager.checkPermission(android.Manifest.permission.CAMERA, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
            
        return true;
    }
    
    public static boolean isHasPhonePermission(Context context)
    {
        PackageManager pkManager = context.getPackageManager();
        if(pkManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
            
        return true;
    }
    
    /**
     * 检测是否有定位权限
     * @param context
     * @return
     */
    public static boolean isHasLocationPermission(Context context)
    {
        PackageManager pkManager = context.getPackageManager();
        //位置
        if(pkManager.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        if(pkManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        //电话
        if(pkManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        //wifi
        if(pkManager.checkPermission(android.Manifest.permission.CHANGE_WIFI_STATE, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        
        return true;
    }
    
    /**
     * 检测是否有短信权限
     * @param context
     * @return
     */
    public static boolean isHasSmsPermission(Context context)
    {
        PackageManager pkManager = context.getPackageManager();

        // Sending and receiving SMS must both be granted.
        if(pkManager.checkPermission(android.Manifest.permission.SEND_SMS, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        if(pkManager.checkPermission(android.Manifest.permission.RECEIVE_SMS, MaApplication.getAppPackageName()) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        
        return true;
    }
}
