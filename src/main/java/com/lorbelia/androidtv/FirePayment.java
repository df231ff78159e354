package com.lorbelia.androidtv;

import android.content.Context;

/**
 * Constructor arguments are ignored and every method returns without doing anything.
 */
public class FirePayment {

    FirePayment(MainActivity mainActivity, Context applicationContext) {
        // no-op
    }

    public void setup() {}
    public void buySubscription() {}
    public void getUserData() {}
    public void getPurchaseUpdates() {}
    public void getProductData() {}

    public static class PurchaseRecord {}
}
