/*
 * Row view that holds a breed log entry and its child creature data, and fills its images from
 * downloaded files. loadShopImage fetches a PNG into a file cache and decodes it, then posts a
 * ShopImageTask to the UI thread with the bitmap, the flip flag and the target view id.
 * setImageById and flipBitmap are view-side helpers.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.android.game.isogame.IsoGame;
import myobfuscated.util.CacheKeys;
import myobfuscated.data.BreedLogData;
import myobfuscated.data.CreatureData;
import myobfuscated.net.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BreedLogItem extends RelativeLayout{
	private BreedLogData breedLogData;
	private CreatureData childData;
	
	public BreedLogItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBreedLogData(BreedLogData data)
	{
		this.breedLogData = data;
	}
	
	public BreedLogData getBreedLogData()
	{
		return this.breedLogData;
	}
        
        public void setChildData(CreatureData data)
	{
		this.childData = data;
	}
	
	public CreatureData getChildData()
	{
		return this.childData;
	}
        
    // Downloads the image into the shop cache and shows it on the UI thread
    public void loadShopImage(String name,int id,String url, boolean flip)
    {
    	final String shopImageName = name;
    	final boolean isFlipped = flip;
    	final int viewId = id;
    	
    	// The name and the .png suffix are appended directly to the base url, so url must end
    	// where the name begins.
    	url += shopImageName + ".png";
		String uri= url;
		
		File file;
		try {
			// The cache file name is derived from the full URL by CacheKeys.cacheName.
			String filename = "/Android/data/com.calnoria.olympusgame/.cache/.shopcache/" + CacheKeys.cacheName(uri);
			// Download and decode run on the calling thread; only the view update is posted to the
			// UI thread.
			file = FileDownloader.download(uri,filename,null);
			InputStream is = new FileInputStream(file);
			final Bitmap img;
			try {
				img = BitmapFactory.decodeStream(is);
			} finally {
				// Runs whether or not decoding succeeds, so the stream is always closed.
				is.close();
			}
		
			IsoGame.getInstance().activity.runOnUiThread(new ShopImageTask(this, isFlipped, img, viewId));
			
		} catch (Exception e) {
			// Any download, file or decode failure is only printed; no task is posted, so the view
			// keeps its previous image.
			e.printStackTrace();
		}
    }
    // Mirrors the bitmap horizontally
    public Bitmap flipBitmap(Bitmap input){
		Matrix matrixFlip = new Matrix();
		// A scale of -1 on x mirrors the image horizontally; createBitmap applies it with
		// filtering and yields a bitmap of the same size.
		matrixFlip.postScale(-1f, 1f);
		Bitmap reflection = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrixFlip, true);
		return reflection;
	}
    public void setImageById(Bitmap img,int id)
    {
    	// The id is looked up among this row's descendants, and the cast requires it to name an
    	// ImageView.
    	ImageView view =(ImageView) findViewById(id);
    	view.setImageBitmap(img);
    }
}
