/*
 * Owned purchases keyed by SKU and filled by IabHelper; getPurchase returns null for an SKU not
 * owned.
 */
package com.tortalor.misterpredictor.classes.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
