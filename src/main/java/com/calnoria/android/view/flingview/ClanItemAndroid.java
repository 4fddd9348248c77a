/*
 * Row view that carries a ClanData and can show a clan logo from the app's bundled assets in its
 * clanOrUserImg view.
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

import com.calnoria.olympusgame.data.ClanData;

public class ClanItemAndroid extends RelativeLayout{
    
    /**
     * Null until setClanData runs; it is returned to callers through getClanData.
     */
    private ClanData clanData;

    public ClanData getClanData() {
        return clanData;
    }

    public void setClanData(ClanData clanData) {
        this.clanData = clanData;
    }
    
    public ClanItemAndroid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClanItemAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClanItemAndroid(Context context) {
        super(context);
    }
    /**
     * Opens gfx/chat_symbols/<clanLogoId>.png from the assets, decodes it and sets it on the
     * clanOrUserImg found under this_. An IOException from open or close is swallowed before the
     * view is updated, so the old image stays.
     */
    public void loadClanImage(ClanItemAndroid this_,String clanLogoId,Context context)
	{
	    AssetManager assetManager = context.getAssets();
	    try {
	        InputStream ims = assetManager.open("gfx/chat_symbols/" + clanLogoId + ".png");
	        Bitmap img = BitmapFactory.decodeStream(ims);
	        ims.close();
	    	ImageView view =(ImageView) this_.findViewById(R.id.clanOrUserImg);
	    	view.setImageBitmap(img);
	    } catch(IOException ex) {}
	}
    
    
}
