/*
 * Row view for the habitat list that carries a CreatureData value. It has only the two
 * constructors that take an AttributeSet, so it is created by inflating a layout.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.data.CreatureData;

public class HabitatFlingerItem extends RelativeLayout
{

	public HabitatFlingerItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HabitatFlingerItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Null until setCreatureData is called.
	 */
	private CreatureData creatureData;

	public CreatureData getCreatureData()
	{
		return this.creatureData;
	}
	
	public void setCreatureData(CreatureData creatureData)
	{
		this.creatureData = creatureData;
	}
}
