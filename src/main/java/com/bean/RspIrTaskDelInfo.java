package com.bean;

import java.util.List;

/**
 * The result of CmdIrTaskDel (reply 0x8210002A): RspIrTaskDel.Status true on success.
 */
public class RspIrTaskDelInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private RspIrTaskDelBean RspIrTaskDel;

		public RspIrTaskDelBean getRspIrTaskDel() {
			return RspIrTaskDel;
		}

		public class RspIrTaskDelBean {
			private boolean Status;

			public boolean isStatus() {
				return Status;
			}
		}
	}
}
