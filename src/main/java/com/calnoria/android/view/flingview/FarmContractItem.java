/*
 * Row view for a farm contract. setFarmContractData stores the contract and derives its image URL.
 * loadImage hands this view to a FarmImageTask run through IsoGame's execute. showImage puts a
 * bitmap into the farmItemImg view and keeps it for getImgBmp.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.android.game.isogame.IsoGame;
import com.calnoria.olympusgame.R;

import myobfuscated.data.FarmContractData;

public class FarmContractItem extends RelativeLayout {
	
	private FarmContractData farmContractData;
	private boolean blockedFlag = false;
	private Bitmap imgBmp;
	private Context context;
	
	/**
	 * Built from the contract id, so setFarmContractData must run before anything reads it.
	 */
	String imgUrl;
	
	public FarmContractData getFarmContractData() {
		return farmContractData;
	}

	public void setFarmContractData(FarmContractData farmContractData) {
		
		this.farmContractData = farmContractData;
		// farmContractData must be non-null, because its id is read here.
		this.imgUrl = "http://static.game.example/isogame/resources/contracts/" + farmContractData.id + ".png";
		
	}

	public FarmContractItem(Context context) {
		super(context);
		this.context = context;
	}

	public FarmContractItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FarmContractItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public Bitmap getImgBmp()
	{
		return this.imgBmp;
	}
	
	public void loadImage() {
		
        // The image work is delegated to a FarmImageTask that receives this view.
        IsoGame.getInstance().execute(new FarmImageTask(this));
    }
    
    public void showImage(Bitmap img) {
    	// It changes a view, so it must be called on the UI thread.
    	ImageView view =(ImageView) this.findViewById(R.id.farmItemImg);
    	view.setImageBitmap(img);
    	imgBmp = img;
    }
}
