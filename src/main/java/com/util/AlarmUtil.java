/*
 * Turns an alarm code string into its localized message. getAlarmtString compares the code with
 * each literal in a fixed if/else chain and reads the matching alarm_ string resource through the
 * application context. A code found nowhere in the chain gets alarm_wrong. The chain holds 58
 * distinct codes in 1xxx, 3xxx and 9xxx blocks, so their order never changes a result.
 */
package com.util;

import android.content.Context;

import com.priteto.MaApplication;
import com.priteto.R;

public class AlarmUtil {
	/**
	 * Matching is exact: "1100" matches, but "01100", " 1100" or "1100 " fall through to
	 * alarm_wrong. A null code also ends there without an exception, because each test calls
	 * equals on the literal.
	 */
	public static String getAlarmtString(String acCmdCode) {
		Context context = MaApplication.getContext();

		// Every branch, the else included, overwrites this before the return.
		String acString = "";

		// Resources are read on each call rather than cached, so the text follows the locale in
		// effect at that moment.
		if ("1100".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1100);
		} else if ("1101".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1101);
		} else if ("1110".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1110);
		} else if ("1113".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1113);
		} else if ("1120".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1120);
		} else if ("1121".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1121);
		} else if ("1131".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1131);
		} else if ("1132".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1132);
		} else if ("1133".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1133);
		} else if ("1134".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1134);
		} else if ("1137".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1137);
		} else if ("1151".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1151);
		} else if ("1301".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1301);
		} else if ("1302".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1302);
		} else if ("1306".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1306);
		} else if ("1321".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1321);
		} else if ("1350".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1350);
		} else if ("1351".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1351);
		} else if ("1370".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1370);
		} else if ("1381".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1381);
		} else if ("1384".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1384);
		} else if ("1401".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1401);
		} else if ("1406".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1406);
		} else if ("1455".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1455);
		} else if ("1570".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1570);
		} else if ("1601".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1601);
		} else if ("1602".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1602);
		} else if ("1901".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_1901);
		} else if ("3100".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3100);
		} else if ("3110".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3110);
		} else if ("3120".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3120);
		} else if ("3131".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3131);
		} else if ("3132".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3132);
		} else if ("3133".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3133);
		} else if ("3134".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3134);
		} else if ("3137".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3137);
		} else if ("3301".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3301);
		} else if ("3302".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3302);
		} else if ("3321".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3321);
		} else if ("3350".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3350);
		} else if ("3351".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3351);
		} else if ("3370".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3370);
		} else if ("3381".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3381);
		} else if ("3384".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3384);
		} else if ("3401".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3401);
		} else if ("3441".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3441);
		} else if ("3570".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3570);
		} else if ("3901".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3901);
		} else if ("3994".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3994);
		} else if ("3995".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_3995);
		} else if ("9984".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9984);
		} else if ("9988".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9988);
		} else if ("9991".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9991);
		} else if ("9994".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9994);
		} else if ("9995".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9995);
		} else if ("9996".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9996);
		} else if ("9997".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9997);
		} else if ("9999".equals(acCmdCode)) {
			acString = context.getResources().getString(R.string.alarm_9999);
		} else {
			acString = context.getResources().getString(R.string.alarm_wrong);
		}

		// An unmatched code costs 58 string comparisons before reaching the fallback.
		return acString;
	}
	
}
