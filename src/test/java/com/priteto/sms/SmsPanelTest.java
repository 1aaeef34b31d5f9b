/*
 * Drives the SMS mode under Robolectric: SmsFlow opens the index screen from the login screen and
 * adds panels, then each test walks the edit, send or log screens and checks what reached
 * Robolectric's SmsManager shadow. The private helpers read row texts, answer a long-press dialog,
 * slide on the send screen's enable switch, find a command grid by its adapter class and tap a
 * cell while returning the last recorded SMS. The class runs with StereoMicShadow, so
 * AudioRecord's minimum buffer counts both channels.
 */
package com.priteto.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sms.MaEditActivity;
import com.activity.sms.MaIndexActivity;
import com.activity.sms.MaLogActivity;
import com.activity.sms.MaSendActivity;
import com.adapter.AdapterSendAlarm;
import com.adapter.AdapterSendSwitch1;
import com.priteto.AppFlow;
import com.priteto.R;
import com.priteto.push.StereoMicShadow;
import com.service.SmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the SMS mode (login screen → SMS): panels, sending commands, the log of sent and received SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StereoMicShadow.class)
public class SmsPanelTest {

	/**
	 * Reads a TextView of an adapter row by id; the cast fails if the row has no TextView with
	 * that id.
	 */
	private static String text(View row, int s32Id) {
		return ((TextView) row.findViewById(s32Id)).getText().toString();
	}

	/**
	 * Calls the list's long-click listener directly, with a null row view, then clicks an item of
	 * the latest alert dialog. In addEditDelete, item 0 opens the edit screen and item 1 deletes
	 * the panel.
	 */
	private static void longPress(ListView lv, int s32Pos, int s32Item) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, s32Pos, lv.getAdapter().getItemId(s32Pos));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(s32Item);
	}

	/** Opens the send screen of the first panel and turns on its "enable sending" slide switch. */
	private static Activity openSend(ActivityController<MaIndexActivity> index) {
		ListView lv = (ListView) index.get().findViewById(R.id.lv_list);
		// Clicking row 0 opens the send screen of the first panel, and AppFlow.next returns the
		// activity that was started.
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		Activity send = AppFlow.next(index.get());
		assertTrue(send instanceof MaSendActivity);
		View sbtn = send.findViewById(R.id.sbtn_enable);
		// The switch is slid by a down 2 px from its left edge and an up 2 px from its right edge,
		// so the drag spans nearly its whole width. This needs the switch to be laid out already,
		// with a non-zero width.
		sbtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
		sbtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sbtn.getWidth() - 2, 2, 0));
		return send;
	}

	/** The page of the send screen whose grid shows the adapter's commands. */
	private static GridView grid(Activity send, Class<?> clsAdapter) {
		// Idles the main looper first so the pager's pages exist before they are searched. It
		// expects layout_content's first child to be the pager and each page's first child to be a
		// GridView. The first grid whose adapter is an instance of clsAdapter is returned.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) ((ViewGroup) send.findViewById(R.id.layout_content)).getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView gv = (GridView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (clsAdapter.isInstance(gv.getAdapter())) {
				return gv;
			}
		}
		// No page matched the adapter class.
		throw new AssertionError("no page of " + clsAdapter.getSimpleName());
	}

	private static ShadowSmsManager.TextSmsParams tap(GridView gv, int s32Pos) {
		// Both the position and the id are s32Pos. The method returns whatever the shadow recorded
		// last, which could be an earlier message if this tap sent nothing. That is why the send
		// test clears the shadow before its negative check.
		gv.performItemClick(null, s32Pos, s32Pos);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void addEditDelete() {
		ActivityController<MaIndexActivity> index = SmsFlow.openIndex();
		SmsFlow.addPanel(index, SmsFlow.NAME, SmsFlow.PSW, SmsFlow.TEL);
		// a second panel under a name already stored is not kept
		SmsFlow.addPanel(index, SmsFlow.NAME, "", "100");
		ListView lv = (ListView) index.get().findViewById(R.id.lv_list);
		assertEquals(1, lv.getAdapter().getCount());
		// A null convertView makes the adapter inflate a new row, so the texts come from the
		// adapter's own data.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(SmsFlow.NAME, text(row, R.id.tv_name));
		assertEquals(SmsFlow.TEL, text(row, R.id.tv_tel));

		// Long-press item 0 opens MaEditActivity for the panel.
		longPress(lv, 0, 0);
		Activity edit = AppFlow.next(index.get());
		assertTrue(edit instanceof MaEditActivity);
		ListView lvEdit = (ListView) edit.findViewById(R.id.lv_edit);
		// The edit list has nine entries. Entry 0 holds the password, a newline and ARM.
		assertEquals(9, lvEdit.getAdapter().getCount());
		lvEdit.performItemClick(null, 0, 0);
		Activity sub = AppFlow.next(edit);
		EditText edtContent = (EditText) sub.findViewById(R.id.edt_content);
		assertEquals(SmsFlow.PSW + "\nARM", edtContent.getText().toString());
		// Saving finishes the sub screen. Reopening entry 0 then shows AWAY, which shows the edit
		// was stored and not only displayed.
		edtContent.setText(SmsFlow.PSW + "\nAWAY");
		sub.findViewById(R.id.btn_save).performClick();
		assertTrue(sub.isFinishing());
		lvEdit.performItemClick(null, 0, 0);
		sub = AppFlow.next(edit);
		assertEquals(SmsFlow.PSW + "\nAWAY", ((EditText) sub.findViewById(R.id.edt_content)).getText().toString());

		// Item 1 of the same dialog deletes the panel, and the index list drops to zero rows.
		longPress(lv, 0, 1);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void sendCommandsAreSentAndLogged() {
		ActivityController<MaIndexActivity> index = SmsFlow.openIndex();
		SmsFlow.addPanel(index, SmsFlow.NAME, SmsFlow.PSW, SmsFlow.TEL);
		ListView lv = (ListView) index.get().findViewById(R.id.lv_list);
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		Activity send = AppFlow.next(index.get());
		assertEquals(SmsFlow.NAME, ((TextView) send.findViewById(R.id.tv_title)).getText().toString());
		// sending stays off until the slide switch is turned on
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// With sending off, the tap shows the send_open_switch toast and no SMS is recorded.
		grid(send, AdapterSendAlarm.class).performItemClick(null, 0, 0);
		assertEquals(send.getString(R.string.send_open_switch), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// The send screen is finished and reopened through openSend, which leaves the switch on
		// for the rest of the test.
		send.finish();

		send = openSend(index);
		GridView gvAlarm = grid(send, AdapterSendAlarm.class);
		// Maps each alarm-grid cell to its keyword. Slot 3 is null because the loop visits only
		// cells 0, 1, 2 and 4.
		String[] arrayWord = { "ARM", "DISARM", "STAY", null, "CLEAR" };
		for (int i : new int[] { 0, 1, 2, 4 }) {
			ShadowSmsManager.TextSmsParams sms = tap(gvAlarm, i);
			assertEquals(SmsFlow.TEL, sms.getDestinationAddress());
			// Each SMS goes to the panel's number with the password, a newline and the keyword;
			// for example, cell 2 gives 1234, a newline, then STAY.
			assertEquals(SmsFlow.PSW + "\n" + arrayWord[i], sms.getText());
		}
		// switch page: cell 5 is "off 2"
		assertEquals(SmsFlow.PSW + "\nOFF2", tap(grid(send, AdapterSendSwitch1.class), 5).getText());

		// The log screen is opened directly by intent. It lists the keyword of each sent SMS in
		// send order: four alarm cells plus OFF2 make five rows.
		Activity log = AppFlow.open(new Intent(send, MaLogActivity.class));
		ListView lvLog = (ListView) log.findViewById(R.id.lv_list);
		String[] arrayLogged = { "ARM", "DISARM", "STAY", "CLEAR", "OFF2" };
		assertEquals(arrayLogged.length, lvLog.getAdapter().getCount());
		for (int i = 0; i < arrayLogged.length; i++) {
			assertEquals(arrayLogged[i], text(lvLog.getAdapter().getView(i, null, lvLog), R.id.tv_content));
		}
	}

	@Test
	public void replyFromThePanelIsLogged() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MaIndexActivity> index = SmsFlow.openIndex();
		// Robolectric does not run started services, so the test creates SmsService from the
		// intent the index sent. The service is created only, not given a start command.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SmsService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(SmsService.class, service).create();
		SmsFlow.addPanel(index, SmsFlow.NAME, SmsFlow.PSW, SmsFlow.TEL);
		// One ARM command is sent first, so the log already has a sent entry before the reply
		// arrives.
		tap(grid(openSend(index), AdapterSendAlarm.class), 0);

		// the panel answers from its number in international form; another number is not logged
		for (String[] sms : new String[][] { { "+86" + SmsFlow.TEL, "System armed" }, { "10086", "Your bill" } }) {
			// Each incoming SMS is an SMS_RECEIVED broadcast carrying one 3GPP PDU from
			// SmsFlow.deliverPdu. The looper is idled after each, so the receiver handles one
			// message before the next is sent.
			app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
					.putExtra("pdus", new Object[] { SmsFlow.deliverPdu(sms[0], sms[1]) }).putExtra("format", "3gpp"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The latest toast is still the panel's reply, so the message from 10086 did not replace
		// it.
		assertEquals("System armed", ShadowToast.getTextOfLatestToast());

		index.get().findViewById(R.id.btn_log).performClick();
		Activity log = AppFlow.next(index.get());
		ListView lvLog = (ListView) log.findViewById(R.id.lv_list);
		// Two rows: the sent ARM first, then the reply. The 10086 message is not among them.
		assertEquals(2, lvLog.getAdapter().getCount());
		assertEquals("ARM", text(lvLog.getAdapter().getView(0, null, lvLog), R.id.tv_content));
		assertEquals("System armed", text(lvLog.getAdapter().getView(1, null, lvLog), R.id.tv_content));
	}
}
