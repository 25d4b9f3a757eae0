/*
 * Keeps a static list of FrameLayouts and a counter: resetCount zeroes only the counter, while
 * clearAll empties the list and zeroes the counter with it.
 */
package com.welravo.instavoice.conversation;

import android.widget.FrameLayout;

import java.util.ArrayList;

public class FrameLayoutPool {

	private static ArrayList<FrameLayout> frameLayouts = new ArrayList<FrameLayout>(
			0);
	private static int count = 0;

	public static void resetCount() {
		count = 0;
	}

	public static void clearAll() {
		if (frameLayouts != null) {
			frameLayouts.clear();
			count = 0;
		}
	}
}
