// Stand-in for the Play billing sample helper's Inventory: owned, unconsumed purchases by SKU.
package com.belvitec.innotechgamesdk.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds purchases only. The sample's Inventory also keeps SkuDetails by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    Inventory() {
    }

    Inventory(Inventory other) {
        purchases.putAll(other.purchases);
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
