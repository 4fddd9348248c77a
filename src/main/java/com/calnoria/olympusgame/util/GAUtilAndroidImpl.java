/*
 * Reports screen views and events to Google Analytics through one Tracker built from the
 * R.xml.analytics configuration. Every reporting method except setUserId first checks that the
 * tracker exists and that isGoogleAnalyticsActive allows tracking; if not, the hit is dropped
 * without notice. isGoogleAnalyticsActive reads the current user's config. Screen-view methods set
 * a fixed screen name on the tracker and send an empty screen-view hit. Event methods build
 * category, action and label hits.
 */
package com.calnoria.olympusgame.util;

import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.R;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAUtilAndroidImpl implements GAUtil {
	/**
	 * Static, so each new instance replaces the tracker that every instance uses.
	 */
	private static Tracker tracker;

	public GAUtilAndroidImpl(MainActivity mainActivity) {
		tracker = GoogleAnalytics.getInstance(mainActivity).newTracker(R.xml.analytics);
		// Reports a fixed literal as the app version on every hit from this tracker.
		tracker.setAppVersion(String.valueOf(150));
	}

	@Override
	public void setUserId() {
		// Not gated by isGoogleAnalyticsActive, so it needs the tracker and UserDataManager's
		// userData to exist already. The "&uid" value stays set on the tracker for all later hits.
		tracker.set("&uid", UserDataManager.$().userData.id);

	}

	@Override
	public void pvEnterShop() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			// The screen name persists on the tracker, so later hits, events included, also carry
			// it until another pv method changes it.
			tracker.setScreenName("pv_enter_shop");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void pvVisitFriendCage() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.setScreenName("pv_visit_friend_cage");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void pvOpenGoalDialog() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.setScreenName("pv_open_goal_dialog");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	@Override
	public void pvPutGift() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.setScreenName("pv_putegg_in_friends_basket");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void pvVisitFriendFromGifts() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.setScreenName("pv_visit_friend_from_gifts");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void pvOpenShuffleRoom() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.setScreenName("pv_open_room");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void eventOpenAdDialog() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("ad_dialog")
			    .setAction("open_ad_dialog")
			    .build());
		}
	}

	@Override
	public void eventGetAdReward() {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("ad_dialog")
				    .setAction("get_ad_reward")
				    .build());
		}
	}

	@Override
	public void eventOpenOfferDialog(String type) {
		if (tracker != null && isGoogleAnalyticsActive()) {
			// The offer type is the action, so the open and reward events for one offer share
			// category and action and differ only in label.
			tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("offer")
				    .setAction(type)
				    .setLabel("open_offer_dialog")
				    .build());
		}
	}

	@Override
	public void eventGetOfferReward(String type) {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("offer")
				    .setAction(type)
				    .setLabel("get_offer_reward")
				    .build());
		}
	}

	@Override
	public void trackNotificationEvent(String type, String label, long value) {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Notification")
					.setAction(type)
					.setLabel(label)
					.setValue(value)
					.build());
		}			
	}

	@Override
	public void trackEvent(String category, String action, String label, long value) {
		if (tracker != null && isGoogleAnalyticsActive()) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCustomDimension(1, "" +UserDataManager.$().userData.level)
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}
	}

	public boolean isGoogleAnalyticsActive() {
		// Returns false while the user manager or its userData is not yet available, so hits made
		// before user data loads are skipped.
		if (UserDataManager.$() == null || UserDataManager.$().userData == null ||
				!UserDataManager.$().userData.configData.isGoogleAnalyticsActive)
			return false;
		return true;
	}
}
