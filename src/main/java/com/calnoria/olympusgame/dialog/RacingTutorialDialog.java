/*
 * Shows a four-page, swipeable racing tutorial as one Table four stage-widths wide, with the pages
 * laid side by side and one page visible at a time. The constructor fills the text and image maps,
 * builds one RacingTutorialItem per page from them, then adds the items as cells. Paging tweens
 * the whole dialog's X by one stage width, and the shared isDrag flag stops a second tween from
 * starting while one runs. Skipping, or tapping the last page's right arrow, removes the dialog,
 * which clears the static instance, then queues RacingDialog and records that the tutorial was
 * opened.
 */
package com.calnoria.olympusgame.dialog;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

public class RacingTutorialDialog extends Table{
	
	/**
	 * Page items keyed 1 to 4; setTutorialSteps and addTutorialSteps expect exactly these keys.
	 */
	ObjectMap<Integer,RacingTutorialItem> tutorialSteps= new ObjectMap<Integer, RacingTutorialItem>();
	ObjectMap<Integer,String> helpTexts= new ObjectMap<Integer, String>();
	ObjectMap<Integer,String> helpImagesDrawablesNames= new ObjectMap<Integer, String>();
	private boolean isShow=false;
   public Skin skin;

	/**
	 * Set by the constructor and cleared by remove() or setInstanceNull(), so getInstance()
	 * returns null when no dialog exists.
	 */
	private static RacingTutorialDialog instance;
	/**
	 * Shared by every page's swipe and arrow listeners; it is true while a page tween runs and is
	 * reset in the tween's callback.
	 */
	boolean isDrag=false;

	
	public RacingTutorialDialog(Skin skin)
	{
		super();
		this.skin=skin;
		instance=this;
		// Four stage widths wide so the four one-stage-wide pages fit in a single row.
		setSize(GameScreen.uiStage.getWidth() *4,GameScreen.uiStage.getHeight());
		// Order matters: setTutorialSteps reads the maps filled here, and addTutorialSteps reads
		// the items that setTutorialSteps creates.
		initMaps();
		setTutorialSteps();
		addTutorialSteps();
		
		// swallow all events so they don't reach actors underneath
		addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				event.stop();
				return true;
			}
		});
		
	}
	public static void setInstanceNull()
	{
		instance=null;
	}
	public void addTutorialSteps()
	{
		// No row() calls, so all four cells go in one horizontal row; only the first cell is
		// left-aligned, which anchors the row at the dialog's left edge.
		add(tutorialSteps.get(1)).width(GameScreen.uiStage.getWidth()).height(GameScreen.uiStage.getHeight()).fillX().expandX().left();
		for(int i=2;i<=4;i++)
		{
			add(tutorialSteps.get(i)).width(GameScreen.uiStage.getWidth()).height(GameScreen.uiStage.getHeight()).fillX().expandX();
		}
		
	}
	
	public void setTutorialSteps()
	{
		for(int i=1;i<=4;i++)
		{
			RacingTutorialItem tutorialItem=new RacingTutorialItem(this, skin,helpImagesDrawablesNames.get(i), helpTexts.get(i));
			tutorialSteps.put(i, tutorialItem);
		}
		// Page 1 has no left arrow, and page 4's right arrow gets an extra listener that closes
		// the tutorial.
		tutorialSteps.get(1).setPrevStepArrowUnVisible();
		tutorialSteps.get(4).setNextStepLastListencer();
		// The flags are (left swipe allowed, right swipe allowed): page 1 cannot swipe back and
		// page 4 cannot swipe forward.
		tutorialSteps.get(1).addDragListencer(true, false);
		tutorialSteps.get(2).addDragListencer(true, true);
		tutorialSteps.get(3).addDragListencer(true, true);
		tutorialSteps.get(4).addDragListencer(false, true);
	}
	
	/**
	 * Pairs each page number with a translated help string and a skin drawable name; keys outside
	 * 1 to 4 stay unset.
	 */
	public void initMaps()
	{
		for (int i = 1; i <= 4; i++) {
			switch (i) {
			case 1:
				helpTexts.put(i, LanguagesManager.getInstance().getString("help_racing_one"));
				helpImagesDrawablesNames.put(i, "android/pony-tut-1");
				break;
			case 2:
				helpTexts.put(i, LanguagesManager.getInstance().getString("help_racing_two"));
				helpImagesDrawablesNames.put(i, "android/pony-tut-2");
				break;
			case 3:
				helpTexts.put(i, LanguagesManager.getInstance().getString("help_racing_three"));
				helpImagesDrawablesNames.put(i, "android/pony-tut-3");
				break;
			case 4:
				helpTexts.put(i, LanguagesManager.getInstance().getString("help_racing_four"));
				helpImagesDrawablesNames.put(i, "android/pony-tut-4");
				break;
			}
		}
	}
	
	public static RacingTutorialDialog getInstance()
	{
		return instance;
	}
	
	public boolean isShowing()
	{
		return isShow;
	}
	@Override
	public boolean remove() {
		isShow=false;
		instance=null;
		return super.remove();
	}
	public void show(Stage screenStage)
	{
		isShow=true;
		screenStage.addActor(this);
	}

	/**
	 * One tutorial page: a Stack with a 50%-alpha black backdrop under a two-column table, the
	 * help image on the left and text, arrows and the skip label on the right.
	 */
	class RacingTutorialItem extends Table{
		Table bgTable;
		Table mainTable;
		Table helpImageTable;
		Table stepTable;
		Skin skin;
		String drawableName;
		String helpText;
		Actor parent;
		Image prevStep;
		Image nextStep;
		Stack stack;
		public RacingTutorialItem(Actor parent,Skin skin,String drawableName,String helpText)
		{
			super(skin);
			this.skin=skin;
			this.drawableName=drawableName;
			this.helpText=helpText;
			this.parent=parent;
			init();
		}
		
		
		public void init()
		{
			stack=new Stack();
			bgTable=new Table(skin);
			mainTable=new Table(skin);
			Image bg=new Image(skin,"blackPixel");
			bg.setColor(0, 0, 0, 0.5f);
			bgTable.add(bg).fill().expand();
			add(stack).size(GameScreen.uiStage.getWidth(), GameScreen.uiStage.getHeight());
			stack.add(bgTable);
			stack.add(mainTable);
			helpImageTable=new Table();
			stepTable=new Table();
			// The percentages are relative to the page itself: 1% left pad plus 40% image column
			// plus 59% step column add up to the full width.
			mainTable.add(helpImageTable).width(Value.percentWidth(0.4f,this)).height(Value.percentHeight(1,this)).left().padLeft(Value.percentWidth(0.01f, this));
			mainTable.add(stepTable).width(Value.percentWidth(0.59f,this)).height(Value.percentHeight(1,this)).right();
			
			initHelpImage();
			initStepTable();
		}
		
		public void setDebug()
		{
			helpImageTable.debug();
			stepTable.debug();
		}
		
		public void initHelpImage()
		{
			Image helpImage=new Image(skin,drawableName);
			// The row height equals the image table's width, so the image cell is square.
			helpImageTable.add(helpImage).height(Value.percentWidth(1, helpImageTable)).fillX().expandX().left();	
			
		}
		
		/**
		 * Depends on prevStep being created in initStepTable, which runs from the constructor, so
		 * call this only after construction.
		 */
		public void setPrevStepArrowUnVisible()
		{
			prevStep.setVisible(false);
			prevStep.setTouchable(Touchable.disabled);
		}
		
		public void setNextStepLastListencer()
		{
			 // Returning true from touchDown is what makes scene2d deliver the matching touchUp to
			 // this listener.
			 nextStep.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				};
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					
					// parent is the whole dialog, so this runs the outer remove() and clears the
					// static instance.
					parent.remove();
					openRacingDialog();
					super.touchUp(event, x, y, pointer, button);
				};
			});
		}
		
 		/**
 		 * Detects a swipe by comparing each drag x with the previous one, with -1 meaning no
 		 * previous point. The first drag event only records x; a later smaller x is a left swipe
 		 * (next page) and a larger x a right swipe (previous page). Each direction works only if
 		 * its flag is set. Example: with a 800-wide stage and the dialog at X 0, a left swipe
 		 * tweens X to -800 over one second, revealing page 2.
 		 */
 		public void addDragListencer(final boolean isLeftDrag,final boolean isRightDrag)
 		{
 			addListener(new DragListener(){
 			private float lastx = -1;
 			@Override
 			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
 				// Resetting the sentinel makes the next gesture start a fresh comparison instead
 				// of comparing with this gesture's last point.
 				lastx = -1;
 				super.touchUp(event, x, y, pointer, button);
 			}
 			@Override
 			public void drag(InputEvent event, float x, float y, int pointer) {
 				if( !isDrag ){
 					if( lastx != -1 ){
 						if( x < lastx ){
 							//drag in action
 							if(isLeftDrag)
 							{
 								isDrag=true;
 								// Moves the dialog, not this page, one stage width left; the
 								// callback re-enables swiping and clears the comparison point.
 								Tween.to(parent, ActorAccessor.X, 1f).target(parent.getX()-GameScreen.uiStage.getWidth()).start(IsoGame.$().tweenManager).setCallback(new TweenCallback() {
 									@Override
 									public void onEvent(int type, BaseTween<?> source) {
 										isDrag=false;
 										lastx = -1;
 									}
 								});
 							}
 						}else if( x > lastx ){
 							//drag in action
 							if(isRightDrag)
 							{
 								isDrag=true;
 								Tween.to(parent, ActorAccessor.X, 1f).target(parent.getX()+GameScreen.uiStage.getWidth()).start(IsoGame.$().tweenManager).setCallback(new TweenCallback() {
 									@Override
 									public void onEvent(int type, BaseTween<?> source) {
 										isDrag=false;
 										lastx = -1;
 									}
 								});
 							}
 							
 						}
 					}
 					// Updated only while no tween runs, so movement during a slide is never
 					// compared later.
 					lastx = x;
 				}
 				 super.drag(event, x, y, pointer);
 			}
 			});
 		}
 		
 		/**
 		 * Defers showing RacingDialog to the next frame through postRunnable, after the current
 		 * input handling ends; the preference flag is set immediately.
 		 */
 		public void openRacingDialog()
 		{
 			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					RacingDialog racingDialog = RacingDialog.$();
					racingDialog.show();
				}
			});
 			PreferenceManager.$().setRacingTuttorialDialogOpened(true);
 		}
		
		/**
		 * The step column splits 80/20: the top part holds the help text (20% high after a 40% top
		 * pad) above the arrow row (30% high), and the bottom holds the right-aligned skip label.
		 */
		public void initStepTable()
		{
			Table steps=new Table();
			stepTable.add(steps).width(Value.percentWidth(1, stepTable)).height(Value.percentHeight(0.8f, stepTable)).top();
			stepTable.row();
			Table skipTable=new Table();
			stepTable.add(skipTable).width(Value.percentWidth(1, stepTable)).height(Value.percentHeight(0.2f, stepTable)).bottom().padBottom(Value.percentHeight(0.25f, stepTable)).padRight(Value.percentHeight(0.1f, stepTable));
			Table textTable=new Table();
			steps.add(textTable).width(Value.percentWidth(1f, steps)).height(Value.percentHeight(0.2f, steps)).padTop(Value.percentHeight(0.4f, steps));
			Table arrowTable=new Table();
			steps.row();
			steps.add(arrowTable).width(Value.percentWidth(1f, steps)).height(Value.percentHeight(0.3f, steps)).padBottom(Value.percentHeight(0.1f, steps));
			Label helpTextLabel=new Label(helpText, new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
			 helpTextLabel.setFontScale(0.7f);
			 textTable.add(helpTextLabel).width(Value.percentWidth(1, textTable)).height(Value.percentHeight(1, textTable)).fill().expand().center();
			 helpTextLabel.setAlignment(Align.center);
			 nextStep=new Image(skin, "android/tut-arrow-right");
			 prevStep=new Image(skin, "android/tut-arrow-left");
			 arrowTable.add(prevStep).size(Value.percentWidth(0.15f, arrowTable), Value.percentHeight(0.5f, arrowTable)).right().padRight(Value.percentWidth(0.1f, arrowTable)); 
			 arrowTable.add(nextStep).size(Value.percentWidth(0.15f, arrowTable), Value.percentHeight(0.5f, arrowTable)).left(); 
			 
			 Label skipLabel=new Label(LanguagesManager.getInstance().getString(("skip_intro")), new LabelStyle(SimpleScreen.getNormalOriginal(), Color.WHITE));
			 skipLabel.setFontScale(0.7f);
			 skipTable.add(skipLabel).width(Value.percentWidth(1, skipTable)).height(Value.percentHeight(1, skipTable)).fill().expand();
			 skipLabel.setAlignment(Align.right);
			  // Skipping ends the tutorial exactly as the last page's arrow does.
			  skipLabel.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				};
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					
					parent.remove();
					openRacingDialog();
					super.touchUp(event, x, y, pointer, button);
				};
			});
			 // Slides to the next page the same way a left swipe does, but leaves the swipe
			 // comparison point unchanged.
			 nextStep.addListener(new InputListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						return true;
					};
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if(!isDrag)
						{
							isDrag=true;
							Tween.to(parent, ActorAccessor.X, 1f).target(parent.getX()-GameScreen.uiStage.getWidth()).start(IsoGame.$().tweenManager).setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									isDrag=false;
								}
							});
						}
						super.touchUp(event, x, y, pointer, button);
					};
				});
			 
			 // Moves the dialog one stage width right, back to the previous page, unless a tween
			 // is already running.
			 prevStep.addListener(new InputListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						return true;
					};
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						if(!isDrag)
						{
							isDrag=true;
							Tween.to(parent, ActorAccessor.X, 1f).target(parent.getX()+GameScreen.uiStage.getWidth()).start(IsoGame.$().tweenManager).setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									isDrag=false;
								}
							});
						}
						super.touchUp(event, x, y, pointer, button);
					};
				});
			
		}
		
	}
	
}
