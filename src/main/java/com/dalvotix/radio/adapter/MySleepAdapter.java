/*
 * Adds nothing to MyChannelAdapter: the timer's rows are bound by its getView, where the row set
 * by setItem gets a checked box and every other row an unchecked one.
 */
package com.dalvotix.radio.adapter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sleep timer's rows: the CheckBox of the selected row is checked.
 */
public class MySleepAdapter extends MyChannelAdapter {

	public MySleepAdapter(Context context, Handler handler, ArrayList<HashMap<String, Object>> listItem, int layout, String[] from, int[] to, int[] colors) {
		super(context, handler, listItem, layout, from, to, colors);
	}
}
