/*
 * Android implementation of the offer wall on the Tapjoy SDK. init starts an asynchronous connect
 * with logging enabled and sets isEnabled at once, without waiting for either connect callback.
 * showOffers and setUserId act only once Tapjoy reports a connection and isEnabled is true, so
 * calls made before the connect completes do nothing. showOffers requests placement content and
 * shows it as soon as it is ready; the other placement callbacks take no action.
 */
package com.calnoria.olympusgame.manager;

import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapJoyManagerAndroidImpl implements TapJoyManager
{
	private static final String TAPJOY_PLACEMENT_NAME = "Offerwall Placement";
	
	public boolean isEnabled = false;
	private static TapJoyManagerAndroidImpl instance;
	private Context context;
	/**
	 * Holds the latest placement; each showOffers call replaces it with a new request.
	 */
	private TJPlacement placement;
	
	public TapJoyManagerAndroidImpl(Context context)
	{
		this.context = context;
	}

	@Override
	public void init() 
	{
		if ( "2".equalsIgnoreCase("2") ) 
		{
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

			Tapjoy.connect(context, "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
				@Override
				public void onConnectSuccess() {
				}

				@Override
				public void onConnectFailure() {
				}
			});
			isEnabled = true;
		}
	}
	
	@Override
	public void showOffers()
	{
		if(Tapjoy.isConnected() && isEnabled)
		{
			placement = new TJPlacement(context, TAPJOY_PLACEMENT_NAME, new TJPlacementListener() {
				@Override
				public void onContentDismiss(TJPlacement arg0)
				{

				}

				@Override
				public void onContentReady(TJPlacement arg0) 
				{
					arg0.showContent();
				}

				@Override
				public void onContentShow(TJPlacement arg0)
				{

				}

				@Override
				public void onPurchaseRequest(TJPlacement arg0, TJActionRequest arg1, String arg2)
				{

				}

				@Override
				public void onRequestFailure(TJPlacement arg0, TJError arg1)
				{

				}

				@Override
				public void onRequestSuccess(TJPlacement arg0)
				{

				}

				@Override
				public void onRewardRequest(TJPlacement arg0, TJActionRequest arg1, String arg2, int arg3)
				{

				}
			});

			placement.requestContent();
		}

	}

	@Override
	public void setUserId(String userId, int coins)
	{
		if( Tapjoy.isConnected() && isEnabled)
		{
			Tapjoy.setUserID(userId);
			// The coin count is reported to the SDK as the user level.
			Tapjoy.setUserLevel(coins);
		}
	}
}
