/*
 * Row view for a creature in the lab list. setCreature stores the creature and builds the image
 * URL from its image id. Callers read getImgUrl and getFlip and can mirror a bitmap with
 * flipBitmap. setImgBmp then shows the bitmap and keeps it for getImgBmp.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.R;

import myobfuscated.creature.Creature;

public class CreatureLabItem extends RelativeLayout
{
	private Creature creature;

	/**
	 * False by default; it is only stored and returned here.
	 */
	private boolean blockedFlag = false;

	private String imgUrl;

	private Bitmap imgBmp;

	private Context context;

	/**
	 * False by default; it is only stored and returned, for callers deciding whether to pass the
	 * image through flipBitmap.
	 */
	private boolean flip = false;

	public CreatureLabItem(Context context)
	{
		super(context);
		this.context = context;
	}

	public CreatureLabItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CreatureLabItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public boolean getBlockedFlag()
	{
		return blockedFlag;
	}

	public void setBlockedFlag(boolean blockedFlag)
	{
		this.blockedFlag = blockedFlag;
	}

	public Creature getCreature()
	{
		return this.creature;
	}

	public Bitmap getImgBmp()
	{
		return this.imgBmp;
	}

	public void setCreature(Creature creature)
	{
		this.creature = creature;

		// creature and its data must be non-null, because the image id is read at once; the URL is
		// rebuilt on every call.
		this.imgUrl = "http://static.game.example/isogame/birds/" + creature.getData().imageId + ".png";
	}

	// Mirrors the bitmap horizontally
	public Bitmap flipBitmap(Bitmap input)
	{
		Matrix matrixFlip = new Matrix();
		// A negative x scale mirrors horizontally; the result is a bitmap of the same size.
		matrixFlip.postScale(-1f, 1f);
		Bitmap reflection = Bitmap
				.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrixFlip, true);
		return reflection;
	}

	public void setImgBmp(Bitmap img)
	{
		// Shows the bitmap in the petImg child and caches it, so getImgBmp returns what is on
		// screen.
		ImageView view = (ImageView) findViewById(R.id.petImg);
		view.setImageBitmap(img);
		this.imgBmp = img;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public boolean getFlip()
	{
		return flip;
	}

	public void setFlip(boolean bFlip)
	{
		flip = bFlip;
	}
}
