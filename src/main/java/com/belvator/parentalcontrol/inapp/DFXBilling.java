package com.belvator.parentalcontrol.inapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.api.BusEvents;

import org.greenrobot.eventbus.EventBus;

import standin.billing.BillingClient;

/**
 * Buys the full account through the store. A paid purchase's receipt is stored until the gateway
 * has converted the account, and sent to it with ConvertToFullAccount; the caller's progress
 * dialog stays up until that reply.
 */
public class DFXBilling {
    public static final String PRODUCT_ID = "full_account";
    private final Activity activity;
    private final ProgressDialog progressDialog;

    public DFXBilling(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    public void startPurchase() {
        progressDialog.show();
        BillingClient.launchPurchaseFlow(activity, PRODUCT_ID, receipt -> {
            if (receipt == null) {
                progressDialog.dismiss();
                Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                return;
            }
            ApplicationSettings.getInstance().setPurchaseProduct(receipt);
            EventBus.getDefault().post(new BusEvents.ConvertToFullAccount(receipt));
        });
    }
}
