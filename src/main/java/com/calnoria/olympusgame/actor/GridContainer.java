/*
 * Holds a game world's isometric tile grid as a scene2d Group with three layers: background, tiles
 * and core actors. It lets the player pan by dragging, with rubber-band bounds and inertia, and
 * records which cells each building covers. The constructor fills grid[x][y] with screen
 * positions, sizes the core layer and adds the animated background, whose "gridHint" bone sets the
 * outer margins; it then puts a drag listener on the stage root. Each frame, act() recomputes pan
 * bounds for the current scale and decays drag velocity, while moveByX/moveByY queue snap-back
 * tweens that touchUp starts. The same cell data answers the path finder through TileBasedMap, and
 * invisible tap areas on skeleton bones lead to other worlds.
 */
package com.calnoria.olympusgame.actor;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.dialog.WorldUnlockDialog;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.pathfinding.Mover;
import com.calnoria.olympusgame.pathfinding.TileBasedMap;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridContainer extends Group implements TileBasedMap {

	public Group backgroundLayer;
	public Group tileLayer;
	public Group coreLayer;

	public BgAnimatedActor peninsula;

	/**
	 * Grid cells indexed by [x][y].
	 */
	public GridData[][] grid;
	/**
	 * Column count, the first grid index; gridHeight is the second.
	 */
	private int gridWidth;
	private int gridHeight;

	/**
	 * Radius in cells around a building that counts as its area.
	 */
	private final int buildingAreaRadius = 6;

	/**
	 * Unscaled margin between the background edge and the grid, set by calculateOuterSpaces;
	 * getOutSpaceX/Y return it multiplied by the current scale.
	 */
	private float outSpaceX = 0;
	private float outSpaceY = 0;

	/**
	 * Extra slack added to the pan bounds in calculateEdges, one third of the scaled margin as it
	 * was when calculateOuterSpaces last ran.
	 */
	private float outSpaceLimitX = 0;
	private float outSpaceLimitY = 0;

	public float bgOriginX;
	public float bgOriginY;
	public float bgScale;

	/**
	 * Used as bgScale in addBackground, which divides bone world coordinates by it to get unscaled
	 * offsets.
	 */
	private final float HIGH_RES_SCALE = 2;
	private final float LOW_RES_SCALE = 4;

	/**
	 * Drag threshold in stage pixels: a single drag step must exceed it on both axes before
	 * panning starts.
	 */
	private final float moveAllowance = 2;

	private GameStage gameStage;

	/**
	 * Last drag step, written by the drag listener and reused by act() as the inertia velocity
	 * after the finger lifts.
	 */
	private float deltaX = 0;
	private float deltaY = 0;

	/**
	 * When false, the drag listener and every entrance tap area ignore input.
	 */
	private boolean isTouchable = true;

	/**
	 * Allowed range of the group's own position: X runs from rightBound up to leftBound, Y from
	 * bottomBound up to topBound. calculateEdges rebuilds them every frame and before
	 * getMoveXY/canMove.
	 */
	private float leftBound;
	private float rightBound;
	private float topBound;
	private float bottomBound;

	/**
	 * Set once a drag step passes the threshold and cleared on touchUp; entrance taps are ignored
	 * while it is true.
	 */
	private boolean isMoving = false;

	private boolean showDefaultMenu = true;
	/**
	 * A false value skips the menu restore on the next touchUp only, because touchUp sets it back
	 * to true.
	 */
	private boolean showDefaultMenuWithReset = true;

	/**
	 * Enabled on touchUp, disabled on touchDown, during drags and whenever a bound is crossed, so
	 * inertia only runs after release and inside the bounds.
	 */
	private boolean canInertiaX = false;
	private boolean canInertiaY = false;

	/**
	 * Snap-back tweens created, but not started, by moveByX/moveByY; startBoundTweens starts
	 * whichever exist on touchUp.
	 */
	private Tween tw_left;
	private Tween tw_right;
	private Tween tw_top;
	private Tween tw_bottom;

	/**
	 * Tap areas currently on the core layer; changeBg removes and rebuilds them.
	 */
	private List<Image> entrances = new ArrayList<Image>();
	/**
	 * Side of each square tap area in pixels; each area is moved back by half of it so it is
	 * centred on its bone.
	 */
	private int entranceSize = 300;

	private float hintOffsetX;
	private float hintOffsetY;

	/**
	 * Create grid as two dimensional array.
	 */
	public GridContainer(GameStage stage, int width, int height) {
		// Cell positions depend only on the tile size, but the background and bounds depend on the
		// core layer size, so the steps run in this order.
		super();
		gridWidth = width;
		gridHeight = height;

		gameStage = stage;

		gridWidth = width;
		gridHeight = height;

		grid = new GridData[width][height];

		backgroundLayer = new Group();
		tileLayer = new Group();
		coreLayer = new Group();

		GridData gridObject = null;
		float x = 0;
		float y = -9;

		/** the size of grid's tile */
		float tileWidth = Tile.WIDTH;
		float tileHeight = Tile.HEIGTH;

		for (int i = 0; i < width; i++) {

			// Each column starts half a tile further right and lower, and each row steps half a
			// tile right and up, so cell (i, j) lands at screenX = (i + j) * W / 2, screenY = -9 +
			// (j - i) * H / 2. For example, (1, 2) gets screenX 3W/2 and screenY -9 + H/2.
			x = i * tileWidth / 2;
			y = -9 - i * tileHeight / 2;

			for (int j = 0; j < height; j++) {
				gridObject = new GridData();
				gridObject.x = i;
				gridObject.y = j;
				gridObject.screenX = x;
				gridObject.screenY = y;
				grid[i][j] = gridObject;

				x += tileWidth / 2;
				y += tileHeight / 2;
			}
		}

		// The sum is halved with integer division before scaling, so for a 41 by 40 grid the core
		// layer is 40 tiles wide, not 40.5.
		coreLayer.setSize((gridWidth + gridHeight) / 2 * tileWidth,
				(gridWidth + gridHeight) / 2 * tileHeight);

		// Must follow setSize, because calculateOuterSpaces reads the core layer height and the
		// background takes its size from getWidthInPixel.
		addBackground();

		addActor(backgroundLayer);
		addActor(tileLayer);
		addActor(coreLayer);

		// Attached to the stage root rather than this group, so a drag anywhere on the stage pans
		// the grid.
		stage.getRoot().addListener(new GridInputListener());

		// Needs the margins computed by addBackground. The offset table must exist before
		// placeItemOnFreeSpace is used.
		calculateEdges();
		createLookupPointOffsets();
	}

	/**
	 * Marks every cell's tile free or occupied by whether a building is recorded in it.
	 */
	public void debugHighlightGrid() {

		for (int i = 0; i < gridWidth; i++) {
			for (int j = 0; j < gridHeight; j++) {
				if (grid[i][j].object == null) {
					grid[i][j].tile.setViewMode(Tile.AVAILABLE);
				} else {
					grid[i][j].tile.setViewMode(Tile.UNAVAILABLE);
				}
			}
		}
	}

	/**
	 * Both bounds scale with the group: rightBound is the position at which the scaled content,
	 * less both margins, ends at Global.SIZE[1], and bottomBound plays the same role vertically
	 * against Global.SIZE[0]. Each bound is then widened by the scaled slack.
	 */
	private void calculateEdges() {
		leftBound = 0 + outSpaceLimitX * getScaleX();
		rightBound = -(getWidthInPixel() - Global.SIZE[1] - getOutSpaceX() * 2)
				- outSpaceLimitX * getScaleX();

		topBound = getHeightInPixel() / 2 - getOutSpaceY() + outSpaceLimitY
				* getScaleY();
		bottomBound = -(getHeightInPixel() / 2 - Global.SIZE[0] - getOutSpaceY())
				- outSpaceLimitY * getScaleY();
	}

	@Override
	public void act(float delta) {
		// Inertia runs only while the position is inside the bounds. The velocity shrinks by a
		// factor of 1.1 each frame and stops below 0.1: a step of 10 becomes 9.09, then 8.26, and
		// reaches zero after about 49 frames.
		if (checkForInsideX()) {
			if (canInertiaX) {
				// inertia X
				deltaX = deltaX / 1.1f;
				moveByX(deltaX);
				if (Math.abs(deltaX) < 0.1f) {
					deltaX = 0;
					canInertiaX = false;
				}
			}
		}

		if (checkForInsideY()) {
			if (canInertiaY) {
				// inertia Y
				deltaY = deltaY / 1.1f;
				moveByY(deltaY);
				if (Math.abs(deltaY) < 0.1f) {
					deltaY = 0;
					canInertiaY = false;
				}
			}
		}

		// Bounds depend on the current scale, so they are refreshed every frame in case the grid
		// was zoomed.
		calculateEdges();
		super.act(delta);
	}

	/**
	 * Maps the stage centre into grid-local coordinates and finds the covering tile by bounding
	 * box. If no tile matches, it falls back to the middle cell.
	 */
	public GridData getGridDataOnScreenCenter() {
		Vector2 vec = new Vector2();
		vec.x = gameStage.getWidth() / 2;
		vec.y = gameStage.getHeight() / 2;

		stageToLocalCoordinates(vec);

		GridData cell = getCell(vec.x, vec.y);

		if (cell == null) {
			cell = grid[gridWidth / 2][gridHeight / 2];
		}

		return cell;
	}

	/**
	 * Places the cell ten columns right of and ten rows below the middle under the stage centre.
	 * The grid must be at least 21 wide and 20 high, or the index falls outside the array.
	 */
	public void moveGridToCenter() {
		int offsetFromCenter = 10;

		float newX = gameStage.getWidth() / 2 - getScaleX()
				* grid[gridWidth / 2 + offsetFromCenter][gridHeight / 2
						- offsetFromCenter].screenX;
		float newY = gameStage.getHeight() / 2 - getScaleY()
				* grid[gridWidth / 2 + offsetFromCenter][gridHeight / 2
						- offsetFromCenter].screenY;

		setX(newX);
		setY(newY);
	}

	/**
	 * Tweens the grid over 0.45 s so the building sprite's centre, measured from its standing
	 * point when it has one, sits at the stage centre. The target is clamped to the pan bounds
	 * first.
	 */
	public void moveGridBuildingCenter(ItemActor building) {
		float standingPointX = building.getX();
		float standingPointY = building.getY();

		if (building.standingPoint1 != null) {
			standingPointX += building.standingPoint1.x;
			standingPointY += building.standingPoint1.y
					- (building.itemData.cellNumberX - 1) * Tile.HEIGTH
					/ 2;
		}

		float newX = gameStage.getWidth()
				/ 2
				- getScaleX()
				* (building.getItemAnimatedActor().getWidth() / 2 + standingPointX);
		float newY = gameStage.getHeight()
				/ 2
				- getScaleY()
				* (building.getItemAnimatedActor().getHeight() / 2 + standingPointY);

		// set bound corrections to X and Y ------>

		Vector2 vec = getMoveXY(newX, newY);
		newX = vec.x;
		newY = vec.y;

		// <------- set bound corrections to X and Y

		float tweenTime = 0.45f;

		Tween.to(this, ActorAccessor.XY, tweenTime).target(newX, newY)
				.start(IsoGame.$().tweenManager);
	}

	/**
	 * Both axes must pass the threshold in one step to start panning: a step of (5, 1) does
	 * nothing, but once isMoving is set, every later step moves the grid until touchUp.
	 */
	public void moveGrid(float deltaX, float deltaY) {

		if (Math.abs(deltaX) > moveAllowance
				&& Math.abs(deltaY) > moveAllowance) {

			isMoving = true;

		}

		if (isMoving) {

			moveByX(deltaX);
			moveByY(deltaY);
		}

	}

	/**
	 * Past leftBound the step is damped by 1 - finalX / margin; with a margin of 300 and finalX
	 * 150 that gives 0.5. A tween back to the bound is queued and inertia stops. Past rightBound
	 * the damping depends on the distance beyond it. The position is written only if the damped
	 * result still lies in [rightBound, leftBound); otherwise only the queued tween will move the
	 * grid.
	 */
	private void moveByX(float deltaX) {
		float frictionX = 1;
		float finalX = getX() + deltaX * frictionX;
		float tweenTime = 0.45f;
		TweenEquation easing = Sine.OUT;

		// kill last tweens X ------>

		resetTweensX();

		// <------- kill last tweens X

		// set bound friction to X ------>

		if (finalX >= leftBound) {

			frictionX = 1 - finalX / getOutSpaceX();
			tw_left = Tween.to(this, ActorAccessor.X, tweenTime).ease(easing)
					.target(leftBound);

			killTween(tw_right);

			canInertiaX = false;

		} else if (finalX < rightBound) {
			frictionX = 1 - Math.abs((finalX - rightBound) / getOutSpaceX());

			killTween(tw_left);

			tw_right = Tween.to(this, ActorAccessor.X, tweenTime).ease(easing)
					.target(rightBound);

			canInertiaX = false;
		}

		// <------- set bound friction to X

		// inertia filter X

		deltaX = deltaX * frictionX;

		// The damped step is multiplied by frictionX once more here, so an overshoot is damped
		// twice.
		finalX = getX() + deltaX * frictionX;
		if (finalX < leftBound) {
			if (finalX >= rightBound) {

				setX(finalX);
			}
		}
	}

	/**
	 * Same scheme as moveByX for the vertical axis: damping past topBound or bottomBound, a queued
	 * tween back to the crossed bound, and a write only if the result stays in [bottomBound,
	 * topBound).
	 */
	private void moveByY(float deltaY) {
		float frictionY = 1;
		float finalY = getY() + deltaY * frictionY;
		float tweenTime = 0.45f;
		TweenEquation easing = Sine.OUT;

		// kill last tweens Y ------>

		resetTweensY();

		// <------- kill last tweens Y

		// set bound friction to Y ------>

		if (finalY >= topBound) {
			frictionY = 1 - (finalY - topBound) / getOutSpaceY();

			tw_bottom = Tween.to(this, ActorAccessor.Y, tweenTime).ease(easing)
					.target(topBound);

			killTween(tw_top);

			canInertiaY = false;
		} else if (finalY < bottomBound) {
			frictionY = 1 - Math.abs((finalY - bottomBound) / getOutSpaceY());

			killTween(tw_bottom);

			tw_top = Tween.to(this, ActorAccessor.Y, tweenTime).ease(easing)
					.target(bottomBound);

			canInertiaY = false;
		}

		// <------- set bound friction to Y

		// inertia filter Y

		deltaY = deltaY * frictionY;

		finalY = getY() + deltaY * frictionY;
		if (finalY >= bottomBound) {
			if (finalY < topBound) {

				setY(finalY);
			}
		}
	}

	/**
	 * Get mathematically corrected XY when we try to move grid.
	 */
	public Vector2 getMoveXY(float x, float y) {

		Vector2 vec = new Vector2(x, y);

		calculateEdges();

		if (x > leftBound) {
			vec.x = leftBound;
		} else if (x < rightBound) {
			vec.x = rightBound;
		}

		if (y > topBound) {
			vec.y = topBound;
		} else if (y < bottomBound) {
			vec.y = bottomBound;
		}

		return vec;
	}

	/**
	 * True only if moving by the given step keeps both coordinates within the inclusive bounds.
	 */
	public boolean canMove(float deltaX, float deltaY) {

		calculateEdges();

		float finalX = getX() + deltaX;
		float finalY = getY() + deltaY;

		if (finalX <= leftBound) {
			if (finalX >= rightBound) {
				if (finalY <= topBound) {
					if (finalY >= bottomBound) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean isInsideGrid(int x, int y) {

		if (x < 0 || x >= gridWidth) {
			return false;
		}

		if (y < 0 || y >= gridHeight) {
			return false;
		}

		return true;
	}

	/**
	 * The left bound is inclusive and the right one exclusive, so a grid resting exactly on
	 * rightBound gets no inertia.
	 */
	private boolean checkForInsideX() {
		if (getX() <= leftBound) {
			if (getX() > rightBound) {
				return true;
			}
		}
		return false;
	}

	private boolean checkForInsideY() {
		if (getY() <= topBound) {
			if (getY() > bottomBound) {
				return true;
			}
		}
		return false;
	}

	private void resetTweensX() {
		killTween(tw_left);
		tw_left = null;

		killTween(tw_right);
		tw_right = null;
	}

	private void resetTweensY() {
		killTween(tw_top);
		tw_top = null;

		killTween(tw_bottom);
		tw_bottom = null;
	}

	/**
	 * Called on touchUp so the grid springs back to the crossed bound; any started tween also
	 * cancels inertia on its axis.
	 */
	private void startBoundTweens() {
		if (tw_left != null) {
			tw_left.start(IsoGame.$().tweenManager);
			canInertiaX = false;
		}

		if (tw_right != null) {
			tw_right.start(IsoGame.$().tweenManager);
			canInertiaX = false;
		}

		if (tw_top != null) {
			tw_top.start(IsoGame.$().tweenManager);
			canInertiaY = false;
		}

		if (tw_bottom != null) {
			tw_bottom.start(IsoGame.$().tweenManager);
			canInertiaY = false;
		}
	}

	private void killTween(Tween tween) {
		if (tween != null) {
			tween.kill();
		}
	}

	/**
	 * Scaled core layer size plus a margin on both sides, or -1 before the core layer exists.
	 */
	public float getWidthInPixel() {
		return coreLayer != null ? coreLayer.getWidth() * getScaleX()
				+ getOutSpaceX() * 2 : -1;
	}

	public float getHeightInPixel() {
		return coreLayer != null ? coreLayer.getHeight() * getScaleY()
				+ getOutSpaceY() * 2 : -1;
	}

	/**
	 * Runs before calculateOuterSpaces, so the margin is still zero and the size passed in is just
	 * the scaled core layer width.
	 */
	private void addBackground() {
		bgScale = HIGH_RES_SCALE;

		peninsula = new BgAnimatedActor(gameStage.bgTextureAtlas, bgScale,
				getWidthInPixel(), getWidthInPixel());
		calculateOuterSpaces();
		backgroundLayer.addActor(peninsula);

		createEntrances();
	}

	/**
	 * Turns the world position of the "gridHint" bone into unscaled offsets and moves the
	 * background back by that bone position, so the bone lands on the group origin, where the grid
	 * starts. With the bone at (600, 900) and bgScale 2, the offsets are (300, 450), the
	 * background goes to (-600, -900), outSpaceX becomes 600 and outSpaceY becomes 900 minus half
	 * the core height. The half height is subtracted because cells extend both above and below the
	 * origin.
	 */
	private void calculateOuterSpaces() {
		/**
		 * skeleton.findBone("gridHint").getWorldX() is in worldScale (peninsula
		 * skeleton bone)
		 */
		hintOffsetX = peninsula.skeleton.findBone("gridHint").getWorldX()
				/ bgScale;
		hintOffsetY = peninsula.skeleton.findBone("gridHint").getWorldY()
				/ bgScale;

		bgOriginX = -hintOffsetX;
		bgOriginY = -hintOffsetY;

		peninsula.setX(bgOriginX * bgScale);
		peninsula.setY(bgOriginY * bgScale);

		outSpaceX = hintOffsetX * bgScale;
		outSpaceY = hintOffsetY * bgScale - coreLayer.getHeight() / 2;

		outSpaceLimitX = getOutSpaceX() / 3;
		outSpaceLimitY = getOutSpaceY() / 3;
	}

	/**
	 * Builds the single tap area used outside the earth world: it sits on the "exit" bone and
	 * returns to the earth cage, the player's own or the visited friend's.
	 */
	private void createEntrancesForOtherWorlds(final String worldType) {
		calculateOuterSpaces();

		Image entranceToEarth = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		entranceToEarth.setSize(entranceSize, entranceSize);

		entranceToEarth.setX(peninsula.skeleton.findBone("exit").getX());
		entranceToEarth.setY(peninsula.skeleton.findBone("exit").getY());
		entranceToEarth.moveBy(-entranceSize / 2, -entranceSize / 2);

		entranceToEarth.addListener(new InputListener() {

			// Returning true claims the touch, so this area receives the matching touchUp.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// A tap counts only when input is enabled, no drag is under way, it is the first
				// pointer and it is not a double touch.
				if (GridContainer.this.isTouchable) {
					if (!GameStage.roInstance.gridContainer.isMoving()) {
						if (pointer == 0) {
							if (!GridContainer.this.gameStage.isDoubleTouched()) {

								if (Global.viewMode == Global.VIEW_MODE_USER) {
									CageData earthWorld = UserDataManager
											.$().userData.getCageDataByWorldType(CageData.WORLD_TYPE_EARTH);
									GameScreen.roInstance.setCage(null, earthWorld.userCageId);
								} else {
									CageData earthWorld = UserDataManager.$().userData.currentFriend
											.getCageDataByWorldType(CageData.WORLD_TYPE_EARTH);
									GameScreen.roInstance.setCage(
											UserDataManager.$().userData.currentFriend,
											earthWorld.userCageId);
								}
							}
						}
					}
				}
			}

		});

		// Alpha 0 hides the area, but scene2d hit testing ignores colour, so it still takes
		// touches.
		entranceToEarth.getColor().a = 0;
		coreLayer.addActor(entranceToEarth);
		entrances.add(entranceToEarth);
	}

	/**
	 * Builds the three tap areas of the earth world, each centred on its skeleton bone and leading
	 * to one world type through enterWorldByWorldType.
	 */
	private void createEntrances() {
		calculateOuterSpaces();

		// water
		Image waterEntrance = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		waterEntrance.setSize(entranceSize, entranceSize);

		waterEntrance.setX(peninsula.skeleton.findBone("entrance-water").getX());
		waterEntrance.setY(peninsula.skeleton.findBone("entrance-water").getY());
		waterEntrance.moveBy(-entranceSize / 2, -entranceSize / 2);

		waterEntrance.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (GridContainer.this.isTouchable) {
					if (!GameStage.roInstance.gridContainer.isMoving()) {
						if (pointer == 0) {
							if (!GridContainer.this.gameStage.isDoubleTouched()) {
								enterWorldByWorldType(CageData.WORLD_TYPE_WATER);
							}
						}
					}
				}
			}

		});

		waterEntrance.getColor().a = 0;
		coreLayer.addActor(waterEntrance);
		entrances.add(waterEntrance);

		// fire
		Image fireEntrance = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		fireEntrance.setSize(entranceSize, entranceSize);

		fireEntrance.setX(peninsula.skeleton.findBone("entrance-hades").getX());
		fireEntrance.setY(peninsula.skeleton.findBone("entrance-hades").getY());
		fireEntrance.moveBy(-entranceSize / 2, -entranceSize / 2);

		fireEntrance.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (GridContainer.this.isTouchable) {
					if (!GameStage.roInstance.gridContainer.isMoving()) {
						if (pointer == 0) {
							if (!GridContainer.this.gameStage.isDoubleTouched()) {
								enterWorldByWorldType(CageData.WORLD_TYPE_HADES);
							}
						}
					}
				}
			}

		});

		fireEntrance.getColor().a = 0;
		coreLayer.addActor(fireEntrance);
		entrances.add(fireEntrance);

		// air
		Image airEntrance = new Image(SimpleScreen.uiStage.frismoSkin.getDrawable("blackPixel"));
		airEntrance.setSize(entranceSize, entranceSize);

		airEntrance.setX(peninsula.skeleton.findBone("entrance-olymp").getX());
		airEntrance.setY(peninsula.skeleton.findBone("entrance-olymp").getY());
		airEntrance.moveBy(-entranceSize / 2, -entranceSize / 2);

		airEntrance.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (GridContainer.this.isTouchable) {
					if (!GameStage.roInstance.gridContainer.isMoving()) {
						if (pointer == 0) {
							if (!GridContainer.this.gameStage.isDoubleTouched()) {
								enterWorldByWorldType(CageData.WORLD_TYPE_OLYMP);
							}
						}
					}
				}
			}

		});

		airEntrance.getColor().a = 0;
		coreLayer.addActor(airEntrance);
		entrances.add(airEntrance);
	}

	/**
	 * For the player's own worlds, an existing cage is entered directly. Olymp must be bought and
	 * needs both the hades and water cages. Any other missing world fetches the unique creature
	 * list, then shows an unlock dialog. When visiting a friend, the friend's cage is entered if
	 * it exists; otherwise a toast names the locked world.
	 */
	public void enterWorldByWorldType(final String worldType) {

		// trying to enter owned world
		if (Global.viewMode == Global.VIEW_MODE_USER) {
			CageData cageByWT = UserDataManager.$().userData.getCageDataByWorldType(worldType);
			if (cageByWT != null) { // cage is opened
				GameScreen.roInstance.setCage(null, cageByWT.userCageId);
			} else {
				if (worldType.equals(CageData.WORLD_TYPE_OLYMP)) { // we are opening cage

					if (UserDataManager.$().userData.getCageDataByWorldType(
							CageData.WORLD_TYPE_HADES) != null
							&& UserDataManager.$().userData.getCageDataByWorldType(
									CageData.WORLD_TYPE_WATER) != null) {

						LoadingManager.getInstance().showLoading();

						API.addCage(worldType, new API.RequestObserver() {

							@Override
							public void onSuccess(JSONObject response) throws JSONException {
								// The new cage is recorded locally and item data is reloaded for
								// its world type before the loading screen is hidden.
								UserDataManager.$().userData.cages.add(new CageData(response
										.getJSONObject("user_cage")));

								MapItemDataManager.$().setMapItemWorldType(worldType);
								MapItemDataManager.$().init();

								/**
								 * Hide "loading" screen.
								 */
								LoadingManager.getInstance().hideLoading();

								Toast.showToastUsingKey("buy_cage_success");
								MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
								GameStage.roInstance.menuControlsGroup.setDefaultControls();

								IsoGame.$().crossPlatformManager.getFaUtilInstance().eventUnlockWorld(0,
										worldType);
							}

							@Override
							public void onError(String response, Exception ex) {

							}
						});
					} else {
						Toast.showToastUsingKey("unlock_worlds");
					}
				} else {
					LoadingManager.getInstance().showLoading();

					API.getUniqueCreaturesForAllWorlds(new API.RequestObserver() {

						@Override
						public void onSuccess(JSONObject response) throws JSONException {

							ArrayList<CreatureData> uniqueCreatureList = new ArrayList<CreatureData>();
							JSONArray uniqueCreatures = response.getJSONArray("unique_creatures");
							for (int i = 0; i < uniqueCreatures.length(); i++) {
								uniqueCreatureList.add(new CreatureData(uniqueCreatures
										.getJSONObject(i)));
							}
							UserDataManager.$().userData.uniqueCreatureList = uniqueCreatureList;

							LoadingManager.getInstance().hideLoading();

							final ArrayList<String> worldTypes = 
									UserDataManager.$().userData.getWorldTypesAsArrayList();
							int i = 0;
							// Users who already own two or more worlds use the second-world unlock
							// count; users with fewer use the hades count.
							if (worldTypes.size() >= 2) {
								i = UserDataManager.$().userData.configData.secondWorldCreatureUnlockCount;
							} else {
								i = UserDataManager.$().userData.configData.hadesUnlockCreatureCount;
							}
							final int unlockCreatureCount = i;
							// The dialog is built and shown on the render thread, which draws the stage.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									WorldUnlockDialog worldUnlockDialog = new WorldUnlockDialog(GameScreen.uiStage.frismoSkin,
											worldType, unlockCreatureCount);
									worldUnlockDialog.show();
								}
							});
						}

						@Override
						public void onError(String response, Exception ex) {

						}
					});
				}
			}

		} else {
			// trying to enter friend's world

			CageData hadesCage = UserDataManager.$().userData.currentFriend.getCageDataByWorldType(worldType);

			if (hadesCage != null) { // world exists
				GameScreen.roInstance.setCage(UserDataManager.$().userData.currentFriend,
						hadesCage.userCageId);
			} else {

				// Picks the localised name: hades and water have their own keys, and any other
				// type falls back to the Olympus name.
				String worldName = worldType.equals(CageData.WORLD_TYPE_HADES) ? LanguagesManager
						.getInstance().getString("hades_underworld") : (worldType
						.equals(CageData.WORLD_TYPE_WATER) ? LanguagesManager.getInstance()
						.getString("poseidon_ocean") : LanguagesManager.getInstance().getString(
						"zeus_olympus"));
				Toast.showToast(String.format(
						LanguagesManager.getInstance().getString("friend_hades_not_unlocked"),
						worldName));

			}

		}
	}

	/**
	 * Swaps the background textures, then rebuilds the tap areas: the earth world gets the three
	 * world entrances and every other world gets the single exit.
	 */
	public void changeBg(TextureAtlas textureAtlas, String folder, String worldType) {
		peninsula.changeTextureAtlas(textureAtlas, folder);
		for (int i = 0; i < entrances.size(); i++) {
			entrances.get(i).remove();
		}
		entrances.clear();

		if (worldType.equals(CageData.WORLD_TYPE_EARTH)) {
			createEntrances();
		} else {
			createEntrancesForOtherWorlds(worldType);
		}
	}

	/**
	 * Puts an actor at the cell's screen position shifted by (16, 9) on the core layer; no cells
	 * are marked as occupied.
	 */
	public void addActor(Actor actor, int x, int y) {
		actor.setX(grid[x][y].screenX + 16.0f);
		actor.setY(grid[x][y].screenY + 9.0f);

		coreLayer.addActor(actor);
	}

	/**
	 * Positions the building so its standing point lies on its origin cell. Without
	 * standingPoint1, the point is raised by (cellNumberX - 1) half-tiles; a footprint 3 cells
	 * wide is raised by one full tile height.
	 */
	public void adjustBuildingOnGrid(ItemActor building) {
		int x = building.itemData.x;
		int y = building.itemData.y;

		float standingPointX = 0;
		float standingPointY = (building.itemData.cellNumberX - 1)
				* Tile.HEIGTH / 2;

		if (building.standingPoint1 != null) {
			standingPointX = building.standingPoint1.x;
			standingPointY = building.standingPoint1.y;
		}

		float xx = grid[x][y].screenX - standingPointX;
		float yy = grid[x][y].screenY + 9.0f - standingPointY;

		building.setX(xx);
		building.setY(yy);
	}

	/**
	 * Records the building in every footprint cell that lies inside the grid. Cells outside are
	 * skipped, so a building hanging over the edge is stored only where it fits.
	 */
	public void addBuildingOnGrid(ItemActor building) {
		int x = building.itemData.x;
		int y = building.itemData.y;

		for (int i = 0; i < building.itemData.cellNumberX; i++) {
			for (int j = 0; j < building.itemData.cellNumberY; j++) {

				// check grid bounds ------>

				if (x + i < 0) {
					continue;
				}

				if (x + i >= gridWidth) {
					continue;
				}

				if (y + j < 0) {
					continue;
				}

				if (y + j >= gridHeight) {
					continue;
				}

				// <------ check grid bounds

				grid[x + i][y + j].object = building;
			}
		}

		adjustBuildingOnGrid(building);
	}

	/**
	 * Clears every in-range footprint cell, whatever it currently holds.
	 */
	public void removeBuildingFromGrid(ItemActor building) {
		int x = building.itemData.x;
		int y = building.itemData.y;

		for (int i = 0; i < building.itemData.cellNumberX; i++) {
			for (int j = 0; j < building.itemData.cellNumberY; j++) {

				// check grid bounds ------>

				if (x + i < 0) {
					continue;
				}

				if (x + i >= gridWidth) {
					continue;
				}

				if (y + j < 0) {
					continue;
				}

				if (y + j >= gridHeight) {
					continue;
				}

				// <------ check grid bounds

				grid[x + i][y + j].object = null;
			}
		}
	}

	/**
	 * Adds and positions the building and sets its origin cell, but leaves the grid cells
	 * unmarked; addBuilding or addBuildingOnGrid records them.
	 */
	public void addBuildingWithoutGrid(ItemActor building, int x, int y) {
		addActor(building, x, y);
		building.itemData.x = x;
		building.itemData.y = y;

		adjustBuildingOnGrid(building);

		building.computeAvailableTile();
	}

	public void addBuilding(ItemActor building, int x, int y) {
		addBuildingWithoutGrid(building, x, y);
		addBuildingOnGrid(building);
	}

	/**
	 * False as soon as any footprint cell is off the grid or held by another building. Cells held
	 * by this same building count as free, so a building can move onto part of its old footprint.
	 */
	public boolean checkBuildingOnCellAvailable(ItemActor building) {
		boolean result = false;

		int x = building.itemData.x;
		int y = building.itemData.y;

		for (int i = 0; i < building.itemData.cellNumberX; i++) {
			for (int j = 0; j < building.itemData.cellNumberY; j++) {

				int xx = x + i;
				int yy = y + j;

				// check grid bounds ------>

				if (xx >= gridWidth) {
					return result;
				}

				if (yy >= gridHeight) {
					return result;
				}

				if (xx < 0) {
					return result;
				}

				if (yy < 0) {
					return result;
				}

				// <------ check grid bounds

				if (grid[xx][yy].object != null) {
					// check if it's ourself
					if (!building.equals(grid[xx][yy].object)) {
						return result;
					}
				}

			}
		}

		result = true;
		return result;
	}

	public void removeBuilding(ItemActor building) {
		removeBuildingFromGrid(building);
		removeBuildingWithoutGrid(building);
	}

	/**
	 * Drops the building from the stage's item list and from its parent actor.
	 */
	public void removeBuildingWithoutGrid(ItemActor building) {
		GameStage.roInstance.mItems.remove(building);
		building.remove();
	}

	@Override
	public int getWidthInTiles() {
		return gridWidth;
	}

	@Override
	public int getHeightInTiles() {
		return gridHeight;
	}

	@Override
	public void pathFinderVisited(int x, int y) {

	}

	/**
	 * Cells off the grid report as not blocked; a cell inside the grid is blocked exactly when a
	 * building is recorded there.
	 */
	@Override
	public boolean blocked(Mover mover, int x, int y) {

		if (x < 0 || x >= gridWidth) {
			return false;
		}

		if (y < 0 || y >= gridHeight) {
			return false;
		}

		return grid[x][y].object == null ? false : true;
	}

	/**
	 * Every step costs 1, so path cost equals the number of steps.
	 */
	@Override
	public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
		return 1;
	}

	/**
	 * Tests each tile's bounding box in column-major order. Neighbouring diamonds share box area,
	 * so the first match wins.
	 */
	public GridData getCell(float x, float y) {
		GridData cell = null;

		for (int i = 0; i < gridWidth; i++) {
			if (cell != null) {
				break;
			}
			for (int j = 0; j < gridHeight; j++) {
				if (x >= grid[i][j].screenX
						&& x <= grid[i][j].screenX + Tile.WIDTH) {
					if (y >= grid[i][j].screenY
							&& y <= grid[i][j].screenY + Tile.HEIGTH) {
						cell = grid[i][j];
						break;
					}
				}
			}
		}

		return cell;
	}

	/**
	 * Looks only at row 0 and only at x, returning the first cell in that row whose box spans x; y
	 * is not used.
	 */
	public GridData getCell1(float x, float y) {
		GridData cell = null;

		for (int i = 0; i < gridWidth; i++) {

			if (x >= grid[i][0].screenX
					&& x <= grid[i][0].screenX + Tile.WIDTH) {
				cell = grid[i][0];
				break;
			}
		}

		return cell;
	}

	/**
	 * Point-in-diamond test. The tile's corners are left (sx, sy + h/2), bottom (sx + w/2, sy),
	 * right (sx + w, sy + h/2) and top (sx + w/2, sy + h), and the four checks keep y below the
	 * two upper edges and above the two lower ones. The tile centre (sx + w/2, sy + h/2) passes
	 * all four, and a point on a shared edge goes to the first tile found.
	 */
	public GridData getCellByXY(float x, float y) {
		float w = Tile.WIDTH;
		float h = Tile.HEIGTH;

		GridData cell = null;
		for (int i = 0; i < gridWidth; i++) {
			if (cell != null) {
				break;
			}
			for (int j = 0; j < gridHeight; j++) {

				float screenX = grid[i][j].screenX;
				float screenY = grid[i][j].screenY;

				if (y <= (h / w) * (x - screenX) + screenY + h / 2) {

					if (y <= (h / w) * (w / 2 + screenX - x) + screenY + h) {

						if (y >= (h / w) * (screenX - x) + screenY + h / 2) {

							if (y >= (h / w) * (x - screenX - w) + screenY + h
									/ 2) {
								cell = grid[i][j];
								break;
							}
						}
					}
				}
			}
		}

		return cell;
	}

	/**
	 * Applies the same diamond test to the building's standing point. A matched cell is returned
	 * only if the whole footprint fits from there; otherwise the break leaves just the current
	 * column and the search goes on, which usually ends with null.
	 */
	public GridData getCell(ItemActor building) {
		float standingPointX = 0;
		float standingPointY = (building.itemData.cellNumberX - 1)
				* Tile.HEIGTH / 2;

		if (building.standingPoint1 != null) {
			standingPointX = building.standingPoint1.x;
			standingPointY = building.standingPoint1.y;
		}

		float x = building.getX() + standingPointX;
		float y = building.getY() + standingPointY;

		float w = Tile.WIDTH;
		float h = Tile.HEIGTH;

		GridData cell = null;
		for (int i = 0; i < gridWidth; i++) {
			if (cell != null) {
				break;
			}
			for (int j = 0; j < gridHeight; j++) {

				float screenX = grid[i][j].screenX;
				float screenY = grid[i][j].screenY;

				if (y <= (h / w) * (x - screenX) + screenY + h / 2) {

					if (y <= (h / w) * (w / 2 + screenX - x) + screenY + h) {

						if (y >= (h / w) * (screenX - x) + screenY + h / 2) {

							if (y >= (h / w) * (x - screenX - w) + screenY + h
									/ 2) {

								// check if it can fit into grid ------>

								if (building.itemData.cellNumberX + i > gridWidth) {
									break;
								}

								if (building.itemData.cellNumberY + j > gridHeight) {
									break;
								}

								// <------ check if it can fit into grid

								cell = grid[i][j];
								break;
							}
						}
					}
				}
			}
		}

		return cell;
	}

	public GridData getCellByCellXY(int cellX, int cellY) {
		if (isInsideGrid(cellX, cellY)) {
			return grid[cellX][cellY];
		}

		return null;
	}

	public float getOutSpaceX() {
		return outSpaceX * getScaleX();
	}

	public float getOutSpaceY() {
		return outSpaceY * getScaleY();
	}

	/**
	 * Highlights the building as placeable and enables whichever of the buy, reposition and
	 * upgrade confirm buttons are present.
	 */
	public void highlightAvailable(ItemActor building) {
		building.highlightAvailable();

		// enable menu buttons
		MenuGroup.MenuButton button = gameStage.menuControlsGroup
				.getButtonByType(MenuGroup.CONTROLLER_DONE_BUY);
		if (button != null) {
			button.enable();
		}
		button = gameStage.menuControlsGroup
				.getButtonByType(MenuGroup.CONTROLLER_ITEM_REPOSITION_DONE);
		if (button != null) {
			button.enable();
		}
		button = gameStage.menuControlsGroup
				.getButtonByType(MenuGroup.CONTROLLER_UPGRADE_DONE);
		if (button != null) {
			button.enable();
		}
	}

	public void highlightNonAvailable(ItemActor building) {
		building.highlightNotAvailable();

		// disable menu buttons
		MenuGroup.MenuButton button = gameStage.menuControlsGroup
				.getButtonByType(MenuGroup.CONTROLLER_DONE_BUY);
		if (button != null) {
			button.disable(true);
		}
		button = gameStage.menuControlsGroup
				.getButtonByType(MenuGroup.CONTROLLER_ITEM_REPOSITION_DONE);
		if (button != null) {
			button.disable(true);
		}
		button = gameStage.menuControlsGroup
				.getButtonByType(MenuGroup.CONTROLLER_UPGRADE_DONE);
		if (button != null) {
			button.disable(true);
		}
	}

	public void removeHighlight(ItemActor building) {
		building.removeHighlight();
	}

	public boolean isMoving() {
		return isMoving;
	}

	/**
	 * The area runs from x - 6 to x + cellNumberX + 6 inclusive, and the same on y. For a building
	 * at x 10 that is 2 cells wide, that is columns 4 to 18. A creature without a cell, or off the
	 * grid, is never in the area.
	 */
	public boolean isBotInArea(ItemActor building, Creature creature) {
		boolean isInArea = false;

		GridData creatureCell = creature.getCurrentCell();

		if (creatureCell != null) {
			if (creatureCell.x >= 0 && creatureCell.x < gridWidth) {
				if (creatureCell.y >= 0 && creatureCell.y < gridHeight) {
					if (creatureCell.x >= building.itemData.x
							- buildingAreaRadius) {
						if (creatureCell.x <= building.itemData.x
								+ building.itemData.cellNumberX
								+ buildingAreaRadius) {
							if (creatureCell.y >= building.itemData.y
									- buildingAreaRadius) {
								if (creatureCell.y <= building.itemData.y
										+ building.itemData.cellNumberY
										+ buildingAreaRadius) {
									isInArea = true;
								} else {
									isInArea = false;
								}
							}
						}
					}
				}
			}
		}

		return isInArea;
	}

	/**
	 * Coordinates arrive in stage root space, so drag steps are in stage pixels whatever the
	 * grid's scale.
	 */
	class GridInputListener extends InputListener {

		private float lastX = -1, lastY = -1;
		private Vector2 vec = new Vector2();

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {

			// A new touch stops inertia; returning true keeps the drag and touchUp events coming
			// to this listener.
			if (isTouchable) {
				canInertiaX = false;
				canInertiaY = false;
			}

			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {

			if (isTouchable) {

				// Restores the default controls, or the friend-visit controls, only when neither
				// flag suppresses it.
				if (showDefaultMenuWithReset) {
					if (showDefaultMenu) {
						if (Global.viewMode == Global.VIEW_MODE_USER) {
							gameStage.menuControlsGroup.setDefaultControls();
						} else {
							gameStage.menuControlsGroup.setFriendVisitControls();
						}
					}
				}
				showDefaultMenuWithReset = true;

				// Resets the drag origin and hands the last step to act() as inertia, then starts
				// any queued snap-back tweens.
				lastX = -1;
				lastY = -1;
				isMoving = false;
				canInertiaX = true;
				canInertiaY = true;
				startBoundTweens();
			}
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			if (isTouchable) {
				vec.x = x;
				vec.y = y;
				// The first drag event only records a position (-1 marks no previous point); later
				// events move the grid by the difference and keep inertia off while the finger is
				// down.
				if (lastX != -1 && lastY != -1) {
					deltaX = vec.x - lastX;
					deltaY = vec.y - lastY;

					moveGrid(deltaX, deltaY);

					canInertiaX = false;
					canInertiaY = false;
				}
				lastX = vec.x;
				lastY = vec.y;
			}
		}
	};

	public void setIsTouchable(boolean isTouchable) {
		this.isTouchable = isTouchable;
	}

	public void setShowDefaultMenu(boolean showDefaultMenu) {
		this.showDefaultMenu = showDefaultMenu;
	}

	public void setShowDefaultMenuWithReset(boolean showDefaultMenuWithReset) {
		this.showDefaultMenuWithReset = showDefaultMenuWithReset;
	}

	/**
	 * Finds the diamond cell under the point and reports whether that cell lies within the
	 * building's footprint.
	 */
	public boolean isBuildingHit(ItemActor building, float x, float y) {
		boolean isHit = false;

		GridData touchGrid = GameStage.roInstance.gridContainer.getCellByXY(x,
				y);

		if (touchGrid != null) {

			for (int i = 0; i < building.itemData.cellNumberX; i++) {
				if (isHit) {
					break;
				}
				for (int j = 0; j < building.itemData.cellNumberY; j++) {
					if (building.itemData.x + i == touchGrid.x
							&& building.itemData.y + j == touchGrid.y) {
						isHit = true;
						break;
					}
				}
			}
		}

		return isHit;
	}

	/**
	 * Placing items
	 */

	public void createLookupPointOffsets() {
		mIndexedOffsets = new Hashtable<Integer, List<Vector2>>();
		List<Vector2> l;
		for (int i = 0; i <= gridWidth; i++) {
			int i2 = i * i;
			for (int j = 0; j <= gridHeight; j++) {
				int key = i2 + (j * j);
				if ((l = mIndexedOffsets.get(key)) == null) {
					l = new ArrayList<Vector2>();
					mIndexedOffsets.put(key, l);
				}
				l.add(new Vector2(i, j));
			}
		}

		distances = new Integer[mIndexedOffsets.keySet().size()];
		distances = mIndexedOffsets.keySet().toArray(distances);

		for (int i = 0; i < distances.length - 1; ++i) {
			for (int j = i + 1; j < distances.length; ++j) {
				// put in proper distance order
				if (distances[i] > distances[j]) {
					int temp = distances[i];
					distances[i] = distances[j];
					distances[j] = temp;
				}
			}
		}
	}

	/**
	 * Filled by createLookupPointOffsets and read by placeItemOnFreeSpace; distances lists the
	 * table's keys from nearest to farthest.
	 */
	private Hashtable<Integer, List<Vector2>> mIndexedOffsets;
	private Integer[] distances;

	/**
	 * True if any footprint cell from p is off the grid or holds a building, including this
	 * building itself.
	 */
	public boolean overlaps(ItemActor building, Vector2 p) {
		boolean result = false;
		int x = (int) p.x;
		int y = (int) p.y;

		for (int i = 0; i < building.itemData.cellNumberX; i++) {
			if (result) {
				break;
			}
			for (int j = 0; j < building.itemData.cellNumberY; j++) {

				// check grid bounds ------>

				if (x + i < 0) {
					result = true;
					break;
				}

				if (y + j < 0) {
					result = true;
					break;
				}

				if (x + i >= gridWidth) {
					result = true;
					break;
				}

				if (y + j >= gridHeight) {
					result = true;
					break;
				}

				// <------ check grid bounds

				if (grid[x + i][y + j].object != null) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Places the building at the requested cell if it is free; otherwise it scans offsets from
	 * nearest to farthest, trying (+,+), (-,+), (+,-) and (-,-) for each. For an occupied (5,5),
	 * it tries (5,6) and (5,4), then (6,5) and (4,5), and so on. Returns false, without moving the
	 * building, if no spot fits; cells are not marked in either case.
	 */
	public boolean placeItemOnFreeSpace(ItemActor building, int x, int y) {
		boolean result = true;

		Vector2 position = new Vector2(x, y);

		if (overlaps(building, position)) {
			Vector2 p;
			for (int i = 0; i < distances.length; i++) {
				List<Vector2> ps = mIndexedOffsets.get(distances[i]);
				for (int j = 0; j < ps.size(); j++) {
					p = ps.get(j);

					Vector2 newPoint = new Vector2(position.x, position.y);
					newPoint.x += p.x;
					newPoint.y += p.y;

					if (!overlaps(building, newPoint)) {
						addBuildingWithoutGrid(building, (int) newPoint.x,
								(int) newPoint.y);
						return result;
					}

					newPoint = new Vector2(position.x, position.y);
					newPoint.x -= p.x;
					newPoint.y += p.y;

					if (!overlaps(building, newPoint)) {
						addBuildingWithoutGrid(building, (int) newPoint.x,
								(int) newPoint.y);
						return result;
					}

					newPoint = new Vector2(position.x, position.y);
					newPoint.x += p.x;
					newPoint.y -= p.y;

					if (!overlaps(building, newPoint)) {
						addBuildingWithoutGrid(building, (int) newPoint.x,
								(int) newPoint.y);
						return result;
					}

					newPoint = new Vector2(position.x, position.y);
					newPoint.x -= p.x;
					newPoint.y -= p.y;
					if (!overlaps(building, newPoint)) {
						addBuildingWithoutGrid(building, (int) newPoint.x,
								(int) newPoint.y);
						return result;
					}
				}
			}

			result = false;

		} else {
			addBuildingWithoutGrid(building, (int) position.x, (int) position.y);
		}

		return result;
	}

}
