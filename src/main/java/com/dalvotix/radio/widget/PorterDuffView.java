/*
 * Draws a loading image: with PorterDuff mode on and a bitmap set, the bitmap is stretched over
 * the whole view, the part above the progress line is darkened and the percent is written in the
 * middle. Each setter invalidates, so the next onDraw shows the change.
 */
package com.dalvotix.radio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, in PorterDuff mode, draws its bitmap with the part not yet loaded dimmed and
 * the percent loaded on top.
 */
public class PorterDuffView extends ImageView {
	private boolean porterDuffMode;
	private float progress;
	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	private Rect rect = new Rect();

	public PorterDuffView(Context context) {
		super(context);
	}

	public PorterDuffView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPorterDuffMode(boolean mode) {
		porterDuffMode = mode;
		invalidate();
	}

	/**
	 * progress runs from 0 to 1.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!porterDuffMode || bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int width = getWidth();
		int height = getHeight();
		rect.set(0, 0, width, height);
		canvas.drawBitmap(bitmap, null, rect, null);
		// SRC_ATOP keeps the dark fill only where pixels are already drawn, so transparent parts
		// of the bitmap stay clear.
		paint.setXfermode(xfermode);
		paint.setColor(0x99000000);
		// Example: a height of 200 and progress 0.25 darken the top 150 pixels.
		canvas.drawRect(0, 0, width, height * (1 - progress), paint);
		// Cleared so the text is drawn normally with the same Paint.
		paint.setXfermode(null);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(height / 6f);
		// The cast truncates: progress 0.999 shows 99%.
		canvas.drawText((int) (progress * 100) + "%", width / 2f, height / 2f, paint);
	}
}
