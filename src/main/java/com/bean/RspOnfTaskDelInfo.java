package com.bean;

import java.util.List;

/**
 * The result of CmdOnfTaskDel (reply 0x82120005): RspOnfTaskDel.Status true on success.
 */
public class RspOnfTaskDelInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspOnfTaskDelBean RspOnfTaskDel;

		public RspOnfTaskDelBean getRspOnfTaskDel() {
			return RspOnfTaskDel;
		}

		public class RspOnfTaskDelBean {
			private boolean Status;

			public boolean isStatus() {
				return Status;
			}
		}
	}
}
