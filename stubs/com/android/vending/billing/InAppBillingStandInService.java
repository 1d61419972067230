/*
 * Stands in for the device's in-app billing service (bound with the intent
 * com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). It answers
 * unpaid: no purchases, and a buy request never completes (USER_CANCELED, no buy intent). Only a
 * test's own call to setPurchased makes it report a purchase. It is not in the app's manifest: the
 * start and the tests register it for the bind intent as a device would.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandInService extends Service {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static volatile String sPurchasedProductId;
    private static volatile long sPurchaseTime;

    /**
     * For tests only: from now on the service reports the in-app item productId as purchased (null:
     * nothing purchased, as at the start).
     */
    public static void setPurchased(String productId) {
        sPurchasedProductId = productId;
        sPurchaseTime = System.currentTimeMillis();
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            String productId = sPurchasedProductId;
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> purchaseData = new ArrayList<String>();
            if (productId != null && "inapp".equals(type)) {
                Map<String, Object> purchase = new LinkedHashMap<String, Object>();
                purchase.put("orderId", "standin." + productId);
                purchase.put("packageName", packageName);
                purchase.put("productId", productId);
                purchase.put("purchaseTime", sPurchaseTime);
                purchase.put("purchaseState", 0);
                purchase.put("developerPayload", "");
                purchase.put("purchaseToken", purchaseToken(packageName, productId));
                items.add(productId);
                purchaseData.add(new JSONObject(purchase).toString());
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            // Unlike the Play service, no INAPP_DATA_SIGNATURE_LIST is returned, and
            // continuationToken is ignored.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", sku.equals(sPurchasedProductId)
                    ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_USER_CANCELED);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            String productId = sPurchasedProductId;
            if (productId == null || !purchaseToken(packageName, productId).equals(purchaseToken)) {
                return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }
            sPurchasedProductId = null;
            return BILLING_RESPONSE_RESULT_OK;
        }
    };

    /**
     * Play tokens are opaque; this one is package:productId, so consumePurchase can check it
     * without storing it.
     */
    private static String purchaseToken(String packageName, String productId) {
        return packageName + ":" + productId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
