/*
 * Moves a creature actor across the stage's grid, one cell at a time, along a path from
 * `stage.pathfinder`, and turns its Spine animation to match the direction of travel. `moveTo`
 * stores a path and resets the timers. Each `act` call then derives the current path index from
 * elapsed time, re-plans if the next cell is occupied, and shifts the actor by per-axis speeds
 * computed in `calculateSpeed`. What happens at the path's end depends on `curState`: a walking
 * bot enters its target building or is removed, and a praying bot turns toward the temple.
 * `startLifeCycle` or an earlier `act` must set `startBuilding`, `endBuilding` and `curGridCell`
 * before the methods that read them run, and the temple helpers rewrite the target item's
 * available point.
 */
package com.calnoria.olympusgame.actor.creature;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.calnoria.olympusgame.actor.BotSpineAnimatedActor;
import com.calnoria.olympusgame.actor.SpineAnimatedActor;
import com.calnoria.olympusgame.actor.Tile;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.GridData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ShopBirdData;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.pathfinding.Direction;
import com.calnoria.olympusgame.pathfinding.Mover;
import com.calnoria.olympusgame.pathfinding.Path;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Utils;

/**
 * Also acts as the `Mover` handed to the pathfinder, and as a scene2d `Group` whose only child is
 * the animated actor.
 */
public class Creature extends Group implements Mover
{
	public static final int ANIM_TYPE_DIRECTION = 1;
	
	public static final int STATE_WALKING = 1;
	public static final int STATE_PRAYING = 2;
	public static final int STATE_IN_PLACE_PRAYING= 3;
	
	public static final int PRAYING_BOT_DIRECTION_DOWN = 2;
	public static final int PRAYING_BOT_DIRECTION_LEFT = 3;
	public static final int PRAYING_BOT_DIRECTION_RIGHT = 4;
	public static final int PRAYING_BOT_DIRECTION_UP = 1;
	
	protected GameStage stage;
	protected SpineAnimatedActor animatedActor;
	protected String jsonPath;
	
	/**
	 * Replaced on every `moveTo`, including the re-plans `act` makes when the next cell is
	 * blocked.
	 */
	private Path path = null; //where creature should go
	/**
	 * Index into `path` of the cell the creature is on, recomputed each frame from `timeForPath`
	 * rather than incremented.
	 */
	private int nextStep = 0;
	/**
	 * Previous frame's `nextStep`; a change marks entry into a new cell and resets `timeForCell`.
	 */
	private int oldNextStep = 0;
	/**
	 * Kept so a re-plan from a blocked cell can head to the same goal.
	 */
	private int pathEndPointX, pathEndPointY;
	
	protected float speedLongDiagonal;//diagonal along width
	protected float speedShortDiagonal;//diagonal along height
	
	protected float speedAlongX;
	protected float speedAlongY;

	/**
	 * All speeds are derived from this in calculateSpeed, which the constructors call. Changing it
	 * later also requires recomputing the speeds.
	 */
	protected float cellPerSecond = 2;

	
	/**
	 * Seconds since the last `moveTo`; `timeForCell` counts seconds since entering the current
	 * cell.
	 */
	private float timeForPath = 0;
	private float timeForCell = 0;
	
	protected CreatureData creatureData = null;
	
	/**
	 * Direction code passed to the animated actor; `act` picks a speed pair from it (3 or 4 uses
	 * the long diagonal, 1 or 2 the short one, others the axis components).
	 */
	protected int direction = 8;
	
	/**
	 * Unit multipliers copied from `Direction`'s static state, applied to the per-frame shift.
	 */
	private int directionX = 0;
	private int directionY = 0;
		
	private ItemActor startBuilding = null;
	private ItemActor endBuilding = null;
	
	private int curState = 0;	
	/**
	 * Written by the temple-side helpers and read by `getPrayingBotDirection` once the praying bot
	 * arrives.
	 */
	private int lastStepDirection = 0; 
	
	private GridData curGridCell;
	
	private float speedSide;
	private float lengthTileSide;
	private float tileAngle;
	private float shiftX;
	private float shiftY;
	
	/**
	 * Wraps the shop data in a new `CreatureData`, always uses the cache folder for `jsonPath`,
	 * and builds no animated actor itself.
	 */
	public Creature(GameStage stage, ShopBirdData creatureData)
	{
		this.stage = stage;
		this.creatureData = new CreatureData(creatureData);
		setOrigin(0 , 0);
		calculateSpeed();
			
		jsonPath = "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + this.creatureData.color + "/";		
		if(animatedActor != null)
		{
			addActor(animatedActor);	
		}
	}
	
	public Creature(GameStage stage, CreatureData creatureData)
	{
		this(stage, creatureData, 1);
	}
	/**
	 * The animation name is the world prefix followed by the state number. For example, a Hades
	 * cage with `inHabitatState` 1 gives "h1", and a food bot there gives "h6". An empty type list
	 * leaves `animatedActor` null and adds no child.
	 */
	public Creature(GameStage stage, CreatureData creatureData, int inHabitatState)
	{
		this.stage = stage;
		this.creatureData = creatureData;
		setOrigin(0 , 0);
		calculateSpeed();
		if(this.creatureData.fromEmbed)
		{
			jsonPath =  Global.embedDir + this.creatureData.botImagesPathRelative + "/" + this.creatureData.color + "/";
		}
		else
		{
			jsonPath = "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + this.creatureData.color + "/";			
		}
		
		String aliveName = "";
		// In user view the prefix comes from the user's own current cage, otherwise from the
		// friend's cage being viewed.
		if(Global.viewMode == Global.VIEW_MODE_USER)
		{
			if(UserDataManager.$().getUserCurCage().worldType.equals(CageData.WORLD_TYPE_HADES))
			{
				aliveName = "h";
			}
		}
		else
		{
			if(UserDataManager.$().userData.getFriendCurrentCageData().worldType.equals(CageData.WORLD_TYPE_HADES))
			{
				aliveName = "h";
			}
		}
		//only the first type decides the animation
		int i = 0;
		if(i < creatureData.type.size())
		{
		
			if(creatureData.type.get(i).equals("bot"))
			{
				animatedActor = new BotSpineAnimatedActor(jsonPath, this.creatureData.fromEmbed, aliveName + inHabitatState);	
				((BotSpineAnimatedActor)animatedActor).gotoAndPlay(1);
			} else if(creatureData.type.get(i).equals("food_bot")) {
				animatedActor = new BotSpineAnimatedActor(jsonPath, this.creatureData.fromEmbed, aliveName + "6");
			}
		}
		
		if(animatedActor != null)
		{
			addActor(animatedActor);	
		}
	}
	
	public CreatureData getCreatureData()
	{
		return creatureData;
	}
	
	public void setCreatureData(CreatureData creatureData)
	{
		this.creatureData = creatureData;
	}

	public SpineAnimatedActor getAnimatedActor()
	{
		return animatedActor;
	}

	public void setAnimatedActor(SpineAnimatedActor animatedActor)
	{
		this.animatedActor = animatedActor;
	}
	
	public void superAct(float delta)
	{
		super.act(delta);
	}
	
	public void setCurState(int state)
	{
		curState = state;
	}
	
	public int getCurState()
	{
		return curState;
	}

	@Override
	public void act(float delta)
	{
		// Stepping runs only while a path exists and is unfinished, and never for in-place
		// praying. Otherwise the else branch removes a walking bot or loops animation 5 for a
		// praying one.
		if(path != null && nextStep < path.getLength() && curState != STATE_IN_PLACE_PRAYING)
		{
			timeForPath += delta;
			timeForCell += delta;
			// At 2 cells per second, 0.7 s after `moveTo` gives floor(1.4) = 1, the path's second
			// cell.
			nextStep = (int) Math.floor(timeForPath* cellPerSecond);
			
			//creature is not on his last point
			if(nextStep < path.getLength())
			{
				//get current cell
				curGridCell =  stage.gridContainer.grid[path.getX(nextStep)][path.getY(nextStep)];
				
				//get next cel
				if(nextStep != path.getLength()-1)
				{
					// When this cell is occupied, the creature re-plans from its current cell;
					// `moveTo` resets `timeForPath`, so stepping restarts on the new path.
					GridData nextCell =  stage.gridContainer.grid[path.getX(nextStep + 1)][path.getY(nextStep + 1)];
					
					//if next cell has an object
					if(nextCell.object != null)
					{
						//find new path
						moveTo(curGridCell.x, curGridCell.y, pathEndPointX, pathEndPointY);
					}
					else
					{
						//change animation just when tile is half painted
						if (timeForCell >= 1 / (cellPerSecond * 2) )
						{
							//move to nextPoint
							direction = path.getDirectionToNextStep(nextStep);
							// These getters take no arguments, so they return whatever the
							// preceding `Direction` call stored.
							directionX = Direction.getDirectionX();
							directionY = Direction.getDirectionY();	
						}						
					}				
				}
				else 
				{
					//last step
					if (timeForCell >= 1 / (cellPerSecond * 2) )
					{	
						// The bot has spent half a cell on the path's last cell: 0.25 s at 2 cells
						// per second.
						if(curState == STATE_WALKING)
						{
							//find new path if last item is being moved
							if(!endBuilding.getIsDragging() && endBuilding.isAvailableForBots)
							{
								// The entry tile depends on the bot's current cell. If that tile
								// is free and the building is still on the stage, the bot starts a
								// short path from the entry to the building's available point; if
								// the building was removed from `mItems`, the bot is removed.
								endBuilding.computeEntryTile(curGridCell.x,curGridCell.y);
								//if entry tile is free, head into the building
								if(stage.gridContainer.grid[endBuilding.getEntryX()][endBuilding.getEntryY()].object == null)
								{
									if(stage.mItems.contains(endBuilding))
									{
										moveTo(endBuilding.getEntryX(), endBuilding.getEntryY(), endBuilding.getAvailableX(), endBuilding.getAvailableY());
									}
									else
									{
										removeWalkingBot();
									}
								}
								
								// Faces the bot toward the entry tile whether or not it was free
								// this frame.
								int dx = endBuilding.getEntryX()- curGridCell.x;
								int dy = endBuilding.getEntryY()- curGridCell.y;
								direction = Direction.fromDelta(dx, dy);
								directionX = Direction.getDirectionX();
								directionY = Direction.getDirectionY();
							}
							else
							{
								// The target is being dragged or no longer accepts bots, so the
								// walking bot leaves the stage.
								removeWalkingBot();
							}		
						}
						else if(curState == STATE_PRAYING)
						{
							getPrayingBotDirection();
							directionX = Direction.getDirectionX();
							directionY = Direction.getDirectionY();
						}
					}
				}
				
				//move			
				shiftX = 1;
				shiftY = 1;
				// At 2 cells per second the axis speeds use a side of sqrt(16² + 9²) ≈ 18.36 px,
				// so they come to about 36.7 px/s times the cosine and sine of the tile angle.
				if (direction == 3  || direction == 4)
				{
					shiftX = speedLongDiagonal * delta;
					shiftY = speedLongDiagonal * delta;
				}
				else if (direction == 2 || direction == 1)
				{
					shiftX = speedShortDiagonal * delta;
					shiftY = speedShortDiagonal * delta;
				}
				else
				{
					shiftX = speedAlongX * delta;
					shiftY = speedAlongY * delta;
				}
				
				// On a direction change after half a cell, the actor snaps to the cell's screen
				// position plus the 16 and 9 offsets and switches animation facing instead of
				// moving this frame, so drift does not build up across turns.
				if(direction != animatedActor.getDirection() && direction != 0 && timeForCell >= 1 / (cellPerSecond * 2))
				{
					setX(curGridCell.screenX + 16);
					setY(curGridCell.screenY + 9);
					animatedActor.setDirection(direction);
				}
				else
				{
					moveBy(directionX*shiftX, directionY*shiftY);
				}
			}
			// Resetting here makes the half-cell threshold count from each cell's entry, not from
			// the path start.
			if(oldNextStep != nextStep)
			{
				timeForCell = 0;
			}
			
			oldNextStep = nextStep;		
		}
		else
		{
			if(curState == STATE_WALKING)
			{
				removeWalkingBot();
			}
			else if(curState == STATE_PRAYING)
			{
				if(animatedActor.getCurAnim() != 5)
				{
					animatedActor.gotoAndPlay(5);
				}
			}	
		}
		
		// `direction` for in-place praying comes from `computeInPlacePrayingBotDirection`. It is
		// reapplied every frame, and animation 5 starts only if it is not already playing, so the
		// loop is not restarted.
		if(curState == STATE_IN_PLACE_PRAYING)
		{
			animatedActor.setDirection(direction);
			if(animatedActor.getCurAnim() != 5)
			{
				animatedActor.gotoAndPlay(5);
			}
		}
		// Runs the children's actions, including the Spine animation update.
		super.act(delta);
	}
	
	/**
	 * Sets `nextStep` to 1 so the guard in `act` passes on the next frame; `act` then recomputes
	 * the index from the zeroed timer.
	 */
	public void moveTo(int gridStartX, int gridStartY, int gridEndX, int gridEndY)
	{				
		pathEndPointX = gridEndX;
		pathEndPointY = gridEndY;		
		
		timeForPath = 0;
		nextStep = 1;
		path = stage.pathfinder.findPath(this, gridStartX, gridStartY, gridEndX, gridEndY);
	}
	
	/**
	 * Places the actor at the start item's available coordinates and picks the destination;
	 * `moveToBuilding` needs both set.
	 */
	public void startLifeCycle(ItemActor buildingActor)
	{
		startBuilding = buildingActor;
		setX(startBuilding.getAvailableX());
		setY(startBuilding.getAvailableY());
		
		//move to other building
		endBuilding = stage.mItems.get(chooseRandomBuilding());
		
	}
	
	/**
	 * Draws random indices until one names a built, bot-accessible, non-decoration item other than
	 * the start. At least one such item must be in `stage.mItems`, or the loop keeps drawing.
	 */
	public int chooseRandomBuilding()
	{
		int index = 0;
		do
		{
			index = Utils.getRundomNumber(0, stage.mItems.size());
		}
		while(stage.mItems.get(index).equals(startBuilding) || !stage.mItems.get(index).isBuilt()
				|| !stage.mItems.get(index).isAvailableForBots
				|| (stage.mItems.get(index).itemData.itemTypeString.equals(ItemData.TYPE_DECORATION)));
		return index;
	}
	
	public void moveToBuilding()
	{
		if((startBuilding != null && endBuilding != null))
		{
			int startX = startBuilding.getAvailableX();
			int startY = startBuilding.getAvailableY();
			int endX = endBuilding.getAvailableX();
			int endY = endBuilding.getAvailableY();
			
			//both points must lie inside the 100x100 grid
			if(!(startX >= 0 && startX < 100 && startY >= 0 && startY < 100) 
					|| 
					!(endX >= 0 && endX < 100 && endY >= 0 && endY < 100))
			{
				// Out-of-range points leave the state and path untouched.
				return;
			}
				
			curState = STATE_WALKING;
			moveTo(startX, startY, endX, endY);
		}		
	}
	
	/**
	 * Reads `curGridCell`, which only `act` sets, so the creature must already have walked a path.
	 * The random parity picks whether the bot prays beside the temple's width or its height.
	 */
	public void moveToTemple(ItemActor temple)
	{
		curState =  STATE_PRAYING;
		endBuilding = temple;
		int task = Utils.getRundomNumber(0, 9);
		if(task % 2 == 0)
		{
			getRandomPointAtTempleSideY();
		}
		else
		{
			getRandomPointAtTempleSideX();
		}
		moveTo(curGridCell.x, curGridCell.y, endBuilding.getAvailableX(), endBuilding.getAvailableY());	
	}
	
	/**
	 * Like `moveTo`, it starts from `curGridCell`, and it restarts the walk animation, which
	 * praying replaced with animation 5.
	 */
	public void moveFromBuliding()
	{
		curState = STATE_WALKING;
		animatedActor.gotoAndPlay(1);
		endBuilding = stage.mItems.get(chooseRandomBuilding());		
		moveTo(curGridCell.x, curGridCell.y, endBuilding.getAvailableX(), endBuilding.getAvailableY());
	}
	
	/**
	 * Temple at x=10, y=20, 4×3 cells, `num` 2 (even, not at an edge): goes north, so the
	 * available point becomes (12, 18) and the final facing is UP. A temple touching y=0 or
	 * y+height=100 always gets the opposite side.
	 */
	public void getRandomPointAtTempleSideX()
	{
		int num = Utils.getRundomNumber(1, endBuilding.itemData.cellNumberX - 1);
		if(endBuilding.itemData.y == 0)
		{
			//go to south
			endBuilding.setAvailableX(endBuilding.itemData.x + num);
			endBuilding.setAvailableY(endBuilding.itemData.y + endBuilding.itemData.cellNumberY + 1);
			//say this action to bot
			lastStepDirection = PRAYING_BOT_DIRECTION_DOWN;
			
		}
		else if(endBuilding.itemData.y + endBuilding.itemData.cellNumberY  == 100)
		{
			//go to north
			endBuilding.setAvailableX(endBuilding.itemData.x + num);
			endBuilding.setAvailableY(endBuilding.itemData.y - 2);
			//say this action 
			lastStepDirection = PRAYING_BOT_DIRECTION_UP;
		}
		else
		{
			if(num%2 == 0)
			{
				//go to north
				endBuilding.setAvailableX(endBuilding.itemData.x + num);
				endBuilding.setAvailableY(endBuilding.itemData.y - 2);			
				//say this action 
				lastStepDirection = PRAYING_BOT_DIRECTION_UP;
			}
			else
			{
				//go to south
				endBuilding.setAvailableX(endBuilding.itemData.x + num);
				endBuilding.setAvailableY(endBuilding.itemData.y + endBuilding.itemData.cellNumberY + 1);	
				//say this action to bot
				lastStepDirection = PRAYING_BOT_DIRECTION_DOWN;
			}
		}
	}
	
	/**
	 * Mirrors the width case. With `num` 1 (odd) and the temple away from both edges, the bot goes
	 * west to x-2 and finally faces RIGHT.
	 */
	public void getRandomPointAtTempleSideY()
	{
		int num = Utils.getRundomNumber(1, endBuilding.itemData.cellNumberY - 1);
		if(endBuilding.itemData.x == 0)
		{
			//go to east
			endBuilding.setAvailableY(endBuilding.itemData.y + num);
			endBuilding.setAvailableX(endBuilding.itemData.x + endBuilding.itemData.cellNumberX + 1);
			lastStepDirection = PRAYING_BOT_DIRECTION_LEFT;
		}
		else if(endBuilding.itemData.x + endBuilding.itemData.cellNumberX == 100)
		{
			//go to west
			endBuilding.setAvailableY(endBuilding.itemData.y + num);
			endBuilding.setAvailableX(endBuilding.itemData.x - 2);
			//say this action
			lastStepDirection = PRAYING_BOT_DIRECTION_RIGHT;
		}
		else
		{
			if(num%2 == 0)
			{
				//go to east
				endBuilding.setAvailableY(endBuilding.itemData.y + num);
				endBuilding.setAvailableX(endBuilding.itemData.x + endBuilding.itemData.cellNumberX + 1);
				//say this action
				lastStepDirection = PRAYING_BOT_DIRECTION_LEFT;
			}
			else
			{
				//go to west
				endBuilding.setAvailableY(endBuilding.itemData.y + num);
				endBuilding.setAvailableX(endBuilding.itemData.x - 2);
				//say this action
				lastStepDirection = PRAYING_BOT_DIRECTION_RIGHT;
			}
		}
	}
	
	/**
	 * Maps the side chosen earlier to a direction code and sets `Direction`'s components; for
	 * example, DOWN gives 7. A value of 0 leaves both unchanged.
	 */
	public void getPrayingBotDirection()
	{
		if(lastStepDirection == PRAYING_BOT_DIRECTION_RIGHT)
		{
			direction = 8;
			Direction.setDirectionDownRightWalk();
		}
		else if(lastStepDirection == PRAYING_BOT_DIRECTION_LEFT)
		{
			direction = 5;
			Direction.setDirectionUpLeftWalk();
		}
		else if(lastStepDirection == PRAYING_BOT_DIRECTION_UP)
		{
			direction = 6;
			Direction.setDirectionUpRightWalk();
		}
		else if(lastStepDirection == PRAYING_BOT_DIRECTION_DOWN)
		{
			direction = 7;
			Direction.setDirectionDownLeftWalk();
		}	
	}
	
	/**
	 * Compares the cell's offset from the temple's corner with its size. Temple at (10,20), 4×3,
	 * creature at (12,19): dx=2 is within the width and dy=-1 ≤ 0, so the first branch gives 6.
	 * Corner positions fall to the y checks, and anything left gives 7.
	 */
	public void computeInPlacePrayingBotDirection(ItemActor temple)
	{
		if((curGridCell.x - temple.itemData.x >= 0) && curGridCell.x - temple.itemData.x<= temple.itemData.cellNumberX 
				&& curGridCell.y - temple.itemData.y <=0 )
		{
			direction = 6;
			Direction.setDirectionUpRightWalk();

		}
		else if((curGridCell.x - temple.itemData.x >= 0) && curGridCell.x - temple.itemData.x<= temple.itemData.cellNumberX 
				&& curGridCell.y - temple.itemData.y >= temple.itemData.cellNumberY)
		{
			direction = 7;
			Direction.setDirectionDownLeftWalk();

		}
		else if(curGridCell.x - temple.itemData.x >= temple.itemData.cellNumberX
				&& curGridCell.y - temple.itemData.y >= 0 && curGridCell.y - temple.itemData.y <= temple.itemData.cellNumberY)
		{
			direction = 5;
			Direction.setDirectionUpLeftWalk();

		}
		else if(curGridCell.x - temple.itemData.x <=0 
				&& curGridCell.y - temple.itemData.y >=0 && curGridCell.y - temple.itemData.y <= temple.itemData.cellNumberY)
		{
			direction = 8;
			Direction.setDirectionDownRightWalk();
			
		}
		else if(curGridCell.y - temple.itemData.y <=0)
		{
			direction = 6;
			Direction.setDirectionUpRightWalk();
			
		}
		else if(curGridCell.y - temple.itemData.y >=temple.itemData.cellNumberY)
		{
			direction = 7;
			Direction.setDirectionDownLeftWalk();
			
		}
		else
		{
			direction = 7;
			Direction.setDirectionDownLeftWalk();
		}
	}
	
	public void getNextPosition()
	{
	
	}
	
	/**
	 * With `cellPerSecond` 2, the diagonal speeds are twice `Tile.WIDTH` and twice `Tile.HEIGTH`
	 * pixels per second, and the side speed is about 36.7 px/s, split by the tile's
	 * width-to-height angle.
	 */
	private void calculateSpeed()
	{
		speedLongDiagonal = cellPerSecond * Tile.WIDTH;
		speedShortDiagonal = cellPerSecond * Tile.HEIGTH;
		
		lengthTileSide = (float) Math.sqrt(Math.pow(16, 2) + Math.pow(9, 2));
		speedSide = lengthTileSide * cellPerSecond;
		tileAngle = MathUtils.atan2(Tile.HEIGTH ,Tile.WIDTH);
		speedAlongX = speedSide * MathUtils.cos(tileAngle);
		speedAlongY = speedSide * MathUtils.sin(tileAngle);
	}
	
	public void dispose()
	{
	}
	
	/**
	 * Drops the bot from the AI manager's list and detaches it from its parent, so it stops acting
	 * and drawing.
	 */
	public void removeWalkingBot()
	{
		stage.aiManager.getBots().remove(this);
		remove();	
	}
	
	public GridData getCurrentCell()
	{
		return curGridCell;
	}
	
	public void removeFromHabitat()
	{
		
	}

}
