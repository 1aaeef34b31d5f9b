package com.bean;

import java.util.List;

/**
 * The keys of one IR remote (reply 0x82100013 to CmdIrStyKeyLst): key code and name of each.
 */
public class RspIrStyKeyLstInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspIrStyKeyLstBean RspIrStyKeyLst;

		public RspIrStyKeyLstBean getRspIrStyKeyLst() {
			return RspIrStyKeyLst;
		}

		public class RspIrStyKeyLstBean {
			private List<KeyBean> Keys;

			public List<KeyBean> getKeys() {
				return Keys;
			}

			public class KeyBean {
				private int Key;
				private String Name;

				public int getKey() {
					return Key;
				}

				public String getName() {
					return Name;
				}
			}
		}
	}
}
