package com.activity.defense;

import com.activity.panel.SettingEditParaActivity;

/**
 * Edits one typed value ("TYPE,args|value") of a device parameter list. Started with TITLE and
 * PARA (and POSITION); returns PARA with the same descriptor and the new value. The device
 * screens start it under this name; the editor is the panel's one.
 */
public class MaEditParaActivity extends SettingEditParaActivity {
}
