/*
 * Sizes a sliding drawer to fit its handle plus its content instead of filling its parent. The
 * constructors read the orientation and the top offset from the layout attributes into fields, and
 * onMeasure uses both. It measures the handle first, then gives the content whatever space is left
 * along the drawer's axis. Its own size is the sum of handle, offset and content along that axis,
 * and the larger of handle and content across it.
 */
package com.calnoria.android.game.isogame.toppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * SlidingDrawer that wraps the size of its content and its handle.
 */
public class WrappingSlidingDrawer extends SlidingDrawer
{
	/**
	 * True when the layout's orientation attribute is vertical or absent; it picks the axis
	 * onMeasure sums along.
	 */
	private boolean vertical;

	/**
	 * Offset in pixels, 0 when the attribute is not set; it is reserved between handle and content
	 * on the drawer's axis, both when splitting space and when summing sizes.
	 */
	private int topOffset;

	public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL);
		topOffset = readTopOffset(context, attrs);

		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	public WrappingSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL);
		topOffset = readTopOffset(context, attrs);

		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}


	// android:topOffset is a dimension ("20dp"), which getAttributeIntValue does not read.
	private static int readTopOffset(Context context, AttributeSet attrs)
	{
		// The attribute is a dimension, so it must go through a TypedArray to be resolved to
		// pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
		// The cast truncates the pixel value; a missing attribute gives the 0.0f default.
		int offset = (int) a.getDimension(0, 0.0f);
		// Returns the TypedArray to the framework, so it must not be read after this line.
		a.recycle();
		return offset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Both specs need a bound, because the content's available size is computed by subtracting
		// from the spec size.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED)
		{
			throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
		}

		int widthSize;
		int heightSize;

		final View handle = getHandle();

		final View content = getContent();
		// The handle is measured first because its measured size is subtracted from the content's
		// share.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (vertical)
		{
		    // Example: spec height 800, handle 60 and offset 20 give the content 720 under the
		    // parent's mode; a content that measures 300 makes the drawer 380 tall.
		    int height = heightSpecSize - handle.getMeasuredHeight() - topOffset;
		    content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
		    heightSize = handle.getMeasuredHeight() + topOffset + content.getMeasuredHeight();
		    widthSize = content.getMeasuredWidth();
		    if (handle.getMeasuredWidth() > widthSize)
		    {
		    	widthSize = handle.getMeasuredWidth();
		    }
		}
		else
		{

		    // Same scheme on the horizontal axis: the width is split and summed, and the height is
		    // the larger of handle and content.
		    int width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
		    getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), 
		            heightMeasureSpec);
		    widthSize = handle.getMeasuredWidth() + topOffset + content.getMeasuredWidth();
		    heightSize = content.getMeasuredHeight();
		    if (handle.getMeasuredHeight() > heightSize)
		    {
		    	heightSize = handle.getMeasuredHeight();
		    }
		}

		setMeasuredDimension(widthSize, heightSize);

	}
}
