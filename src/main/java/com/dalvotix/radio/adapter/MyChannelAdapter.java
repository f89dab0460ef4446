/*
 * Binds each row's map into an inflated layout for a list: getView copies every from[i] value into
 * the view to[i], picks how to show it by the view's class, and starts a LoadLogo task for image
 * URLs. The selection lives in selectItem, and clear, add and setItem change the rows or the
 * selection and then call notifyDataSetChanged, so the list asks for its views again. LoadLogo
 * shares the RadioApplication image cache and the ImageView's tag with getView, and sets its
 * bitmap only while that tag still holds its URL.
 */
package com.dalvotix.radio.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.radio.R;
import com.dalvotix.radio.RadioApplication;
import com.dalvotix.radio.utils.HttpUtils;
import com.dalvotix.radio.utils.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of maps bound into the layout's views: from[i] goes to view to[i]. The selected row gets its
 * CheckBox checked, its Boolean ImageViews shown and, when colors[0] is not 0, its text in colors[0].
 * A String value of an ImageView is the URL of its image.
 */
public class MyChannelAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private ArrayList<HashMap<String, Object>> listItem;
	private LayoutInflater mInflater;
	private int layout;
	/**
	 * Parallel to to: for each index of to, from at that index names the map key, so from must be
	 * at least as long as to.
	 */
	private String[] from;
	private int[] to;
	/**
	 * colors[1] is the text color of rows that are not selected; a 0 in that slot means the
	 * layout's own colors, which are kept in the view's tag.
	 */
	private int[] colors;
	/**
	 * -1 never equals a position, so no row is selected; protected so MyGalleryAdapter can change
	 * it without a redraw.
	 */
	protected int selectItem = -1;

	/**
	 * listItem is kept as given, so adapters built on the same list share its rows.
	 */
	public MyChannelAdapter(Context context, Handler handler, ArrayList<HashMap<String, Object>> listItem, int layout, String[] from, int[] to, int[] colors) {
		mContext = context;
		mHandler = handler;
		this.listItem = listItem;
		this.layout = layout;
		this.from = from;
		this.to = to;
		this.colors = colors;
		mInflater = LayoutInflater.from(context);
	}

	public void clear() {
		listItem.clear();
		// notifyDataSetChanged makes the list read the count and the views again.
		notifyDataSetChanged();
	}

	public void add(HashMap<String, Object> map) {
		listItem.add(map);
		notifyDataSetChanged();
	}

	/**
	 * Marks the selected row; -1 selects none.
	 */
	public void setItem(int position) {
		selectItem = position;
		notifyDataSetChanged();
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
			// The layout's own text colours, restored on rows that are not selected.
			for (int id : to) {
				View v = convertView.findViewById(id);
				if (v instanceof TextView) {
					v.setTag(((TextView) v).getTextColors());
				}
			}
		}
		HashMap<String, Object> map = listItem.get(position);
		boolean selected = position == selectItem;
		for (int i = 0; i < to.length; i++) {
			View v = convertView.findViewById(to[i]);
			Object value = map.get(from[i]);
			// CompoundButton is itself a TextView, so it must be tested first; otherwise a
			// CheckBox would get the map's text and color instead of being checked.
			if (v instanceof CompoundButton) {
				((CompoundButton) v).setChecked(selected);
			} else if (v instanceof TextView) {
				TextView tv = (TextView) v;
				// A missing key shows as empty text, never the text left from the row this
				// recycled view showed before.
				tv.setText(value == null ? "" : value.toString());
				// With colors[0] at 0 the text colors are never touched. Example: colors {red, 0}
				// gives red text on the selected row and the saved layout colors on all others.
				if (colors[0] != 0) {
					int color = selected ? colors[0] : colors[1];
					if (color != 0) {
						tv.setTextColor(color);
					} else {
						// Without this restore, a recycled view would keep the selected row's
						// color.
						tv.setTextColor((ColorStateList) tv.getTag());
					}
				}
			} else if (v instanceof ImageView && value instanceof Boolean) {
				// The Boolean's own value is not read; it only marks the view as a selection
				// marker, visible on the selected row alone.
				v.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			} else if (v instanceof ImageView && value instanceof String && !value.equals(v.getTag())) {
				// A String value is a logo URL: the placeholder shows until the logo is loaded.
				v.setTag(value);
				((ImageView) v).setImageResource(R.drawable.radio_photo);
				// A later bind of this view to another URL changes the tag, which makes this
				// task's result stale; a view whose tag already equals the URL is not reloaded at
				// all.
				new LoadLogo((ImageView) v, (String) value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		return convertView;
	}

	/**
	 * Takes a logo from the image cache, or downloads and caches it, and sets it on the row's view
	 * if the row still shows that logo. It runs beside the app's own tasks, which it would hold up
	 * on their serial executor.
	 */
	private static class LoadLogo extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView view;
		private final String url;

		LoadLogo(ImageView view, String url) {
			this.view = view;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			ImageCache cache = RadioApplication.getInstance().getImageCache();
			// A cache hit skips the network; a failed download gives null, which is not cached, so
			// the next bind of that row tries again.
			Bitmap bit = cache.get(url);
			if (bit == null) {
				bit = HttpUtils.downloadImage(url);
				if (bit != null) {
					cache.put(url, bit);
				}
			}
			return bit;
		}

		@Override
		protected void onPostExecute(Bitmap bit) {
			if (bit != null && url.equals(view.getTag())) {
				view.setImageBitmap(bit);
			}
		}
	}
}
