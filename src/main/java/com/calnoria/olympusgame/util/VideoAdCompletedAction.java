/*
 * Callback that receives either the played ad's data or a cancellation message.
 */
package com.calnoria.olympusgame.util;

import com.calnoria.olympusgame.data.VideoAdData;

public interface VideoAdCompletedAction {
	 void rewardAction(VideoAdData data);
	 void canceledAction(String message);
}
