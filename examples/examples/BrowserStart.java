package examples;

import android.content.Intent;
import android.net.Uri;

import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.inappbrowser.activities.PCInAppInAppBrowserActivity;

import standin.gateway.GatewayServer;

/**
 * The in-app browser's start: with the gateway stand-in running and the device's safe browsing and
 * anti-phishing on, a VIEW intent opens the browser at an address (the system property address, a
 * page the stand-in allows by default), and the screen is printed.
 */
public class BrowserStart {

    public static void main(String[] args) throws Exception {
        GatewayServer gateway = new GatewayServer();
        gateway.useForSdk();
        try {
            ApplicationSettings.getInstance().setSafeBrowsingEnabled(true);
            ApplicationSettings.getInstance().setAntiPhishingEnabled(true);
            String address = System.getProperty("address", "https://news.example.net/");
            Start.show(PCInAppInAppBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } finally {
            gateway.stop();
        }
    }
}
