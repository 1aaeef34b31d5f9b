/*
 * Shows a saved picture, named by the bigPicName extra and read from FileUtil's picture directory.
 * The ImageView is sized from the screen width at creation with a 1.3 width-to-height ratio.
 * Rotating to landscape goes fullscreen and enlarges the view, and returning to portrait restores
 * the size and leaves fullscreen.
 */
package com.activity.defense;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priteto.R;
import com.util.FileUtil;

/**
 * 查看大图界面
 *
 */
public class MaViewBigImageActivity extends MaBaseActivity {


    /**
     * Captured once in onCreate and not updated on rotation, so both layouts derive from the width
     * seen at creation.
     */
    private int m_s32ScreenWidth;
    private LinearLayout.LayoutParams m_params;
    private ImageView m_ivLocalShotScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display dp = getWindowManager().getDefaultDisplay();
        m_s32ScreenWidth = dp.getWidth();
        setContentView(R.layout.activity_view_big_image);
        String bigPicName = getIntent().getStringExtra("bigPicName");
        // decodeFile returns null when the file cannot be decoded, and the view is then left
        // without an image.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getPicPath() + bigPicName);

        m_ivLocalShotScreen = (ImageView) findViewById(R.id.iv_local_shot_screen);

        m_params = (LinearLayout.LayoutParams) m_ivLocalShotScreen.getLayoutParams();
        setPortraitSize();
        m_ivLocalShotScreen.setImageBitmap(bitmap);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Landscape uses the creation-time width as the height and 1.3 times it as the width.
            // With 1080, the view becomes 1404 by 1080.
            m_params.height = m_s32ScreenWidth;
            m_params.width = (int) (m_s32ScreenWidth * 1.3);
            m_ivLocalShotScreen.setLayoutParams(m_params);
        } else {// 竖屏
            setPortraitSize();
            exitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 停止全屏
     */
    public void exitFullScreen() {
        final android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 调整高宽比为竖屏模式
     */
    private void setPortraitSize() {
        m_params.width = m_s32ScreenWidth;
        // For a width of 1080, the height is 1080 / 1.3 = 830.77, truncated to 830.
        m_params.height = (int) (m_s32ScreenWidth / 1.3);
        m_ivLocalShotScreen.setLayoutParams(m_params);
    }

}
