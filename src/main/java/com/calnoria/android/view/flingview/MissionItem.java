/*
 * Row view for the mission list that carries one GoalData value and adds no layout or drawing of
 * its own, with constructors for code and for XML inflation.
 */
package com.calnoria.android.view.flingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calnoria.olympusgame.data.GoalData;

public class MissionItem extends RelativeLayout
{
	private GoalData goalData;

	public GoalData getGoalData()
	{
		return this.goalData;
	}

	public void setGoalData(GoalData goalData)
	{
		this.goalData = goalData;
	}
	
	public MissionItem(Context context)
	{
		super(context);
	}

	public MissionItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MissionItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
