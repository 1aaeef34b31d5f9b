/*
 * Builds the app's storage directory paths. getRootPath picks a folder named after the package on
 * external storage when that is mounted, and otherwise the app's internal files directory; every
 * other getter appends a fixed subfolder to it. Each getter creates its directory if it does not
 * exist and returns the path even if creation failed.
 */
package com.util;

import android.os.Environment;

import com.priteto.MaApplication;

import java.io.File;

public class FileUtil
{
    /**
     * 获取Apk文件根目录
     */
    public static String getApkDataFilePath()
    {
        return MaApplication.getContext().getFilesDir().toString();
    }

    /**
     * 获取程序根目录（ 判断SD卡是否存在，不存在工程目录）
     */
    public static String getRootPath()
    {
        String strRootPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))         
        {
            // For example, with package name com.example.app this gives <external storage
            // path>/com.example.app.
            strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+MaApplication.getAppPackageName();
        }
        else
        {
            strRootPath = getApkDataFilePath();
        }

        // The root is recomputed on every call, so subfolder paths change if storage is mounted or
        // unmounted between calls.
        File fileDir = new File(strRootPath);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }

        return strRootPath;
    }
    
    /**
     * 获取本地视频保存路径
     */
    public static String getLocalVideoPath()
    {
    	String strPicPath = FileUtil.getRootPath() + "/Local";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        
        return strPicPath;
    }

    /**
     * 获取图片根目录
     */
    public static String getPicPath()
    {
        // This path and the one from getZoomPicture end in a slash, unlike getLocalVideoPath and
        // getUpLoadPath, so callers append bare file names here but must add a separator for the
        // others.
        String strPicPath = FileUtil.getRootPath() + "/Picture/";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        
        return strPicPath;
    }

    /**
     * 获取压缩过后图片根目录
     */
    public static String getZoomPicture()
    {
        String strZoomPicture = FileUtil.getRootPath() + "/ZoomPicture/";
        File fileDir = new File(strZoomPicture);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        
        return strZoomPicture;
    }
    
    
    /**
     * 获取上传文件目录
     */
    public static String getUpLoadPath()
    {
    	String strPicPath = FileUtil.getRootPath() + "/UpLoad";
        File fileDir = new File(strPicPath);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        
        return strPicPath;
    }
}
