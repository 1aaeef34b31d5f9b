package com.bean;

import java.util.List;

/**
 * The timed IR key tasks of an IR endpoint (reply 0x82100028 to CmdIrTaskLst) and how many it
 * can hold (IrTaskMax).
 */
public class RspIrTaskLstInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private int IrTaskMax;
		private RspIrTaskLstBean RspIrTaskLst;

		public int getIrTaskMax() {
			return IrTaskMax;
		}

		public RspIrTaskLstBean getRspIrTaskLst() {
			return RspIrTaskLst;
		}

		public class RspIrTaskLstBean {
			private List<Task> Tasks;

			public List<Task> getTasks() {
				return Tasks;
			}

			/** Type 0 learnt / 1 library remote, Number the remote's index, Time "h:m", Wday Sunday first. */
			public class Task {
				private int Index;
				private int Type;
				private int Number;
				private String Name;
				private String Time;
				private int[] Wday;

				public int getIndex() {
					return Index;
				}

				public int getType() {
					return Type;
				}

				public int getNumber() {
					return Number;
				}

				public String getName() {
					return Name;
				}

				public String getTime() {
					return Time;
				}

				public int[] getWday() {
					return Wday;
				}
			}
		}
	}
}
