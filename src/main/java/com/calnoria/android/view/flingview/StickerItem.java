/*
 * Row view for one sticker. It keeps the sticker's smileId and a packId, and loadSmileImage shows
 * the sticker from the bundled assets in its smileImg view.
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

public class StickerItem extends RelativeLayout{
	
	/**
	 * Defaults to "0" until set; it is the file name inside the pack folder.
	 */
	private String smileId = "0";
	
	public String getSmileId() {
	return smileId;
}

public void setSmileId(String smileId) {
	this.smileId = smileId;
}

	/**
	 * Stored as a string and returned by getPackId; loadSmileImage takes its pack as an int
	 * argument instead.
	 */
	private String packId = "1";

	public StickerItem(Context context) 
	{
		super(context);
	}

	public StickerItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public StickerItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * The asset path is gfx/smiles/<packIndex>/<smileId>.png, so pack 2 with smile "5" gives
	 * gfx/smiles/2/5.png. The image is cleared first, so a failed load leaves it empty. The stream
	 * is closed in the finally block, and an IOException is printed.
	 */
	public void loadSmileImage(Context context,int packIndex)
	{
		ImageView smileImage = (ImageView) this.findViewById(R.id.smileImg);
		smileImage.setImageBitmap(null);
		AssetManager assetManager = context.getAssets();
		try 
		{ 
			InputStream stream = assetManager.open("gfx/smiles/" + String.valueOf(packIndex) + "/" + this.smileId + ".png");
			try
			{
				Bitmap logoBmp = BitmapFactory.decodeStream(stream);
				smileImage.setImageBitmap(logoBmp);
			}
			finally
			{
				stream.close();
			}
		} 
		catch (IOException e) {e.printStackTrace();}
	}

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}
	
}
