/*
 * Holds a list of name and command pairs. getActionList hands out the live list itself, so callers
 * fill and clear it through that reference.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a smart-home device accepts (Home/GetDevActList): name and command number.
 */
public class StructDeviceAction {

	private List<DeviceAction> actionList = new ArrayList<DeviceAction>();

	/**
	 * A DeviceAction has no setters and cannot be changed after construction.
	 */
	public static class DeviceAction {
		private String actionName;
		private int actionCmd;

		public DeviceAction(String actionName, int actionCmd) {
			this.actionName = actionName;
			this.actionCmd = actionCmd;
		}

		public String getActionName() {
			return actionName;
		}

		public int getActionCmd() {
			return actionCmd;
		}
	}

	public List<DeviceAction> getActionList() {
		return actionList;
	}
}
