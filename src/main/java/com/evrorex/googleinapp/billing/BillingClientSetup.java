/*
 * Callback an implementer gets once billing setup has completed.
 */
package com.evrorex.googleinapp.billing;

public interface BillingClientSetup {
    void onSetupCompleted();
}
