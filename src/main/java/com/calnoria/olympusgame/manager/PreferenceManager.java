/*
 * Keeps the game's saved settings and progress in one key-value store behind a lazily created
 * singleton, with a typed getter and setter for each key. $() returns the shared instance, and
 * init() must then run once to open the ObscuredSharedPreferences store and load the music and
 * sound flags, copying the sound flag into SoundManager. Every other accessor dereferences that
 * store, so calling one before init() throws NullPointerException. Balances are copied out of
 * UserDataManager's UserData in saveUserData and read back through a long reader that converts int
 * entries. Each getter passes the default returned for a key never written, so those defaults
 * decide what a fresh install sees.
 */
package com.calnoria.olympusgame.manager;

import com.badlogic.gdx.audio.Music;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.UserData;
import com.calnoria.olympusgame.util.Constants;

public class PreferenceManager
{
    /**
     * Created on the first $() call and dropped by setInstanceNull; the next $() then builds a new
     * object whose store stays null until init() runs on it.
     */
    private static PreferenceManager instance = null;
    /**
     * Null until init(); every accessor below reads or writes through it using one fixed key
     * string.
     */
    private ObscuredSharedPreferences sharedPreferences;
    /**
     * In-memory copy of the stored music flag, loaded in init() and changed only by toggleMusic.
     */
    public boolean isPlayMusic;
    /**
     * Copied into SoundManager.$().isPlaySound each time it changes here, so the two stay equal as
     * long as only these methods change it.
     */
    public boolean isPlaySound;

    /**
     * The string values, not the constant names, are what the store persists, so editing a value
     * leaves existing saved data under the old key unreachable; keep them unchanged even where the
     * spelling differs from the constant name.
     */
    public static final String PREFERENCE_COINS = "preference.coins";
    /**
     * Feather is written with putInt and read with getInt, unlike coins, extra currency, food and
     * experience, which are written as longs and read through getLongStoredAsLongOrInt.
     */
    public static final String PREFERENCE_FEATHER = "preference.feather";

    public static final String PREFERENCE_EXTRA_CURRENCY = "preference.extra.currency";
    public static final String PREFERENCE_FOOD = "preference.food";
    public static final String PREFERENCE_EXPERIENCE = "preference.experience";
    public static final String PREFERENCE_USER_ID = "preference.user.id";
    public static final String PREFERENCE_BIRDLAND_USER_ID = "preference.birdland.user.id";
    public static final String PREFERENCE_IS_NOTIFICATION_ON = "preference.notificatins.on";
    public static final String PREFERENCE_SEND_NOTIFICATIONS = "preference.send.notifications";
    public static final String PREFERENCE_LAST_COME_IN_MILLIS = "preference.last.in";
    public static final String PREFERENCE_HACHED_CREATURE_NAME = "preference.hached.creature.name";
    public static final String PREFERENCE_BREED_FIRST_CREATURE_NAME = "preference.breed.first.creature.name";
    public static final String PREFERENCE_BREED_SECOND_CREATURE_NAME = "preference.breed.second.creature.name";
    public static final String PREFERENCE_IS_FIRST_TIME = "preference.is.first.time";
    public static final String PREFERENCE_GOAL_VERSION = "preference.goal.version";
    public static final String PREFERENCE_SHOP_ITEMS_VERSION = "preference.shop.items.version";
    public static final String PREFERENCE_IS_GCM_REGISTRATION_TOKEN_SENT = "preference.is.gcm.registration.token.sent";
    public static final String PREFERENCE_GCM_REGISTRATION_TOKEN = "preference.gcm.registration.token";
    public static final String PREFERENCE_GENES_PACK_VERSION = "preference.genes.pack.version";
    private static final String PREFERENCE_ITEMS_DATA_VERSION = "preference.items.data.version";
    public static final String PREFERENCE_COLLECTION_VERSION = "preference.collection.version";
    public static final String PREFERENCE_WALLPAPER_NOTE_SHOW_COUNT = "preference.wallpaper.show.count";
    public static final String PREFERENCE_JAST_CONNECTED = "preference.just.connected";
    private static final String PREFERENCE_HAS_NAME = "preference.has.name";
    public static final String PREFERENCE_RESOURCES_SETTINGS = "preference.resources.settings";
    private static final String PREFERENCE_LANGUAGE = "preference.language.newversion";
    private static final String PREFERENCE_TUTORIAL_STEP = "preference.tutorial_step";
    private static final String PREFERENCE_MAP_ITEM_INIT = "preference.map.item.init";
    private static final String PREFERENCE_LANGUAGE_TOAST = "preference.language.toast";
    private static final String PREFERENCE_IS_RESTORE_VIEWED = "preference.is.restore.viewed";

    public static final String PREFERENCE_IMG_QUALITY = "preference.img.quality";
    public static final String PREFERENCE_TXT_QUALITY = "preference.txt.quality";
    public static final String PREFERENCE_ANIM_QUALITY = "preference.anim.quality";
    public static final String PREFERENCE_MUSIC = "preference.music";
    public static final String PREFERENCE_SOUND = "preference.sound";

    public static final String PREFERENCE_ROULETTE_SPINS_COUNT = "preference.roulette.spins.count";

    public static final String PREFERENCE_ROULETTE_SPIN_DATE_STRING = "preference.roulette.spin.date.string";

    public static final String PREFERENCE_ROULETTE_GOODS_SYNCED = "preference.roulette.goods.synched";
    public static final String PREFERENCE_UNLOCKED_GOODS_SYNCHED = "preference.unlocked.connected";

    private static final String PREFERENCE_FORCE_UPDATE_GOALS = "preference.force.update.goals";

    private static final String PREFERENCE_SYNC_CAGE_DATA = "preference.sync.cage.data";

    private static final String PREFERENCE_SYNC_MAP_ITEMS = "preference.sync.map.items";

    private static final String PREFERENCE_SYNC_MAP_ITEMS_USER_CAGE_IDS = "preference.sync.map.items.user.cage.ids";

    private static final String PREFERENCE_SHAW_GIFT_TUTORIAL = "preference.shaw_easter_dialog";

    public static final String PREFERENCE_DOWNLOADING_BIRD_IDS = "preference.downloading.ids";

    private static final String PREFERENCE_SYNC_ITEMS = "preference.sync.items";
    
    private static final String PREFERENCE_SYNC_BIRDS = "preference.sync.birds";

    private static final String PREFERENCE_UPDATE_USER_ID = "preference.update.user,id";
    private static final String PREFERENCE_DB_VERSION = "preference.db.version";
    private static final String PREFERENCE_COMPLETE_ACHIEVEMENTS_CALLED = "preferince.complete.achievements.called";

    private static String PREFERENCE_LAST_INBOX_MESSAGE_ID = "preference.last.inbox.message.id";
    private static final String PREFERENCE_GOOGLE_PLAYER_ID = "preference.google.player.id";
    private static final String PREFERENCE_GOOGLE_PLAYER_NAME = "preference.google.player.name";

    private static final String PREFERENCE_APN_DEVICE_TOKEN = "preference.apn.device.token";
    public static final String PREFERENCE_TUTORIAL_PASSED = "preference.tutorial.passed";

    //utm parameters
    public static final String PREFERENCE_UTM_SOURCE = "preference.utm.source";
    public static final String PREFERENCE_UTM_MEDIUM = "preference.utm.medium";
    public static final String PREFERENCE_UTM_CONTENT = "preference.utm.content";
    public static final String PREFERENCE_UTM_REFERRER = "preference.utm.referrer";

    /**
     * Used as a prefix: the per-ad methods append "." and the ad id, so each id gets its own
     * entry, e.g. adId 3 gives the key preference.interstatial.ad.count.3.
     */
    private static final String PREFERENCE_INTERSTATIAL_AD_COUNT = "preference.interstatial.ad.count";
    /**
     * Prefix for the per-ad served flags, built the same way as the count key, so the count and
     * the flag for one ad id sit in separate entries.
     */
    private static final String PREFERENCE_INTERSTATIAL_AD_SERVED = "preference.interstatial.ad.served";

    public static final String NAME = "com.calnoria.olympgame.preference";
    public static final String PREFERENCE_FIRST_VIDEO_AD_TIME = "preference.first.video.time";
    public static final String PREFERENCE_FIRST_VIDEO_AD_COUNT = "preference.first.video.count";

    public static final String PREFERENCE_SHOW_TOO_MANY_BIRD_TYPES_BREED_DIALOG = "preference.show.too.many.bird.types.breed.dialog";
    public static final String PREFERENCE_SHOW_TOO_MANY_BIRD_TYPES_DIALOG = "preference.show.too.many.bird.types.dialog";
    private static final String PREFERENCE_SHOW_GOOGLE_PLUS_RESTORE_DIALOG = "preference.show.google.plus.restore.dialog";
    private static final String PREFERENCE_IS_GOOGLE_CONNECT_DECLINED = "preference.is.google.connect.declined";

    private static final String PREFERENCE_VERSION_CODE = "preferince.version.code";

    private static final String PREFERENCE_RACING_PLAYED = "preference.racing.played";

    private static final String PREFERENCE_OLYMP_WORLD_OPENED = "preference.olymp.world.opened";
    private static final String PREFERENCE_RACING_TUTORIAL_DIALOG = "preference.show.racing.tutorial.dialog";
    private static final String PREFERENCE_TUTORIALS_LAST_STEP_SHOWN = "preference.show.tutorial.last.step";

    /**
     * Only constructs the object; it does not open the store, so a new instance needs init()
     * before any accessor is used.
     */
    public static PreferenceManager $()
    {
        if (instance == null)
        {
            instance = new PreferenceManager();
        }
        return PreferenceManager.instance;
    }

    /**
     * References already held keep the old instance and its store, while the next $() returns a
     * new, uninitialized one.
     */
    public static void setInstanceNull()
    {
        PreferenceManager.instance = null;
    }

    /**
     * Opens a new store on each call and reloads both flags, defaulting to true, so a fresh
     * install starts with music and sound on. Only the sound flag is forwarded to SoundManager;
     * isPlayMusic is kept only in this object.
     */
    public void init()
    {
        sharedPreferences = new ObscuredSharedPreferences();

        isPlayMusic = sharedPreferences.getBoolean(PreferenceManager.PREFERENCE_MUSIC, true);
        isPlaySound = sharedPreferences.getBoolean(PreferenceManager.PREFERENCE_SOUND, true);
        SoundManager.$().isPlaySound = isPlaySound;

    }

    /**
     * The new state comes from the Music object, not from the stored flag. If it is playing, the
     * flag becomes false, is saved, and the music pauses; otherwise the flag becomes true and
     * playback starts. With a null Music nothing changes, not even the stored value.
     */
    public void toggleMusic(Music music)
    {
        if (music != null)
        {

            // Starting from isPlaying means a stored flag that disagrees with the actual playback
            // is overwritten here by the inverse of the real state.
            this.isPlayMusic = music.isPlaying();
            this.isPlayMusic = !this.isPlayMusic;
            sharedPreferences.putBoolean(PreferenceManager.PREFERENCE_MUSIC, this.isPlayMusic);
            if (isPlayMusic)
            {
                music.play();
            }
            else
            {
                music.pause();
            }
        }
    }

    /**
     * Flips the in-memory flag, then saves it and copies it into SoundManager; unlike toggleSound
     * it works from the field and does not read the store again.
     */
    public void toggleBirdSound()
    {
        isPlaySound = !isPlaySound;
        sharedPreferences.putBoolean(PreferenceManager.PREFERENCE_SOUND, isPlaySound);
        SoundManager.$().isPlaySound = isPlaySound;
    }

    /**
     * Reads the stored value first, so the result is the inverse of what was saved (stored true
     * gives false) even if isPlaySound held something else. The SoundManager copy is updated
     * before the write.
     */
    public void toggleSound()
    {
        isPlaySound = sharedPreferences.getBoolean(PreferenceManager.PREFERENCE_SOUND, true);
        isPlaySound = !isPlaySound;
        SoundManager.$().isPlaySound = isPlaySound;
        sharedPreferences.putBoolean(PreferenceManager.PREFERENCE_SOUND, isPlaySound);
    }

    /**
     * Reads the value as a long. An int entry throws ClassCastException there; it is then read as
     * an int and rewritten as a long, so the next read succeeds directly. -1 means nothing stored.
     */
    private long getLongStoredAsLongOrInt(String key)
    {
        long value;
        try
        {
            value = sharedPreferences.getLong(key, -1);
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
            value = sharedPreferences.getInt(key, -1);
            sharedPreferences.putLong(key, value);
        }
        return value;
    }

    /**
     * Returns -1 when nothing is stored or after clearUserData, so -1 has to be read as no saved
     * balance rather than as a real amount.
     */
    public long getFood()
    {
        return getLongStoredAsLongOrInt(PREFERENCE_FOOD);
    }

    public long getExtraCurrency()
    {
        return getLongStoredAsLongOrInt(PREFERENCE_EXTRA_CURRENCY);
    }

    public long getCoins()
    {
        return getLongStoredAsLongOrInt(PREFERENCE_COINS);
    }

    /**
     * Returns -1 for a missing entry, matching the long balances; no int-to-long conversion is
     * attempted for this key.
     */
    public int getFeather()
    {
        return sharedPreferences.getInt(PREFERENCE_FEATHER, -1);
    }

    public long getExperience()
    {
        return getLongStoredAsLongOrInt(PREFERENCE_EXPERIENCE);
    }

    /**
     * The caller picks the default returned on a first run; the three quality settings are plain
     * ints saved with no range check here.
     */
    public int getTxtQuality(int defValue)
    {
        return sharedPreferences.getInt(PREFERENCE_TXT_QUALITY, defValue);
    }

    public void setTxtQuality(int quality)
    {
        sharedPreferences.putInt(PREFERENCE_TXT_QUALITY, quality);
    }

    public int getImgQuality(int defValue)
    {
        return sharedPreferences.getInt(PREFERENCE_IMG_QUALITY, defValue);
    }

    public void setImgQuality(int quality)
    {
        sharedPreferences.putInt(PREFERENCE_IMG_QUALITY, quality);
    }

    public int getAnimQuality(int defValue)
    {
        return sharedPreferences.getInt(PREFERENCE_ANIM_QUALITY, defValue);
    }

    public void setAnimQuality(int quality)
    {
        sharedPreferences.putInt(PREFERENCE_ANIM_QUALITY, quality);
    }

    /**
     * Reads false until setShawGiftTutorial stores a value.
     */
    public boolean shawGiftTutorial()
    {
        return sharedPreferences.getBoolean(PREFERENCE_SHAW_GIFT_TUTORIAL, false);
    }

    public void setShawGiftTutorial(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_SHAW_GIFT_TUTORIAL, value);
    }

    /**
     * Writes -1, which equals the getters' missing-value default. After this call, cleared
     * balances read the same as never-saved ones. Feather is written with putInt; the other four
     * are written with putLong.
     */
    public void clearUserData()
    {
        sharedPreferences.putLong(PREFERENCE_COINS, -1);
        sharedPreferences.putInt(PREFERENCE_FEATHER, -1);
        sharedPreferences.putLong(PREFERENCE_EXTRA_CURRENCY, -1);
        sharedPreferences.putLong(PREFERENCE_FOOD, -1);
        sharedPreferences.putLong(PREFERENCE_EXPERIENCE, -1);
    }

    /**
     * Defaults to true, so this flag reads true until false is stored.
     */
    public boolean isShowTooManyTypeBirdBreedDialog()
    {
        return sharedPreferences.getBoolean(PREFERENCE_SHOW_TOO_MANY_BIRD_TYPES_BREED_DIALOG, true);
    }

    public void setShowTooManyTypeBirdBreedDialog(boolean val)
    {
        sharedPreferences.putBoolean(PREFERENCE_SHOW_TOO_MANY_BIRD_TYPES_BREED_DIALOG, val);
    }

    /**
     * Returns the string "-1" when no id was saved, whereas getBirdlandUserId returns null for its
     * missing id.
     */
    public String getTaldetorUserId()
    {
        return sharedPreferences.getString(PreferenceManager.PREFERENCE_USER_ID, "-1");

    }

    public void setTaldetorUserId(String val)
    {
        sharedPreferences.putString(PREFERENCE_USER_ID, val);
    }

    public String getBirdlandUserId()
    {
        return sharedPreferences.getString(PreferenceManager.PREFERENCE_BIRDLAND_USER_ID, null);
    }

    public void setBirdlandUserId(String id)
    {
        sharedPreferences.putString(PREFERENCE_BIRDLAND_USER_ID, id);
    }

    /**
     * Each flag selects one balance to copy from UserDataManager.$().userData; for example (false,
     * true, false, false, false) saves only coins. Both user ids and the current time are written
     * on every call whatever the flags are. If either UserDataManager.$() or IsoGame.$() returns
     * null, nothing at all is written.
     */
    public void saveUserData(boolean saveExp, boolean saveMoney, boolean saveFeather, boolean saveFood, boolean saveExtraCurrency)
    {
        if (UserDataManager.$() != null && IsoGame.$() != null)
        {
            UserData userData = UserDataManager.$().userData;
            if (saveMoney)
                sharedPreferences.putLong(PREFERENCE_COINS, userData.coin);
            if (saveFeather)
                sharedPreferences.putInt(PREFERENCE_FEATHER, userData.feather);
            if (saveFood)
                sharedPreferences.putLong(PREFERENCE_FOOD, userData.food);
            if (saveExp)
                sharedPreferences.putLong(PREFERENCE_EXPERIENCE, userData.experience);
            if (saveExtraCurrency)
                sharedPreferences.putLong(PREFERENCE_EXTRA_CURRENCY, userData.extraCurrency);
            // The network id goes under PREFERENCE_USER_ID, which getTaldetorUserId reads, and
            // userData.id goes under the Birdland key.
            sharedPreferences.putString(PREFERENCE_USER_ID, userData.networkId);
            sharedPreferences.putString(PREFERENCE_BIRDLAND_USER_ID, userData.id);
            // Stamps the wall-clock time in milliseconds; getLastInMillis returns -1 until the
            // first save or setLastInMillis call.
            sharedPreferences.putLong(PREFERENCE_LAST_COME_IN_MILLIS, System.currentTimeMillis());
        }
    }

    /**
     * Read directly with getLong, without the int fallback; every write to this key in this class
     * uses putLong.
     */
    public long getLastInMillis()
    {
        return sharedPreferences.getLong(PREFERENCE_LAST_COME_IN_MILLIS, -1L);
    }

    public void setLastInMillis(long val)
    {
        sharedPreferences.putLong(PREFERENCE_LAST_COME_IN_MILLIS, val);
    }

    public boolean isNotificationOn()
    {
        return sharedPreferences.getBoolean(PREFERENCE_IS_NOTIFICATION_ON, true);
    }

    public void setNotification(boolean isOn)
    {
        sharedPreferences.putBoolean(PREFERENCE_IS_NOTIFICATION_ON, isOn);
    }

    public boolean isSendNotifications()
    {
        return sharedPreferences.getBoolean(PREFERENCE_SEND_NOTIFICATIONS, true);
    }

    public void setSendNotifications(boolean isSend)
    {
        sharedPreferences.putBoolean(PREFERENCE_SEND_NOTIFICATIONS, isSend);
    }

    public void setBreedFirstCreatureName(String value)
    {
        sharedPreferences.putString(PREFERENCE_BREED_FIRST_CREATURE_NAME, value);
    }

    public String getBreedFirstCreatureName()
    {
        return sharedPreferences.getString(PREFERENCE_BREED_FIRST_CREATURE_NAME, "");
    }

    public void setBreedSecondCreatureName(String value)
    {
        sharedPreferences.putString(PREFERENCE_BREED_SECOND_CREATURE_NAME, value);
    }

    public String getBreedSecondCreatureName()
    {
        return sharedPreferences.getString(PREFERENCE_BREED_SECOND_CREATURE_NAME, "");
    }

    public void setHachedCreatureName(String value)
    {
        sharedPreferences.putString(PREFERENCE_HACHED_CREATURE_NAME, value);
    }

    public String getHatchedCreatureName()
    {
        return sharedPreferences.getString(PREFERENCE_HACHED_CREATURE_NAME, "");
    }

    /**
     * Goes through getBooleanFromPreference instead of getBoolean, paired with
     * putBooleanToPreference in setFirstTime; reads and writes of this key should stay on that
     * same pair of calls.
     */
    public boolean isFirstTime()
    {
        return sharedPreferences.getBooleanFromPreference(PREFERENCE_IS_FIRST_TIME, true);
    }

    public void setFirstTime(boolean val)
    {
        sharedPreferences.putBooleanToPreference(PREFERENCE_IS_FIRST_TIME, val);
    }

    /**
     * These version getters default to -1, the value resetPreferences writes, so a reset version
     * reads the same as one never stored and is lower than any non-negative version.
     */
    public int getShopItemsVersion()
    {
        return sharedPreferences.getInt(PREFERENCE_SHOP_ITEMS_VERSION, -1);
    }

    public void setShopItemsVersion(int value)
    {
        sharedPreferences.putInt(PREFERENCE_SHOP_ITEMS_VERSION, value);
    }

    public int getGoalVersion()
    {
        return sharedPreferences.getInt(PREFERENCE_GOAL_VERSION, -1);
    }

    public void setGoalVersion(int value)
    {
        sharedPreferences.putInt(PREFERENCE_GOAL_VERSION, value);
    }

    public int getGenesPackVersion()
    {
        return sharedPreferences.getInt(PREFERENCE_GENES_PACK_VERSION, -1);
    }

    public void setGenesPackVersion(int value)
    {
        sharedPreferences.putInt(PREFERENCE_GENES_PACK_VERSION, value);
    }

    /**
     * Resets only the goal and shop-item versions; genes pack, collection, items-data and db
     * versions keep their stored values.
     */
    public void resetPreferences()
    {
        int value = -1;
        this.setGoalVersion(value);
        this.setShopItemsVersion(value);
    }

    public boolean isTutorialPassed()
    {
        return sharedPreferences.getBoolean(PREFERENCE_TUTORIAL_PASSED, false);
    }

    public void setTutorialPassed(boolean isPassed)
    {
        sharedPreferences.putBoolean(PREFERENCE_TUTORIAL_PASSED, isPassed);
    }

    public boolean isShowTooManyTypeBirdDialog()
    {
        return sharedPreferences.getBoolean(PREFERENCE_SHOW_TOO_MANY_BIRD_TYPES_DIALOG, true);
    }

    public void setShowTooManyTypeBirdDialog(boolean val)
    {
        sharedPreferences.putBoolean(PREFERENCE_SHOW_TOO_MANY_BIRD_TYPES_DIALOG, val);
    }

    /**
     * Defaults to 0; addWallpaperNotification reads this and writes back one more, e.g. a stored 2
     * becomes 3.
     */
    public int getNotoficationShowCount()
    {
        return sharedPreferences.getInt(PREFERENCE_WALLPAPER_NOTE_SHOW_COUNT, 0);
    }

    /**
     * On a fresh install the count starts from 0, so the first call stores 1.
     */
    public void addWallpaperNotification()
    {
        sharedPreferences.putInt(PREFERENCE_WALLPAPER_NOTE_SHOW_COUNT, getNotoficationShowCount() + 1);
    }

    public boolean isJustConnected()
    {
        return sharedPreferences.getBoolean(PREFERENCE_JAST_CONNECTED, false);
    }

    public void setJustConnected(boolean val)
    {
        sharedPreferences.putBoolean(PREFERENCE_JAST_CONNECTED, val);
    }

    public boolean hasName()
    {
        return sharedPreferences.getBoolean(PREFERENCE_HAS_NAME, false);
    }

    public void setHasName(boolean val)
    {
        sharedPreferences.putBoolean(PREFERENCE_HAS_NAME, val);
    }

    /**
     * Clamps a negative stored value to 0 (a stored -1 reads as 0), so unlike the other version
     * getters this one never returns -1.
     */
    public int getItemsDataVersion()
    {
        int version = sharedPreferences.getInt(PREFERENCE_ITEMS_DATA_VERSION, 0);
        if (version < 0)
        {
            version = 0;
        }
        return version;
    }

    public void setItemsDataVersion(int val)
    {
        sharedPreferences.putInt(PREFERENCE_ITEMS_DATA_VERSION, val);
    }

    public int getCollectionVersion()
    {
        return sharedPreferences.getInt(PREFERENCE_COLLECTION_VERSION, -1);
    }

    public void setCollectionVersion(int value)
    {
        sharedPreferences.putInt(PREFERENCE_COLLECTION_VERSION, value);
    }

    public boolean isRestoreDialogViewed()
    {
        return sharedPreferences.getBoolean(PREFERENCE_IS_RESTORE_VIEWED, false);
    }

    public void restoreDialogViewed(boolean isViewed)
    {
        sharedPreferences.putBoolean(PREFERENCE_IS_RESTORE_VIEWED, isViewed);
    }

    /**
     * With no saved choice, falls back to the first entry of Constants.LANGUAGES.
     */
    public String getLanguage()
    {

        return sharedPreferences.getString(PREFERENCE_LANGUAGE, Constants.LANGUAGES[0]);
    }

    public void setLanguage(String language)
    {
        sharedPreferences.putString(PREFERENCE_LANGUAGE, language);
    }

    public boolean getLanguageToastVar()
    {
        return sharedPreferences.getBoolean(PREFERENCE_LANGUAGE_TOAST, true);
    }

    public void setLanguageToastVar(boolean toastFlag)
    {
        sharedPreferences.putBoolean(PREFERENCE_LANGUAGE_TOAST, toastFlag);
    }

    /**
     * Uses an inline key string rather than a constant; the setter can only store true, so through
     * these two methods the flag never returns to false.
     */
    public boolean isNewCollectionsDialogViewed()
    {
        return sharedPreferences.getBoolean("preference.is.new.col.viewed", false);
    }

    public void setNewCollectionsDialogViewed()
    {
        sharedPreferences.putBoolean("preference.is.new.col.viewed", true);
    }

    public boolean isUnlockedGoodSynched()
    {
        return sharedPreferences.getBoolean(PREFERENCE_UNLOCKED_GOODS_SYNCHED, false);
    }

    public void setUnlockedGoodSynched(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_UNLOCKED_GOODS_SYNCHED, value);
    }

    public boolean isRouletteGoodsSynched()
    {
        return sharedPreferences.getBoolean(PREFERENCE_ROULETTE_GOODS_SYNCED, false);
    }

    public void setRouletteGoodsSynched(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_ROULETTE_GOODS_SYNCED, value);
    }

    public int getRouletteSpinsCount()
    {
        return sharedPreferences.getInt(PREFERENCE_ROULETTE_SPINS_COUNT, 0);
    }

    public void setRouletteSpinsCount(int count)
    {
        sharedPreferences.putInt(PREFERENCE_ROULETTE_SPINS_COUNT, count);
    }

    /**
     * Returns a fixed date string when no spin date was saved; the value is kept and returned as
     * text with no parsing here.
     */
    public String getRouletteSpinDate()
    {
        return sharedPreferences.getString(PREFERENCE_ROULETTE_SPIN_DATE_STRING, "2010-01-01");
    }

    public void setRouletteSpinDate(String date)
    {
        sharedPreferences.putString(PREFERENCE_ROULETTE_SPIN_DATE_STRING, date);
    }

    /**
     * Defaults to true; setMapItemInit takes no argument and only stores false, so through these
     * methods the flag can go from true to false but not back.
     */
    public boolean getMapItemInit()
    {
        return sharedPreferences.getBoolean(PREFERENCE_MAP_ITEM_INIT, true);
    }

    public void setMapItemInit()
    {
        sharedPreferences.putBoolean(PREFERENCE_MAP_ITEM_INIT, false);
    }

    public int getTutorialStep()
    {
        return sharedPreferences.getInt(PREFERENCE_TUTORIAL_STEP, 0);
    }

    public void setTutorialStep(int tutorialStep)
    {
        sharedPreferences.putInt(PREFERENCE_TUTORIAL_STEP, tutorialStep);
    }

    /**
     * Sync payloads are held as raw strings, empty when absent; this class does not parse or check
     * their content.
     */
    public String getSyncItems()
    {
        return sharedPreferences.getString(PREFERENCE_SYNC_ITEMS, "");
    }

    public void setSyncItems(String jsonString)
    {
        sharedPreferences.putString(PREFERENCE_SYNC_ITEMS, jsonString);
    }
    
    public String getSyncBirds()
    {
        return sharedPreferences.getString(PREFERENCE_SYNC_BIRDS, "");
    }

    public void setSyncBirds(String jsonString)
    {
        sharedPreferences.putString(PREFERENCE_SYNC_BIRDS, jsonString);
    }

    public String getSyncCageData()
    {
        return sharedPreferences.getString(PREFERENCE_SYNC_CAGE_DATA, "");
    }

    public void setSyncCageData(String jsonString)
    {
        sharedPreferences.putString(PREFERENCE_SYNC_CAGE_DATA, jsonString);
    }

    public void setSyncMapItems(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_SYNC_MAP_ITEMS, value);
    }

    /**
     * Defaults to true, unlike most flags here, so it reads true until a caller stores false.
     */
    public boolean getSyncMapItems()
    {
        return sharedPreferences.getBoolean(PREFERENCE_SYNC_MAP_ITEMS, true);
    }

    public void setSyncMapItemsUserCageIds(String userCageIds)
    {
        sharedPreferences.putString(PREFERENCE_SYNC_MAP_ITEMS_USER_CAGE_IDS, userCageIds);
    }

    public String getSyncMapItemsUserCageIds()
    {
        return sharedPreferences.getString(PREFERENCE_SYNC_MAP_ITEMS_USER_CAGE_IDS, "");
    }

    public boolean isGooglePlusRestoreDialogViewed()
    {
        return sharedPreferences.getBoolean(PREFERENCE_SHOW_GOOGLE_PLUS_RESTORE_DIALOG,false);
    }

    public void setGooglePlusRestoreDialogViewed(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_SHOW_GOOGLE_PLUS_RESTORE_DIALOG, value);
    }

    public boolean isGoogleConnectDeclined()
    {
        return sharedPreferences.getBoolean(PREFERENCE_IS_GOOGLE_CONNECT_DECLINED, false);
    }

    public void setGoogleConnectDecline(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_IS_GOOGLE_CONNECT_DECLINED, value);
    }

    public void setVersionCode(int value)
    {
        sharedPreferences.putInt(PREFERENCE_VERSION_CODE, value);
    }

    /**
     * Defaults to 1 rather than -1, so a missing stored version code reads as 1.
     */
    public int getVersionCode()
    {
        return sharedPreferences.getInt(PREFERENCE_VERSION_CODE, 1);
    }

    public String getRacingPlayed()
    {
        return sharedPreferences.getString(PREFERENCE_RACING_PLAYED,"");
    }

    public void setRacingPlayed(String value)
    {
        sharedPreferences.putString(PREFERENCE_RACING_PLAYED,value);
    }

    /**
     * The primitive result is boxed into a Boolean on return; false when the key was never
     * written.
     */
    public Boolean getOlympWorldOpened()
    {
        return sharedPreferences.getBoolean(PREFERENCE_OLYMP_WORLD_OPENED,false);
    }

    public void setOlympWorldOpened(Boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_OLYMP_WORLD_OPENED,value);
    }

    public void setRacingTuttorialDialogOpened(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_RACING_TUTORIAL_DIALOG,value);
    }

    public boolean isRacingTuttorialDialogOpened()
    {
        return sharedPreferences.getBoolean(PREFERENCE_RACING_TUTORIAL_DIALOG,false);
    }

    public void setGoalsForceUpdate(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_FORCE_UPDATE_GOALS,value);
    }

    public boolean getGoalsForceUpdate()
    {
        return sharedPreferences.getBoolean(PREFERENCE_FORCE_UPDATE_GOALS,false);
    }

    public void setTutorialLastStepShown(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_TUTORIALS_LAST_STEP_SHOWN,value);
    }

    public boolean isTutorialLastStepShown()
    {
        return sharedPreferences.getBoolean(PREFERENCE_TUTORIALS_LAST_STEP_SHOWN,false);
    }

    public boolean updateUserId()
    {
        return sharedPreferences.getBoolean(PREFERENCE_UPDATE_USER_ID, false);
    }

    public void setUpdateUserId(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_UPDATE_USER_ID, value);
    }

    /**
     * Defaults to empty, so an empty result means no token was saved; whether it was sent is held
     * in a separate boolean key.
     */
    public String getGCMRegistrationToken()
    {
        return sharedPreferences.getString(PREFERENCE_GCM_REGISTRATION_TOKEN, "");
    }

    public void setGCMRegistrationToken(String id)
    {
        sharedPreferences.putString(PREFERENCE_GCM_REGISTRATION_TOKEN, id);
    }

    public boolean isGCMRegistrationTokenSent()
    {
        return sharedPreferences.getBoolean(PREFERENCE_IS_GCM_REGISTRATION_TOKEN_SENT, false);
    }

    public void setIsGcmRegistrationTokenSent(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_IS_GCM_REGISTRATION_TOKEN_SENT, value);
    }

    /**
     * Returns -1 when no db version was saved, lower than any non-negative version.
     */
    public int getDbVersion()
    {
        return sharedPreferences.getInt(PREFERENCE_DB_VERSION, -1);
    }

    public void setDbVersion(int dbVersion)
    {
        sharedPreferences.putInt(PREFERENCE_DB_VERSION, dbVersion);
    }

    /**
     * The four UTM values are separate plain strings, each empty until set, and set and read
     * independently of one another.
     */
    public String getUtmSource()
    {
        return sharedPreferences.getString(PREFERENCE_UTM_SOURCE, "");
    }

    public void setUtmSource(String value)
    {
        sharedPreferences.putString(PREFERENCE_UTM_SOURCE, value);
    }

    public String getUtmMedium()
    {
        return sharedPreferences.getString(PREFERENCE_UTM_MEDIUM, "");
    }

    public void setUtmMedium(String value)
    {
        sharedPreferences.putString(PREFERENCE_UTM_MEDIUM, value);
    }

    public String getUtmContent()
    {
        return sharedPreferences.getString(PREFERENCE_UTM_CONTENT, "");
    }

    public void setUtmContent(String value)
    {
        sharedPreferences.putString(PREFERENCE_UTM_CONTENT, value);
    }

    public String getUtmReferrer()
    {
        return sharedPreferences.getString(PREFERENCE_UTM_REFERRER, "");
    }


    public void setUtmReferrer(String value)
    {
        sharedPreferences.putString(PREFERENCE_UTM_REFERRER, value);
    }

    /**
     * Builds the key from the prefix and adId, so counts for different ids never overwrite each
     * other; getInterstatialAdCount returns 0 for an id never set.
     */
    public void setInterstatialAdCount(int adId, int value)
    {
        sharedPreferences.putInt(PREFERENCE_INTERSTATIAL_AD_COUNT + "." + adId, value);
    }

    public int getInterstatialAdCount(int adId)
    {
        return sharedPreferences.getInt(PREFERENCE_INTERSTATIAL_AD_COUNT + "." + adId, 0);
    }

    public void setInterstatialAdServed(int adId, boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_INTERSTATIAL_AD_SERVED + "." + adId, value);
    }

    /**
     * Reads false for an id whose served flag was never written.
     */
    public boolean hasInterstatialAdServed(int adId)
    {
        return sharedPreferences.getBoolean(PREFERENCE_INTERSTATIAL_AD_SERVED + "." + adId, false);
    }

    public void setAPNDeviceToken(String value)
    {
        sharedPreferences.putString(PREFERENCE_APN_DEVICE_TOKEN, value);
    }

    public String getAPNDeviceToken()
    {
        return sharedPreferences.getString(PREFERENCE_APN_DEVICE_TOKEN, "");
    }

    public boolean isAchievementCompleteCalled()
    {
        return sharedPreferences.getBoolean(PREFERENCE_COMPLETE_ACHIEVEMENTS_CALLED, false);
    }

    public void setAchievementCompleteCalled(boolean value)
    {
        sharedPreferences.putBoolean(PREFERENCE_COMPLETE_ACHIEVEMENTS_CALLED, value);
    }

    /**
     * Kept as one opaque string, empty when unset; no parsing happens here.
     */
    public String getResourcesSettings()
    {
        return sharedPreferences.getString(PREFERENCE_RESOURCES_SETTINGS, "");
    }

    public void setResourcesSettings(String value)
    {
        sharedPreferences.putString(PREFERENCE_RESOURCES_SETTINGS, value);
    }

    /**
     * Defaults to the string "0" rather than an empty string.
     */
    public String getLastInboxMessageId()
    {
        return sharedPreferences.getString(PREFERENCE_LAST_INBOX_MESSAGE_ID, "0");
    }

    public void setLastInboxMessageId(String value)
    {
        sharedPreferences.putString(PREFERENCE_LAST_INBOX_MESSAGE_ID, value);
    }

    public String getGooglePlayerId()
    {
        return sharedPreferences.getString(PREFERENCE_GOOGLE_PLAYER_ID, "");
    }

    public void setGooglePlayerId(String value)
    {
        sharedPreferences.putString(PREFERENCE_GOOGLE_PLAYER_ID, value);
    }

    public String getGooglePlayerName()
    {
        return sharedPreferences.getString(PREFERENCE_GOOGLE_PLAYER_NAME, "");
    }

    public void setGooglePlayerName(String value)
    {
        sharedPreferences.putString(PREFERENCE_GOOGLE_PLAYER_NAME, value);
    }

    /**
     * Stored as a long with 0 as the missing default, read with getLong and no int fallback.
     */
    public long getFirstVideoTime() {
        return sharedPreferences.getLong(PREFERENCE_FIRST_VIDEO_AD_TIME , 0 );
    }

    public int getFirstVideoCount() {
        return sharedPreferences.getInt(PREFERENCE_FIRST_VIDEO_AD_COUNT , 0);
    }

    public void setFirstVideoTime(long time) {
        sharedPreferences.putLong(PREFERENCE_FIRST_VIDEO_AD_TIME,time);
    }

    public void setFirstVideoCount(int count) {
        sharedPreferences.putInt(PREFERENCE_FIRST_VIDEO_AD_COUNT,count);
    }

    /**
     * The caller's name is used as the key itself, with no prefix, so it shares the store's key
     * space with every constant above; a name equal to one of them reads that entry.
     */
    public int getAdCountByName(String adName){
        return sharedPreferences.getInt(adName,0);
    }

    /**
     * Overwrites the count saved under that name; getAdCountByName returns 0 for a name never set.
     */
    public void setAdCountByName(String adName,int adCount){
        sharedPreferences.putInt(adName,adCount);
    }
}
