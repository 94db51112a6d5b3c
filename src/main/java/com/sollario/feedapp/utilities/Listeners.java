/*
 * Holds a callback interface that is given the product ID of a registered purchase.
 */
package com.sollario.feedapp.utilities;

public class Listeners {

    public interface aMemberPurchaseRegListener {
        void onPurchaseRegistered(String productID);
    }
}
