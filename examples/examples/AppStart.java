package examples;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.belvator.parentalcontrol.activities.wizard_login_register.WizardRegisterProductKey;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.gateway.GatewayServer;

/**
 * The app's start: with the gateway stand-in running (and the in-process billing stand-in,
 * standin.billing.BillingClient, which answers unpaid), opens the launcher activity and prints its screen
 * and the dialog over it.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        GatewayServer gateway = new GatewayServer();
        gateway.useForSdk();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher activity: " + launcher.getComponent().getClassName());
            Start.show(WizardRegisterProductKey.class, launcher);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                Start.print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            gateway.stop();
        }
    }
}
