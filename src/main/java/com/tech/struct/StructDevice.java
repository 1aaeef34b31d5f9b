package com.tech.struct;

/**
 * A device entry of a StructDeviceClassify group.
 */
public class StructDevice {
}
