/*
 * Row view for an elixir: setElixirData stores the data and derives the image URL from its id, and
 * getImgBmp returns the image field.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.data.ElixirData;

public class ElixirItem extends RelativeLayout
{
	private ElixirData elixirData;

	private boolean blockedFlag = false;

	private String imgUrl;

	private Bitmap imgBmp;

	private Context context;

	public ElixirItem(Context context)
	{
		super(context);
		this.context = context;
	}

	public ElixirItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ElixirItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public ElixirData getElixirData()
	{
		return this.elixirData;
	}

	public Bitmap getImgBmp()
	{
		return this.imgBmp;
	}

	public void setElixirData(ElixirData elixirData)
	{
		this.elixirData = elixirData;

		// The URL is the elixir id plus .png under a fixed path, so elixirData must be non-null;
		// the URL is rebuilt on every call.
		this.imgUrl = "http://static.game.example/isogame/resources/elixir/" + elixirData.id
				+ ".png";
	}

}
