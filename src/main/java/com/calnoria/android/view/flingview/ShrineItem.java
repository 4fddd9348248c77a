/*
 * Row view for a shrine item: setImgUrl turns a name into a full image URL, and showImage puts a
 * bitmap into shrineImg and keeps it for getImgBmp.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.R;

public class ShrineItem extends RelativeLayout{

	private String imgUrl;

	private Bitmap imgBmp;
	
	public ShrineItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ShrineItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ShrineItem(Context context)
	{
		super(context);
	}

	public void setImgUrl(String url)
	{
		// The argument is a bare name, not a URL: it is wrapped in the fixed path and the .png
		// suffix.
		this.imgUrl = "http://static.game.example/isogame/items/" + url + ".png";
	}

	public void showImage(Bitmap img)
	{
		ImageView view = (ImageView) this.findViewById(R.id.shrineImg);
		view.setImageBitmap(img);
		this.imgBmp = img;
	}

	public Bitmap getImgBmp()
	{
		return this.imgBmp;
	}

	public String getImgUrl()
	{
		return this.imgUrl;
	}
}
