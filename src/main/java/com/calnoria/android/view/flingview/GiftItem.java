/*
 * Row view that only holds a GiftData value, set and read by whoever fills the list.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import myobfuscated.data.GiftData;

public class GiftItem extends RelativeLayout{

	/**
	 * Null until setGiftData is called.
	 */
	private GiftData giftData;

	private Context context;

	public GiftItem(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public GiftItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public GiftData getGiftData()
	{
		return giftData;
	}

	public void setGiftData(GiftData giftData)
	{
		this.giftData = giftData;
	}
}
