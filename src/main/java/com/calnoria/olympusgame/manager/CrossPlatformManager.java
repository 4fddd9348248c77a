/*
 * Holds the platform-specific services supplied when the game starts and exposes each one through
 * a getter, so shared game code reaches them all through one object. These are the database
 * adapter, the CrossPlatformUtils, NotificationSender, GAUtil and FAUtil helpers, Facebook login,
 * achievements, video adverts, TapJoyManager and the ApplicationBundle. ClanManager, for example,
 * reaches the FAUtil helper through IsoGame.$().crossPlatformManager.
 */
package com.calnoria.olympusgame.manager;

import com.calnoria.olympusgame.database.DatabaseAdapter;
import com.calnoria.olympusgame.keyboard.ApplicationBundle;
import com.calnoria.olympusgame.util.CrossPlatformUtils;
import com.calnoria.olympusgame.util.FAUtil;
import com.calnoria.olympusgame.util.GAUtil;
import com.calnoria.olympusgame.util.NotificationSender;

public class CrossPlatformManager {
    private DatabaseAdapter databaseAdapterInstance;
    private CrossPlatformUtils crossPlatformUtilInstance;
    private NotificationSender notificationSenderInstance;
    private GAUtil gaUtilInstance;
    private FAUtil faUtilInstance;
    private Facebook facebookManagerInstance;
    private AchievementsManager achievementsManagerInstance;
    private VideoAdvertManager videoAdvertManagerInstance;
    private TapJoyManager tapJoyManager;
    private ApplicationBundle applicationBundle;

    /**
     * Stores every argument as given, with no null checks. Each field is assigned only here, so
     * every getter returns the same object for this manager's whole life, or null if null was
     * passed.
     */
    public CrossPlatformManager(DatabaseAdapter databaseAdapterInstance, CrossPlatformUtils crossPlatformUtilInstance, NotificationSender notificationSenderInstance, GAUtil gaUtilInstance, FAUtil faUtilInstance, Facebook facebookManagerInstance, AchievementsManager achievementsManagerInstance, VideoAdvertManager videoAdvertManagerInstance, TapJoyManager tapJoyManager, ApplicationBundle applicationBundle){
        this.databaseAdapterInstance = databaseAdapterInstance;
        this.crossPlatformUtilInstance = crossPlatformUtilInstance;
        this.notificationSenderInstance = notificationSenderInstance;
        this.gaUtilInstance = gaUtilInstance;
        this.faUtilInstance = faUtilInstance;
        this.facebookManagerInstance =  facebookManagerInstance;
        this.achievementsManagerInstance = achievementsManagerInstance;
        this.videoAdvertManagerInstance = videoAdvertManagerInstance;
        this.tapJoyManager = tapJoyManager;
        this.applicationBundle = applicationBundle;
    }


    public DatabaseAdapter getDatabaseAdapterInstance(){
        return  databaseAdapterInstance;
    }

    public CrossPlatformUtils getCrossPlatformUtilsInstance(){
        return  crossPlatformUtilInstance;
    }

    public NotificationSender getNotificationSenderInstance(){
        return notificationSenderInstance;
    }

    public GAUtil getGAUtilInstance(){
        return gaUtilInstance;
    }

    /**
     * ClanManager uses this to report clan create, join and leave events.
     */
    public FAUtil getFaUtilInstance(){
        return faUtilInstance;
    }

    public Facebook getFacebookManagerInstance(){
        return  facebookManagerInstance;
    }

    public AchievementsManager getAchievementsManagerInstance() {
        return achievementsManagerInstance;
    }

    public TapJoyManager getTapJoyManager() {
        return tapJoyManager;
    }

    public ApplicationBundle getApplicationBundle() {
        return applicationBundle;
    }

    public VideoAdvertManager getVideoAdvertManagerInstance(){
        return this.videoAdvertManagerInstance;
    }
}
