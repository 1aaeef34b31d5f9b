/*
 * Stand-in for the crrepa wristband BLE SDK (com.crrepa.ble), which no registry serves.
 */
package com.crrepa.ble.conn.bean;

/** The heart rate of one workout; the app only names the type. */
public class CRPMovementHeartRateInfo {
}
