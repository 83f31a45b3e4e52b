/*
 * Image view that starts cropped to fill its frame. setNeedBig(true) switches to fitting the whole
 * picture centred, and false goes back to cropping.
 */
package com.wy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for pictures: a thumbnail fills its frame, a big picture is shown whole.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setNeedBig(boolean needBig) {
		setScaleType(needBig ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
	}
}
