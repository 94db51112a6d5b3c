package com.sollario.subscriptionservice.subscription.object.thirdparty.amember;

/** An aMember product: its title is the store product id it stands for. */
public class AmemberProProduct {
    public String title;
    /**
     * The product_id from the list, or 0 when it is missing.
     */
    public int productid;
}
