/*
 * Starts a local GatewayServer, points the SDK at it with useForSdk, and runs the calls in a fixed
 * order. The customer is registered first, under "parent-pid", so that the later logins with the
 * same email and password can succeed. A second configuration for "child-pid" logs the child's
 * device in to that account. The parent's device then makes the general API calls. The server is
 * stopped in the finally block, so a call that throws still shuts it down.
 */
package examples;

import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.general.ActivityLogType;
import com.belvator.parentalcontrol.sdk.general.PCSDKGeneralAPI;
import com.belvator.parentalcontrol.sdk.utils.NotificationModuleType;

import standin.gateway.GatewayServer;

/**
 * The gateway SDK's start: registers a customer at the gateway stand-in, signs a child's device in to the
 * account, then makes PCSDKGeneralAPI calls as the parent's device and prints the replies.
 */
public class GatewaySdkExample {

    public static void main(String[] args) throws Exception {
        GatewayServer server = new GatewayServer();
        server.useForSdk();
        try {
            System.out.println("register_customer: "
                    + RegistrationGateway.registerCustomer("parent-pid", "en", "ann@example.org", "abc123").getResponse());
            System.out.println("child's login token: " + new PCSDKConfiguration("child-pid", "en", "Tom's phone",
                    "ann@example.org", "abc123").refreshLoginToken());

            // This configuration uses the same device id as the registration above, so these calls
            // come from the device that created the account.
            PCSDKGeneralAPI api = new PCSDKGeneralAPI(
                    new PCSDKConfiguration("parent-pid", "en", "Ann's phone", "ann@example.org", "abc123"));
            System.out.println("checkAccountStatus: " + api.checkAccountStatus().getResponse());
            System.out.println("uploadSettings: " + api.uploadSettings("com.example.browser", "1").getResponse());
            System.out.println("downloadSettings: " + api.downloadSettings("com.example.browser").getResponse());
            System.out.println("notifyParent: " + api.notifyParent(NotificationModuleType.CHECKIN).getResponse());
            System.out.println("getActivityLog: " + api.getActivityLog(ActivityLogType.CHECKIN).getResponse());
            System.out.println("getListFamilyDevices: " + api.getListFamilyDevices().getResponse());
            // Marks the tokens issued so far as expired on the server. The next call therefore
            // starts with a token the server no longer takes, and its printed reply shows how the
            // API dealt with that.
            server.expireTokens(false);
            System.out.println("forgotDevicePin (token expired, refreshed): " + api.forgotDevicePin().getResponse());
        } finally {
            server.stop();
        }
    }
}
