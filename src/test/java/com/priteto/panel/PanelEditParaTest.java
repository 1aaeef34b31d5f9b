/*
 * Opens the panel's generic value editors directly with a PARA descriptor, and an AREA bit string
 * for the area editor. The tests type values and save them. They check which values are refused
 * with a toast and which come back as descriptor|value in the result intent, together with the
 * POSITION that was passed in. The area editor also returns its ticked areas as a BIT string.
 */
package com.priteto.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SettingEditParaMaxAreaActivity;
import com.priteto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: the generic editors refuse what their checks refuse and hand back "descriptor|value". */
@RunWith(RobolectricTestRunner.class)
public class PanelEditParaTest {

	/**
	 * POSITION 3 is passed in, and the result intent must give it back.
	 */
	private static Activity editor(Class<? extends Activity> cls, String strPara, String strArea) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("TITLE", "Value").putExtra("PARA", strPara)
				.putExtra("POSITION", 3);
		if (strArea != null) {
			intent.putExtra("AREA", strArea);
		}
		// setup runs the activity through create, start and resume, so its views are filled from
		// the extras.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types the value and saves; returns the PARA handed back, or null when the editor refused it. */
	private static String save(Activity editor, String strValue) {
		PanelFlow.edit(editor, strValue);
		// PanelFlow.edit resets the toasts, so an old toast cannot end the wait; the wait ends
		// when the editor finishes, which means accepted, or when a new toast shows, which means
		// refused, or after 5 s.
		PanelFlow.waitFor(() -> editor.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 5000);
		return editor.isFinishing() ? shadowOf(editor).getResultIntent().getStringExtra("PARA") : null;
	}

	@Test
	public void editorRefusesOutOfRangeEmptyAndTooLong() {
		Activity port = editor(SettingEditParaActivity.class, "S32,1,65535|25", null);
		assertEquals(null, save(port, "70000"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("1~65535"));
		// 8080 lies within the range and comes back with the descriptor unchanged.
		assertEquals("S32,1,65535|8080", save(port, "8080"));
		assertEquals(3, shadowOf(port).getResultIntent().getIntExtra("POSITION", -1));

		// An address is required; a code has a least length; a name a byte limit.
		assertEquals(null, save(editor(SettingEditParaActivity.class, "IPA,15|192.0.2.10", null), ""));
		// NUM,4,8 needs 4 to 8 digits, and 12 has only 2.
		assertEquals(null, save(editor(SettingEditParaActivity.class, "NUM,4,8|1234", null), "12"));
		Activity name = editor(SettingEditParaActivity.class, "STR,8|Hall", null);
		// "Front door 1" is 12 characters, over the 8 of STR,8, while Porch has 5.
		assertEquals(null, save(name, "Front door 1"));
		assertEquals("STR,8|Porch", save(name, "Porch"));
	}

	@Test
	public void areaEditorRefusesOutOfRangeAndHandsBackAreas() {
		Activity editor = editor(SettingEditParaMaxAreaActivity.class, "S32,0,255|3", "1000");
		// In the AREA string "1000" the leftmost character is area 4, so that box is the one
		// ticked.
		assertTrue(((CheckBox) editor.findViewById(R.id.cb_area4)).isChecked());
		// 300 is above the top of 0 to 255.
		assertEquals(null, save(editor, "300"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(editor.getString(R.string.all_number_range_err)));
		((CheckBox) editor.findViewById(R.id.cb_area1)).setChecked(true);
		assertEquals("S32,0,255|30", save(editor, "30"));
		// Ticking area 1 sets the rightmost character: "1000" becomes "1001".
		assertEquals("BIT,4|1001", shadowOf(editor).getResultIntent().getStringExtra("Area"));
		assertFalse(((CheckBox) editor.findViewById(R.id.cb_area2)).isChecked());
	}
}
