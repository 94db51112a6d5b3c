package com.sollario.subscriptionservice.subscription.object.config;

import com.sollario.subscriptionservice.subscription.object.ProductUnlock;

import java.util.ArrayList;
import java.util.HashMap;

/** Which store products unlock the app, the reader and single editions. */
public class AppConfig_ProductsUnlock {
    /**
     * Any one of these products unlocks the whole app.
     */
    public ArrayList<ProductUnlock> mApp;
    public ArrayList<ProductUnlock> mReader;
    /** The products that unlock an edition, by edition id. */
    public HashMap<String, ArrayList<ProductUnlock>> mEditionProductList;
    /** Editions that need a product even though the lists above don't name them. */
    public AppConfig_ProductsUnlock mBlackListList;
    /**
     * Edition ids that need no product at all.
     */
    public ArrayList<String> mFreeEditions;
}
