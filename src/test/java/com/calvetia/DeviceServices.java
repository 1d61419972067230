package com.calvetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandInService;

import org.robolectric.Robolectric;

/**
 * Registers the device-side stand-ins that a phone would have: the billing service, bound by
 * its BIND intent in the store's package.
 */
public final class DeviceServices {

    private DeviceServices() {
    }

    public static void register(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingStandInService.class.getName()),
                Robolectric.setupService(InAppBillingStandInService.class).onBind(bind));
    }
}
