/*
 * Reuses the MyChannelAdapter binding for the player's gallery, reading and writing selectItem
 * directly.
 */
package com.dalvotix.radio.adapter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's channel gallery; it keeps its own rows.
 */
public class MyGalleryAdapter extends MyChannelAdapter {

	public MyGalleryAdapter(Context context, Handler handler, int layout, String[] from, int[] to, int[] colors) {
		// Starts with an empty list of its own, so rows arrive only through add.
		super(context, handler, new ArrayList<HashMap<String, Object>>(), layout, from, to, colors);
	}

	public int getSelectItem() {
		return selectItem;
	}

	/**
	 * Called from the gallery's selection; the rows are not rebuilt, so a scroll in progress goes on.
	 */
	public void setSelectItem(int position) {
		selectItem = position;
	}
}
