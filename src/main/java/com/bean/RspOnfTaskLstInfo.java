package com.bean;

import java.util.List;

/**
 * The timed on/off tasks of a switch endpoint (reply 0x82120003 to CmdOnfTaskLst) and how many it
 * can hold (OnOffTaskMax).
 */
public class RspOnfTaskLstInfo {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean {
		private int OnOffTaskMax;
		private RspOnfTaskLstBean RspOnfTaskLst;

		public int getOnOffTaskMax() {
			return OnOffTaskMax;
		}

		public RspOnfTaskLstBean getRspOnfTaskLst() {
			return RspOnfTaskLst;
		}

		public class RspOnfTaskLstBean {
			private List<Task> Tasks;

			public List<Task> getTasks() {
				return Tasks;
			}

			/** OnTime and OffTime "h:m", Wday Sunday first. */
			public class Task {
				private int Index;
				private String Name;
				private String OnTime;
				private String OffTime;
				private int[] Wday;

				public int getIndex() {
					return Index;
				}

				public String getName() {
					return Name;
				}

				public String getOnTime() {
					return OnTime;
				}

				public String getOffTime() {
					return OffTime;
				}

				public int[] getWday() {
					return Wday;
				}
			}
		}
	}
}
