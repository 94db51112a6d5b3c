package com.sollario.subscriptionservice.subscription.service.thirdparty.amember;

import com.sollario.subscriptionservice.subscription.object.thirdparty.amember.AmemberProProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmemberProParser {

    /** The products of an aMember products list ({title, product_id} objects). */
    public ArrayList<AmemberProProduct> parseAmemberProductsList(JSONArray products) {
        ArrayList<AmemberProProduct> list = new ArrayList<>();
        // products must not be null, or this throws.
        for (int i = 0; i < products.length(); i++) {
            JSONObject item = products.optJSONObject(i);
            // Items that are not objects are skipped, not added as blanks.
            if (item != null) {
                AmemberProProduct product = new AmemberProProduct();
                product.title = item.optString("title");
                // A missing or non-numeric id becomes 0.
                product.productid = item.optInt("product_id");
                list.add(product);
            }
        }
        return list;
    }
}
