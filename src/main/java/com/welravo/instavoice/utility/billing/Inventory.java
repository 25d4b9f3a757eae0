package com.welravo.instavoice.utility.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * Purchases are keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
     */
    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    /**
     * Keyed by SKU; a later entry for the same SKU replaces the earlier one.
     */
    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    /**
     * Returns the SKUs of purchases whose item type equals itemType, or an empty list if none
     * match.
     */
    List<String> getPurchaseTokens(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }
}
