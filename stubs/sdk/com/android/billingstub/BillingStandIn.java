// Stands in for the store's billing service. Every purchase request is answered "not paid", as a
// store does when the player cancels or cannot pay. Only a test's own call to answerPaidForTests
// makes it answer "paid", and even then the answer carries no store signature, so the game server's
// purchase check still decides whether anything is granted.
package com.android.billingstub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingStandIn {

    /** The store's answer to one purchase request. */
    public static final class Answer {
        public final String sku;
        public final boolean paid;
        /** The order id, purchase data and signature are null and the time 0 unless paid. */
        public final String orderId;
        public final String purchaseData;
        public final String signature;
        public final long purchaseTime;

        Answer(String sku, boolean paid, String orderId, String purchaseData, String signature, long purchaseTime) {
            this.sku = sku;
            this.paid = paid;
            this.orderId = orderId;
            this.purchaseData = purchaseData;
            this.signature = signature;
            this.purchaseTime = purchaseTime;
        }
    }

    public interface Listener {
        void onAnswer(Answer answer);
    }

    /** The product id of each purchase request, in order, for a test to read. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    private static volatile boolean answerPaid = false;
    private static int orders = 0;

    private BillingStandIn() {
    }

    /** For tests only: true makes the following requests answer paid, false unpaid again. */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /** Answers at once, on the caller's thread. */
    public static void requestPurchase(String sku, Listener listener) {
        requests.add(sku);
        if (!answerPaid) {
            listener.onAnswer(new Answer(sku, false, null, null, null, 0L));
            return;
        }
        String orderId;
        synchronized (BillingStandIn.class) {
            orderId = "standin." + (++orders);
        }
        long time = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", orderId);
            data.put("productId", sku);
            data.put("purchaseTime", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onAnswer(new Answer(sku, true, orderId, data.toString(), "", time));
    }
}
