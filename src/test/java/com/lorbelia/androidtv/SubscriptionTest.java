/*
 * Feeds Appstore purchase responses to the activity's FirePayment listener and checks the page
 * callback. A successful response sends the receipt id and user id to subscriptionCallback, and a
 * failed one sends nothing.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** A subscription bought from the page is reported back to it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** What the Appstore answers to a purchase; only tests build a paid one. */
    private static PurchaseResponse purchase(PurchaseResponse.RequestStatus status) {
        // The Appstore SDK's builders fill in receipt-9 and user-7, the values the success
        // callback must echo.
        return new PurchaseResponseBuilder()
                .setRequestId(new RequestId())
                .setRequestStatus(status)
                .setUserData(new UserDataBuilder().setUserId("user-7").setMarketplace("ES").build())
                .setReceipt(new ReceiptBuilder().setReceiptId("receipt-9").setSku("com.lorbelia.androidtv.subscription")
                        .setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new Date()).build())
                .build();
    }

    @Test
    public void aSuccessfulPurchaseCallsThePageBack() {
        App app = App.launch();
        // The page starts the purchase, and the response is then delivered by hand instead of by
        // the Appstore.
        app.bridge().buySubscription();
        // The listener is read from the activity's private firePayment field.
        FirePayment payment = ReflectionHelpers.getField(app.controller.get(), "firePayment");

        payment.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL));

        // The receipt id travels under the key recipe.
        assertTrue(app.scripts().contains("javascript:subscriptionCallback({recipe:\"receipt-9\",userId:\"user-7\"})"));
    }

    @Test
    public void aFailedPurchaseTellsThePageNothing() {
        App app = App.launch();
        FirePayment payment = ReflectionHelpers.getField(app.controller.get(), "firePayment");

        // No purchase is started here, so a failed response alone must leave the page untouched.
        payment.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.FAILED));

        assertFalse(app.scripts().stream().anyMatch(script -> script.contains("subscriptionCallback")));
    }
}
