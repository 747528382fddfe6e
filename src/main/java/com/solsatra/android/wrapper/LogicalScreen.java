/*
 * Holds one screen's physical size and computes a uniform scale and centring offset that fit the
 * physical screen inside a logical resolution. setToLogicalResolution reads physicalWidth and
 * physicalHeight, so set them before calling it, and it writes scaleX, scaleY, translateX and
 * translateY.
 */
package com.solsatra.android.wrapper;

final class LogicalScreen {

	public int physicalWidth;
	public int physicalHeight;
	public String name;
	public int logicalWidth;
	public int logicalHeight;

	// computed stuff
	public float scaleX = 0F;
	public float scaleY = 0F;
	public int translateX = 0;
	public int translateY = 0;

	/**
	 * If the logical size has a different orientation from the physical one, width and height are
	 * swapped first. Equal width and height count as a different orientation, so they are swapped
	 * too.
	 */
	public final void setToLogicalResolution(int newLogicalWidth, int newLogicalHeight, boolean keepAspectRatio) {

		// we don't know if the new values were "rotated" or not, let's guess
		if (!(newLogicalWidth > newLogicalHeight && physicalWidth > physicalHeight) && !(newLogicalWidth < newLogicalHeight && physicalWidth < physicalHeight)) {
			// then they were rotated
			int aux = newLogicalWidth;
			newLogicalWidth = newLogicalHeight;
			newLogicalHeight = aux;
		}

		// When keepAspectRatio is false, both scales are 1, so the translation is just half of
		// each size difference.
		if (keepAspectRatio) {
			scaleX = (float) newLogicalWidth / physicalWidth;
			scaleY = (float) newLogicalHeight / physicalHeight;
		} else {
			scaleX = scaleY = 1F;
		}
		// keep the same aspect ratio
		boolean fEqual = (Math.abs(scaleX - scaleY) <= Constants.EPSILON);
		// Both axes take the smaller scale so the content keeps its proportions. Scales within
		// Constants.EPSILON of each other are left as they are.
		if (!fEqual) {
			if (scaleX > scaleY) {
				scaleX = scaleY;
			} else if (scaleX < scaleY) {
				scaleY = scaleX;
			}
		}
		// Example: physical 800x480 and logical 480x320 give scales 0.6 and 0.667, so both become
		// 0.6. translateX is (480-480)/2 = 0 and translateY is (320-288)/2 = 16.
		translateX = (int) ((newLogicalWidth - physicalWidth * scaleX) / 2);
		translateY = (int) ((newLogicalHeight - physicalHeight * scaleY) / 2);

	}


	public LogicalScreen() {

	}


	public LogicalScreen(String name, int logicalWidth, int logicalHeight) {
		this.name = name;
		this.logicalWidth = logicalWidth;
		this.logicalHeight = logicalHeight;

	}
}
