/*
 * Plain holder for one tutorial step: a level range, its texts, and its action and step-change
 * condition lists. creatureId and itemId start at -1.
 */
package com.calnoria.olympusgame.data;

import java.util.List;

public class TutorialStepData {
	
	public int levelStart;
	public int levelEnd;
	public String completeStep;
	public String tutorialText;
	public List<TutorialActionData> tutorialActions;
	public List<TutorialStepChangeConditionData> tutorialStepChangeConditions;
	public int creatureId = -1;
	public int itemId = -1;
	public String changeSubtate;

	public TutorialStepData()
	{        
	}
	
}
