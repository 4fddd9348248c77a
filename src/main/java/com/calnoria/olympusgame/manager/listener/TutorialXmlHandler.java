/*
 * Builds tutorial steps from a SAX event stream and reacts only to start tags. A tutorial-step tag
 * creates a step, fills it from the tag's attributes and hands it to the TutorialManager at once.
 * The tutorial-action, change-step-conditions and change-step tags after it are attached to that
 * step through the tutorialStepData field, which keeps pointing at the last step until the next
 * tutorial-step tag. End tags and text are ignored, so tags are grouped only by the order they
 * arrive in.
 */
package com.calnoria.olympusgame.manager.listener;

import com.calnoria.olympusgame.data.TutorialActionData;
import com.calnoria.olympusgame.data.TutorialStepChangeConditionData;
import com.calnoria.olympusgame.data.TutorialStepData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TutorialXmlHandler extends DefaultHandler {

    private static final String TAG_TUTORIAL_STEP = "tutorial-step";
    private static final String TAG_TUTORIAL_ACTION = "tutorial-action";
    private static final String TAG_CHANGE_STEP_CONDITIONS = "change-step-conditions";
    private static final String TAG_CHANGE_STEP = "change-step";

    private static final String ATTR_LEVEL_START = "level_start";
    private static final String ATTR_LEVEL_END = "level_end";
    private static final String ATTR_CREATURE_ID = "creature_id";
    private static final String ATTR_ITEM_ID = "item_id";
    private static final String ATTR_TUTORIAL_TEXT = "tutorial_text";
    private static final String ATTR_COMPLETE_STEP = "complete_step";
    private static final String ATTR_CHANGE_SUBSTATE = "change_substate";
    private static final String ATTR_STATE = "state";
    private static final String ATTR_SUBSTATE = "substate";
    private static final String ATTR_HIGHLIGHT = "highlight";
    private static final String ATTR_HINT = "hint";
    private static final String ATTR_CONDITION = "condition";
    private static final String ATTR_MOVE_STEPS = "move_steps";

    /**
     * Holds the current step. It is null until the first tutorial-step tag, so a tutorial-action
     * or change-step seen before one throws a NullPointerException.
     */
    private TutorialStepData tutorialStepData;
    private TutorialManager tutorialManager;

    public TutorialXmlHandler(TutorialManager tutorialManager) {
        this.tutorialManager = tutorialManager;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A parser that is not namespace-aware, which is the SAXParserFactory default, reports an
        // empty localName, so the qualified name is used instead.
        if (localName.equals("")) {
            localName = qName;
        }
        if (localName.equals(TAG_TUTORIAL_STEP)) {
            tutorialStepData = new TutorialStepData();
            // Integer.valueOf throws NumberFormatException when an attribute is missing or not a
            // number, which ends the parse. These four integer attributes are therefore required.
            tutorialStepData.levelStart = Integer.valueOf(attributes.getValue(ATTR_LEVEL_START));
            tutorialStepData.levelEnd = Integer.valueOf(attributes.getValue(ATTR_LEVEL_END));
            tutorialStepData.creatureId = Integer.valueOf(attributes.getValue(ATTR_CREATURE_ID));
            tutorialStepData.itemId = Integer.valueOf(attributes.getValue(ATTR_ITEM_ID));
            tutorialStepData.tutorialText = attributes.getValue(ATTR_TUTORIAL_TEXT);
            tutorialStepData.completeStep = attributes.getValue(ATTR_COMPLETE_STEP);
            // The attribute is optional. Without it the step keeps whatever changeSubtate value
            // TutorialStepData starts with.
            if (attributes.getValue(ATTR_CHANGE_SUBSTATE) != null) {
                tutorialStepData.changeSubtate = attributes.getValue(ATTR_CHANGE_SUBSTATE);
            }
            // A fresh list is made for each step, so actions never carry over from the previous
            // step.
            tutorialStepData.tutorialActions = new ArrayList<TutorialActionData>();
            // The step is handed over before its child tags are read, and those tags are added to
            // this same object afterwards.
            tutorialManager.addTutorialStep(tutorialStepData);
        } else if (localName.equals(TAG_TUTORIAL_ACTION)) {
            TutorialActionData tutorialAction = new TutorialActionData();
            tutorialAction.state = attributes.getValue(ATTR_STATE);
            tutorialAction.substate = attributes.getValue(ATTR_SUBSTATE);
            tutorialAction.highlight = attributes.getValue(ATTR_HIGHLIGHT);
            if (attributes.getValue(ATTR_HINT) != null) {
                tutorialAction.hint = attributes.getValue(ATTR_HINT);
            }
            tutorialStepData.tutorialActions.add(tutorialAction);
        } else if (localName.equals(TAG_CHANGE_STEP_CONDITIONS)) {
            // change-step entries are appended to the list created here, so a step's change-step
            // tags need this tag before them. A second such tag in the same step starts a new
            // empty list.
            tutorialStepData.tutorialStepChangeConditions = new ArrayList<TutorialStepChangeConditionData>();
        } else if (localName.equals(TAG_CHANGE_STEP)) {
            TutorialStepChangeConditionData tutorialStepChangeData = new TutorialStepChangeConditionData();
            tutorialStepChangeData.condition = attributes.getValue(ATTR_CONDITION);
            // move_steps is required and must be numeric, like the step's level attributes.
            tutorialStepChangeData.moveSteps = Integer.valueOf(attributes.getValue(ATTR_MOVE_STEPS));
            tutorialStepData.tutorialStepChangeConditions.add(tutorialStepChangeData);
        }
    }
}
