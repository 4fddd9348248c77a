/*
 * Builds and runs one race scene as a scene2d group. init lays out a sky, drifting clouds, four
 * background strips and four ground strips alternating between two background atlases, barrier
 * rows across the ground strips, start and finish markers, and a close button and place indicator
 * on the UI stage. Each act frame shifts ground, statues, background and clouds left by different
 * amounts derived from the player creature's walk speed, giving parallax, while detectCollision
 * moves rivals over obstacles and counts how many finish before the player. Once the winners list
 * reaches minRewardPlace entries the screen fades to black, a podium with the winners appears, and
 * after a pause rewardUser grants a random reward for rewarded places and reports the result to
 * the backend. init must run before initUnderLayer, and both before the first act in which
 * creatures can move.
 */
package com.calnoria.olympusgame.actor.racing;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.ActorAccessor;
import com.calnoria.olympusgame.actor.creature.RacingCreature;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.data.RacingRewardLevelData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.manager.ActionManager;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.RacingManager;
import com.calnoria.olympusgame.manager.SoundManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.RacingStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.RacingScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.ActorPositioningUtil;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.SkinConstants;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Children draw in insertion order, so the order of additions in init fixes the layering: sky,
 * clouds, background strips, ground strips with their barriers, statues, then start and finish
 * markers.
 */
public class RacingContainer extends Group {
	
	/**
	 * Subtracting GROUND_NUM from these gives the atlas prefix: BG_NUM builds "layer1-" background
	 * strips and GROUND_NUM builds "layer0-" ground strips, which also get statues and barriers.
	 */
	private static final int BG_NUM = 11;
	private static final int GROUND_NUM = 10;
	
	/**
	 * Reward category indices; the index drawn from the configured probability row is switched on
	 * directly in claimReward, so position 0 of that row means coin, 4 means extra currency.
	 */
	private static final int EXTRA_CURRENCY_REWARD = 4;
	private static final int COIN_REWARD = 0;
	private static final int FEATHER_REWARD = 1;
	private static final int FOOD_REWARD = 2;
	private static final int EXP_REWARD = 3;
	
	/**
	 * Background strips: first and third come from the first atlas, second and fourth from the
	 * second; only the first two are recycled by reversLayer1.
	 */
	private Group firstLayer1Group;
	private Group secondLayer1Group;
	
	/**
	 * Ground strips with the same alternation; their positions also decide which strip the
	 * under-layer sits above.
	 */
	public Group firstLayer0Group;
	public Group secondLayer0Group;
	
	/**
	 * True while the first ground and background pair is the active one; picks which pair sets the
	 * background speed in act.
	 */
	private boolean isFirst = false;
	/**
	 * Barrier rows keyed 0, 1, 2 in creation order; each row holds one item per lane,
	 * RACING_CREATURES_CNT + 1 in all, and later rows take their x from the row before.
	 */
	private ObjectMap<Integer, ArrayList<RacingItem>> obstaclesList = new ObjectMap<Integer, ArrayList<RacingItem>>();
	private ArrayList<RacingCreature> racingCreatures = new ArrayList<RacingCreature>();
	/**
	 * Its size reaching minRewardPlace starts the end sequence; its first entry is the winner used
	 * for goals and the win particle.
	 */
	private ArrayList<RacingCreature> winCreatures = new ArrayList<RacingCreature>();
	private RacingItem finishItem = null;
	private RacingItem startItem = null;
	private TextureAtlas itemsTextureAtlas, bgTextureAtlas1, bgTextureAtlas2;
	
	private float bgSpeed = 0;
	private float middleSpeed = 0;
	/**
	 * Final place of the player: starts at 1 and rises by one for each rival that crosses the
	 * finish before the player does.
	 */
	private int whatPoint = 1;
	/**
	 * Places up to and including this one are rewarded; also the number of winners that triggers
	 * the end sequence.
	 */
	private int minRewardPlace = 3;
	
	/**
	 * Shared with the reward dialog; rewardUser and claimReward put the place, reward type and
	 * amount here.
	 */
	private ObjectMap<String, Object> dialogParams = new ObjectMap<String, Object>();
	
	/**
	 * Full-screen black image faded in and out over the race stage at the end.
	 */
	private Image cover = null;
	
	public final float JUMP_INTERVAL = 30;
	
	public String firstGene;
	public String secondGene;
	
	private Button btnClose;
	private Image whatPointImage;
	private Label whatPointLabel;
	
	private Image stand = null;
	private ParticleEffect particle = null;
	
	private Image skyBg;
	private Image cloud;
	private TextureAtlas skyTextureAtlas;
	
	public Group thirdLayer1Group;
	public Group fourthLayer1Group;
	
	public Group fourthLayer0Group;
	public Group thirdLayer0Group;
	
	/**
	 * Set in the fade-in callback; once true, act stops scrolling and collision checks.
	 */
	private boolean isFinish = false;
	
	/**
	 * Guards the end sequence so it starts only once.
	 */
	private boolean rewarded;
	
	private RacingThemeActor statue = null;
	
	private Group cloudGroup;
	
	private Group statueGroup = new Group();
	
	/**
	 * Live place last written to the label; starts at 1 to match the label's initial text.
	 */
	private int oldPoint = 1;
	
	/**
	 * The timer's handler is empty; it is only disposed in rewardUser. Both background atlases are
	 * read from the stage instance, so RacingStage.roInstance must exist before construction.
	 */
	public RacingContainer(TextureAtlas itemsTextureAtlas) {
		finishTimer = new Timer(1f, new Timer.TimerCompleteHandler() {
			@Override
			public void complete(Timer timer) {
			}
		});
		this.itemsTextureAtlas = itemsTextureAtlas;
		this.bgTextureAtlas1 = RacingStage.roInstance.bgTextureAtlas1;
		this.bgTextureAtlas2 = RacingStage.roInstance.bgTextureAtlas2;
	}
	
	public void init() {
		
		int width = Global.SIZE[1];
		int height = Global.SIZE[0];
		
		// When SIZE[0] exceeds 480 the layout uses 800 by 480, otherwise the real size; for
		// example SIZE {720, 1280} gives width 800 and height 480.
		if(Global.SIZE[0] > 480) {
			if(width == Global.SIZE[1]) {
				width = 800;
			}
			height = 480;
		}
		
		firstGene = RacingStage.roInstance.getFirstGene();
		secondGene = RacingStage.roInstance.getSecondGene();
		
		skyTextureAtlas = new TextureAtlas(Gdx.files.getFileHandle("gfx/res_480_800/racing/sky/pack", Files.FileType.Internal));
		
		// Linear filtering on each region's texture smooths the sky when it is stretched to width
		// by height.
		for(int i = 0 ;i < skyTextureAtlas.getRegions().size ;i++) {
			skyTextureAtlas.getRegions().get(i).getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		skyBg = new Image(skyTextureAtlas.findRegion("bg"));
		skyBg.setSize(width, height);
		this.addActor(skyBg);
		
		//cloudGroup positioning
		cloudGroup = new Group();
		// Clouds: 4 to 6 random sky0 to sky3 regions placed left to right from 0 to 10 px in; each
		// next cloud starts one or two cloud widths after the current one ends, so width 120 with
		// rand 2 moves oldX on by 360.
		float oldX = MathUtils.random(10);
		int cloudCount = MathUtils.random(4, 6);
		
		for(int i =0;i<cloudCount;i++) {
			
			int random = MathUtils.random(0, 3);
			cloud = new Image(skyTextureAtlas.findRegion("sky"+random));
			ActorPositioningUtil.setPosition(cloud, skyTextureAtlas.findRegion("sky"+random), false);		
			cloud.setX(oldX - cloudGroup.getX());
			
			int rand = MathUtils.random(1, 2);
			oldX = oldX +(cloud.getWidth() * rand) + cloud.getWidth();
			
			cloudGroup.addActor(cloud);
		}
		
		this.addActor(cloudGroup);
		
		//first layer
		float groupWidth = MathUtils.random(1.3f, 2f) * width;
		
		// Each strip starts where the previous one ends, forming one continuous band; groupWidth
		// is a random 1.3 to 2 screen widths and the fourth strip is built twice as wide.
		firstLayer1Group = this.createLayerLoop(BG_NUM, groupWidth, 0);
		secondLayer1Group = this.createLayerLoop1(BG_NUM, groupWidth, firstLayer1Group.getX() + firstLayer1Group.getWidth());
		thirdLayer1Group = this.createLayerLoop(BG_NUM, groupWidth, secondLayer1Group.getX() + secondLayer1Group.getWidth());
		fourthLayer1Group = this.createLayerLoop1(BG_NUM, groupWidth * 2f
				, thirdLayer1Group.getX() + thirdLayer1Group.getWidth());
		
		//second layer
		groupWidth = firstLayer1Group.getWidth() * 2f;
		
		// Ground strips use twice the first background strip's real width; building them also
		// places barriers, which must exist before putFinishItem reads the last row.
		firstLayer0Group = this.createLayerLoop(GROUND_NUM, groupWidth, 0);
		secondLayer0Group = this.createLayerLoop1(GROUND_NUM, groupWidth,firstLayer0Group.getX() + firstLayer0Group.getWidth());
		thirdLayer0Group = this.createLayerLoop(GROUND_NUM, groupWidth,secondLayer0Group.getX() + secondLayer0Group.getWidth());
		fourthLayer0Group = this.createLayerLoop1(GROUND_NUM, groupWidth * 2f,thirdLayer0Group.getX() + thirdLayer0Group.getWidth());
		
		// Statues were collected while building the ground strips; adding their group after the
		// strips draws them in front, 10 px lower.
		statueGroup.moveBy(0, -10);
		this.addActor(statueGroup);
		
		startItem = new RacingItem("start");
		// Start marker sits half a screen plus one creature width from the left.
		startItem.setX((width / 2) + RacingManager.$().getCreatureWidth());
		this.addActor(startItem);
		
		putFinishItem();
		
		// Created transparent; it is only added to the race stage when the end sequence begins.
		cover = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		cover.setColor(Color.BLACK);
		cover.getColor().a = 0f;
		cover.setSize(Global.SIZE[1], Global.SIZE[0]);
		cover.setPosition(0, 0);
		
		stand = new Image(itemsTextureAtlas.findRegion("stand"));
		ActorPositioningUtil.setPosition(stand, itemsTextureAtlas.findRegion("stand"), false);
		
		// The place label lives on the UI stage rather than in this group, so it does not scroll.
		whatPointLabel = new Label(""+whatPoint, new Label.LabelStyle(SimpleScreen.getOutlineOriginal(), GameScreen.uiStage.frismoSkin.getColor("white")));
		whatPointLabel.setSize(itemsTextureAtlas.findRegion("positionTextHint").packedWidth, itemsTextureAtlas.findRegion("positionTextHint").packedHeight);
		whatPointLabel.setAlignment(Align.center);
		ActorPositioningUtil.setPosition(whatPointLabel, itemsTextureAtlas.findRegion("positionTextHint"), 0, true);
		whatPointLabel.moveBy(-(whatPointLabel.getWidth() / 24f), (whatPointLabel.getHeight() / 8f));
		SimpleScreen.uiStage.addActor(whatPointLabel);
		
		whatPointImage = new Image(itemsTextureAtlas.findRegion("finishBg"));
		ActorPositioningUtil.setPosition(whatPointImage, itemsTextureAtlas.findRegion("finishBg"), true);
		
		// Close button asks for confirmation; yes shows loading, switches to screen 2 and stops
		// both music tracks, no just closes the dialog.
		btnClose = new Button(SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BACK_UP),
                SimpleScreen.uiStage.frismoSkin.getDrawable(SkinConstants.LAYOUT_BTN_BACK_BTN_DOWN));
        btnClose.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final AlertDialog alertDialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, true, false);
                alertDialog.setTitle(LanguagesManager.getInstance().getString("exit_racing"));

                alertDialog.button(LanguagesManager.getInstance().getString("yes"), new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Claiming touchDown is what makes scene2d send touchUp to this listener,
                        // where the action runs.
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                        LoadingManager.getInstance().showLoading();

                        IsoGame.$().showScreen(2);

                        SoundManager.stop(GameScreen.roInstance.racingMusic);
                        SoundManager.stop(GameScreen.roInstance.tgdinMusic);

                        alertDialog.close();
                    }
                },LanguagesManager.getInstance().getString("no"), new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        alertDialog.close();
                    }
                });
                alertDialog.setDescription(LanguagesManager.getInstance().getString("exit_racing_text"));
                alertDialog.show(GameScreen.uiStage);
            }
        });
		
		SimpleScreen.uiStage.getRoot().addActor(btnClose);
		
		// Button sits at the top-left: its top at 96% of the UI stage height, inset by half its
		// width.
		btnClose.setY((SimpleScreen.uiStage.getHeight() * 0.96f) - btnClose.getHeight());
        btnClose.setX(btnClose.getWidth() / 2);
        
        // Inserting the image just before the label keeps the label drawn on top of it.
        SimpleScreen.uiStage.getRoot().addActorBefore(whatPointLabel, whatPointImage);
        
        // Label and image both use the image's size, so the text sits over the image at the
        // top-right, 4% in from the edges.
        whatPointLabel.setY((SimpleScreen.uiStage.getHeight() * 0.96f) - whatPointImage.getHeight());
        whatPointLabel.setX((SimpleScreen.uiStage.getWidth() * 0.96f) - whatPointImage.getWidth());
        
        whatPointImage.setY((SimpleScreen.uiStage.getHeight() * 0.96f) - whatPointImage.getHeight());
        whatPointImage.setX((SimpleScreen.uiStage.getWidth() * 0.96f) - whatPointImage.getWidth());
	}
	
	/**
	 * Builds one strip from the first background atlas: a start piece, random loop pieces until
	 * wide enough, then an end piece, and adds it to this group at x. Ground strips also get
	 * statues and barriers.
	 */
	private Group createLayerLoop(int num, float maxWidth, float x) {
		
		Group layerGroup = new Group();
		RacingThemeActor oldLoop;
		RacingThemeActor loop;
		
		float groupX = x;
		
		//putting start image of layer 
		oldLoop =  new RacingThemeActor(bgTextureAtlas1.findRegion("layer"+(num -GROUND_NUM)+"-start"));
		layerGroup.addActor(oldLoop);
		layerGroup.setWidth(oldLoop.getWidth());
		
		float loopX;
		int index = 0;
		// statuePuted counts loop pieces; a statue goes at the 4th, 8th and every further fourth
		// loop piece.
		int statueCount = 3;
		int statuePuted = 0;
		
		//putting loop images until the layer is wide enough
		do {
			loopX = (oldLoop.getX() + oldLoop.getWidth());
				
			if(num == GROUND_NUM) {
				if(statuePuted == statueCount) {
					statuePuted = 0;
					statue = new RacingThemeActor(bgTextureAtlas1.findRegion("statue"));
					// statueGroup is not inside layerGroup, so the strip's target x is added to
					// get container coordinates.
					statue.setX(loopX + x);
					statueGroup.addActor(statue);
				} else {
					statuePuted ++ ;
				}
			}
			
			TextureAtlas.AtlasRegion loopRegion;
			// Picks loop0 or loop1 at random and retries if that region is missing, so at least
			// one of the two must be in the atlas for this to end.
			do {
				
				index = MathUtils.random(0, 1);
				
				loopRegion = bgTextureAtlas1.findRegion("layer"+(num -GROUND_NUM)+"-loop"+index);
			}while(loopRegion == null);
			
			loop = new RacingThemeActor(loopRegion);
			loop.setX(loopX);
			layerGroup.addActor(loop);
			// Width is the running sum of piece widths. With start and loop pieces 300 wide, end
			// 200 and maxWidth 1000: after three loops the width is 1200, 1200 minus 200 is not
			// below 1000, so the loop stops and the end piece brings it to 1400.
			layerGroup.setWidth(layerGroup.getWidth() + loop.getWidth());
			oldLoop = loop;
		} while(( (layerGroup.getWidth() - bgTextureAtlas1.findRegion("layer"+(num -GROUND_NUM)+"-end").packedWidth) < maxWidth));
		
		//putting end image of layer
		loopX = oldLoop.getX()+ oldLoop.getWidth();
		
		RacingThemeActor endLoop = new RacingThemeActor(bgTextureAtlas1.findRegion("layer"+(num -GROUND_NUM)+"-end"));
		endLoop.setX(loopX);
		layerGroup.addActor(endLoop);
		layerGroup.setWidth(layerGroup.getWidth() + endLoop.getWidth());
		
		// Pieces were laid out from 0, so setting the group's x moves the whole strip into place.
		layerGroup.setX(groupX);
		
		this.addActor(layerGroup);
		
		if(num == GROUND_NUM) {
			
			// Barriers of the first strip start at half the stage width instead of 0, leaving the
			// opening clear; later strips start at their own x. The strip's z-index lets barriers
			// be inserted just above it.
			if(x == 0) {
				this.putObstacles(true, RacingStage.roInstance.getWidth() / 2, layerGroup.getWidth(), layerGroup.getZIndex());
			} else {
				this.putObstacles(true, layerGroup.getX(), layerGroup.getWidth(), layerGroup.getZIndex());
			}
		}
		
		return layerGroup;
	}
	
	/**
	 * Adds barrier rows over width from x: one row per started 800 px, so width 2000 gives rows 0,
	 * 1 and 2. Each row sits 500 to 700 px after the previous one, with one barrier per lane from
	 * the first or second atlas and gene.
	 */
	private void putObstacles(boolean isFirstGene, float x, float width, int index) {
		
		RacingItem racingItem = null;
		float itemY = 0;
		float itemIntervalX = 5;
		float itemIntervalY = 3;
		
		for(int i = 0 ;i< (width / 800f);i++) {
			
			float rand = MathUtils.random(500, 700);
			
			// Keys equal the map size at insertion, so they stay 0 to n-1; size - 1 is the newest
			// row and size - 2 the one before, even across calls.
			obstaclesList.put(obstaclesList.size, new ArrayList<RacingItem>());
			itemY = (RacingStage.roInstance.getHeight() / 2) - 60;
			
			for(int k = 0 ;k <RacingManager.RACING_CREATURES_CNT + 1;k++) {
				
				if(isFirstGene) {
					racingItem = new RacingItem(bgTextureAtlas1.findRegions("barrier"), firstGene);
				} else {
					racingItem = new RacingItem(bgTextureAtlas2.findRegions("barrier"), secondGene);
				}
				
				if(i == 0) {
					// First row of a call: x plus the gap, each lane 5 px further right. Later
					// rows take each lane's x from the previous row plus one gap shared by all
					// lanes.
					racingItem.setX(x + rand + (k * itemIntervalX));
				} else {
					racingItem.setX(obstaclesList.get(obstaclesList.size -2).get(k).getX() + rand);
				}
				
				racingItem.setY(itemY);
				
				obstaclesList.get(obstaclesList.size -1).add(racingItem);
				
				// Lanes stack downward from 60 px below mid-height; each lane sits one creature
				// height plus the barrier height plus 3 px below the last.
				itemY -= (RacingManager.$().getCreatureHegiht() + racingItem.getHeight() + itemIntervalY);
				
				index ++;
				
				// index starts at the strip's z-index and is bumped before each insert, so
				// barriers go right above the strip in lane order.
				this.addActorAt(index, racingItem);
			}
		}
	}
	
	/**
	 * Same build as createLayerLoop but from the second atlas, and its barriers use the second
	 * gene.
	 */
	private Group createLayerLoop1(int num, float maxWidth, float x) {
		
		Group layerGroup = new Group();
		RacingThemeActor oldLoop;
		RacingThemeActor loop;
		
		float groupX = x;
		
		//putting start image of layer 
		oldLoop =  new RacingThemeActor(bgTextureAtlas2.findRegion("layer"+(num -GROUND_NUM)+"-start"));
		layerGroup.addActor(oldLoop);
		layerGroup.setWidth(oldLoop.getWidth());
		
		float loopX;
		int index = 0;
		int statueCount = 3;
		int statuePuted = 0;
		
		//putting loop images until the layer is wide enough
		do {
			loopX = (oldLoop.getX() + oldLoop.getWidth());
			
			if(num == GROUND_NUM) {
				if(statuePuted == statueCount) {
					statuePuted = 0;
					statue = new RacingThemeActor(bgTextureAtlas2.findRegion("statue"));
					statue.setX(loopX + x);
					statueGroup.addActor(statue);
				} else {
					statuePuted ++ ;
				}
			}
			
			TextureAtlas.AtlasRegion loopRegion;
			do {
				
				index = MathUtils.random(0, 1);
				
				loopRegion = bgTextureAtlas2.findRegion("layer"+(num -GROUND_NUM)+"-loop"+index);
			}while(loopRegion == null);
			
			loop = new RacingThemeActor(loopRegion);
			loop.setX(loopX);
			layerGroup.addActor(loop);
			layerGroup.setWidth(layerGroup.getWidth() + loop.getWidth());
			oldLoop = loop;
		} while(( (layerGroup.getWidth() - bgTextureAtlas2.findRegion("layer"+(num -GROUND_NUM)+"-end").packedWidth) < maxWidth));
		
		//putting end image of layer
		loopX = oldLoop.getX() + oldLoop.getWidth();
		
		RacingThemeActor endLoop = new RacingThemeActor(bgTextureAtlas2.findRegion("layer"+(num -GROUND_NUM)+"-end"));
		endLoop.setX(loopX);
		layerGroup.addActor(endLoop);
		layerGroup.setWidth(layerGroup.getWidth() + endLoop.getWidth());
		
		layerGroup.setX(groupX);
		
		this.addActor(layerGroup);
		
		if(num == GROUND_NUM) {
			
			// Strips up to twice the first background strip's width get barriers across their full
			// width; the fourth ground strip, built at four times that width, gets rows over only
			// half.
			if(maxWidth <= firstLayer1Group.getWidth() * 2) {
				
				this.putObstacles(false, x, layerGroup.getWidth(), layerGroup.getZIndex());
			} else {
				this.putObstacles(false, x, layerGroup.getWidth() / 2, layerGroup.getZIndex());
			}
		}
		
		return layerGroup;
	}
	
	public ObjectMap<Integer, ArrayList<RacingItem>> getObstaclesList() {
		return obstaclesList;
	}
	
	public ArrayList<RacingCreature> getRacingCreatures() {
		return racingCreatures;
	}
	
	public ArrayList<RacingCreature> getWinCreatures() {
		return winCreatures;
	}
	
	public RacingItem getFinishItem() {
		return finishItem;
	}
	
	/**
	 * Recycles ground strips: once the first or second strip has scrolled fully past the left
	 * edge, it moves to the end of the other and gets fresh barrier rows for its own gene. At most
	 * one strip moves per call.
	 */
	public void reversLayer0() {
		
		if((firstLayer0Group.getX() + firstLayer0Group.getWidth()) < 0) {
			
			firstLayer0Group.setX(secondLayer0Group.getX() +
							secondLayer0Group.getWidth());
			
			putObstacles(true, firstLayer0Group.getX(), 
					firstLayer0Group.getWidth(), firstLayer0Group.getZIndex());
			
		} else if((secondLayer0Group.getX() + secondLayer0Group.getWidth()) < 0) {
			
			secondLayer0Group.setX(firstLayer0Group.getX() +
					firstLayer0Group.getWidth());
			
			putObstacles(false, secondLayer0Group.getX(),
					secondLayer0Group.getWidth(), secondLayer0Group.getZIndex());
		}
		
		// Then sets isFirst by which strip's right edge has passed the middle of the stage.
		if((firstLayer0Group.getX() + firstLayer0Group.getWidth()) < (RacingStage.roInstance.getWidth() / 2)) {
			isFirst = false;
		} else if((secondLayer0Group.getX() + secondLayer0Group.getWidth()) < (RacingStage.roInstance.getWidth() / 2)) {
			isFirst = true;
		}
	}
	
	/**
	 * Background counterpart of reversLayer0, without barriers.
	 */
	public void reversLayer1() {
		
		if((firstLayer1Group.getX() + firstLayer1Group.getWidth()) < 0) {
		
			firstLayer1Group.setX(secondLayer1Group.getX() +
					secondLayer1Group.getWidth());
			
		} else if((secondLayer1Group.getX() + secondLayer1Group.getWidth()) < 0) {
			
			secondLayer1Group.setX(firstLayer1Group.getX() +
					firstLayer1Group.getWidth());
		}
	}
	
	/**
	 * Returns the items atlas passed to the constructor, not a background atlas.
	 */
	public TextureAtlas getBgTextureAtlas() {
		return itemsTextureAtlas;
	}
	
	/**
	 * Runs every moving frame: lets each rival handle obstacles and marks finishers. Rivals are
	 * checked before the player, so a rival crossing in the same frame as the player still counts
	 * ahead of it.
	 */
	public void detectCollision() {
		
		float interval = 5;
		
		for(int i = 0 ;i< racingCreatures.size();i++) {
			
			if(!racingCreatures.get(i).equals(RacingManager.$().getRacingCreature())) {
				
				// Offset is 5 px times the number of creatures after this one; with four creatures
				// index 0 gets 15 and index 3 gets 0.
				racingCreatures.get(i).overcomeObstacle((racingCreatures.size() - (i+1)) * interval, i);
				
				if(finishItem != null) {
					if(finishItem.getX() < racingCreatures.get(i).getX() && !racingCreatures.get(i).getFinishFlag()) {
						//finish point for creatures
						//point changing
						racingCreatures.get(i).setFinishFlag(true);
						
						// whatPoint only grows while the player is unfinished, so it ends as 1
						// plus the rivals that crossed first.
						if(!RacingManager.$().getRacingCreature().getFinishFlag()) {
							whatPoint ++ ;
						}
					}
				}
			}
		}
		
		if(finishItem != null) {
			if(finishItem.getX() < RacingManager.$().getRacingCreature().getX()) {
				RacingManager.$().getRacingCreature().setFinishFlag(true);
			}
		}
	}

	public float getBgSpeed() {
		return bgSpeed;
	}
	
	/**
	 * Runs 1.5 s after the podium appears. Places within minRewardPlace draw a reward category
	 * from their probability row and see the reward dialog; other places save stats with no reward
	 * and switch to screen 2 once the save succeeds.
	 */
	private void rewardUser() {
		
		int randomReward = 0;
		
		if(whatPoint <= getMinRewardPlace()) {
			// Row index is place minus one, so the row array needs at least minRewardPlace
			// entries; place 1 reads row 0.
			randomReward = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.racingRewardProbability[whatPoint - 1]);
		}
		
		if(finishTimer != null)
			finishTimer.dispose();
		
		dialogParams.put("racing_point", whatPoint);
		
		if(whatPoint <= getMinRewardPlace()) {
				
				claimReward(randomReward);
			
				DialogManager.$().showDialogWithParams(DialogManager.DIALOG_RACING_REWARD, dialogParams);
			
		} else {
			
			API.saveRacingStats(UserDataManager.$().userData.level, UserDataManager.$().userData.getRacingPriceByLevel(), whatPoint, "none", 0, new API.RequestObserver() {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					response.optInt("status", 0);
					
					// Gdx.app.postRunnable runs the screen change on the render thread before the
					// next frame.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Racing", "race_end", "race_end", 1L);
							SoundManager.stop(GameScreen.roInstance.racingMusic);
							IsoGame.$().showScreen(2);
						}
					});
				}
				
				@Override
				public void onError(String response, Exception e) {
				}
			});
		}
	}
	
	/**
	 * Selects the reward table for places 1 to 3, then, in the drawn category, picks an amount by
	 * that category's own probability array, applies it, fills dialogParams and reports analytics.
	 * An empty category list grants nothing.
	 */
	private void claimReward(int randomReward) {
		
		RacingRewardLevelData.PlaceRewardData racingReward = null;
		String rewardType = "";
		int rewardValue = 0;
		boolean hasReward = false;
		
		RacingRewardLevelData racingRewardLevelData = UserDataManager.$().userData.getRacingRewardByLevel();
		
		int randomRewardIndex;
		
		// First place also advances both win goals, the second using the first winner's id parsed
		// as an int.
		if(whatPoint == 1) {
			
			GoalManager.$().updateGoal(GoalData.TYPE_WIN_X_RACES, 0, 0, 0, null);
			
			int winCreatureId = 0;
			
			if(winCreatures.get(0) != null) {
				winCreatureId = Integer.valueOf(winCreatures.get(0).getCreatureData().birdId);
			}
			
			GoalManager.$().updateGoal(GoalData.TYPE_WIN_X_RACES_WITH_Y_CREATURE, winCreatureId, 0, 0, null);
			IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Racing", "won_1", "won_1", 1L);
			racingReward = racingRewardLevelData.firstPlace;
		} else if(whatPoint == 2) {
			IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Racing", "won_2", "won_2", 1L);
			racingReward = racingRewardLevelData.secondPlace;
		} else if(whatPoint == 3) {
			IsoGame.$().crossPlatformManager.getGAUtilInstance().trackEvent("Racing", "won_3", "won_3", 1L);
			racingReward = racingRewardLevelData.thirdPlace;
		}
		
		// randomReward is one of the reward indices; any other value reaches default and grants
		// nothing.
		switch (randomReward) {
		case EXTRA_CURRENCY_REWARD:
			
			if(racingReward.extraCurrency.size() > 0) {
				hasReward = true;
				randomRewardIndex = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.racingRewardExtraCurrencyProbability);
				rewardValue = racingReward.extraCurrency.get(randomRewardIndex);
				rewardType = "extra_currency";
				dialogParams.put("extra_currency", rewardValue);
				dialogParams.put("reward_type", rewardType);
				ActionManager.$().doAction(ActionManager.ACTION_CHANGE_EXTRA_CURRENCY, racingReward.extraCurrency.get(randomRewardIndex) , false);
	
				if(RacingManager.$().getRacingCreature() != null) {
					IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRacing(UserDataManager.$().userData.getRacingPriceByLevel(), 
							0,
							whatPoint, 
							RacingManager.$().getRacingCreature().getCreatureData().birdId, 
							RacingManager.$().getRacingCreature().getCreatureData().name, 
							"extra_currency", 
							rewardValue);
				}
			}
			break;
		case COIN_REWARD:
			
			if(racingReward.coin.size() > 0) {
				hasReward = true;
				randomRewardIndex = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.racingRewardCoinProbability);
				rewardValue = racingReward.coin.get(randomRewardIndex);
				rewardType = "coin";
				dialogParams.put("coin", rewardValue);
				dialogParams.put("reward_type", rewardType);
				ActionManager.$().doAction(ActionManager.ACTION_CHANGE_COIN, racingReward.coin.get(randomRewardIndex) , false);
				
				if(RacingManager.$().getRacingCreature() != null) {
					IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRacing(UserDataManager.$().userData.getRacingPriceByLevel(), 
							0,
							whatPoint, 
							RacingManager.$().getRacingCreature().getCreatureData().birdId, 
							RacingManager.$().getRacingCreature().getCreatureData().name, 
							"coin", 
							rewardValue);
				}
			}
			break;
		case FEATHER_REWARD:
			
			if(racingReward.feather.size() > 0) {
				hasReward = true;
				randomRewardIndex = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.racingRewardFeatherProbability);
				rewardValue = racingReward.feather.get(randomRewardIndex);
				rewardType = "feather";
				dialogParams.put("feather", rewardValue);
				dialogParams.put("reward_type", rewardType);
				ActionManager.$().doAction(ActionManager.ACTION_CLAIM_FEATHER, racingReward.feather.get(randomRewardIndex) , false);
				
				if(RacingManager.$().getRacingCreature() != null) {
					// Feather rewards are reported to analytics under the type "diamond", while
					// dialogParams and saved stats use "feather".
					IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRacing(UserDataManager.$().userData.getRacingPriceByLevel(),
							0,
							whatPoint, 
							RacingManager.$().getRacingCreature().getCreatureData().birdId, 
							RacingManager.$().getRacingCreature().getCreatureData().name, 
							"diamond", 
							rewardValue);
				}
			}
			break;
		case FOOD_REWARD:
			
			if(racingReward.food.size() > 0) {
				hasReward = true;
				randomRewardIndex = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.racingRewardFoodProbability);
				rewardValue = racingReward.food.get(randomRewardIndex);
				rewardType = "food";
				dialogParams.put("food", rewardValue);
				dialogParams.put("reward_type", rewardType);
				ActionManager.$().doAction(ActionManager.ACTION_CHANGE_FOOD, racingReward.food.get(randomRewardIndex) , false);
				
				if(RacingManager.$().getRacingCreature() != null) {
					IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRacing(UserDataManager.$().userData.getRacingPriceByLevel(), 
							0,
							whatPoint, 
							RacingManager.$().getRacingCreature().getCreatureData().birdId, 
							RacingManager.$().getRacingCreature().getCreatureData().name, 
							"food", 
							rewardValue);
				}
			}
			break;
		case EXP_REWARD:
			
			if(racingReward.exp.size() > 0) {
				hasReward = true;
				randomRewardIndex = Utils.getIndexBasedOnProbability(UserDataManager.$().userData.configData.racingRewardExpProbability);
				rewardValue = racingReward.exp.get(randomRewardIndex);
				rewardType = "exp";
				dialogParams.put("exp", rewardValue);
				dialogParams.put("reward_type", rewardType);
				ActionManager.$().doAction(ActionManager.ACTION_CLAIM_EXP, racingReward.exp.get(randomRewardIndex) , false);
				
				if(RacingManager.$().getRacingCreature() != null) {
					IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRacing(UserDataManager.$().userData.getRacingPriceByLevel(), 
							0,
							whatPoint, 
							RacingManager.$().getRacingCreature().getCreatureData().birdId, 
							RacingManager.$().getRacingCreature().getCreatureData().name, 
							"exp", 
							rewardValue);
				}
			}
			break;
		default:
			break;
		}
		
		// Stats are saved only when something was granted; otherwise an analytics event with type
		// none is sent.
		if(hasReward) {
			API.saveRacingStats(UserDataManager.$().userData.level, 
					UserDataManager.$().userData.getRacingPriceByLevel(),
					whatPoint, rewardType, rewardValue, 
					new API.RequestObserver() {
						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							response.optInt("status", 0);
						}
						
						@Override
						public void onError(String response, Exception e) {
						}
			});
		} else {
			
			IsoGame.$().crossPlatformManager.getFaUtilInstance().eventRacing(UserDataManager.$().userData.getRacingPriceByLevel(), 
					0,
					whatPoint, 
					RacingManager.$().getRacingCreature().getCreatureData().birdId, 
					RacingManager.$().getRacingCreature().getCreatureData().name, 
					"none", 
					0);
		}
	}
	
	/**
	 * Per-frame driver: scrolling and checks run only while RacingManager allows movement and
	 * isFinish is false, but super.act still runs so child actors keep acting.
	 */
	@Override
	public void act(float delta) {
		
		boolean reachedStopPoint = false;
		
		if(!isFinish && RacingManager.$().getCanMove()) {
			
			detectCollision();
			
			// Finds the ground strip under the player's right edge and puts the under-layer just
			// above it; isFirst is true for the first and third strips, and the fourth is used
			// when none matches. initUnderLayer must have run before this.
			if((RacingManager.$().getRacingCreature().getX() + RacingManager.$().getRacingCreature().getWidth()) > firstLayer0Group.getX()
					&& (RacingManager.$().getRacingCreature().getX() + RacingManager.$().getRacingCreature().getWidth()) < (firstLayer0Group.getX() + firstLayer0Group.getWidth())) {
				underLayer.setZIndex(firstLayer0Group.getZIndex() + 1);
				isFirst = true;
			} else if((RacingManager.$().getRacingCreature().getX() + RacingManager.$().getRacingCreature().getWidth()) > secondLayer0Group.getX()
					&& (RacingManager.$().getRacingCreature().getX() + RacingManager.$().getRacingCreature().getWidth()) < (secondLayer0Group.getX() + secondLayer0Group.getWidth())) {
				underLayer.setZIndex(secondLayer0Group.getZIndex() + 1);
				isFirst = false;
			} else if((RacingManager.$().getRacingCreature().getX() + RacingManager.$().getRacingCreature().getWidth()) > thirdLayer0Group.getX()
					&& (RacingManager.$().getRacingCreature().getX() + RacingManager.$().getRacingCreature().getWidth()) < (thirdLayer0Group.getX() + thirdLayer0Group.getWidth())) {
				underLayer.setZIndex(thirdLayer0Group.getZIndex() + 1);
				isFirst = true;
			} else {
				underLayer.setZIndex(fourthLayer0Group.getZIndex() + 1);
				isFirst = false;
			}
			
			if(!RacingManager.$().getRacingCreature().getFinishFlag()) {
				
				// Scroll distance this frame is walk speed times delta, e.g. 300 px/s at 1/60 s
				// gives 5 px.
				bgSpeed = RacingManager.$().getRacingCreature().getWalkSpeed() * delta;
				
				if(RacingManager.$().getRacingCreature().getAnimatedActor() != null && !RacingManager.$().getRacingCreature().getBlockJumping())
					RacingManager.$().getRacingCreature().getAnimatedActor().setAnimationRate(RacingManager.$().getRacingCreature().getAnimationRate());
				
				// Live place is 1 plus the creatures ahead; the label is rewritten only when it
				// changes.
				int point = checkWhatPoint();
				
				if(oldPoint != point) {
					oldPoint = point;
					whatPointLabel.setText(""+oldPoint);
				}
				
			} else {
				
				RacingManager.$().getRacingCreature().setFinishFlag(true);
				
				// Stop point is measured from the finish marker.
				if(RacingManager.$().getRacingCreature().getX() - finishItem.getX() >= RacingManager.$().getRacingCreature().getStopPoint()) {
					reachedStopPoint = true;
				}
				
				if(RacingManager.$().getRacingCreature().getWalkSpeed() > 0 && !reachedStopPoint) {
					// Speed shrinks by the factor 1 minus delta each frame, e.g. 300 at delta 0.02
					// becomes 294; this stops once the stop point is reached.
					RacingManager.$().getRacingCreature().setWalkSpeed(RacingManager.$().getRacingCreature().getWalkSpeed() - (RacingManager.$().getRacingCreature().getWalkSpeed() * delta));
					RacingManager.$().getRacingCreature().getAnimatedActor().setAnimationRate(RacingManager.$().getRacingCreature().getAnimationRate());
				}
				
				if(RacingManager.$().getRacingCreature().getWalkSpeed() < 0)
					RacingManager.$().getRacingCreature().setWalkSpeed(0);
				
				// When the player reaches its stop point or slows to 20 or less, it switches once
				// to its idle animation at normal rate with speed 0.
				if(!RacingManager.$().getRacingCreature().getRandomAnimFlag() && (reachedStopPoint || RacingManager.$().getRacingCreature().getWalkSpeed() <= 20) ) {
					
					RacingManager.$().getRacingCreature().setRandomAnimFlag(true);
					RacingManager.$().getRacingCreature().getAnimatedActor().setAnimationRate(1f);
					
					RacingManager.$().getRacingCreature().getCreatureData().inPreparingForRace = true;
					
					RacingManager.$().getRacingCreature().startRandomanimation();
					RacingManager.$().getRacingCreature().setWalkSpeed(0);
					
				}
				
				bgSpeed = RacingManager.$().getRacingCreature().getWalkSpeed() * delta;
				
				// End sequence starts when the winners list reaches minRewardPlace entries;
				// rewarded keeps it from starting again next frame.
				if(!rewarded && winCreatures.size() == minRewardPlace) {
					
					RacingStage.roInstance.addActor(cover);
					
					RacingManager.$().getRacingCreature().getParticleActor().remove();
					
					rewarded = true;
					
					//full black cover
					Tween.to(cover, ActorAccessor.OPACITY, 1f).target(1f).start(IsoGame.$().tweenManager)
					.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int arg0, BaseTween<?> arg1) {
							
							// Screen is fully black here: scrolling stops, the track creatures are
							// removed and the winners reappear on the podium at the "1hint",
							// "2hint" and further regions in winner order.
							isFinish = true;
							
							SoundManager.stop(GameScreen.roInstance.tgdinMusic);
							
							bgSpeed = 0;
							
							removeActor(finishItem);
							
							addActor(stand);
							
							for(RacingCreature creature: racingCreatures) {
								removeActor(creature);
							}
							
							//set win creatures
							
							for(int i = 0 ;i< winCreatures.size(); i++) {
								
								ActorPositioningUtil.setPosition(winCreatures.get(i), itemsTextureAtlas.findRegion((i+1)+"hint"), false);
								
								addActor(winCreatures.get(i));
								
								winCreatures.get(i).setWalkSpeed(0);
								winCreatures.get(i).setFinishFlag(true);
								winCreatures.get(i).setRandomAnimFlag(true);
								winCreatures.get(i).startRandomanimation();
								winCreatures.get(i).getCreatureData().inPreparingForRace = true;
								winCreatures.get(i).getParticleActor().remove();
							}
							
							// Win particle starts 100 px above the first winner and is handed to
							// the racing screen, if one exists, to draw.
							particle = new ParticleEffect();
							particle.load(Gdx.files.getFileHandle("gfx/particleEffect/win", Files.FileType.Internal), AssetsManager.$().getParticleEffectAtlas());
							particle.setPosition(winCreatures.get(0).getX(), winCreatures.get(0).getY() + 100);
							particle.start();
							
							if(RacingScreen.roInstance != null) {
								RacingScreen.roInstance.pushParticleEffect(particle);
							}
							
							// Fade back over 0.75 s, then wait 1.5 s before the reward step.
							Tween.to(cover, ActorAccessor.OPACITY, 0.75f).target(0f).start(IsoGame.$().tweenManager)
							.setCallback(new TweenCallback() {
								@Override
								public void onEvent(int arg0, BaseTween<?> arg1) {
									
									bgSpeed = 0;
									
									//dialog
									IsoGame.$().addUpdatable(new Timer(1.5f, new Timer.TimerCompleteHandler() {
										@Override
										public void complete(Timer timer) {
											rewardUser();
										}
									}));
								}
							});
						}
					});
				}
			}
			
			// Ground strips and statues move by the full scroll distance.
			firstLayer0Group.moveBy(-bgSpeed, 0);
			secondLayer0Group.moveBy(-bgSpeed, 0);
			thirdLayer0Group.moveBy(-bgSpeed, 0);
			fourthLayer0Group.moveBy(-bgSpeed, 0);
			
			statueGroup.moveBy(-bgSpeed, 0);
			
			float w = RacingStage.roInstance.getWidth();
			
			// Background speed scales bgSpeed by the active background strip's right-edge distance
			// past mid-stage over the ground strip's, so both edges reach the middle together.
			// Example: ground edge 2400 px past mid, background 1200 gives bgSpeed / 2.
			middleSpeed = !isFirst ? bgSpeed / ((secondLayer0Group.getX() + secondLayer0Group.getWidth()-(w/2)) / 
					((secondLayer1Group.getX() + secondLayer1Group.getWidth())-(w/2))) : 
			bgSpeed / ((firstLayer0Group.getX() + firstLayer0Group.getWidth()-(w/2)) / 
					((firstLayer1Group.getX() + firstLayer1Group.getWidth())-(w/2)));
			
			firstLayer1Group.moveBy(-middleSpeed, 0);
			secondLayer1Group.moveBy(-middleSpeed, 0);
			thirdLayer1Group.moveBy(-middleSpeed, 0);
			fourthLayer1Group.moveBy(-middleSpeed, 0);
			
			// Clouds move at 1/23 of the ground speed.
			middleSpeed = bgSpeed / 23;
			cloudGroup.moveBy(-middleSpeed, 0);
		}
		
		super.act(delta);
	}
	
	private Image underLayer;
	
	/**
	 * Places the under-layer at 75% scale, offset left and down by a third of its unscaled size
	 * from the player, drawn just above the first ground strip. Needs init and a player creature
	 * first.
	 */
	public void initUnderLayer() {
		underLayer = new Image(itemsTextureAtlas.findRegion("underLayer"));
		underLayer.setScale(0.75f);
		underLayer.setPosition(RacingManager.$().getRacingCreature().getX() - underLayer.getWidth() / 3,
				RacingManager.$().getRacingCreature().getY() - underLayer.getHeight() / 3);
		addActorAfter(firstLayer0Group, underLayer);
	}
	
	/**
	 * Finish marker goes 400 to 800 px, in whole hundreds, past the last lane of the newest
	 * barrier row, so barriers must exist; it is drawn right after the start marker.
	 */
	private void putFinishItem() {
		finishItem =  new RacingItem("finish");
		finishItem.setX(obstaclesList.get(obstaclesList.size - 1).get(obstaclesList.get(obstaclesList.size - 1).size() -1).getX() + (MathUtils.random(4, 8) * 100));
		addActorAfter(startItem, finishItem);
	}
	
	/**
	 * Counts creatures whose x is greater than the player's; the player never counts itself.
	 * Example: two rivals ahead gives 3.
	 */
	private int checkWhatPoint() {
		int point = 1;
		for(int i =0 ;i< racingCreatures.size();i++) {
			if(RacingManager.$().getRacingCreature().getX() < racingCreatures.get(i).getX()) {
				point ++;
			}
		}
		return point;
	}

	public int getMinRewardPlace() {
		return minRewardPlace;
	}

	public void setMinRewardPlace(int minRewardPlace) {
		this.minRewardPlace = minRewardPlace;
	}

	public ParticleEffect getParticle() {
		return particle;
	}

	public boolean getRewarded() {
		return rewarded;
	}
	
	public boolean getIsFinish() {
		return isFinish;
	}
	/**
	 * Assigned in the constructor; it has no initializer, so its position below does not reset it.
	 */
	private Timer finishTimer;

	/**
	 * Disposes the sky atlas built in init, so init must have run, then every racing creature.
	 */
	public void dispose() {
		skyTextureAtlas.dispose();

		for (RacingCreature rc : racingCreatures)
			rc.dispose();
	}
}
