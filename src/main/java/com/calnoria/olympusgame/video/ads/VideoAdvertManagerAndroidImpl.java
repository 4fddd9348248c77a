/*
 * Builds a list of video adverts from JSON config entries and enforces a view limit that resets
 * after a configured delay. Counts and the window start are persisted through PreferenceManager.
 * init restores or resets the counts and keeps only ads with views left. It wires each advert's
 * events back to rewardUser or to the caller's cancel action, then starts each SDK after a random
 * delay on the UI thread. show stores the caller's action and plays the first ready advert, or
 * cancels with a localized message.
 */
package com.calnoria.olympusgame.video.ads;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.ads.Advert;
import com.calnoria.olympusgame.data.VideoAdData;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.PreferenceManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.manager.VideoAdvertManager;
import com.calnoria.olympusgame.util.L;
import com.calnoria.olympusgame.util.Timer;
import com.calnoria.olympusgame.util.VideoAdCompletedAction;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoAdvertManagerAndroidImpl implements VideoAdvertManager {

    /**
     * Holds -1 for "none ready" and -2 for "empty list or limit reached", as returned by
     * getAdIndexToShow.
     */
    public int curAdIndex = -1;
    /**
     * Counts rewarded views in the current reset window and is persisted as the first-video count.
     */
    public int viewCount = 0;
    public VideoAdCompletedAction videoAdCompletedAction;

    /**
     * Holds the time in milliseconds of the first rewarded view in the window. rewardUser sets it
     * only when the count or the time is zero, so later views do not move the window start.
     */
    public long lastViewTime = 0;
    /**
     * These fields are static, so the values from the last init are shared by all instances. They
     * stay at zero when init returns on a null or empty list.
     */
    private static long resetTimeSec;
    private static int maxVideosPerDay;

    private Array<Advert> adverts;
    private final MainActivity mainActivity;

    public VideoAdvertManagerAndroidImpl(MainActivity activity) {
        this.adverts = new Array<Advert>();
        this.mainActivity = activity;
    }

    @Override
    public void init(JSONArray videoAdDataList) throws JSONException {
        if(videoAdDataList == null || videoAdDataList.length() == 0) return;
        maxVideosPerDay = UserDataManager.$().userData.configData.videoAdsLimit;
        // Minutes are converted to seconds; for example, 1440 minutes gives 86400.
        resetTimeSec = UserDataManager.$().userData.configData.videoAdsLimitDelayMin * 60;

        boolean reset = false;
        lastViewTime = PreferenceManager.$().getFirstVideoTime();
        long curTime = System.currentTimeMillis();

        // reset all reward count
        if ((curTime - lastViewTime) / 1000 >= resetTimeSec) {
            // For example, with resetTimeSec 3600 and a first view 7200000 ms ago, 7200000 / 1000
            // = 7200 >= 3600, so the window restarts. A stored time of 0 also resets, because the
            // difference is then the whole clock time.
            reset = true;
            viewCount = 0;
        } else {
            viewCount = PreferenceManager.$().getFirstVideoCount();
        }

        // The test is strictly greater than the limit, so at a count equal to the limit the ads
        // are still built, while hasAvailableAds and getAdIndexToShow report none.
        if(viewCount > maxVideosPerDay) return;

        for (int i = 0; i < videoAdDataList.length(); i++) {
            final VideoAdData curAdData = new VideoAdData(videoAdDataList.getJSONObject(i));

            int curAdRewardCount = 0;
            // After a reset, stored per-ad counts are cleared rather than read.
            if(reset) {
                curAdRewardCount = 0;
                PreferenceManager.$().setAdCountByName(curAdData.adName, 0);
            } else {
                curAdRewardCount = PreferenceManager.$().getAdCountByName(curAdData.adName);
            }

            // An ad is kept only if it has views left. For example, an entry with viewCount 3 and
            // a stored count of 3 is skipped.
            if(curAdRewardCount < curAdData.viewCount) {
                Advert ad = null;
                // A name matching none of these four produces no Advert and is dropped.
                if(curAdData.adName.equals("vungle")) {
                    ad = new VungleAdvert(mainActivity, curAdData, curAdRewardCount);
                } else if(curAdData.adName.equals("adcolony")) {
                    ad = new AdColonyAdvert(mainActivity, curAdData, curAdRewardCount);
                } else if(curAdData.adName.equals("unityads")) {
                    ad = new UnityAdsAdvert(mainActivity, curAdData, curAdRewardCount);
                } else if(curAdData.adName.equals("applovin")) {
                    ad = new AppLovinAdvert(mainActivity, curAdData, curAdRewardCount);
                }

                if(ad != null) {
                    final Advert finalAd = ad;

                    ad.onAdStartedEvent = new Advert.AdStartedEvent() {
                        @Override
                        public void onAdStartedEvent() {
                            L.d("VideoAdvertManagerAndroidImpl", "onAdStartedEvent: " + finalAd.adData.adName);
                        }
                    };
                    ad.onAdCompleteEventWithReward = new Advert.AdCompleteEventWithReward() {
                        @Override
                        public void onAdCompleteEventWithReward(Advert advert) {
                            L.d("VideoAdvertManagerAndroidImpl", "onAdCompleteEventWithReward: " + finalAd.adData.adName);
                            rewardUser(finalAd);
                        }
                    };
                    ad.onAdCompleteEventWithoutReward = new Advert.AdCompleteEventWithoutReward() {
                        @Override
                        public void onAdCompleteEventWithoutReward() {
                            // An unrewarded completion passes an empty message to the caller's
                            // cancel action.
                            if(videoAdCompletedAction != null) {
                                videoAdCompletedAction.canceledAction("");
                            }
                        }
                    };

                    adverts.add(ad);
                }
            }
        }

        if(adverts.size != 0) {
            for(int i = 0; i < adverts.size; i++) {
                final int finalI = i;
                // Each SDK init waits for a Timer with a random duration of 0 to 10, so the starts
                // are spread apart. It then runs on the Android UI thread.
                IsoGame.$().addUpdatable(new Timer(MathUtils.random(0, 10), false, new Timer.TimerCompleteHandler() {
                    @Override
                    public void complete(Timer timer) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The index is read when the timer fires, so the call uses
                                // whatever advert is at that position at that moment.
                                adverts.get(finalI).init();
                            }
                        });
                    }
                }));
            }
        }
    }

    @Override
    public boolean hasAvailableAds() {
        // Uses the same rules as getAdIndexToShow, so true here means show will pick an ad if
        // readiness has not changed.
        if(adverts.size <= 0 || viewCount >= maxVideosPerDay) return false;
        for(int i = 0; i < adverts.size; i++) {
            if(adverts.get(i).curCount < adverts.get(i).adData.viewCount) {
                if(adverts.get(i).isReady()) return true;
            }
        }
        return false;
    }

    @Override
    public Advert getCurrentAd() {
        // Also updates curAdIndex as a side effect, which can be -1 or -2 when null is returned.
        curAdIndex = getAdIndexToShow();
        if(curAdIndex < 0) return null;
        return adverts.get(curAdIndex);
    }

    @Override
    public void show(VideoAdCompletedAction videoAdCompletedAction) {
        // Stored before an ad is chosen so that the completion callbacks wired in init report to
        // this caller.
        this.videoAdCompletedAction = videoAdCompletedAction;

        curAdIndex = getAdIndexToShow();
        if(curAdIndex == -1) {
            if(videoAdCompletedAction != null) {
                videoAdCompletedAction.canceledAction(LanguagesManager.getInstance().getString("no_ads_available"));
            }
        } else if(curAdIndex == -2) {
            if(videoAdCompletedAction != null) {
                videoAdCompletedAction.canceledAction(LanguagesManager.getInstance().getString("ads_max_reached"));
            }
        } else {
            adverts.get(curAdIndex).show();
        }
    }

    private int getAdIndexToShow() {
        // Returns the first advert in list order that has views left and is ready, so config order
        // sets the priority.
        if(adverts.size <= 0 || viewCount >= maxVideosPerDay) return -2;
        for(int i = 0; i < adverts.size; i++) {
            if(adverts.get(i).curCount < adverts.get(i).adData.viewCount) {
                if(adverts.get(i).isReady()) return i;
            }
        }
        return -1;
    }

    public void rewardUser(Advert ad) {
        // The first reward of a window starts the window, and that start is what init later
        // measures against resetTimeSec.
        if(viewCount == 0 || lastViewTime == 0) lastViewTime = System.currentTimeMillis();
        viewCount++;

        // save
        PreferenceManager.$().setFirstVideoTime(lastViewTime);
        PreferenceManager.$().setFirstVideoCount(viewCount);

        // check max ads per reset limit
        if(viewCount > maxVideosPerDay) {
            adverts.clear();
            noAdsAvailable();
        } else {
            // reward with current ad
            ad.curCount++;

            // save
            PreferenceManager.$().setAdCountByName(ad.adData.adName, ad.curCount);

            // check if view count limit of the ad per reset limit is reached
            if(ad.curCount > ad.adData.viewCount) {
                adverts.removeValue(ad, false);
            }

            if(videoAdCompletedAction != null) {
                videoAdCompletedAction.rewardAction(ad.adData);
            }
        }
    }

    private void noAdsAvailable() {
        L.d("VideoAdvertManagerAndroidImpl", "noAdsAvailable");
        // Called only right after adverts is cleared, so this returns -2 and the max-reached
        // message is reported.
        curAdIndex = getAdIndexToShow();
        if(curAdIndex == -1) {
            if(videoAdCompletedAction != null) {
                videoAdCompletedAction.canceledAction(LanguagesManager.getInstance().getString("no_ads_available"));
            }
        } else if(curAdIndex == -2) {
            if(videoAdCompletedAction != null) {
                videoAdCompletedAction.canceledAction(LanguagesManager.getInstance().getString("ads_max_reached"));
            }
        }
    }
}
