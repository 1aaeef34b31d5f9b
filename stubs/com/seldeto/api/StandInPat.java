/*
 * Stand-in for the platform ("Pat") commands of the maker's server: server info, accounts (log in,
 * register and reset by security code, account info), P2P info, the account's areas and devices
 * (list, add, delete, rename, share, assign), alarms and permissions. Part of the in-process server
 * stand-in (StandInServer); every reply is computed from the request and the server's state.
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInPat {

	/** Account-info labels kept as sent (GetAccountInfo / ModifyAccountInfo / PreDistribute). */
	private static final String[] INFO = { "Email", "StartTime", "EndTime", "LinkMan1", "LinkMan2", "LinkMan1Tel",
			"LinkMan2Tel", "LinkMan1Mobile", "LinkMan2Mobile", "LinkMan1Addr", "LinkMan2Addr", "Remarks",
			"DevLocation", "Longitude", "Latitude", "DevOptType", "BusinessType" };
	/** A security code is valid this long. */
	private static final long CODE_LIFE_MS = 10 * 60 * 1000L;
	/** Pat lists (areas, devices) come in one page for up to this many items. */
	private static final int PAT_PAGE = 200;

	private StandInPat() {
	}

	static StandInWire.Reply handle(StandInServer server, StandInHandle h, StandInWire.Request req, String strAddr,
			int s32Port) {
		String t = req.m_strThird;
		StandInAccount account = requester(server, h, req);
		StandInDevice dev = server.device(req.has("DevId") ? req.value("DevId") : null);
		if (dev != null) {
			StandInWire.Reply reply = server.family(dev).onXml(server, dev, req);
			if (reply != null) {
				return reply;
			}
		}
		if ("ServerInfo".equals(t)) {
			return serverInfo(server, req, strAddr, s32Port);
		} else if ("Login".equals(t)) {
			return login(h, req, server.account(req.value("Account")));
		} else if ("WeChatSecurityCode".equals(t)) {
			return checkCode(server, "wechat", req.value("ReqAccount"), req.value("SecurityCode"), new StandInWire.Reply(req));
		} else if ("P2p".equals(t)) {
			return new StandInWire.Reply(req).put("Addr", StandInWire.str(server.m_bP2p ? strAddr : ""))
					.put("Flag", StandInWire.str(server.m_bP2p ? server.m_strP2pFlag : ""));
		} else if ("PushEnable".equals(t)) {
			if (account == null) {
				return new StandInWire.Reply(req).err("04");
			}
			account.m_bPushEnable = !"F".equals(req.value("PushEn"));
			return new StandInWire.Reply(req);
		} else if ("GetSecurityCode".equals(t)) {
			return securityCode(server, req);
		} else if ("Register".equals(t)) {
			return register(server, req);
		} else if (account == null) {
			if (dev == null) {
				return new StandInWire.Reply(req).err("04");
			}
		} else if ("GetAreaList".equals(t)) {
			return areaList(server, req, account);
		} else if ("GetDevList".equals(t)) {
			return devList(server, req, account);
		} else if ("GetAccountInfo".equals(t)) {
			return accountInfo(server, req, account);
		} else if ("ModifyAccountInfo".equals(t)) {
			return modifyAccount(server, req, account);
		} else if ("AddNewDev".equals(t)) {
			return addDevice(server, req, account);
		} else if ("GetShareDevList".equals(t)) {
			return shareList(server, req, account);
		} else if ("GetJurisdiction".equals(t)) {
			String strRights = account.m_strJurisdiction.length() > 0 ? account.m_strJurisdiction : server.m_strJurisdiction;
			return new StandInWire.Reply(req).put("Jurisdiction", StandInWire.str(strRights));
		} else if ("QueryAlarmInfo".equals(t)) {
			return queryAlarms(server, req, account);
		} else if ("OneKeyAlarm".equals(t)) {
			StandInServer.Alarm alarm = new StandInServer.Alarm();
			alarm.m_strAlarmId = req.has("AlarmId") ? req.value("AlarmId") : "K" + System.currentTimeMillis();
			alarm.m_strDevId = account.m_strAccount;
			alarm.m_strDevAlias = account.m_strAlias;
			alarm.m_strEvent = req.has("Event") ? req.value("Event") : "1915";
			alarm.m_strTime = StandInServer.now();
			server.m_listAlarms.add(alarm);
			StandInServer.log("one-key alarm from " + account.m_strAccount + " at " + req.value("Longitude") + ","
					+ req.value("Latitude"));
			return StandInUpload.onOneKeyAlarm(new StandInWire.Reply(req), alarm);
		}
		if (dev == null) {
			if (req.has("DevId")) {
				return new StandInWire.Reply(req).err("07");
			}
			return scratch(server, account.m_strAccount).generic(req);
		}
		// a device command without an account label comes from a connection that has not logged
		// in (the app's auto-login sends no Login): the device id is its authority
		if (account != null && !server.sees(account.m_strAccount, dev)) {
			return new StandInWire.Reply(req).err("10");
		}
		if ("DelDev".equals(t)) {
			if (account == null || !account.m_strAccount.equals(dev.m_strOwner)) {
				return new StandInWire.Reply(req).err("10");
			}
			dev.m_strOwner = null;
			dev.m_setSharedTo.clear();
			return new StandInWire.Reply(req);
		} else if ("ShareTo".equals(t)) {
			if (account == null || !account.m_strAccount.equals(dev.m_strOwner)) {
				return new StandInWire.Reply(req).err("10");
			}
			StandInAccount to = server.account(req.value("ToAccount"));
			if (to == null) {
				return new StandInWire.Reply(req).err("04");
			}
			if (to.m_strAccount.equals(dev.m_strOwner) || !dev.m_setSharedTo.add(to.m_strAccount)) {
				return new StandInWire.Reply(req).err("31");
			}
			return new StandInWire.Reply(req);
		} else if ("UnShareTo".equals(t)) {
			if (req.has("ToAccount")) {
				dev.m_setSharedTo.remove(req.value("ToAccount"));
			} else {
				dev.m_setSharedTo.clear();
			}
			return new StandInWire.Reply(req);
		} else if ("DelShare".equals(t)) {
			if (account != null) {
				dev.m_setSharedTo.remove(account.m_strAccount);
			}
			return new StandInWire.Reply(req);
		} else if ("PreDistribute".equals(t)) {
			StandInAccount to = server.account(req.value("DevOwnerId"));
			if (to == null) {
				return new StandInWire.Reply(req).err("04");
			}
			moveTo(server, dev, to);
			putInfo(dev.m_hmInfo, req);
			return new StandInWire.Reply(req);
		} else if ("AppAlarm".equals(t)) {
			server.alarm(dev.m_strId, req.has("AlarmEvent") ? req.value("AlarmEvent") : "1100", "", -1);
			return new StandInWire.Reply(req);
		} else if ("SetAlarmState".equals(t)) {
			// sent as 0 arm, 1 stay, 2 disarm (3 clears the alarm, keeping it); the list reads 3 armed, 2 stay, 1 disarmed
			int s32State = req.intValue("State", -1);
			if (s32State >= 0 && s32State <= 2) {
				dev.m_s32AlarmState = 3 - s32State;
			}
		} else if ("SetPrivacy".equals(t)) {
			dev.m_s32Privacy = req.intValue("Privacy", dev.m_s32Privacy);
		} else if ("GetPrivacy".equals(t)) {
			return new StandInWire.Reply(req).put("DevId", StandInWire.str(dev.m_strId))
					.put("Privacy", StandInWire.s32(dev.m_s32Privacy));
		}
		return dev.generic(req);
	}

	/** The account a request speaks for: Account, ReqAccount or UserId, else the handle's login. */
	private static StandInAccount requester(StandInServer server, StandInHandle h, StandInWire.Request req) {
		for (String label : new String[] { "ReqAccount", "Account", "UserId" }) {
			if (req.has(label)) {
				return server.account(req.value(label));
			}
		}
		return server.account(h.m_strAccount);
	}

	/** Per-account generic store for Pat commands that no handler knows. */
	private static StandInDevice scratch(StandInServer server, String strAccount) {
		StandInDevice store = server.m_hmScratch.get(strAccount);
		if (store == null) {
			store = new StandInDevice(strAccount);
			server.m_hmScratch.put(strAccount, store);
		}
		return store;
	}

	private static StandInWire.Reply serverInfo(StandInServer server, StandInWire.Request req, String strAddr, int s32Port) {
		boolean bKnown = server.m_listCustomIds.isEmpty()
				|| server.m_listCustomIds.contains(req.intValue("CustomId", 1));
		String strIp = bKnown && strAddr != null ? strAddr : "";
		int s32P = bKnown ? s32Port : 0;
		return new StandInWire.Reply(req).put("RegIp", StandInWire.str(strIp)).put("RegPort", "S32,0,65535|" + s32P)
				.put("PushIp", StandInWire.str(strIp)).put("PushPort", "S32,0,65535|" + s32P);
	}

	private static StandInWire.Reply login(StandInHandle h, StandInWire.Request req, StandInAccount account) {
		if (account == null) {
			return new StandInWire.Reply(req).err("04");
		}
		if (!account.m_strPsw.equals(req.value("Psw"))) {
			return new StandInWire.Reply(req).err("05");
		}
		h.m_strAccount = account.m_strAccount;
		if (req.has("PushEn")) {
			account.m_bPushEnable = !"F".equals(req.value("PushEn"));
		}
		if (req.has("Uuid")) {
			account.m_strPushUuid = req.value("Uuid");
		}
		return new StandInWire.Reply(req).put("UserType", StandInWire.s32(account.m_s32UserType))
				.put("UserDbId", StandInWire.s32(account.m_s32UserDbId))
				.put("UserAlias", StandInWire.str(account.m_strAlias))
				.put("AreaId", StandInWire.s32(account.m_s32AreaId));
	}

	/**
	 * Mode 1: code to register the account (phone); 0 and 5: code to reset its password (phone,
	 * e-mail); 2: register by e-mail with the password sent along (the account is created and a
	 * verification mail goes out; 34 when it is registered already). The code or mail goes to the log.
	 */
	private static StandInWire.Reply securityCode(StandInServer server, StandInWire.Request req) {
		String strAccount = req.value("Account");
		StandInAccount account = server.account(strAccount);
		int s32Mode = req.intValue("Mode", -1);
		if (strAccount.length() == 0) {
			return new StandInWire.Reply(req).err("03");
		}
		switch (s32Mode) {
		case 1:
			if (account != null) {
				return new StandInWire.Reply(req).err("06");
			}
			sendCode(server, "register", strAccount);
			return new StandInWire.Reply(req);
		case 0:
		case 5:
			if (account == null) {
				return new StandInWire.Reply(req).err("04");
			}
			sendCode(server, "reset", strAccount);
			return new StandInWire.Reply(req);
		case 2:
			if (account != null) {
				return new StandInWire.Reply(req).err("34");
			}
			if (req.value("Psw").length() == 0) {
				return new StandInWire.Reply(req).err("03");
			}
			account = server.newAccount(strAccount, req.value("Psw"));
			account.m_strEmail = strAccount;
			account.m_s32AreaId = req.intValue("AreaId", 1);
			String strCode = sendCode(server, "verify", strAccount);
			StandInServer.log("mail to " + strAccount + ": your account is registered (verification code " + strCode + ")");
			return new StandInWire.Reply(req);
		default:
			return new StandInWire.Reply(req).err("02");
		}
	}

	private static String sendCode(StandInServer server, String strPurpose, String strAccount) {
		String strCode = String.format("%06d", server.m_random.nextInt(1000000));
		server.m_hmCodes.put(strPurpose + ":" + strAccount,
				new String[] { strCode, String.valueOf(System.currentTimeMillis()) });
		StandInServer.log("mail to " + strAccount + ": security code " + strCode + " (" + strPurpose + ")");
		return strCode;
	}

	/** 00 and the code used up when it matches; 14 wrong, 15 expired. */
	private static StandInWire.Reply checkCode(StandInServer server, String strPurpose, String strAccount, String strCode,
			StandInWire.Reply reply) {
		String[] sent = server.m_hmCodes.get(strPurpose + ":" + strAccount);
		if (sent == null || !sent[0].equals(strCode)) {
			return reply.err("14");
		}
		if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE_MS) {
			return reply.err("15");
		}
		server.m_hmCodes.remove(strPurpose + ":" + strAccount);
		return reply;
	}

	/** Mode 0: register the account with its code; 1: set a new password with the reset code. */
	private static StandInWire.Reply register(StandInServer server, StandInWire.Request req) {
		String strAccount = req.value("Account");
		StandInAccount account = server.account(strAccount);
		String strPsw = req.value("Psw");
		if (strAccount.length() == 0 || strPsw.length() == 0) {
			return new StandInWire.Reply(req).err("03");
		}
		int s32Mode = req.intValue("Mode", -1);
		if (s32Mode == 0) {
			if (account != null) {
				return new StandInWire.Reply(req).err("06");
			}
			StandInWire.Reply reply = checkCode(server, "register", strAccount, req.value("SecurityCode"),
					new StandInWire.Reply(req));
			if ("00".equals(reply.m_strErr)) {
				server.newAccount(strAccount, strPsw);
			}
			return reply;
		}
		if (s32Mode == 1) {
			if (account == null) {
				return new StandInWire.Reply(req).err("04");
			}
			StandInWire.Reply reply = checkCode(server, "reset", strAccount, req.value("SecurityCode"),
					new StandInWire.Reply(req));
			if ("00".equals(reply.m_strErr)) {
				account.m_strPsw = strPsw;
			}
			return reply;
		}
		return new StandInWire.Reply(req).err("02");
	}

	/** The members (sub accounts) of a master account. */
	private static List<StandInAccount> members(StandInServer server, StandInAccount account) {
		List<StandInAccount> list = new ArrayList<StandInAccount>();
		for (StandInAccount a : server.m_hmAccounts.values()) {
			if (account.m_strAccount.equals(a.m_strParent)) {
				list.add(a);
			}
		}
		return list;
	}

	/** ReqMark 3 and 4 ask for the members' lists, any other mark for the account's own. */
	private static List<StandInAccount> listOwners(StandInServer server, StandInWire.Request req, StandInAccount account) {
		int s32Mark = req.intValue("ReqMark", 0);
		if (s32Mark == 3 || s32Mark == 4) {
			return members(server, account);
		}
		return Collections.singletonList(account);
	}

	private static StandInWire.Reply areaList(StandInServer server, StandInWire.Request req, StandInAccount account) {
		List<Object> items = new ArrayList<Object>();
		for (StandInAccount owner : listOwners(server, req, account)) {
			for (StandInAccount.Area area : owner.m_listAreas) {
				items.add(area.listItem());
			}
		}
		return page(req, items);
	}

	private static StandInWire.Reply devList(StandInServer server, StandInWire.Request req, StandInAccount account) {
		List<Object> items = new ArrayList<Object>();
		for (StandInAccount owner : listOwners(server, req, account)) {
			for (StandInDevice dev : server.devicesOf(owner.m_strAccount)) {
				items.add(dev.listItem());
			}
		}
		return page(req, items);
	}

	private static StandInWire.Reply page(StandInWire.Request req, List<Object> items) {
		int s32Offset = Math.max(0, req.intValue("Offset", 0));
		int s32End = Math.min(items.size(), s32Offset + PAT_PAGE);
		StandInWire.Reply reply = new StandInWire.Reply(req);
		if (req.has("ReqMark")) {
			reply.put("ReqMark", req.raw("ReqMark"));
		}
		reply.put("Total", "S32,0,65535|" + items.size());
		reply.put("Offset", "S32,0,65535|" + s32Offset);
		return reply.ln(s32Offset < s32End ? items.subList(s32Offset, s32End) : new ArrayList<Object>());
	}

	private static void putInfo(Map<String, String> info, StandInWire.Request req) {
		for (String label : INFO) {
			if (req.m_hmLabels.containsKey(label)) {
				info.put(label, req.raw(label));
			}
		}
	}

	private static String info(Map<String, String> info, String label) {
		String value = info.get(label);
		return value != null ? value : StandInWire.str("");
	}

	/** ReqType 6 (or an AccountId that is a device): the device's info; else the account's. */
	private static StandInWire.Reply accountInfo(StandInServer server, StandInWire.Request req, StandInAccount account) {
		String strId = req.has("AccountId") ? req.value("AccountId") : account.m_strAccount;
		LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
		StandInDevice dev = server.device(strId);
		StandInAccount target = server.account(strId);
		Map<String, String> info;
		if (dev != null && server.sees(account.m_strAccount, dev)) {
			item.put("AccountId", StandInWire.str(dev.m_strId));
			item.put("AccountType", StandInWire.s32(0));
			item.put("Alias", StandInWire.str(dev.m_strAlias));
			item.put("Psw", StandInWire.str(dev.m_strPsw));
			item.put("AreaId", StandInWire.s32(dev.m_s32AreaNode));
			info = dev.m_hmInfo;
		} else if (target != null && (target == account || account.m_strAccount.equals(target.m_strParent))) {
			item.put("AccountId", StandInWire.str(target.m_strAccount));
			item.put("AccountType", StandInWire.s32(target.m_s32UserType));
			item.put("Alias", StandInWire.str(target.m_strAlias));
			item.put("Psw", StandInWire.pwd(target.m_strPsw));
			item.put("AreaId", StandInWire.s32(target.m_s32AreaId));
			info = new LinkedHashMap<String, String>(target.m_hmInfo);
			if (!info.containsKey("Email")) {
				info.put("Email", StandInWire.str(target.m_strEmail));
			}
		} else {
			return new StandInWire.Reply(req).err(dev != null ? "10" : "04");
		}
		for (String label : INFO) {
			if (!label.startsWith("Dev") && !"Longitude".equals(label) && !"Latitude".equals(label)
					&& !"BusinessType".equals(label)) {
				item.put(label, info(info, label));
			}
		}
		StandInWire.Reply reply = new StandInWire.Reply(req).put("Total", "S32,0,65535|1");
		if (req.intValue("IsOnlyTotal", 0) == 1) {
			return reply;
		}
		List<Object> items = new ArrayList<Object>();
		items.add(item);
		return reply.ln(items);
	}

	private static StandInWire.Reply modifyAccount(StandInServer server, StandInWire.Request req, StandInAccount account) {
		String strId = req.has("AccountId") ? req.value("AccountId") : account.m_strAccount;
		StandInDevice dev = server.device(strId);
		StandInAccount target = server.account(strId);
		if (dev != null && server.sees(account.m_strAccount, dev)) {
			if (req.has("Alias")) {
				dev.m_strAlias = req.value("Alias");
			}
			putInfo(dev.m_hmInfo, req);
			return new StandInWire.Reply(req);
		}
		if (target != null && (target == account || account.m_strAccount.equals(target.m_strParent))) {
			if (req.has("Alias")) {
				target.m_strAlias = req.value("Alias");
			}
			if (req.has("Psw")) {
				target.m_strPsw = req.value("Psw");
			}
			if (req.m_hmLabels.containsKey("Email")) {
				target.m_strEmail = req.value("Email");
			}
			putInfo(target.m_hmInfo, req);
			return new StandInWire.Reply(req);
		}
		return new StandInWire.Reply(req).err(dev != null ? "10" : "04");
	}

	/** Puts a device in the account's first area (made when it has none). */
	private static void moveTo(StandInServer server, StandInDevice dev, StandInAccount owner) {
		if (owner.m_listAreas.isEmpty()) {
			server.addArea(owner, owner.m_strAccount);
		}
		dev.m_strOwner = owner.m_strAccount;
		dev.m_s32AreaNode = owner.m_listAreas.get(0).m_s32NodeId;
		dev.m_setSharedTo.remove(owner.m_strAccount);
	}

	/** The device must be one the server knows (seeded) and nobody has yet. */
	private static StandInWire.Reply addDevice(StandInServer server, StandInWire.Request req, StandInAccount account) {
		StandInAccount owner = req.has("DevOwnerId") ? server.account(req.value("DevOwnerId")) : account;
		if (owner == null) {
			return new StandInWire.Reply(req).err("04");
		}
		StandInDevice dev = server.device(req.value("DevId"));
		if (dev == null) {
			return new StandInWire.Reply(req).err("07");
		}
		if (dev.m_strOwner != null) {
			return new StandInWire.Reply(req).err("09");
		}
		moveTo(server, dev, owner);
		if (req.has("Alias")) {
			dev.m_strAlias = req.value("Alias");
		}
		if (req.has("Psw")) {
			dev.m_strPsw = req.value("Psw");
		}
		return new StandInWire.Reply(req);
	}

	/** ReqMark 2: my devices with the accounts they are shared to (Sn); 1: devices shared to me. */
	private static StandInWire.Reply shareList(StandInServer server, StandInWire.Request req, StandInAccount account) {
		int s32Mark = req.intValue("ReqMark", 0);
		List<Object> items = new ArrayList<Object>();
		for (StandInDevice dev : server.m_hmDevices.values()) {
			if (s32Mark == 2 && account.m_strAccount.equals(dev.m_strOwner) && !dev.m_setSharedTo.isEmpty()) {
				LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("DevId", StandInWire.str(dev.m_strId));
				item.put("DevAlias", StandInWire.str(dev.m_strAlias));
				List<Object> sn = new ArrayList<Object>();
				for (String to : dev.m_setSharedTo) {
					LinkedHashMap<String, Object> s = new LinkedHashMap<String, Object>();
					s.put("ToAccount", StandInWire.str(to));
					sn.add(s);
				}
				item.put("Sn", sn);
				items.add(item);
			} else if (s32Mark == 1 && dev.m_setSharedTo.contains(account.m_strAccount)) {
				LinkedHashMap<String, Object> item = dev.listItem();
				item.put("FromAccount", StandInWire.str(dev.m_strOwner));
				items.add(item);
			}
		}
		return new StandInWire.Reply(req).put("ReqMark", StandInWire.s32(s32Mark))
				.put("Total", "S32,0,65535|" + items.size()).ln(items);
	}

	/** The alarms of the devices the account sees (and its own one-key alarms), newest first. */
	private static StandInWire.Reply queryAlarms(StandInServer server, StandInWire.Request req, StandInAccount account) {
		String strStart = req.value("StartTime");
		String strEnd = req.value("EndTime");
		int s32State = req.intValue("AlarmState", -1);
		List<StandInServer.Alarm> found = new ArrayList<StandInServer.Alarm>();
		for (StandInServer.Alarm alarm : server.m_listAlarms) {
			boolean bMine = account.m_strAccount.equals(alarm.m_strDevId)
					|| server.sees(account.m_strAccount, server.device(alarm.m_strDevId));
			if (bMine && (strStart.length() == 0 || alarm.m_strTime.compareTo(strStart) >= 0)
					&& (strEnd.length() == 0 || alarm.m_strTime.compareTo(strEnd) <= 0)
					&& (s32State < 0 || s32State == alarm.m_s32State)) {
				found.add(0, alarm);
			}
		}
		StandInWire.Reply reply = new StandInWire.Reply(req).put("Total", "S32,0,65535|" + found.size());
		if (req.intValue("IsOnlyGetTotal", 0) == 1) {
			return reply;
		}
		int s32From = Math.max(0, req.intValue("Index0", 0));
		int s32Count = req.intValue("Index1", -1);
		int s32To = s32Count < 0 ? found.size() : Math.min(found.size(), s32From + s32Count);
		List<Object> items = new ArrayList<Object>();
		for (int i = s32From; i < s32To; i++) {
			StandInServer.Alarm alarm = found.get(i);
			LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("AlarmId", StandInWire.str(alarm.m_strAlarmId));
			item.put("DevId", StandInWire.str(alarm.m_strDevId));
			item.put("DevAlias", StandInWire.str(alarm.m_strDevAlias));
			item.put("ZoneName", StandInWire.str(alarm.m_strZoneName));
			item.put("AlarmCodeId", "STR,4|" + alarm.m_strEvent);
			item.put("AlarmPic", StandInWire.str(alarm.m_strPic));
			item.put("AlarmTime", "STR,19|" + alarm.m_strTime);
			item.put("AlarmState", StandInWire.s32(alarm.m_s32State));
			item.put("RelateIpc", StandInWire.str(alarm.m_strRelateIpc));
			item.put("RelateChannel", StandInWire.s32(alarm.m_s32RelateCh));
			item.put("Channel", StandInWire.s32(alarm.m_s32Channel));
			items.add(item);
		}
		return reply.ln(items);
	}
}
