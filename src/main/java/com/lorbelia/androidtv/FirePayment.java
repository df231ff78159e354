/*
 * Wraps Amazon In-App Purchasing for one subscription SKU. setup registers this object as the
 * listener. The request methods only start asynchronous calls, and their results come back in the
 * on...Response callbacks. MainActivity calls setup once in onCreate and then sends the three
 * requests on every resume. Successful purchases and restored receipts both go through report,
 * which gives the user and receipt ids to the activity and then marks the receipt fulfilled.
 */
package com.lorbelia.androidtv;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;

/**
 * Buys the subscription through Amazon In-App Purchasing; each receipt that is not cancelled goes to
 * the page through MainActivity.notifySubscriptionReport.
 */
public class FirePayment implements PurchasingListener {

    private static final String TAG = "FirePayment";
    /**
     * The only SKU this class buys or asks product data for.
     */
    private static final String SUBSCRIPTION_SKU = "com.lorbelia.androidtv.subscription";

    private final MainActivity mainActivity;
    private final Context applicationContext;
    /**
     * Set only by a successful user-data response, so a failed one keeps the earlier value;
     * reported receipts use the user id from their own response instead.
     */
    private String userId;

    FirePayment(MainActivity mainActivity, Context applicationContext) {
        this.mainActivity = mainActivity;
        this.applicationContext = applicationContext;
    }

    /**
     * Must happen before the other PurchasingService calls so their responses reach the callbacks
     * here; MainActivity does it in onCreate, before onResume sends requests.
     */
    public void setup() {
        PurchasingService.registerListener(applicationContext, this);
    }

    public void buySubscription() {
        PurchasingService.purchase(SUBSCRIPTION_SKU);
    }

    public void getUserData() {
        PurchasingService.getUserData();
    }

    public void getPurchaseUpdates() {
        // false asks only for changes since the last sync, not the full receipt history, so
        // receipts already returned are normally not sent again.
        PurchasingService.getPurchaseUpdates(false);
    }

    public void getProductData() {
        // The answer is only logged in onProductDataResponse.
        PurchasingService.getProductData(Collections.singleton(SUBSCRIPTION_SKU));
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(TAG, "User data: " + response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            userId = response.getUserData().getUserId();
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        Log.d(TAG, "Product data: " + response.getRequestStatus());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.d(TAG, "Purchase: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // A successful purchase is reported at once, without the isCanceled check that the
            // updates path applies.
            report(response.getUserData().getUserId(), response.getReceipt());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d(TAG, "Purchase updates: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : response.getReceipts()) {
                // Cancelled receipts are dropped, so the page hears only about active ones; each
                // remaining receipt is reported and fulfilled on its own.
                if (!receipt.isCanceled()) {
                    report(response.getUserData().getUserId(), receipt);
                }
            }
        }
    }

    private void report(String receiptUserId, Receipt receipt) {
        // notifySubscriptionReport only queues the JavaScript on the UI thread, so fulfillment is
        // sent without waiting for the page.
        mainActivity.notifySubscriptionReport(receiptUserId, receipt.getReceiptId());
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    public static class PurchaseRecord {}
}
