/*
 * Shows a modal choice for one egg creature: adopt it (hatch) or sell it. The constructor derives
 * scale ratios from the dialog container, shows the dialog, stores the stage and the egg,
 * publishes itself in the static instance, builds the widgets and reports that the hatch dialog
 * opened. Every widget is sized and placed from a named region of a hint atlas, scaled by those
 * ratios. The sell path runs a local action, closes the dialog and then calls the server, applying
 * nursery updates on the render thread once the server confirms. The adopt path closes the dialog
 * and hands the egg to UserDataManager. dispose releases the atlas, re-enables grid touches and
 * reports the close.
 */
package com.calnoria.olympusgame.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.listener.ActionListener;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class EggHatchDialog extends BaseDialog{

	private Image topImg;
	private Image bg;
	private Image hatchImg;
	private Image babyImg;
	private Image sellImg;
	private Image simpleBgHatch;
	private Image simpleBgSell;
	private TextureAtlas atlas;
	private Label title,description;
	private Button speedUpBtn;
	private Button btnClose;

	private TextButton hatchBtn;
	private TextButton sellBtn; 

	private Group hatchImgContainer;
	private Group sellImgContainer;
	private HabitatCreature creatureEgg;
	/**
	 * Set true by the constructor and back to false by each of the three tap handlers and by
	 * dispose.
	 */
	private boolean isopened = false;

	/**
	 * Static handle to the most recently built dialog. The constructor sets it, and the close,
	 * sell and adopt handlers reset it to null right after close(); dispose leaves it as it is.
	 */
	public  static EggHatchDialog instance = null;

	/**
	 * Holds 1.2 times the scale that adjustScaleAndPosition gave mainCont, so each child can be
	 * scaled on its own. For example, a container scale of 0.8 gives a ratio of 0.96.
	 */
	private float ratioX;
	private float ratioY;

	private GameStage gameStage;
	public     EggHatchDialog(GameStage gameStage, HabitatCreature creatureEgg) {
		super(true);
		
		ActorPositioningUtil.adjustScaleAndPosition(mainCont, false);

		ratioX = 1.2f * mainCont.getScaleX();
		ratioY = 1.2f * mainCont.getScaleY();

		// The scale is reset only after the ratios have captured it, so the adjustment reaches the
		// children once, through the ratios, and not a second time through the container.
		mainCont.setScale(1f);

		this.show();




		this.gameStage = gameStage;

		this.creatureEgg = creatureEgg;

		instance = this;

		this.setIsopened(true);


		// Must run after gameStage and creatureEgg are assigned, because initWidgets reads the
		// egg's birdId and the stage's grid container.
		initWidgets();

		// action code 19: hatch dialog shown
		gameStage.actionComplete(ActionListener.ACTION_HATCH_DIALOG_OPENED, null, null);

	}

	public boolean isIsopened() {
		return isopened;
	}

	public static void setInstanceNull(){
		instance = null;
	}

	public void setIsopened(boolean isopened) {
		this.isopened = isopened;
	}

	public void initWidgets() {

		hatchImgContainer=new Group();
		sellImgContainer=new Group();

		atlas=AssetsManager.$().getAtlas("dialogHints/hatchView/pack");

		String imageUrl = "/Android/data/com.calnoria.olympusgame/.cache/.creature_icons/baby/"
				+ creatureEgg.getCreatureData().birdId + ".png";

		// Blocks taps on the game grid while the dialog is up; dispose turns them back on.
		gameStage.gridContainer.setIsTouchable(false);

		bg=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("dialog-bg-border"));
		bg.setSize(atlas.findRegion("bgHint").packedWidth, atlas.findRegion("bgHint").packedHeight);
		ActorPositioningUtil.setPositionWithRatio(bg, atlas.findRegion("bgHint"), ratioX, ratioY, false);
		mainCont.addActor(bg);

		simpleBgHatch=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));
		simpleBgSell=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_NEW_ROUND_BG));

		babyImg=new Image(AssetsManager.$().getTexture(imageUrl));
		babyImg.setTouchable(Touchable.disabled);

		// In scene2d, addActor first removes an actor from its old parent, so moving babyImg into
		// hatchImgContainer below takes it out of mainCont.
		mainCont.addActor(babyImg);

		title=new Label("", 
				new Label.LabelStyle(
						SimpleScreen.getNormalOriginal() ,
						GameScreen.uiStage.frismoSkin.getColor("darkBrown"))
				);
		title.setText("What would you like to do?");
		title.setAlignment(Align.center);
		title.setSize(atlas.findRegion("titleHint").packedWidth, atlas.findRegion("titleHint").packedHeight);
		ActorPositioningUtil.setPositionWithRatio(title, atlas.findRegion("titleHint"), ratioX, ratioY, false);

		title.setWrap(true);

		mainCont.addActor(title);

		title.setFontScale(0.7f);

		hatchImgContainer.addActor(simpleBgHatch);

		hatchImgContainer.addActor(babyImg);

		// The baby image and its backing tile are then stretched to whatever size the container
		// has after this positioning call.
		ActorPositioningUtil.setPositionWithRatio(hatchImgContainer, atlas.findRegion("hatchImgHint"), ratioX, ratioY, false);

		babyImg.setSize(hatchImgContainer.getWidth(), hatchImgContainer.getHeight());
		simpleBgHatch.setSize(hatchImgContainer.getWidth(), hatchImgContainer.getHeight());

		mainCont.addActor(hatchImgContainer);

		sellImg=new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("sell"));

		sellImgContainer.addActor(simpleBgSell);

		// Uses the hatch container's size so that both choice tiles match.
		simpleBgSell.setSize(hatchImgContainer.getWidth(), hatchImgContainer.getHeight());

		sellImgContainer.addActor(sellImg);
		sellImg.setTouchable(Touchable.disabled);
		ActorPositioningUtil.setPositionWithRatio(sellImgContainer, atlas.findRegion("sellImgHint"), ratioX, ratioY, false);

		sellImg.setSize(sellImgContainer.getWidth(), sellImgContainer.getHeight());

		mainCont.addActor(sellImgContainer);

		// Centers the icon within its tile. Because the icon was just sized to the container, both
		// offsets come out as zero; for example, a width of 100 gives 100/2 - 100/2 = 0.
		sellImg.setX(sellImgContainer.getWidth()/2-sellImg.getWidth()/2);
		sellImg.setY(sellImgContainer.getHeight()/2-sellImg.getHeight()/2);

		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_UP), 
				SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_CLOSE_ROUND_BTN_DOWN));
		btnClose.setSize(atlas.findRegion("closeHint").packedWidth, atlas.findRegion("closeHint").packedHeight);	
		ActorPositioningUtil.setPositionWithRatio(btnClose, atlas.findRegion("closeHint"), ratioX, ratioY, false);
		mainCont.addActor(btnClose);

		// Closing without a choice only hides the dialog and clears the static handle; the egg
		// stays unchanged.
		btnClose.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				close();

				setIsopened(false);
				EggHatchDialog.instance = null;
			}
		});

		sellBtn=new TextButton("Sell", 
				new TextButton.TextButtonStyle(
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE_PRESSED),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BLUE),
						SimpleScreen.getNormalOriginal()));

		sellBtn.getLabel().setFontScale(0.7f);
		sellBtn.setSize(atlas.findRegion("sellHint").packedWidth, atlas.findRegion("sellHint").packedHeight);	
		ActorPositioningUtil.setPositionWithRatio(sellBtn, atlas.findRegion("sellHint"), ratioX, ratioY, false);
		mainCont.addActor(sellBtn);

		// Fires on touch down, not on release, and returns true so the listener keeps the touch.
		// The local sell action runs and the dialog closes before the server call is made, so the
		// UI does not wait for the reply.
		InputListener sellEvent = new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {

				// action code 8: sell the egg
				ActionManager.$().doAction(ActionManager.ACTION_SELL_CREATURE, creatureEgg.getCreatureData(), true);

				close();

				setIsopened(false);
				EggHatchDialog.instance = null;

				API.sellBird(creatureEgg.getCreatureData().userBirdId, null,
						new API.RequestObserver() {

					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						// The server reply may arrive off the render thread, so scene changes are
						// posted to Gdx's render loop.
						Gdx.app.postRunnable(new Runnable(){

							@Override
							public void run() {

								// Skips the analytics event and the nursery refresh when no
								// GameStage.roInstance exists at reply time.
								if(GameStage.roInstance!= null){
									IsoGame.$().crossPlatformManager.getFaUtilInstance().eventCreatureSell(creatureEgg.getCreatureData().birdId, creatureEgg.getCreatureData().name, creatureEgg.getCreatureData().sellPriceCoins, UserDataManager.$().userData.coin);
									GameStage.roInstance.getNurseryActor().removeEgg(creatureEgg, true);
									// Resets the current control group type before the nursery
									// controls are rebuilt for the nursery actor.
									MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
									gameStage.menuControlsGroup.setNurseryPropertiesControls(GameStage.roInstance.getNurseryActor());
								}

							}

						
						});
					}

					@Override
					public void onError(String response, Exception e) {

					}
				});

				return true;
			}


		};

		// Closes the dialog in both cases. If shop data has not loaded, the player only sees a
		// toast and the egg stays in the nursery; otherwise UserDataManager performs the hatch
		// with false as the second argument.
		InputListener hatchEvent = new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {

				close();

				setIsopened(false);
				EggHatchDialog.instance = null;

				if(!ShopDataManager.isInitialized){
					Toast.showToastUsingKey("wait_shop_loading");
				}
				else{
					UserDataManager.$().eggHatchAction(creatureEgg, false);
				}

				return true;
			}


		};

		// The button and the tile background share one listener. The icons drawn over the tiles
		// have touch disabled, so taps on them go to the background underneath.
		sellBtn.addListener(sellEvent);
		simpleBgSell.addListener(sellEvent);



		hatchBtn=new TextButton("Adopt", 
				new TextButton.TextButtonStyle(
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN_PRESSED),
						SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_GREEN),
						SimpleScreen.getNormalOriginal()));

		hatchBtn.getLabel().setFontScale(0.7f);
		hatchBtn.setSize(atlas.findRegion("hatchHint").packedWidth, atlas.findRegion("hatchHint").packedHeight);	
		ActorPositioningUtil.setPositionWithRatio(hatchBtn, atlas.findRegion("hatchHint"), ratioX, ratioY, false);
		mainCont.addActor(hatchBtn);
		hatchBtn.addListener(hatchEvent);
		simpleBgHatch.addListener(hatchEvent);
	}
	/**
	 * Releases the hint atlas loaded in initWidgets, restores grid touches and reports the
	 * matching close action for the open action sent by the constructor.
	 */
	@Override
	protected void dispose(){
		super.dispose();
		atlas.dispose();
		gameStage.gridContainer.setIsTouchable(true);
		setIsopened(false);
		// action code 20: hatch dialog hidden
		gameStage.actionComplete(ActionListener.ACTION_HATCH_DIALOG_CLOSED, null, null);
	}

	/**
	 * Exposes the adopt button as a plain Actor so other code can reference it.
	 */
	public Actor getAdoptButton() {		
		return hatchBtn;
	}

}
