/*
 * Plain holder pairing a condition string with a moveSteps count.
 */
package com.calnoria.olympusgame.data;

public class TutorialStepChangeConditionData {
	
	public String condition;
	public int moveSteps;

	public TutorialStepChangeConditionData()
	{
	}
	
}
