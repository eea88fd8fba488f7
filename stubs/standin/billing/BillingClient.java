/*
 * Stand-in for the app store's billing service (Google Play Billing is not served here). A purchase flow answers
 * on the main thread, as the store's reply would: unpaid, unless a test has called setPaid(true); a paid answer
 * carries a receipt made from the purchase (package, product, order number and time).
 */
package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    /** Gets the receipt of a paid purchase, or null when it was not paid. */
    public interface PurchaseListener {
        void onPurchaseResult(String receipt);
    }

    private static boolean paid;
    private static int orders;

    /** For tests only: whether the following purchases are paid. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    public static void launchPurchaseFlow(Activity activity, String productId, PurchaseListener listener) {
        String receipt = paid ? receipt(activity.getPackageName(), productId) : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(receipt));
    }

    private static String receipt(String packageName, String productId) {
        try {
            return new JSONObject().put("packageName", packageName).put("productId", productId)
                    .put("orderId", "STANDIN." + (++orders)).put("purchaseTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
