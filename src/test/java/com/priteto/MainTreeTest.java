package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.activity.defense.MaMainActivity;
import com.seldeto.api.StandInServer;
import com.tech.custom.TreeNode;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main screen, devices tab: the area tree from the server, folding an area, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainTreeTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void browseTreeAndPullToRefresh() throws Exception {
		MaMainActivity main = MainScreens.loginToMain();
		MainScreens.settle();
		ListView lvTree = MainScreens.tree(main);

		// The area "Home" heads the list, the account's devices hang under it.
		TreeNode area = (TreeNode) lvTree.getAdapter().getItem(0);
		assertEquals("Home", area.getName());
		int s32Rows = 1 + StandInServer.get().devicesOf(AppFlow.ACCOUNT).size();
		assertEquals(s32Rows, lvTree.getAdapter().getCount());
		int s32Panel = MainScreens.rowOf(lvTree, "SDT000000001");
		assertEquals(1, ((TreeNode) lvTree.getAdapter().getItem(s32Panel)).getLevel());
		assertEquals("Wi-Fi panel", MainScreens.aliasOf(lvTree, "SDT000000001"));

		// Tapping the area folds it, tapping again unfolds it.
		MainScreens.tap(lvTree, 0);
		assertEquals(1, lvTree.getAdapter().getCount());
		MainScreens.tap(lvTree, 0);
		assertEquals(s32Rows, lvTree.getAdapter().getCount());

		// A change on the server shows after a pull to refresh, and the spinner stops.
		StandInServer.get().device("SDT000000003").m_strAlias = "Garden camera";
		SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.srl_area_dev);
		srl.setRefreshing(true);
		Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
		field.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) field.get(srl)).onRefresh();
		MainScreens.settle();
		MainScreens.waitTree(main, lv -> "Garden camera".equals(MainScreens.aliasOf(lv, "SDT000000003")));
		assertEquals("Garden camera", MainScreens.aliasOf(MainScreens.tree(main), "SDT000000003"));
		assertFalse(srl.isRefreshing());
	}
}
