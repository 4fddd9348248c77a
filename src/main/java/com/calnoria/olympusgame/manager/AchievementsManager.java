/*
 * Platform-neutral achievement operations: show the list, reveal, increment or unlock an
 * achievement, and report whether achievements are usable.
 */
package com.calnoria.olympusgame.manager;

import com.calnoria.olympusgame.data.GoalData;

public interface AchievementsManager {

    void showAchievements();

    void revealAchievement(String achievementId);

    void incrementAchievement(GoalData goalData);

    boolean isEnabledAchievements();

    void completeAchievement(GoalData goalData);
}
