package com.bean;

import java.util.List;

/**
 * The IR remotes stored in an IR endpoint (reply 0x82100010 to CmdIrStyLst): index and name of
 * each.
 */
public class RspIrStyLstInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspIrStyLstBean RspIrStyLst;

		public RspIrStyLstBean getRspIrStyLst() {
			return RspIrStyLst;
		}

		public class RspIrStyLstBean {
			private List<DevBean> Devs;

			public List<DevBean> getDevs() {
				return Devs;
			}

			public class DevBean {
				private int Index;
				private String Name;

				public int getIndex() {
					return Index;
				}

				public String getName() {
					return Name;
				}
			}
		}
	}
}
