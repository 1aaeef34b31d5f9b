package com.priteto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaMainActivity;
import com.seldeto.api.StandInServer;
import com.tech.custom.TreeNode;

/** Test helper for the main screen: its device tree and the server stand-in's worker. */
final class MainScreens {
	private MainScreens() {
	}

	/** Logs in as the seeded user and returns the main screen. */
	static MaMainActivity loginToMain() {
		return login(AppFlow.ACCOUNT, AppFlow.PASSWORD);
	}

	/** From the launcher through the login screen as the account; waits for the tree. */
	static MaMainActivity login(String strAccount, String strPassword) {
		AppFlow.useThisMachine();
		MaMainActivity main = (MaMainActivity) AppFlow.login(AppFlow.start(), strAccount, strPassword);
		settle();
		waitTree(main, lv -> lv.getAdapter() != null);
		return main;
	}

	/** Lets the server stand-in answer and the main looper deliver the replies. */
	static void settle() {
		for (int i = 0; i < 5; i++) {
			StandInServer.awaitIdle(5000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the condition on the (rebuilt) device tree holds. */
	static void waitTree(MaMainActivity main, java.util.function.Predicate<ListView> condition) {
		AppFlow.waitFor(() -> condition.test(tree(main)), 5000);
	}

	static ListView tree(MaMainActivity main) {
		return (ListView) main.findViewById(R.id.lv_area_dev);
	}

	/** The tree row of a device, or -1 when it isn't shown. */
	static int rowOf(ListView lvTree, String strDevId) {
		ListAdapter adapter = lvTree.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TreeNode node = (TreeNode) adapter.getItem(i);
			if (node.getHmData() != null && strDevId.equals(node.getName())) {
				return i;
			}
		}
		return -1;
	}

	/** The alias a device's row shows, or null when it isn't shown. */
	static String aliasOf(ListView lvTree, String strDevId) {
		int s32Row = rowOf(lvTree, strDevId);
		if (s32Row < 0) {
			return null;
		}
		android.view.View row = lvTree.getAdapter().getView(s32Row, null, lvTree);
		return ((android.widget.TextView) row.findViewById(R.id.tv_dev_alias)).getText().toString();
	}

	static void tap(ListView lvTree, int s32Row) {
		lvTree.performItemClick(lvTree.getAdapter().getView(s32Row, null, lvTree), s32Row, s32Row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void longPress(ListView lvTree, int s32Row) {
		lvTree.getOnItemLongClickListener().onItemLongClick(lvTree, null, s32Row, s32Row);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
