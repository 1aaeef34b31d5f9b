package com.bean;

import java.util.List;

/**
 * The plain result (Type 0x80000000) of a JSON command: RspDef.Status 0 is success.
 */
public class RspDefInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspDefBean RspDef;

		public RspDefBean getRspDef() {
			return RspDef;
		}

		public class RspDefBean {
			private int Status;

			public int getStatus() {
				return Status;
			}
		}
	}
}
