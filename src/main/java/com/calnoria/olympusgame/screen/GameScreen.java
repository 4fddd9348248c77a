/*
 * Main gameplay screen: it builds one GameStage on first show, then loads "cages" (the player's
 * own or a friend's) and rebuilds the stage for each one. setCage(FriendData, String,
 * CageLoadingHandler) picks the cage and fetches its info if needed, then posts one of two
 * reusable runnables. Each runnable loads resources if needed and calls setCage(CageData, boolean)
 * on the render thread, then DefaultCageLoadingHandler.onComplete runs the queued after-loading
 * actions. setCage(CageData, boolean) and the creature and item helpers share the atlas and
 * skeleton caches held in the HashMap fields. The cached atlases are freed when the world type
 * changes or the screen is disposed.
 */
package com.calnoria.olympusgame.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.actor.building.BreedingNest;
import com.calnoria.olympusgame.actor.building.GiftActor;
import com.calnoria.olympusgame.actor.building.HabitatActor;
import com.calnoria.olympusgame.actor.building.ItemActor;
import com.calnoria.olympusgame.actor.creature.Creature;
import com.calnoria.olympusgame.actor.creature.FoodCreature;
import com.calnoria.olympusgame.actor.creature.HabitatCreature;
import com.calnoria.olympusgame.actor.menugroup.MenuGroup;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.data.BreedData;
import com.calnoria.olympusgame.data.CageData;
import com.calnoria.olympusgame.data.CreatureData;
import com.calnoria.olympusgame.data.FriendData;
import com.calnoria.olympusgame.data.ItemData;
import com.calnoria.olympusgame.data.ItemsData;
import com.calnoria.olympusgame.data.SentGiftData;
import com.calnoria.olympusgame.dialog.GiftsListDialog;
import com.calnoria.olympusgame.loader.data.DataLoader;
import com.calnoria.olympusgame.manager.AssetsManager;
import com.calnoria.olympusgame.manager.GoalManager;
import com.calnoria.olympusgame.manager.InventoryManager;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.MapItemDataManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.ShopDataManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.util.Constants;
import com.calnoria.olympusgame.util.Global;
import com.calnoria.olympusgame.util.Toast;
import com.calnoria.olympusgame.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen extends SimpleScreen implements Constants {
	/**
	 * Assigned in the constructor, so it always refers to the most recently constructed screen.
	 */
	public static GameScreen roInstance;
	private GameStage gameStage;
	
	private ItemsData itemsData;
	public Music music, tgdinMusic, racingMusic, soundBird;
	/**
	 * Effects drawn after the stage every frame; pushParticleEffect and removeParticleEffect keep
	 * at most one entry per effect.
	 */
	private ArrayList<ParticleEffect> particleEffects = new ArrayList<ParticleEffect>();
	
	/**
	 * Item pack atlases, keyed by ItemResData.packId or ItemData.packId.
	 */
	public HashMap<String, TextureAtlas> itemsTextureAtlases = new HashMap<String, TextureAtlas>();
	/**
	 * Creature atlases, keyed by the creature color (or id) as a string.
	 */
	public HashMap<String, TextureAtlas> birdsTextureAtlases = new HashMap<String, TextureAtlas>();
	/**
	 * Keyed by the internal file path passed to getBotTextureAtlas.
	 */
	public HashMap<String, TextureAtlas> botTextureAtlases = new HashMap<String, TextureAtlas>();
	/**
	 * Keyed by the external file path passed to getGodTextureAtlas.
	 */
	public HashMap<String, TextureAtlas> godTextureAtlases = new HashMap<String, TextureAtlas>();
	
	/**
	 * Filled lazily by getSkeletonData and keyed by the skeleton json path, so removals must use
	 * exactly the same path string.
	 */
	public HashMap<String, SkeletonData> skeletonDataMap = new HashMap<String, SkeletonData>();
	public HashMap<String, Animation> animationJsonMap = new HashMap<String, Animation>();
	private TextureAtlas geneTextureAtlas;
	/**
	 * Its textures are disposed and the map is cleared in disposeTextures.
	 */
	private ObjectMap<Integer, Texture> geneTextureMap = new ObjectMap<Integer, Texture>();
	
	/**
	 * Pool of plain "bot" creatures, one per bot type 1 to 5; an entry is reused only while it has
	 * no parent actor.
	 */
	private ObjectMap<Integer,Creature> availableBots = new ObjectMap<Integer, Creature>();
	/**
	 * Rotates through 1 to 5 and is incremented before use, so the first bot created gets type 2.
	 */
	private int currentBotType = 1;
	/**
	 * Set to true at the start of setCage(CageData, boolean) and back to false once the stage has
	 * received the cage.
	 */
	public boolean setCageFlag = true;
	/**
	 * FIFO queue; entries are run and removed by DefaultCageLoadingHandler.onComplete after a cage
	 * finishes loading.
	 */
	private ArrayList<Runnable> roAfterCageLoadingActionList =  new ArrayList<Runnable>();
	
	public GameScreen() {
		roInstance = this;
	}
	
	@Override
	public void render(float delta) {
		// The stage renders first, so particle effects appear on top of it.
		super.render(delta);
		
		// Each effect gets its own begin/end pair; draw(batch, delta) both advances the effect by
		// delta and draws it.
		for(int i=0;i<particleEffects.size();i++){
			ParticleEffect pEffect=particleEffects.get(i);
			if(pEffect!=null){
 				gameStage.getBatch().begin();
				pEffect.draw(gameStage.getBatch(), delta);
				gameStage.getBatch().end();
			}
		}
	}
	
	@Override
	public void resize(int width, int height) {
	}
	
	@Override
	public void show() {
		// mStage is null only on the first show: build the stage and start loading the first cage.
		// Later shows just restore input, music and UI.
		if (mStage == null) {
			mStage = new GameStage(Global.SIZE[1], Global.SIZE[0], itemsData, false, this);
			gameStage = ((GameStage) mStage);
			// The stage's items data is replaced by the game-wide items data right after
			// construction.
			gameStage.itemsData = IsoGame.$().itemsData;
			// This only posts work to the render thread, so the fallback region created below
			// exists before any cage content is built.
			fillCageFirstTime();
			// A 32x32 white region that replaces missing regions in the bot and god atlases, so
			// findRegion never returns null there.
			Pixmap pixmap = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			fake = new TextureAtlas.AtlasRegion(new Texture(pixmap), 0, 0, 32, 32);
			// The user's notification setting is mirrored to local preferences and to the platform
			// layer.
			PreferenceManager.$().setSendNotifications(UserDataManager.$().userData.configData.sendNotifications);
			IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().setSendNotification(UserDataManager.$().userData.configData.sendNotifications);
		}
		else {
			// Returning from another screen: the stage's own multiplexer is restored instead of
			// calling initInputProcessor again.
			Gdx.input.setInputProcessor(gameStage.multiplexer);
			gameStage.setThemeMusic(UserDataManager.$().getUserCurCage().worldType);
			
			((GameStage)mStage).addUiContainers();
		}
		super.show();
	}
	
	@Override
	protected void initInputProcessor() {
		// libGDX arguments: tap square half-size 20, tap interval 0.5 s, long press after 2 s,
		// fling delay 0.15 s.
		GestureDetector gestureDetector = new GestureDetector(20, 0.5f, 2, 0.15f, gameStage.new GestureDetectorListener());
		// Events go first to the UI stage, then to gestures, then to the game stage; a processor
		// that handles an event stops it from reaching the later ones.
		Gdx.input.setInputProcessor(new InputMultiplexer(uiStage, gestureDetector, gameStage));
	}

	/**
	 * Cleared after each friend cage has been loaded.
	 */
	public static boolean isUserHelpFriend = false;
	
	
	/*******************************************
	 *  CAGE LOADING
	 *******************************************/
	
	private class UserCageSetRunnable implements Runnable{
		/**
		 * Must be set before the runnable is posted; the instance is shared, so a newer request
		 * overwrites the cage of a pending one.
		 */
		CageData cageData;
		public void run() {
			
			// When the resources are missing they are downloaded first. The success callback
			// re-posts the work so that setCage, which creates textures, runs on the render
			// thread.
			if(!cageData.isResLoaded){
				LoadingManager.getInstance().showLoading();
				DataLoader.loadCageResourcesAsync(cageData, new API.RequestObserver() {
					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								
								try {
									// The view mode is set before setCage because setCage branches
									// on it for menus, inventory and map items.
									Global.viewMode = Global.VIEW_MODE_USER;
									GameScreen.this.setCage(cageData, cageData.isChestEmpty);
									if(cageLoadingHandler!=null) cageLoadingHandler.onComplete();
									LoadingManager.getInstance().hideLoading();
									
								} catch (Exception e2) {
									e2.printStackTrace();
									IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e2)+" \n "+LanguagesManager.getInstance().getString("loading_user_cage")+": "+cageData.toString());
								}
							}
						});
						
					}
					@Override
					public void onError(String response, Exception e) {
						// Download errors are only reported; no cage change is made.
						e.printStackTrace();
						IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
					}
				}, null);
			}
			else{
				// Resources are already present, so the cage is applied on the render thread at
				// once.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							Global.viewMode = Global.VIEW_MODE_USER;
							GameScreen.this.setCage(cageData, cageData.isChestEmpty);
							if(cageLoadingHandler!=null) cageLoadingHandler.onComplete();
							LoadingManager.getInstance().hideLoading();
							
						} catch (Exception e2) {
							e2.printStackTrace();
							IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e2)+" \n "+String.format(LanguagesManager.getInstance().getString("loading_user_cage"))+": "+cageData.toString());
						}
					}
				});
			}
		}
	};
	
	
	/**
	 * Friend loading takes three steps in order: the friend's map items, then the cage resources,
	 * then setCage and the gift dialog.
	 */
	private class FriendCagesSetRunnable implements Runnable {
		CageData cageData;
		public void run() {
			Gdx.app.debug("GameScreen", "loading friend cage");
			// Set before any request so that setCage takes its friend branch.
			Global.viewMode = Global.VIEW_MODE_FRIEND;
			
			// The cage owner and cage id are stored on API before the map-item request is issued.
			API.cageOwnerId = UserDataManager.$().userData.currentFriend.id;
			API.syncUserCageId = cageData.userCageId;
			
			API.getMapItemsNew(0, new API.RequestObserver() {
				
				@Override
				public void onSuccess(JSONObject responseMapItems) throws JSONException {
					// Only the first element of "data" is read. A "nodata" status leaves an empty
					// backend list, which setCage later passes to initMapItems for friend cages.
					JSONObject friendMapItemData = responseMapItems.getJSONArray("data").getJSONObject(0);
					
					if (!friendMapItemData.getString("status").equals("nodata")) {
						MapItemDataManager.$().initMapItemsFromBackendData(friendMapItemData.getJSONArray("map_items"));
					} else {
						MapItemDataManager.$().mMapItemsBackend = new ArrayList<>();
					}
					
					// Resources are loaded only after the map items have arrived, so setCage sees
					// the friend's items.
					LoadingManager.getInstance().showLoading();
					DataLoader.loadCageResourcesAsync(cageData, new API.RequestObserver() {
						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							Gdx.app.debug("GameScreen", "loadCageResourcesAsync completed");
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									try {
										setCage(cageData, cageData.isChestEmpty);
										if(cageLoadingHandler!=null) cageLoadingHandler.onComplete();
										LoadingManager.getInstance().hideLoading();
										// After a friend cage is shown, the help flag is reset and
										// the gift dialog may open.
										isUserHelpFriend=false;
										openGiftDialog();
									} catch (Exception e2) {
										e2.printStackTrace();
										if(cageData!=null)
											IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e2)+" \n "+String.format(LanguagesManager.getInstance().getString("loading_friend_cage"))+": "+cageData.toString());
										else
											IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e2)+" \n "+String.format(LanguagesManager.getInstance().getString("cage_data_is_null")));
									}
								}
							});
						}
						@Override
						public void onError(String response, Exception e) {
							e.printStackTrace();
							IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e)+" "+String.format(LanguagesManager.getInstance().getString("error_loading_friend_cage")));
						}
					}, null);
					
				}
				
				@Override
				public void onError(String response, Exception e) {
				}
			});
			
		}
	};
	
	/**
	 * One reusable runnable per path; each request reassigns its cageData field before posting it.
	 */
	private FriendCagesSetRunnable friendCageSetRunnable = new FriendCagesSetRunnable();
	private UserCageSetRunnable userCageSetRunnable = new UserCageSetRunnable();
	/**
	 * Last cage fully applied; setCage compares its world type to decide which textures to free.
	 * It is null until the first cage succeeds.
	 */
	private CageData previousCageData = null;
	
	/**
	 * Shared completion handler; it also carries the friend whose cage was requested.
	 */
	private class DefaultCageLoadingHandler implements CageLoadingHandler {
		private FriendData friendData;
		public void onComplete() {
			// Hides the loading overlay and reapplies the saved image quality (1 is passed to
			// getImgQuality) before running queued actions.
			LoadingManager.getInstance().hideLoading();
			GameStage.roInstance.setImageQuality(PreferenceManager.$().getImgQuality(1));
			if(roAfterCageLoadingActionList.size()>0){
				while (roAfterCageLoadingActionList.size()>0) roAfterCageLoadingActionList.remove(0).run();
			}
		}

		public void setFriendData(FriendData pFriendData) {
			friendData = pFriendData;
		}

		public FriendData getFriendData() {
			return friendData;
		}
	}
	
	private DefaultCageLoadingHandler cageLoadingHandler = new DefaultCageLoadingHandler();
	
	/**
	 * Null friend and null id choose the "reload current user cage" path. Because that path only
	 * posts work, the sync request goes out before the cage is applied.
	 */
	public void fillCageFirstTime() {
		setCage(null, null);
		UserDataManager.$().sendSyncRequest();
	}
	
	public void setCage(FriendData friendData, String userCageId) {
		// The handler keeps the friend data for later callers of getFriendData, then the
		// three-argument setCage does the routing.
		cageLoadingHandler.setFriendData(friendData);
		setCage(friendData, userCageId, cageLoadingHandler);
	}
	
	public void pushParticleEffect(ParticleEffect pEffect){
		// The check keeps one entry per effect, so an effect is never drawn twice in a frame.
		if(!particleEffects.contains(pEffect)){
			particleEffects.add(pEffect);
		}
	}
	
	public void removeParticleEffect(ParticleEffect pEffect){
		if(particleEffects.contains(pEffect)){
			particleEffects.remove(pEffect);
		}
	}
	
	
	/*******************************************
	 *  ASSETS LOADING
	 *******************************************/
	
	private void disposeTextures(){
		// Disposes and clears the bird, item and bot atlases and the gene textures and atlas, and
		// forgets the skeleton data; used when the world type changes and on dispose.
		Collection<TextureAtlas> atlases = birdsTextureAtlases.values();
		Iterator<TextureAtlas> it = atlases.iterator();
		while (it.hasNext()) {
			it.next().dispose();
		}
		birdsTextureAtlases.clear();
		it = itemsTextureAtlases.values().iterator();
		while (it.hasNext()) {
			it.next().dispose();
		}
		itemsTextureAtlases.clear();
		it = botTextureAtlases.values().iterator();
		while (it.hasNext()) {
			it.next().dispose();
		}
		botTextureAtlases.clear();
		
		ObjectMap.Keys<Integer> keys = geneTextureMap.keys();
		while (keys.hasNext()) {
			geneTextureMap.get(keys.next()).dispose();
		}
		geneTextureMap.clear();
		
		// Nulling the atlas lets getGeneTexture load it again lazily.
		if (geneTextureAtlas != null) {
			geneTextureAtlas.dispose();
			geneTextureAtlas = null;
		}
		skeletonDataMap.clear();
	}
	
	/**
	 * Frees the atlas of each creature that left the cage and drops its skeleton data. The json
	 * path is rebuilt from the creature data and removes an entry only if it equals the key used
	 * when the skeleton was loaded.
	 */
	private void disposeBirdTexturesByIds(ArrayList<CreatureData> creaturesDatas) {
		for (CreatureData curData : creaturesDatas) {
			if(birdsTextureAtlases.containsKey(String.valueOf(curData.birdId))){
				birdsTextureAtlases.get(curData.birdId).dispose();
				birdsTextureAtlases.remove(curData.birdId);
				String jsonPath;
				if (curData.fromEmbed) {
					jsonPath = Global.embedDir + curData.botImagesPathRelative + "/" + curData.color + "/skeleton.json";
				} else {
					jsonPath = "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + curData.color + "/skeleton.json";
				}
				removeSkeletonData(jsonPath);
			}
		}
	}
	
	/**
	 * Returns the data of old-stage creatures whose birdId does not occur in the new cage list.
	 * Example: old birdIds {a, b} and new {b, c} give only a's data, so only a's textures are
	 * freed.
	 */
	private ArrayList<CreatureData> getDifferentCreaturesIdsSet(ArrayList<Creature> oldCageCreatures, ArrayList<CreatureData> newCageCreatureDatas) {
		ArrayList<CreatureData> difference = new ArrayList<CreatureData>();
		for(Creature tmp1 : oldCageCreatures){
			boolean exists = false;
			String birdId1 = tmp1.getCreatureData().birdId;
			if (difference.contains(birdId1)) continue;
			for (CreatureData tmp2 : newCageCreatureDatas) {
				String birdId2 = tmp2.birdId;
				if (birdId1.equals(birdId2)) {
					exists = true;
					break;
				}
			}
			if(!exists) difference.add(tmp1.getCreatureData());
		}
		return difference;
	}
	
	/**
	 * Frees only item atlases and skeleton data; creature and bot atlases stay cached.
	 */
	public void disposeTexturesForRacing(){
		Collection<TextureAtlas> atlases = itemsTextureAtlases.values();
		for (TextureAtlas atlase : atlases) {
			atlase.dispose();
		}
		itemsTextureAtlases.clear();
		skeletonDataMap.clear();
	}
	
	/**
	 * Rebuilds the stage for one cage; it must run on the render thread after Global.viewMode has
	 * been set. Any failure to load an item atlas or a creature returns early and skips everything
	 * after it.
	 */
	public void setCage(CageData cageData, boolean isChestEmpty) {
		Gdx.app.debug("textures", "Start--------------------------");
		Gdx.app.debug("textures", "Birds: "+birdsTextureAtlases.size());
		Gdx.app.debug("textures", "Items: "+itemsTextureAtlases.size());
		Gdx.app.debug("textures", " ");
		setCageFlag=true;
		// Computed from the creatures currently on the stage, before the stage is cleared.
		ArrayList<CreatureData> differentCreatureDatas = getDifferentCreaturesIdsSet(gameStage.getCreatures(), cageData.birdDataList);
		
		gameStage.clearCage();
		
		gameStage.initGoalBtn();
		
		// Captured before setCurCageByCageId changes it, so the map items of the cage being left
		// can be sent further down.
		String previousUserCageId=UserDataManager.$().getUserCurCage().userCageId;
		
		// Own cage: inventory, user menu and current cage are updated; the shuffle icon and ad
		// button show only in the Earth world.
		if (Global.viewMode == Global.VIEW_MODE_USER) {
			InventoryManager.$().setInventoryContent(cageData.inventoryBirdList,cageData.inventoryItemDataList);
			gameStage.showUserMenuConainer();
			
			UserDataManager.$().userData.setCurCageByCageId(cageData.userCageId);
			if (cageData.worldType.equals(CageData.WORLD_TYPE_EARTH)) {
				if (gameStage.shuffleIconCont != null) gameStage.shuffleIconCont.setVisible(true);
				gameStage.setAdDialogBtnVisibility(true);
			} else {
				if (gameStage.shuffleIconCont != null) gameStage.shuffleIconCont.setVisible(false);
				gameStage.setAdDialogBtnVisibility(false);
			}
		} else {
			gameStage.hideUserMenuConainer();
			if (gameStage.shuffleIconCont != null) gameStage.shuffleIconCont.setVisible(false);
			UserDataManager.$().userData.setFriendCurrentCage(cageData.userCageId);
		}
		
		/*------UNLOAD OLD BIRD TEXTURES (different)-------*/
		if (previousCageData != null && !previousCageData.worldType.equals(cageData.worldType)) {
			GameStage.roInstance.bgTextureAtlas.dispose();
			if (GameStage.roInstance.mapItemTextureAtlas != null) GameStage.roInstance.mapItemTextureAtlas.dispose();
			disposeTextures();
			GameStage.roInstance.gridContainer.peninsula.removeSkeletonData();
			AssetsManager.$().atlasMap.remove("map_items_game/" + previousCageData.worldType + "/pack");
			AssetsManager.$().atlasMap.remove("bg/" + cageData.worldType + "/skeleton.atlas");
			
			GameStage.roInstance.bgTextureAtlas = AssetsManager.$().getAtlas("bg/" + cageData.worldType + "/skeleton.atlas");
			GameStage.roInstance.gridContainer.changeBg(GameStage.roInstance.bgTextureAtlas, "bg/" + cageData.worldType + "/", cageData.worldType);
			GameStage.roInstance.mapItemTextureAtlas = AssetsManager.$().getAtlas("map_items_game/" + cageData.worldType + "/pack");
			
			// The shop list is rebuilt only when its world type actually differs.
			if (!ShopDataManager.$().getCurrentWorldType().equals(cageData.worldType)) {
				ShopDataManager.$().setCurrentWorldType(cageData.worldType);
				ShopDataManager.$().createListByWorldType();
			}
		} else if (previousCageData != null && previousCageData.worldType.equals(cageData.worldType)) {
			disposeBirdTexturesByIds(differentCreatureDatas);
		}
		
		
		// Each pack is loaded once: embedded packs from internal files, others from the external
		// cache folder. If loading fails, that pack's cache folder is cleared, an error is shown
		// and the whole setup stops.
		Collection<CageData.ItemResData> c=cageData.itemsPaths.values();
		for(CageData.ItemResData itemResData : c){
			if(!itemsTextureAtlases.containsKey(itemResData.packId)){
				TextureAtlas atlas;
				if(itemResData.embed){
					Gdx.app.debug("GameScreen", "path: "+Global.embedDir+itemResData.packPath+"/pack");
					atlas = new TextureAtlas(Gdx.files.internal(Global.embedDir+itemResData.packPath+"/pack"));
				}else{
					try{
						Gdx.app.debug("GameScreen", "path: /Android/data/com.calnoria.olympusgame/.cache/"+itemResData.packPath+"/pack");
						atlas = new TextureAtlas(Gdx.files.external("/Android/data/com.calnoria.olympusgame/.cache/"+itemResData.packPath+"/pack"));
					}catch(UnsatisfiedLinkError e){
						e.printStackTrace();
						DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath()
								+ "/Android/data/com.calnoria.olympusgame/.cache/"+itemResData.packPath));
						IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
						return;
					}catch(Exception e){
						e.printStackTrace();
						DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/"+itemResData.packPath));
						IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
						return;
					}
				}
				itemsTextureAtlases.put(itemResData.packId, atlas);
			}
		}
		
		// Counts habitats in item order, for friend help markers.
		int itemIndex = 0;
		boolean canShowFriendHelp = false;
		if (Global.viewMode == Global.VIEW_MODE_FRIEND) {
			// Help may be offered only if the number of helps recorded since (current Unix seconds
			// minus configData.friendHelpDate) is below friendHelpCount.
			int count = IsoGame.$().crossPlatformManager.getDatabaseAdapterInstance().getFriendHelpCountForTheGivenPeriod(System.currentTimeMillis()/1000 - UserDataManager.$().userData.configData.friendHelpDate);
			if (count < UserDataManager.$().userData.configData.friendHelpCount) {
				canShowFriendHelp = true;
			} else {
				canShowFriendHelp = false;
			}
		}
		
		for(ItemData curData : cageData.itemDataList){
			try{
				ItemActor item = gameStage.addItem(curData, itemsTextureAtlases.get(curData.packId));
				// In a friend's Earth cage, the first friendHelpHabitatCount habitats get a help
				// marker. For example, with a limit of 2 and three habitats, only the first two
				// are marked. itemIndex counts habitats even when help is not allowed.
				if (Global.viewMode == Global.VIEW_MODE_FRIEND && cageData.worldType.equals(CageData.WORLD_TYPE_EARTH) && item instanceof HabitatActor) {
					itemIndex++;
					if(canShowFriendHelp){
						if (itemIndex<=UserDataManager.$().userData.configData.friendHelpHabitatCount) {
							((HabitatActor)(item)).setFriendHelp();
						}
					}
				} 
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
				IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
				DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() + "/Android/data/com.calnoria.olympusgame/.cache/items"));
			}
		}
		
		int i;
		// a creature that fails to load stops the cage setup
		for(CreatureData curData : cageData.birdDataList){
			// Creatures are added to the stage list here but not attached to any item; attachment
			// happens in the loop further down. Eggs already go to the nursery inside addCreature.
			if(addCreature(curData, null, false)==null){
				return;
			}
		}
		// Runs after all creatures exist so each habitat can build its creature list.
		for (i = 0; i < gameStage.getItems().size(); i++) {
			if(gameStage.getItems().get(i) instanceof HabitatActor)
				((HabitatActor) gameStage.getItems().get(i)).initHabitatCreatureList();
		}
		
		// Creating the map before the request makes later setCage calls skip the fetch. Counts
		// default to 0 when "count" is absent.
		if(UserDataManager.$().userData.userCreatureList == null){
			UserDataManager.$().userData.userCreatureList = new ObjectMap<Integer, Integer>();
			API.getUserCreatureCount(new API.RequestObserver() {
					
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					JSONArray creaturesListJSON = response.getJSONArray("creature_counts");
					for (int i = 0; i < creaturesListJSON.length(); i++) {
						JSONObject data = (JSONObject) creaturesListJSON.get(i);
						UserDataManager.$().userData.userCreatureList.put(data.getInt("creature_id"), data.optInt("count", 0));
					}
					
					// The shuffle icon is built only if room data is also initialized; the
					// creature flag is then reset and the build is posted to the render thread.
					GameStage.isInitializedUserCreatures = true;
					if(GameStage.isInitializedRoomData){
						GameStage.isInitializedUserCreatures = false;
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								GameStage.roInstance.initShuffleIcon();
							}
						});
					}
				}
				
				@Override
				public void onError(String response, Exception e) {}
			});
		}
		// Each non-egg creature is attached to the item whose userItemId matches its own. A
		// creature that is father or mother in a breed record goes into that record's breeding
		// nest instead. For example, userBirdId "17" with a record whose father is 17 and
		// userItemId 5 lands in nest "5". userBirdId must be numeric.
		for (i = 0; i < gameStage.mItems.size(); i++) {
			for (int j = 0; j < gameStage.getCreatures().size(); j++) {
				if (gameStage.mItems.get(i).itemData.userItemId.equals(gameStage.getCreatures().get(j).getCreatureData().userItemId)){
					if(gameStage.getCreatures().get(j).getCreatureData().age == CreatureData.EGG) continue;
					
					if(gameStage.mItems.get(i) instanceof HabitatActor)
						((HabitatCreature) gameStage.getCreatures().get(j)).setHabitatActor((HabitatActor)gameStage.mItems.get(i));
					ArrayList<BreedData> breedDataList = cageData.breedDataList;
					int creatureId = Integer.valueOf(gameStage.getCreatures().get(j).getCreatureData().userBirdId);
					int breedIndex;
					BreedData breedData = null;
					for (breedIndex = 0; breedIndex < breedDataList.size(); breedIndex++) {
						if (breedDataList.get(breedIndex).creatureFather == creatureId || breedDataList.get(breedIndex).creatureMother == creatureId) {
							breedData = breedDataList.get(breedIndex);
							break;
						}
					}
					if(breedData == null)
						gameStage.mItems.get(i).addActor(gameStage.getCreatures().get(j));
					else {
						BreedingNest breedingNest = gameStage.getBreedingNestById(String.valueOf(breedData.userItemId));
						breedingNest.addActor(gameStage.getCreatures().get(j));
						breedingNest.addBreedCreatures((HabitatCreature)gameStage.getCreatures().get(j), breedData);
					}
				}
			}
		}
				
		// The stage receives the cage only after all items and creatures are placed; music follows
		// the user's current cage world.
		gameStage.setCage(cageData);
		gameStage.setThemeMusic(UserDataManager.$().getUserCurCage().worldType);
		setCageFlag=false;
		if (Global.viewMode == Global.VIEW_MODE_USER) {
			GoalManager.$().updateCurrentGoals(cageData);
		}
		// Controls are reset; the owner's cage builds map items from its world type with default
		// controls, any other cage uses the backend list loaded for the friend.
		MenuGroup.currentControlGroupType = MenuGroup.NO_CONTROLS;
		if (UserDataManager.$().userData.id.equals(cageData.userId)) {
			gameStage.initMapItems(cageData.worldType);
			gameStage.menuControlsGroup.setDefaultControls();
		} else {
			gameStage.initMapItems(MapItemDataManager.$().mMapItemsBackend);
			gameStage.menuControlsGroup.setFriendVisitControls();
		}
		
		// Map items of the cage just left are sent only if its id is in the preference list.
		if(MapItemDataManager.$().getPrefUserCageIdsAsArrayList().indexOf(previousUserCageId)!=-1){
			CageData userPreviousCageData = UserDataManager.$().getUserCageById(previousUserCageId);
			if(userPreviousCageData!=null)
				MapItemDataManager.$().sendMapItems(previousUserCageId, userPreviousCageData.worldType);
		}
		// Pending cage sync data kept in preferences is retried on every cage change; it is
		// cleared only on success, so a failed attempt is repeated next time.
		String syncCageData = PreferenceManager.$().getSyncCageData();
		if(!syncCageData.equals("")){
			API.syncCageData(syncCageData, new API.RequestObserver() {
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					PreferenceManager.$().setSyncCageData("");
				}
				@Override
				public void onError(String response, Exception e) {
				}
			});
		}
		// Updated only when setup completes, so an aborted setup keeps comparing against the last
		// successful cage.
		previousCageData = cageData;
		IsoGame.$().crossPlatformManager.getCrossPlatformUtilsInstance().requestPushRegistration();
		
		// Records that the Olymp world has been opened at least once.
		if (cageData.worldType.equals(CageData.WORLD_TYPE_OLYMP) && !PreferenceManager.$().getOlympWorldOpened()) {
			PreferenceManager.$().setOlympWorldOpened(true);
		}
		
		// The offer icon needs shop data, which may still be loading.
		if (ShopDataManager.isInitialized==true) {
			GameStage.roInstance.addOfferIcon();
		}
		IsoGame.$().gameIsSet = true;
		IsoGame.$().crossPlatformManager.getGAUtilInstance().setUserId();
		Gdx.app.debug("textures", "End--------------------------");
		Gdx.app.debug("textures", "Birds: "+birdsTextureAtlases.size());
		Gdx.app.debug("textures", "Items: "+itemsTextureAtlases.size());
		Gdx.app.debug("textures", " ");
		
		gameStage.initFeedbackIcon();
	}
	
	/**
	 * Routes a cage request in three ways: a friend's cage (fetching info when needed), a
	 * different own cage (fetching info if not yet loaded), or otherwise a reload of the current
	 * own cage. Each route ends by posting a runnable.
	 */
	public void setCage(FriendData friendData, String userCageId, CageLoadingHandler cageLoadingHandler) {
		// Friend data that is the user's own goes to the later branches.
		if (friendData != null && !friendData.id.equals(UserDataManager.$().userData.id)) {
			UserDataManager.$().userData.currentFriend = friendData;
			
			if (friendData.cages == null) {
				LoadingManager.getInstance().showLoading();
				API.getCageInfo(friendData.id, userCageId, new API.SimpleRequestObserver() {
					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						friendData.setCages(response);
						if (userCageId == null) {
							// With no cage id, the friend's first listed cage is shown.
							friendCageSetRunnable.cageData = friendData.getCageDataByUserCageId(friendData.cages.get(0).userCageId);
						} else {
							friendCageSetRunnable.cageData = friendData.getCageDataByUserCageId(userCageId);
						}
						Gdx.app.postRunnable(friendCageSetRunnable);
					}
				});
			} else {
				friendCageSetRunnable.cageData = friendData.getCageDataByUserCageId(userCageId);
				LoadingManager.getInstance().showLoading();
				// Cached cage data is reused; otherwise the response fills the existing CageData
				// object before the runnable is posted.
				if (friendCageSetRunnable.cageData.isLoaded) {
					Gdx.app.postRunnable(friendCageSetRunnable);
				} else {
					API.getCageInfo(friendData.id, userCageId, new API.SimpleRequestObserver() {
						@Override
						public void onSuccess(JSONObject response) throws JSONException {
							friendCageSetRunnable.cageData.init(response);
							
							Gdx.app.postRunnable(friendCageSetRunnable);
						}
					});
				}
			}
			// The friend-visit analytics event is sent when the visit is requested, not when
			// loading ends.
			IsoGame.$().crossPlatformManager.getGAUtilInstance().pvVisitFriendCage();
		} else if (userCageId != null && !userCageId.equals(UserDataManager.$().getUserCurCage().userCageId)) {
			CageData cageData = UserDataManager.$().userData.getCageDataByUserCageId(userCageId);
			// Non-Earth cages need initialized shop data; until then only a toast is shown and
			// nothing is loaded.
			if(cageData.worldType.equals(CageData.WORLD_TYPE_EARTH)==false && ShopDataManager.isInitialized==false){
				Toast.showToastUsingKey("not_loaded_yet");
			}else{
				LoadingManager.getInstance().showLoading();
				if(cageData.isLoaded)
				{
					userCageSetRunnable.cageData = cageData;	
					Gdx.app.postRunnable(userCageSetRunnable);
				}
				else{
					API.getCageInfo(UserDataManager.$().userData.id, userCageId, new API.SimpleRequestObserver() {
						
						@Override
						public void onSuccess(JSONObject response) {
							// The cage is looked up again by id inside the callback, then
							// initialized from the response.
							userCageSetRunnable.cageData = UserDataManager.$().userData.getCageDataByUserCageId(userCageId);
							userCageSetRunnable.cageData.init(response);
			
							Gdx.app.postRunnable(userCageSetRunnable);
						}
					});
				}
			}
		} else {
			// A null id, the current cage id, or the user's own friend data all reload the current
			// user cage.
			userCageSetRunnable.cageData = UserDataManager.$().getUserCurCage();
			Gdx.app.postRunnable(userCageSetRunnable);
		}
	}
	
	public void openGiftDialog() {
		// Shown at most once: only when gifts are enabled and the preference flag is unset, and
		// the flag is set after the dialog opens. The sent date is in Unix seconds.
		if (UserDataManager.$().userData.configData.enableGifts && !PreferenceManager.$().shawGiftTutorial()) {
			GiftActor itemActor = gameStage.getGiftActor();
			if (itemActor != null) {
				long sentDate = System.currentTimeMillis()/1000;
				GiftsListDialog giftsDialog = new GiftsListDialog(itemActor, new SentGiftData(UserDataManager.$().userData.currentFriend.id, sentDate));
				giftsDialog.show();
				PreferenceManager.$().setShawGiftTutorial(true);
			}
		}
	}
	
	/*******************************************
	 *  BOT METHODS
	 *******************************************/
	
	public Creature createCreature(CreatureData creatureData, ItemActor clickedItem) {
		// Only the first entry of creatureData.type decides the class, because the loop always
		// breaks after one pass. An empty type list returns null.
		Creature creature = null;

		for (int i = 0; i < creatureData.type.size(); i++) {
			if (creatureData.type.get(i).equals("food_bot")) {
				creature = new FoodCreature(gameStage, creatureData);
			} else if (creatureData.type.get(i).equals("bot")) {
				// The bot type advances before use and wraps from 5 to 1. A pooled bot with no
				// parent is returned as it is, so the passed creatureData is not applied to it;
				// otherwise a new bot replaces the pool entry.
				currentBotType++;
				if (currentBotType > 5) {
					currentBotType = 1;
				}
				if (availableBots.get(currentBotType) != null && availableBots.get(currentBotType).getParent()==null) {
					creature = availableBots.get(currentBotType);
				} else {
					creature = new Creature(gameStage, creatureData, currentBotType);
					availableBots.put(currentBotType, creature);
				}
			} else {
				// Any other type becomes a habitat creature. A non-null clickedItem is cast to
				// HabitatActor and linked in both directions.
				creature = new HabitatCreature(gameStage, creatureData);
				if (clickedItem != null) {
					((HabitatActor) clickedItem).addHabitatCreature((HabitatCreature) creature);
					((HabitatCreature) creature).setHabitatActor((HabitatActor) clickedItem);
				}
			}
			break;
		}
		return creature;
	}
	
	public boolean initCreatureAtlas(String id){
		// Returns true when the atlas is already cached or loads from the external cache. On
		// failure the creature's cache folder is cleared, an error is shown and false is returned.
		boolean isInitDone=true;
		TextureAtlas creatureAtlas = birdsTextureAtlases.get(String.valueOf(id));
		if (creatureAtlas == null) {
			try{
				creatureAtlas = new TextureAtlas(Gdx.files.external("/Android/data/com.calnoria.olympusgame/.cache/"+Global.birdsImagesPathRelative + "/" + id + "/pack.atlas"));
				birdsTextureAtlases.put(String.valueOf(id), creatureAtlas);
			}catch(Exception e){
				e.printStackTrace();
				DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() 
						+ "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + id));
				IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e)+" size: "+Global.sizeString+" anim: "+Global.animQualityString+" ");
				isInitDone=false;
			}
		}
		return isInitDone;
	}
	
	public Creature addCreature(CreatureData creatureData, ItemActor clickedItem, boolean addCreatureToStage, boolean addToList) {
		// The creature's atlas is cached by color before the creature is created. Embedded atlases
		// are loaded without a catch; a failed external load or creation clears the cache folder
		// and returns null.
		Creature curCreature = null;
		TextureAtlas creatureAtlas = birdsTextureAtlases.get(String.valueOf(creatureData.color));
		if (creatureAtlas == null) {
			if(creatureData.fromEmbed){
				creatureAtlas = new TextureAtlas(Gdx.files.internal(Global.embedDir+Global.birdsImagesPathRelative + "/" + creatureData.color + "/pack.atlas"));
				birdsTextureAtlases.put(String.valueOf(creatureData.color), creatureAtlas);
			}else{
				try{
					Gdx.app.debug("textures", "/Android/data/com.calnoria.olympusgame/.cache/"+Global.birdsImagesPathRelative + "/" + creatureData.color + "/pack.atlas");
					creatureAtlas = new TextureAtlas(Gdx.files.external("/Android/data/com.calnoria.olympusgame/.cache/"+Global.birdsImagesPathRelative + "/" + creatureData.color + "/pack.atlas"));
					birdsTextureAtlases.put(String.valueOf(creatureData.color), creatureAtlas);
				}catch(UnsatisfiedLinkError e){
					e.printStackTrace();
					DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() 
							+ "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + creatureData.color));
					IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e)+" size: "+Global.sizeString+" anim: "+Global.animQualityString+" ");
				 	return curCreature;
				}catch(Exception e){
					e.printStackTrace();
					DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() 
							+ "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + creatureData.color));
					IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e)+" size: "+Global.sizeString+" anim: "+Global.animQualityString+" ");
				 	return curCreature;
				}
			}
		}
		
		try{
			curCreature = createCreature(creatureData, clickedItem);
		}catch(Exception e){
			DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath() 
					+ "/Android/data/com.calnoria.olympusgame/.cache/" + Global.birdsImagesPathRelative + "/" + creatureData.color));
			IsoGame.$().showOtherErrorDialogs(3, Utils.getStackTrace(e));
			e.printStackTrace();
			return curCreature;
		}
		
		// Eggs always go to the nursery; other creatures are attached to clickedItem only when
		// addCreatureToStage is true, which then requires a non-null clickedItem.
		if (creatureData.age == CreatureData.EGG) {
			gameStage.getNurseryActor().addNurseryCreatures((HabitatCreature) curCreature);
		} else {
			if (addCreatureToStage)
				clickedItem.addActor((Actor) curCreature);
		}
		if (addToList)gameStage.addCreatureToList(curCreature);
		
		return curCreature;
	}
	
	/**
	 * Convenience form that always adds the creature to the stage list.
	 */
	public Creature addCreature(CreatureData creatureData, ItemActor clickedItem,  boolean addCreatureToStage) {
		return addCreature(creatureData, clickedItem , addCreatureToStage, true);
	}
	
	public Creature addBot(CreatureData creatureData) {
		// Bots skip atlas loading; any creation error is swallowed and null is returned.
		Creature creature = null;
		try {
			creature = createCreature(creatureData, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return creature;
	}
	
	public void addItem(ItemData itemData, TextureAtlas atlas){
		// An atlas already cached for the pack id wins over the one passed in; the passed atlas is
		// cached only for a new pack id.
		if(itemsTextureAtlases.containsKey(itemData.packId)){
			gameStage.addItem(itemData, itemsTextureAtlases.get(itemData.packId));
		}else{
			itemsTextureAtlases.put(itemData.packId, atlas);
			gameStage.addItem(itemData, atlas);
		}
	}
	
	@Override
	public void hide() {
		Gdx.app.debug("GameScreen", "gamescreen hide");
		// Music is stopped whenever the screen is hidden.
		if (GameStage.roInstance != null)
			GameStage.roInstance.stopCurrentMusic();
		super.hide();
	}
	
	@Override
	public void pause() {
		Gdx.app.debug("GameScreen", "gamescreen pause");
	}
	
	@Override
	public void resume() {
	}
	
	public void toggleSound() {
		PreferenceManager.$().toggleBirdSound();
	}
	
	@Override
	public void dispose() {
		Gdx.app.debug("GameScreen", "GameScreen dispose");
		// Cleanup errors are only logged, so super.dispose still runs.
		try{
			disposeTextures();
			AssetsManager.$().disposeGoalTextures();
			AssetsManager.$().disposeTextureMap();
			GameStage.roInstance.dispose();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.dispose();
	}
	
	/**
	 * The action runs after the next cage finishes loading, not immediately.
	 */
	public void addActionAfterCageLoading(Runnable r) {
		roAfterCageLoadingActionList.add(r);
		
	}
	
	
	/***************************************
	 *  SPINE METHODS
	 ***************************************/
	
	public SkeletonData getSkeletonData(String path, boolean fromEmbed, SkeletonJson json) {
		// Cached by path and read from internal or external files depending on fromEmbed. On
		// failure nothing is cached, null is returned, and for external files the folder
		// containing the json is cleared, so the next call tries again. Example:
		// "x/y/skeleton.json" clears external storage + "x/y/".
		SkeletonData skeletonData = skeletonDataMap.get(path);
		if (skeletonData == null) {
			try {
				if (fromEmbed) {
					skeletonData = json.readSkeletonData(Gdx.files.internal(path));
				} else {
					skeletonData = json.readSkeletonData(Gdx.files.external(path));
				}
				skeletonDataMap.put(path, skeletonData);
				
			} catch (Exception e) {
				e.printStackTrace();
				if (!fromEmbed) {
					DataLoader.clearDir(new File(Gdx.files.getExternalStoragePath()
							+ path.substring(0, path.lastIndexOf("/") + 1)));
				}
			}
		}
		return skeletonData;
	}
	
	public void removeSkeletonData(String path) {
		if (skeletonDataMap.get(path) != null) skeletonDataMap.remove(path);
	}
	
	public TextureAtlas getBotTextureAtlas(String texturePath){
		// Loaded from internal files and wrapped so that a missing region yields the white
		// fallback instead of null. Only findRegion(String) is overridden, and fake must already
		// exist, which show guarantees.
		TextureAtlas botAtlas = botTextureAtlases.get(texturePath);
		if(botAtlas==null){
			botAtlas = new TextureAtlas(Gdx.files.internal(texturePath)){
				@Override
				public AtlasRegion findRegion(String name) {
					TextureAtlas.AtlasRegion region = super.findRegion(name);
					if (region == null) {
						region = fake;
					}
					return region;
				}
			};
			botTextureAtlases.put(texturePath, botAtlas);
		}
		return botAtlas;
	}
	public TextureAtlas getGodTextureAtlas(String path){
		// Same fallback wrapping as the bot atlas, but read from external storage.
		TextureAtlas godAtlas = godTextureAtlases.get(path);
		if(godAtlas==null){
			godAtlas = new TextureAtlas(Gdx.files.external(path)){
				@Override
				public AtlasRegion findRegion(String name) {
					TextureAtlas.AtlasRegion region = super.findRegion(name);
					if (region == null) {
						region = fake;
					}
					return region;
				}
			};
			godTextureAtlases.put(path, godAtlas);
		}
		return godAtlas;
	}
	
	private TextureAtlas.AtlasRegion fake;
	
	/**
	 * The gene atlas is loaded lazily from the external cache; the region name is the gene number
	 * as text, and the result is null if the region is missing.
	 */
	public TextureRegion getGeneTexture(Integer gene) {
		if(geneTextureAtlas==null){
			geneTextureAtlas = new TextureAtlas(Gdx.files.external("/Android/data/com.calnoria.olympusgame/.cache/genes/pack"));
		}
		return geneTextureAtlas.findRegion(String.valueOf(gene));
	}
	
	public void clearBots(){
		// Only empties the pool; the creatures themselves are untouched.
		availableBots.clear();
	}
	
	
	/*****************************************
	 * INTERNAL CLASSES
	 *****************************************/
	public interface CageLoadingHandler {
		/**
		 * Called after a cage has been applied to the stage.
		 */
		public void onComplete();
		
		public void setFriendData(FriendData friendData);
		public FriendData getFriendData();
	}
}
