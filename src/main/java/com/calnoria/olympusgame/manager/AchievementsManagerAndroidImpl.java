/*
 * Carries out the achievement operations with Google Play Games through the activity's
 * GoogleApiClient. Each action does nothing unless the activity is present and the client is
 * connected, and it logs before calling the Games API. No call checks its result.
 */
package com.calnoria.olympusgame.manager;

import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.data.GoalData;
import com.calnoria.olympusgame.util.L;
import com.google.android.gms.games.Games;

public class AchievementsManagerAndroidImpl implements AchievementsManager{
    public static final String TAG = "AchievementsManager";

    MainActivity mainActivity;

    public AchievementsManagerAndroidImpl(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void showAchievements() {
        if (mainActivity != null && mainActivity.mGoogleApiClient.isConnected()) {
            L.d(TAG, "showAchievements");
            // Android delivers the result of the achievements screen to the activity under request
            // code 125.
            mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mainActivity.mGoogleApiClient), 125);
        }
    }

    @Override
    public void revealAchievement(String achievementId) {
        if (mainActivity != null && mainActivity.mGoogleApiClient.isConnected()) {
            L.d(TAG, "revealAchievement: achievementId = " + achievementId);
            // Reveal makes a hidden achievement visible without unlocking it.
            Games.Achievements.reveal(mainActivity.mGoogleApiClient, achievementId);
        }
    }

    @Override
    public void incrementAchievement(GoalData goalData) {
        if (mainActivity != null && mainActivity.mGoogleApiClient.isConnected()) {
            L.d(TAG, "incrementAchievement: achievementId = " + goalData.achievementId + "; count = " + goalData.count);
            // Advances an incremental achievement by goalData.count steps.
            Games.Achievements.increment(mainActivity.mGoogleApiClient, goalData.achievementId, goalData.count);
        }
    }

    @Override
    public boolean isEnabledAchievements() {
        // Unlike the actions, this also requires the activity's player-id flag to be set.
        return mainActivity != null && mainActivity.isGooglePlayerIdReceived && mainActivity.mGoogleApiClient.isConnected();
    }

    @Override
    public void completeAchievement(GoalData goalData) {
        if (mainActivity != null && mainActivity.mGoogleApiClient.isConnected()) {
            L.d(TAG, "completeAchievement: achievementId = " + goalData.achievementId);
            // Unlocks the achievement outright, whatever its progress.
            Games.Achievements.unlock(mainActivity.mGoogleApiClient, goalData.achievementId);
        }
    }
}
