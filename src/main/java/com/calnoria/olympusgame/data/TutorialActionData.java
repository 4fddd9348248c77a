/*
 * Plain holder for one tutorial action; hint stays null unless assigned.
 */
package com.calnoria.olympusgame.data;

public class TutorialActionData {
	
	public String state;
	public String substate;
	public String highlight;
	public String hint = null;

	public TutorialActionData()
	{
	}
	
}
