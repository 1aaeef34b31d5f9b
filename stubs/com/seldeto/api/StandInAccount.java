/*
 * Stand-in for a user account on the maker's platform server, held in memory by the in-process
 * server stand-in: password, user type, alias, the areas of its device tree, its permission string
 * and the account-info fields (LinkMan…, Remarks …) that GetAccountInfo/ModifyAccountInfo carry.
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StandInAccount {

	/** A node of the account's area tree (Pat/GetAreaList item). */
	public static class Area {
		public int m_s32NodeId;
		public int m_s32ParentId;
		public int m_s32Depth = 1;
		public String m_strName;

		public LinkedHashMap<String, Object> listItem() {
			LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("Depth", StandInWire.s32(m_s32Depth));
			item.put("ParentId", StandInWire.s32(m_s32ParentId));
			item.put("NodeId", StandInWire.s32(m_s32NodeId));
			item.put("NodeName", StandInWire.str(m_strName));
			return item;
		}
	}

	public final String m_strAccount;
	public String m_strPsw;
	public int m_s32UserType = 1;
	public int m_s32UserDbId;
	public String m_strAlias;
	public String m_strEmail = "";
	/** The region id (AreaId of Login and GetSecurityCode). */
	public int m_s32AreaId = 1;
	/** '1'/'0' per permission code; empty = the server's default. */
	public String m_strJurisdiction = "";
	/** The master account of a member (sub) account, null for others. */
	public String m_strParent;
	public final List<Area> m_listAreas = new ArrayList<Area>();
	public final LinkedHashMap<String, String> m_hmInfo = new LinkedHashMap<String, String>();
	public boolean m_bPushEnable = true;
	public String m_strPushUuid = "";

	public StandInAccount(String strAccount, String strPsw) {
		m_strAccount = strAccount;
		m_strPsw = strPsw;
		m_strAlias = strAccount;
	}
}
