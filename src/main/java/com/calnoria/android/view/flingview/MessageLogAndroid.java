/*
 * Row view for a message log entry that holds its MessageLogData and can show a clan symbol from
 * the app's bundled chat symbol assets.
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

import com.calnoria.olympusgame.data.MessageLogData;

public class MessageLogAndroid extends RelativeLayout{
    
    private MessageLogData messageLogData;

    public MessageLogAndroid(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public MessageLogAndroid(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public MessageLogAndroid(Context context) 
    {
        super(context);
    } 
    
    public MessageLogData getMessageLogData() 
    {
        return messageLogData;
    }

    public void setMessageLogData(MessageLogData messageLogData) 
    {
        this.messageLogData = messageLogData;
    }
    
    /**
     * Clears the clanSymbol image first, so a reused row never keeps the previous entry's symbol.
     * Then it loads gfx/chat_symbols/<flagName>.png. The stream is closed in the finally block. An
     * IOException, such as a missing asset, is printed and leaves the view empty.
     */
    public void loadClanSymbol(String flagName,Context context)
    {
    	ImageView clanSymbolImage = (ImageView) this.findViewById(R.id.clanSymbol);
    	clanSymbolImage.setImageBitmap(null);
    	AssetManager assetManager = context.getAssets();
    	try { 
    		InputStream stream = assetManager.open("gfx/chat_symbols/" + flagName + ".png");
			try {
				Bitmap logoBmp = BitmapFactory.decodeStream(stream);
				clanSymbolImage.setImageBitmap(logoBmp);
			} finally {
				stream.close();
			}
		
    	} catch (IOException e) { e.printStackTrace(); }
    }
    
}
