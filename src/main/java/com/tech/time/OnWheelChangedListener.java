package com.tech.time;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel the wheel whose item changed
	 * @param oldValue the item index before the change
	 * @param newValue the item index after the change
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
