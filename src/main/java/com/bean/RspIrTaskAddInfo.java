package com.bean;

import java.util.List;

/**
 * The result of CmdIrTaskAdd (reply 0x82100026): RspIrTaskAdd.Status true on success.
 */
public class RspIrTaskAddInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspIrTaskAddBean RspIrTaskAdd;

		public RspIrTaskAddBean getRspIrTaskAdd() {
			return RspIrTaskAdd;
		}

		public class RspIrTaskAddBean {
			private boolean Status;

			public boolean isStatus() {
				return Status;
			}
		}
	}
}
