/*
 * Reads the latest alert dialog that Robolectric recorded: whether it is still showing, and the
 * text of its message.
 */
package com.priteto.panel;

import android.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: the alert dialog that shows last. */
final class AlertDialogs {
	private AlertDialogs() {
	}

	static boolean showing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing();
	}

	static String message() {
		// A dialog must have shown before this is called. If the dialog has no message view, an
		// empty string is returned.
		TextView tvMessage = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		return tvMessage == null ? "" : tvMessage.getText().toString();
	}
}
