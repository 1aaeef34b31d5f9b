package com.quarevex;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments (the main screen's tabs and the video screens' panels).
 */
public class MaBaseFragment extends Fragment {
}
