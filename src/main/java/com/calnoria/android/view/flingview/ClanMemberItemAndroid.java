/*
 * Row view that only carries a ClanMemberData value for the list that fills it, with constructors
 * for code and for XML inflation.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.data.ClanMemberData;

public class ClanMemberItemAndroid extends RelativeLayout{
    
    /**
     * Null until setClanMemberData is called.
     */
    private ClanMemberData clanMemberData;

    public ClanMemberData getClanMemberData() {
        return clanMemberData;
    }

    public void setClanMemberData(ClanMemberData clanMemberData) {
        this.clanMemberData = clanMemberData;
    }
    
    public ClanMemberItemAndroid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClanMemberItemAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClanMemberItemAndroid(Context context) {
        super(context);
    }


    
    
}
