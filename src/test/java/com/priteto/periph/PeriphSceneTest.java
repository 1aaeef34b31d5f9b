/*
 * Takes one scene on a multi-area host through its whole life under Robolectric: reached from the
 * host's settings, then added, run, renamed, given a device and a timer, and deleted. After each
 * dialog the test calls PeriphFlow.settle, then checks both the scene list on screen and the
 * "Home/..." lists and labels that StandInServer keeps for the host. Each step uses the scene
 * added first, so the steps must run in this order. The helpers open a row's long-click menu, or
 * find a scene by name or a scene device by scene number, and throw when nothing matches.
 */
package com.priteto.periph;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activity.defense.MaFortune3SceneActivity;
import com.activity.defense.MaFortune3SceneSettingActivity;
import com.activity.defense.MaVideoActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scenes of a multi-area host: list, add, run, edit, its devices and timer, delete. */
@RunWith(RobolectricTestRunner.class)
public class PeriphSceneTest {
	/** A multi-area host that isn't a camera. */
	private static final String HOST = "SDT000000013";

	@Test
	public void scenesAddedRunEditedWithDevicesAndTimerAndDeleted() {
		// the host's screen, its settings, their last row: scenes
		Activity host = PeriphFlow.openDevice(HOST);
		assertEquals(MaVideoActivity.class, host.getClass());
		PeriphFlow.click(host, R.id.btn_right);
		Activity settings = PeriphFlow.next(host);
		ListView lvSetting = (ListView) settings.findViewById(R.id.lv_setting);
		// The scenes row is the last of the settings list; its index is taken from the adapter
		// count and its label checked before the click.
		int s32Last = lvSetting.getAdapter().getCount() - 1;
		assertEquals(settings.getString(R.string.setting_dev_scene),
				PeriphFlow.text(PeriphFlow.find(PeriphFlow.row(lvSetting, s32Last), TextView.class)));
		lvSetting.performItemClick(null, s32Last, s32Last);
		Activity scenes = PeriphFlow.next(settings);
		assertEquals(MaFortune3SceneActivity.class, scenes.getClass());
		ListView lvScene = (ListView) scenes.findViewById(R.id.lv_scene);
		// Two rows: the one existing scene and the add row at position 1.
		assertEquals(2, lvScene.getAdapter().getCount());

		lvScene.performItemClick(null, 1, 1);
		AlertDialog add = (AlertDialog) PeriphFlow.dialog();
		((EditText) add.findViewById(R.id.et_area_name)).setText("Movie night");
		// Spinner position 6 is saved at the server as Type 5.
		PeriphFlow.pick((Spinner) add.findViewById(R.id.spinner), 6);
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		// The new scene takes row 1 and pushes the add row to position 2.
		assertEquals(3, lvScene.getAdapter().getCount());
		Map<?, ?> added = scene("Movie night");
		assertEquals(5, PeriphFlow.s32(added.get("Type")));

		// run it: it becomes the current scene and is ticked
		menu(lvScene, 1).findViewById(R.id.tv_select).performClick();
		PeriphFlow.settle(null);
		// The new scene is scene number 2; running it sets the server's CurrentScene SceneNo to 2
		// and shows the tick on row 1.
		assertEquals(2, PeriphFlow.s32(StandInServer.get().device(HOST).labels("Home/CurrentScene").get("SceneNo")));
		assertEquals(View.VISIBLE, PeriphFlow.row(lvScene, 1).findViewById(R.id.iv_select).getVisibility());

		menu(lvScene, 1).findViewById(R.id.tv_edit).performClick();
		AlertDialog edit = (AlertDialog) PeriphFlow.dialog();
		((EditText) edit.findViewById(R.id.et_area_name)).setText("Cinema");
		PeriphFlow.pick((Spinner) edit.findViewById(R.id.spinner), 6);
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		// scene throws unless the new name reached the server, so this call is itself the check of
		// the rename.
		scene("Cinema");

		// its devices: the colour lamp is added to it
		lvScene.performItemClick(null, 1, 1);
		Activity setting = PeriphFlow.next(scenes);
		assertEquals(MaFortune3SceneSettingActivity.class, setting.getClass());
		// Tapping the scene opens its device settings, with its scene number 2 passed as
		// IT_DATA_KEY.
		assertEquals(2, setting.getIntent().getIntExtra("IT_DATA_KEY", 0));
		ListView lvSceneDev = (ListView) setting.findViewById(R.id.lv_scene_dev);
		// Only the add row: the scene has no devices yet.
		assertEquals(1, lvSceneDev.getAdapter().getCount());
		lvSceneDev.performItemClick(null, 0, 0);
		PeriphFlow.settle(null);
		AlertDialog addDev = (AlertDialog) PeriphFlow.dialog();
		Spinner spinnerDev = (Spinner) addDev.findViewById(R.id.spinner_link_dev_no);
		// The last device in the spinner is picked, and the server stores it as DevNo 4;
		// sub-device position 1 and the status toggle are stored as OptCmd 1.
		PeriphFlow.pick(spinnerDev, spinnerDev.getAdapter().getCount() - 1);
		PeriphFlow.pick((Spinner) addDev.findViewById(R.id.spinner_link_sub_dev_index), 1);
		addDev.findViewById(R.id.iv_dev_link_status).performClick();
		addDev.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		Map<?, ?> sceneDev = sceneDev(2);
		assertEquals(4, PeriphFlow.s32(sceneDev.get("DevNo")));
		assertEquals(1, PeriphFlow.s32(sceneDev.get("OptCmd")));
		assertEquals(2, lvSceneDev.getAdapter().getCount());

		// its timer: weekly at 7:15 on Mondays
		PeriphFlow.click(setting, R.id.iv_more);
		AlertDialog timer = (AlertDialog) PeriphFlow.dialog();
		View sbtnEn = timer.findViewById(R.id.sbtn_en);
		// The enable switch is turned on by a swipe: a down at x 5, then an up 10 ms later 5
		// pixels from its right edge, both with the same down time.
		long s64Now = SystemClock.uptimeMillis();
		sbtnEn.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sbtnEn.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 10, MotionEvent.ACTION_UP, sbtnEn.getWidth() - 5, 5, 0));
		((RadioGroup) timer.findViewById(R.id.rg_work_mode)).check(R.id.rb_cycle);
		timer.findViewById(R.id.tv_single_time).performClick();
		Dialog setTime = PeriphFlow.dialog();
		((TimePicker) setTime.findViewById(R.id.timepicker)).setCurrentHour(7);
		((TimePicker) setTime.findViewById(R.id.timepicker)).setCurrentMinute(15);
		setTime.findViewById(R.id.btn_confirm_simple_time).performClick();
		((CheckBox) timer.findViewById(R.id.cb_mon)).setChecked(true);
		timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		// The timer is stored under "Home/SceneTimer/2", keyed by the scene number.
		LinkedHashMap<String, String> saved = StandInServer.get().device(HOST).labels("Home/SceneTimer/2");
		// Time is stored as minutes since midnight: 7:15 gives 7 * 60 + 15 = 435; Monday alone is
		// stored as WorkDay 2, and cycle mode as WorkMode 1.
		assertEquals(7 * 60 + 15, PeriphFlow.s32(saved.get("Time")));
		assertEquals(2, PeriphFlow.s32(saved.get("WorkDay")));
		assertEquals(1, PeriphFlow.s32(saved.get("WorkMode")));
		assertEquals(true, XmlDevice.getBolValue(saved.get("EnTimer")));

		// delete the scene
		menu(lvScene, 1).findViewById(R.id.tv_delete).performClick();
		((AlertDialog) PeriphFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PeriphFlow.settle(null);
		// One scene is left at the server, and the list is back to two rows.
		assertEquals(1, StandInServer.get().device(HOST).m_hmLists.get("Home/SceneList").size());
		assertEquals(2, lvScene.getAdapter().getCount());
	}

	/**
	 * Calls the row's long-click listener directly with a null view and returns the newest dialog,
	 * the row's menu.
	 */
	private static Dialog menu(ListView lvScene, int position) {
		lvScene.getOnItemLongClickListener().onItemLongClick(lvScene, null, position, position);
		return PeriphFlow.dialog();
	}

	private static Map<?, ?> scene(String strName) {
		for (Object o : StandInServer.get().device(HOST).m_hmLists.get("Home/SceneList")) {
			// Stored names pass through XmlDevice.getStrValue before they are compared.
			if (strName.equals(XmlDevice.getStrValue((String) ((Map<?, ?>) o).get("Name")))) {
				return (Map<?, ?>) o;
			}
		}
		throw new AssertionError(strName);
	}

	/**
	 * Returns the first "Home/SceneDev" record whose SceneNo, read as an int by PeriphFlow.s32,
	 * matches.
	 */
	private static Map<?, ?> sceneDev(int s32SceneNo) {
		List<Object> list = StandInServer.get().device(HOST).m_hmLists.get("Home/SceneDev");
		for (Object o : list) {
			if (PeriphFlow.s32(((Map<?, ?>) o).get("SceneNo")) == s32SceneNo) {
				return (Map<?, ?>) o;
			}
		}
		throw new AssertionError(s32SceneNo);
	}
}
