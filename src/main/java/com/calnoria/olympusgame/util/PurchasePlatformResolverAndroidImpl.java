package com.calnoria.olympusgame.util;

import com.android.billingstub.BillingStandIn;
import com.badlogic.gdx.Gdx;
import com.calnoria.olympusgame.backend.API;
import com.calnoria.olympusgame.manager.DialogManager;
import com.calnoria.olympusgame.manager.LoadingManager;
import com.calnoria.olympusgame.manager.UserDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a purchase to the store's billing service. An unpaid answer grants nothing. A paid one is
 * sent to the game server, which checks it and credits the player through the events of its
 * answer; only the server's "ok" shows the buy-success dialog.
 */
public class PurchasePlatformResolverAndroidImpl implements PurchasePlatformResolver {
	/**
	 * Google Play's product type for one-time items, and the market id the server knows it by.
	 */
	private static final String GOOD_TYPE_INAPP = "inapp";
	private static final String MARKET_GOOGLE = "2";

	@Override
	public void requestPurchase(final String sku) {
		BillingStandIn.requestPurchase(sku, new BillingStandIn.Listener() {
			@Override
			public void onAnswer(final BillingStandIn.Answer answer) {
				// The answer may come on any thread; the game's state is only touched on the
				// render thread. Whatever the answer, the buying dialog's loading ends here.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						LoadingManager.getInstance().hideLoading();
						if (answer.paid) {
							sendToServer(answer);
						}
					}
				});
			}
		});
	}

	private void sendToServer(BillingStandIn.Answer answer) {
		API.addPaymentTransaction(answer.orderId, GOOD_TYPE_INAPP, answer.sku, answer.purchaseTime,
				UserDataManager.$().userData.level, MARKET_GOOGLE, answer.purchaseData, answer.signature,
				new API.SimpleRequestObserver() {
					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						if (API.RESPONSE_OK.equals(response.optString("status"))) {
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									DialogManager.$().showDialog(DialogManager.DIALOG_BUY_SUCCESS);
								}
							});
						}
					}
				});
	}
}
