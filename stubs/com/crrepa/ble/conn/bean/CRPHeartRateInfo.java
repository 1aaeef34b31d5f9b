/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.bean;

/** A series of heart-rate readings; the app only names the type. */
public class CRPHeartRateInfo {
}
