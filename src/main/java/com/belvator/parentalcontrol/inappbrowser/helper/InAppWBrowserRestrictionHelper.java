/*
 * Checks a URL the in-app browser is about to load against the parental settings, off the UI
 * thread, and asks the activity to show a block page when the URL is refused. checkLoadUrl stores
 * the application context and starts a thread that runs processingRQUri under a lock shared by
 * every instance of the class. processingRQUri picks a mode from the anti-phishing and
 * safe-browsing settings, consults a site cache keyed by the URL's hash, and otherwise asks the
 * SDK's web repository to verify the URL. A refusal is sent back to the activity through one of
 * two redirect helpers, which post to the UI thread, and non-phishing refusals are cached by hash
 * so the next load of that URL is refused without a network call.
 */
package com.belvator.parentalcontrol.inappbrowser.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvator.parentalcontrol.App;
import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.inappbrowser.Configuration;
import com.belvator.parentalcontrol.inappbrowser.activities.PCInAppInAppBrowserActivity;
import com.belvator.parentalcontrol.utils.CacheSitesController;
import com.belvator.parentalcontrol.utils.Utils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;

public class InAppWBrowserRestrictionHelper {

    private static final String TAG = InAppWBrowserRestrictionHelper.class.getSimpleName();

    /**
     * A static string constant used as the monitor in checkLoadUrl, so URL checks from all helper
     * instances run one at a time.
     */
    private static final String FLAG_SYNC = "x";

    private CacheSitesController cacheController;

    /**
     * Set to an empty string in the constructor and passed unchanged to every blocked-site
     * redirect.
     */
    private String blockedCategoryId;

    /**
     * Written by checkLoadUrl before each worker thread starts and read by processingRQUri for
     * cache access.
     */
    private Context m_context;

    public InAppWBrowserRestrictionHelper() {
        blockedCategoryId = "";
        cacheController = CacheSitesController.getInstance();
    }

    private byte checkUrl(String url) {

        String accessUrlDomain, accessUrlDomainFull;

        try {
            final URL accessUrl = new URL(url);

            final String accessUrlStartDomain = accessUrl.getHost();
            final String accessUrlEndDomain = accessUrl.getFile();
            accessUrlDomain = accessUrlStartDomain;
            accessUrlDomainFull = accessUrlStartDomain.concat(accessUrlEndDomain);
        } catch (Exception e) {
            // A URL that cannot be parsed gets the same 0 result as any other.
            return 0;
        }

        if (accessUrlDomain.startsWith("www.")) {
            accessUrlDomain = accessUrlDomain.substring("www.".length());
        }

        if (accessUrlDomainFull.startsWith("www.")) {
            accessUrlDomainFull = accessUrlDomainFull.substring("www.".length());
        }

        if (accessUrlDomain.startsWith("m.")) {
            accessUrlDomain = accessUrlDomain.substring("m.".length());
        }

        if (accessUrlDomainFull.startsWith("m.")) {
            accessUrlDomainFull = accessUrlDomainFull.substring("m.".length());
        }

        if (accessUrlDomain.startsWith("mobile.")) {
            accessUrlDomain.substring("mobile.".length());
        }

        if (accessUrlDomainFull.startsWith("mobile.")) {
            accessUrlDomainFull.substring("mobile.".length());
        }

        // no access list is configured, so every URL gets the default result
        String browserAccessValue = "";

        if (TextUtils.isEmpty(browserAccessValue)) {
            return 0;
        }

        return 0;
    }

    private byte checkUrlBrowsing(String url, int mode) {

        switch (mode) {
            case Configuration.SAFE_BROWSING_FLAG: {
                // Site access control only
                if (checkUrl(url) == 1) {
                    return 2;
                }
                return 3;
            }
            case Configuration.ANTI_PHISHING_FLAG: {
                // AntiPhishing only
                return 3;
            }
            case Configuration.ALL_WEB_ACTIONS_FLAG: {
                // Site access control + AntiPhishing
                if (checkUrl(url) == 1) {
                    return 2;
                }
                return 3;
            }
        }
        // Any mode other than the three flags yields -1.
        return -1;
    }

    private void processRedirect(final PCInAppInAppBrowserActivity activity, final String url) {

        // Runs on the UI thread because callers are on the worker thread started in checkLoadUrl;
        // this path passes code 261, the blocked-site path passes 260.
        activity.runOnUiThread(() -> {
            activity.deleteHistoryByURL(261);
            activity.pinCustomAlbum(261, url, blockedCategoryId);
        });
    }

    private void processRedirectBlockedSite(final PCInAppInAppBrowserActivity activity, final String url,
                                            final String category) {

        activity.runOnUiThread(() -> {
            activity.deleteHistoryByURL(260);
            activity.pinCustomAlbum(260, url, category);
        });
    }

    private void processingRQUri(PCInAppInAppBrowserActivity activity, String url) {
        int errorCode = 403;
        String errorMessage = "";

        final boolean phishingEnabled = ApplicationSettings.getInstance().isAntiPhishingEnabled();
        final boolean webFilteringEnabled = ApplicationSettings.getInstance().isSafeBrowsingEnabled();

        // With both protections off, the page loads with no cache cleanup or verification.
        if (!phishingEnabled && !webFilteringEnabled) {
            return;
        }

        // Phishing on and filtering off gives ANTI_PHISHING; both on gives ALL_WEB_ACTIONS;
        // filtering alone keeps SAFE_BROWSING.
        int mode = Configuration.SAFE_BROWSING_FLAG;
        if (phishingEnabled && webFilteringEnabled) {
            mode = Configuration.ALL_WEB_ACTIONS_FLAG;
        } else if (phishingEnabled) {
            mode = Configuration.ANTI_PHISHING_FLAG;
        }

        try {
            // A NullPointerException from the cleanup is logged and the check goes on with the
            // cache as it is.
            cacheController.deleteCacheItems(m_context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        final long urlHash = Utils.generateHash(url);

        // A type 1 cache hit redirects at once, but only while filtering is on; with phishing
        // alone enabled, a cached blocked site still goes to verification.
        if (webFilteringEnabled && cacheController.existsCacheItem(m_context, urlHash, 1)) {
            processRedirectBlockedSite(activity, url, blockedCategoryId);
            return;
        }

        // Only in phishing-only mode does a type 0 cache entry end the check and let the page load
        // unverified.
        if (mode == Configuration.ANTI_PHISHING_FLAG
                && cacheController.existsCacheItem(m_context, urlHash, 0)) {
            return;
        }

        final String currentURL = InAppBrowserHelper.queryWrapper(activity, url.trim());

        // Always true here, since the method returns earlier when both settings are off.
        if (phishingEnabled || webFilteringEnabled) {
            try {

                AbstractMap.SimpleEntry<Integer, String> result = App.getInstance().getParentalControlsSDK().getWebRepo().verifyURL(currentURL, phishingEnabled, webFilteringEnabled);
                errorCode = result.getKey();
                errorMessage = result.getValue();

                // Normalised so the contains checks below cannot throw on a missing message.
                if (errorMessage == null) {
                    errorMessage = "";
                }

                // A blocked verdict (the service's 403) other than phishing is cached as type 1, for the
                // check above; a failing service's reply is not.
                if (errorCode == 403 && !errorMessage.contains("antiphishing")) {
                    cacheController.addCacheItem(m_context, urlHash, 1);
                }

            } catch (Exception e) {
                // a failed verification is treated as blocked
                errorCode = 403;
            }

            // any result other than OK blocks the page
            if (errorCode != 200) {

                // A message naming antiphishing takes the 261 redirect; every other refusal,
                // including a failed call, takes the 260 redirect.
                if (errorMessage.contains("antiphishing")) {
                    processRedirect(activity, currentURL);
                } else {
                    processRedirectBlockedSite(activity, currentURL, blockedCategoryId);
                }

                Log.e("verify", "website blocked");
            }
        }
    }

    public void checkLoadUrl(final PCInAppInAppBrowserActivity activity, final String url) {

        // Each call overwrites this shared field, so a worker thread still waiting for the lock
        // uses the context of the latest call.
        m_context = activity.getApplicationContext();

        // The thread name carries the start time to the second, so threads started in the same
        // second share a name.
        final String threadName = "TH_".concat(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));

        new Thread(threadName) {
            @Override
            public void run() {
                synchronized (FLAG_SYNC) {
                    processingRQUri(activity, url);
                }
            }
        }.start();
    }
}
