package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The device list of a gateway (reply 0x82020004 to CmdDevLst): its devices, each with its
 * endpoints (Ep: Id, App code). Endpoints are handed to other screens in a Bundle, so the chain is
 * Serializable.
 */
public class RspDevLstInfo implements Serializable {
	private List<DataBean> Data;

	public List<DataBean> getData() {
		return Data;
	}

	public class DataBean implements Serializable {
		private RspDevLstBean RspDevLst;

		public RspDevLstBean getRspDevLst() {
			return RspDevLst;
		}

		public class RspDevLstBean implements Serializable {
			private List<DevBean> Devs;

			public List<DevBean> getDevs() {
				return Devs;
			}

			public class DevBean implements Serializable {
				private List<EpBean> Eps;

				public List<EpBean> getEps() {
					return Eps;
				}

				public class EpBean implements Serializable {
					private String Id;
					private int App;
					/** on/off state of a light or switch endpoint */
					private boolean Onf;

					public String getId() {
						return Id;
					}

					public int getApp() {
						return App;
					}

					public void setApp(int app) {
						App = app;
					}

					public boolean isOnf() {
						return Onf;
					}

					public void setOnf(boolean onf) {
						Onf = onf;
					}
				}
			}
		}
	}
}
