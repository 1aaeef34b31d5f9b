package com.priteto.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;

import com.activity.sms.MaIndexActivity;
import com.priteto.AppFlow;
import com.priteto.R;

import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper for the SMS mode: opens it from the login screen, adds a panel, builds an incoming SMS. */
final class SmsFlow {
	static final String NAME = "Home";
	static final String PSW = "1234";
	static final String TEL = "13800138000";

	private SmsFlow() {
	}

	/** Launcher → login screen → "SMS" link; returns the controller of the SMS index screen it opens. */
	static ActivityController<MaIndexActivity> openIndex() {
		Activity login = AppFlow.start();
		login.findViewById(R.id.tv_sms).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MaIndexActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MaIndexActivity.class, intent).setup();
	}

	/** Adds a panel through the index's "Add" button and the add form, then returns to the index. */
	static void addPanel(ActivityController<MaIndexActivity> index, String strName, String strPsw, String strTel) {
		index.get().findViewById(R.id.btn_add).performClick();
		Activity add = AppFlow.next(index.get());
		((EditText) add.findViewById(R.id.edt_name)).setText(strName);
		((EditText) add.findViewById(R.id.edt_psw)).setText(strPsw);
		((EditText) add.findViewById(R.id.edt_tel)).setText(strTel);
		add.findViewById(R.id.btn_add).performClick();
		index.pause().resume();
	}

	/** An SMS-DELIVER PDU from the number, made from the platform's SMS-SUBMIT encoding of the same text. */
	static byte[] deliverPdu(String strFrom, String strText) {
		// SUBMIT: first octet, MR, address (digit count, type, BCD), PID, DCS, UDL, UD
		// DELIVER: SMSC length 0, first octet, address, PID, DCS, time stamp, UDL, UD
		byte[] submit = SmsMessage.getSubmitPdu(null, strFrom, strText, false).encodedMessage;
		int s32AddrEnd = 4 + (submit[2] + 1) / 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0x04);
		out.write(submit, 2, s32AddrEnd - 2);
		out.write(submit, s32AddrEnd, 2);
		out.write(new byte[] { 0x42, 0x50, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		out.write(submit, s32AddrEnd + 2, submit.length - s32AddrEnd - 2);
		return out.toByteArray();
	}
}
