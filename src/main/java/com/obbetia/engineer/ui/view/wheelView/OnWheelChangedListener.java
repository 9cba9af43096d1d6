package com.obbetia.engineer.ui.view.wheelView;

/**
 * Told whenever the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	/**
	 * The values are item indexes; they always differ when this is called.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
