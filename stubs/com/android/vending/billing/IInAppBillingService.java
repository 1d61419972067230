/*
 * Stands in for the in-app billing AIDL com.android.vending.billing.IInAppBillingService (API
 * version 3) with the calls IInAppBillingActivity makes. The stand-in service
 * (InAppBillingStandInService) runs in the app's process, so Stub.asInterface hands back the local
 * Stub; there is no proxy for a binder of another process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * @return RESPONSE_CODE, and INAPP_PURCHASE_ITEM_LIST / INAPP_PURCHASE_DATA_LIST (JSON) of the
     * owned items of the type
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * @return RESPONSE_CODE, and BUY_INTENT (a PendingIntent) when it is 0
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * @return the response code, 0 when consumed
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            // A binder of another process gives null here, where generated AIDL code returns a
            // Proxy.
            return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
