/*
 * Row view for a clan flag choice. It keeps the chosen flag id as a string, defaulting to "1", and
 * loadFlagImage shows the matching bundled flag image in its flagImg view.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.R;

import java.io.IOException;
import java.io.InputStream;

public class ClanFlagItem extends RelativeLayout {

	private String flagId = "1";
	
	public String getFlagId() {
		return flagId;
	}

	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}

	public ClanFlagItem(Context context) {
		super(context);
	}

	public ClanFlagItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClanFlagItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the asset gfx/chat_symbols/flag-<flagIdStr>.png and sets it on the flagImg inside
	 * this_; the image depends only on flagIdStr, not on the flagId field. A missing asset raises
	 * an IOException, which is ignored, so the previous image stays.
	 */
	public void loadFlagImage(ClanFlagItem this_,String flagIdStr,Context context)
	{
	    AssetManager assetManager = context.getAssets();
	    try {
	        InputStream ims = assetManager.open("gfx/chat_symbols/" + "flag-" + flagIdStr + ".png");
	        Bitmap img = BitmapFactory.decodeStream(ims);
	        ims.close();
	    	ImageView view =(ImageView) this_.findViewById(R.id.flagImg);
	    	view.setImageBitmap(img);
	    } catch(IOException ex) {}
	}
}
