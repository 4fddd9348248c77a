/*
 * Row view for a creature to unlock. Its image URL comes from a CreatureData or a ShopBird,
 * whichever setter last ran with a non-null value. showImage displays a bitmap in unlockCreatureId
 * and keeps it for getImgBmp.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.R;

import myobfuscated.data.CreatureData;
import myobfuscated.data.ShopBird;

public class HeroUnlockGeneItem extends RelativeLayout 
{
    private CreatureData creatureData;
    private String imgUrl;
    private Bitmap imgBmp;
    private ShopBird shopBirdData;

    public HeroUnlockGeneItem(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public HeroUnlockGeneItem(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    public HeroUnlockGeneItem(Context context) 
    {
        super(context);
    }    
    
    public CreatureData getCreatureData() 
    {
        return creatureData;
    }

    public void setCreatureData(CreatureData creatureData) 
    {
        this.creatureData = creatureData;
        // A null value is still stored, but imgUrl keeps its previous value.
        if(this.creatureData == null) return;
        this.imgUrl = "http://static.game.example/isogame/birds/" + creatureData.imageId + ".png";
    }
    
    public void setBirdData(ShopBird bird) 
    {
    	this.shopBirdData = bird;
        // Same rule as setCreatureData: a null bird replaces the field but keeps the last URL.
        if(bird == null) return;
        this.imgUrl = "http://static.game.example/isogame/birds/" + bird.getImageId() + ".png";
    }
    
    public Bitmap getImgBmp()
    {
        return this.imgBmp;
    }
    
    public void showImage(Bitmap img)
    {
        ImageView view =(ImageView) this.findViewById(R.id.unlockCreatureId);
        view.setImageBitmap(img);
        // Cached so getImgBmp returns the bitmap currently shown.
        this.imgBmp = img;
    }

	public ShopBird getShopBirdData() {
		return shopBirdData;
	}

	/**
	 * Unlike setBirdData, this only stores the bird and leaves imgUrl unchanged.
	 */
	public void setShopBirdData(ShopBird shopBird) {
		this.shopBirdData = shopBird;
	}

	public String getImgUrl() {
		return imgUrl;
	}
    
}
