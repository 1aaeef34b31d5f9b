package com.bean;

import java.util.List;

/**
 * The result of CmdOnfTaskAdd (reply 0x82120001): RspOnfTaskAdd.Status true on success.
 */
public class RspOnfTaskAddInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspOnfTaskAddBean RspOnfTaskAdd;

		public RspOnfTaskAddBean getRspOnfTaskAdd() {
			return RspOnfTaskAdd;
		}

		public class RspOnfTaskAddBean {
			private boolean Status;

			public boolean isStatus() {
				return Status;
			}
		}
	}
}
