package com.activity.defense;

/**
 * 编辑摄像机/鱼眼主机的配件信息
 * A camera or fisheye host is not a SIA host, so its peripherals are edited with the plain editor:
 * name, alarm type, alarm tone, upload record, bound channel and link status (Home/EditDev). The
 * peripheral lists open this class for such hosts; it takes the same extras.
 */
public class MaEditPeripheralDevInfoFishEyeActivity extends MaEditPeripheralDevInfoActivity {
}
