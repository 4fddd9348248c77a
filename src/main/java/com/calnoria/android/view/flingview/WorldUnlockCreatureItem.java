/*
 * Holds the creature or shop bird shown in an unlock list item, derives the image URL from
 * whichever was set last, and displays a bitmap once the caller supplies it. The caller reads the
 * URL from getImgUrl, loads the image, and passes the result to setImgBmp.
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

public class WorldUnlockCreatureItem extends RelativeLayout {

    private String imgUrl;
    private Bitmap imgBmp;
    private CreatureData creatureData;
    private ShopBird shopBirdData;
   

    public WorldUnlockCreatureItem(Context context) {
        super(context);
    }

    public WorldUnlockCreatureItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorldUnlockCreatureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreatureData getCreatureData() {
        return creatureData;
    }

    public void setCreatureData(CreatureData creatureData) {
        this.creatureData = creatureData;
        if(creatureData!=null) {
            // A null creature leaves the earlier URL in place, and a later setBirdData call
            // overwrites this one.
            this.imgUrl = "http://static.example/isogame/birds/" + creatureData.imageName + ".png";
        }
    }
    
    /**
     * Unlike setShopBirdData, this also rebuilds imgUrl from the bird's image name.
     */
    public void setBirdData(ShopBird bird) {
        this.shopBirdData = bird;
        if(bird!=null) {
            this.imgUrl = "http://static.example/isogame/birds/" + bird.getImageName() + ".png";
        }
    }

    public Bitmap getImgBmp() {
        return imgBmp;
    }

    public void setImgBmp(Bitmap imgBmp) {
        // The layout must already contain a child with id unlockCreatureId, or the call on
        // imageView fails.
        ImageView imageView = (ImageView) findViewById(R.id.unlockCreatureId);
        imageView.setImageBitmap(imgBmp);
        this.imgBmp = imgBmp;
    }

    public ShopBird getShopBirdData() {
        return shopBirdData;
    }

    /**
     * Only stores the bird, so imgUrl stays unchanged.
     */
    public void setShopBirdData(ShopBird shopBirdData) {
        this.shopBirdData = shopBirdData;
    }
    
    /**
     * Null until setCreatureData or setBirdData receives a non-null argument.
     */
    public String getImgUrl() {
        return imgUrl;
    }

}
