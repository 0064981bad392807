package com.valbevan.wordventure.util;

import org.json.JSONObject;

/**
 * STAND-IN for the billing helper's record of a paid purchase: the product and a receipt that
 * names it.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return "{\"productId\":" + JSONObject.quote(sku) + "}";
    }
}
