/*
 * Stores the app's persistent settings as key/value pairs in the default SharedPreferences file of
 * the application context returned by App.getInstance(), and exposes typed getters and setters for
 * most of the keys it names. Every accessor looks that preference file up again on each call and
 * keeps no state of its own, so the file is the only shared state and every caller of the
 * singleton sees the same values. Setters write through an Editor and apply(), and getters return
 * a fixed default when a key is missing. Two entries, the account status and the SIM-protection
 * recipients, are saved as raw JSON text and decoded with Gson when read.
 */
package com.belvator.parentalcontrol;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvator.parentalcontrol.models.AccountStatus;
import com.belvator.parentalcontrol.models.Recipient;
import com.belvator.parentalcontrol.sdk.utils.StaticUtils;
import com.belvator.parentalcontrol.sdk.utils.UserType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Eager singleton with no instance fields. The key constants are the names under which values are
 * persisted, so changing a constant's string value leaves previously saved data under the old
 * name, and the matching getter then returns its default.
 */
public class ApplicationSettings {
    /**
     * getLanguage returns this when no language has been saved, including right after
     * clearSettings.
     */
    public static final String DEFAULT_LANGUAGE = "English";
    public static final String KEY_ACCOUNT_STATUS = "account_status";
    public static final String KEY_ANTI_SPAM_MODE = "anti_spam_mode";
    public static final String KEY_ANTI_SPAM_SENDER = "anti_spam_sender";
    public static final String KEY_APPS_MANAGER = "apps_manager";
    public static final String KEY_AUTO_LOCK = "key_auto_lock";
    /**
     * The stored strings do not follow the constant names: this key is saved as block_time_stamp,
     * while KEY_BLOCK_TIME_OPTION is saved as block_time. One is read as a long and the other as
     * an int, so swapping them would make SharedPreferences throw ClassCastException on read.
     */
    public static final String KEY_BLOCK_TIME = "block_time_stamp";
    public static final String KEY_BLOCK_TIME_OPTION = "block_time";
    public static final String KEY_CALL_IS_HISTORY_ENABLED = "key_call_history_enabled";
    public static final String KEY_DEVICE_ADMIN_ACTIVE = "key_is_device_admin_active";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_FAMILY_DEVICES = "key_family_devices";
    public static final String KEY_GEOLOCATION = "is_geolocation";
    public static final String KEY_INSTALLATION_FLOW = "key_installation_flow";
    public static final String KEY_IS_ANTI_PHISHING_ENABLED = "key_is_anti_phishing_enabled";
    public static final String KEY_IS_APPLICATION_USAGE_ENABLED = "key_is_application_usage_enabled";
    /**
     * Private keys can only be read or written through the accessors of this class, unlike the
     * public constants.
     */
    private static final String KEY_IS_BLOCK_PHONE_USAGE_ENABLED = "block_phone_usage";
    private static final String KEY_IS_BROWSING_BLOCKED = "browsing_blocked";
    private static final String KEY_IS_CALL_BLOCKED = "call_blocked";
    public static final String KEY_IS_CONTACTS_LOG_ENABLED = "key_contacts_log_enabled";
    public static final String KEY_IS_DEVICE_USAGE_ENABLED = "key_is_device_usage_enabled";
    public static final String KEY_IS_LOGGED_IN = "key_is_logged_in";
    public static final String KEY_IS_MOBILE_USAGE_ENABLED = "key_is_mobile_usage_enabled";
    public static final String KEY_IS_REMOTE_LOCK = "is_remote_lock";
    public static final String KEY_IS_REMOTE_WIPE = "is_remote_wipe";
    public static final String KEY_IS_SAFE_BROWSING_ENABLED = "key_is_safe_browsing_enabled";
    public static final String KEY_IS_SAFE_BROWSING_GOOGLE_ENABLED = "key_is_safe_browsing_google_enabled";
    public static final String KEY_IS_SIM_PROTECTION_ENABLED = "is_sim_protection_enabled";
    public static final String KEY_IS_SIM_PROTECTION_NOTIFICATION_SENT = "is_sim_protection_notification_sent";
    private static final String KEY_IS_SMS_BLOCKED = "sms_blocked";
    public static final String KEY_IS_WEB_CAM_PROTECTION_ENABLED = "is_web_cam_protection_enabled";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LICENSE = "key_license";
    public static final String KEY_PANIC_ALERT = "panic_alert";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_PHONE_BLOCK = "phone_block";
    /**
     * Holds the result of StaticUtils.sha1 applied to the PIN, not the PIN as typed; see setPIN.
     */
    public static final String KEY_PIN = "key_pin";
    /**
     * Read as an int with default -1, so an unset counter can be told apart from a stored 0.
     */
    public static final String KEY_PIN_TRIES = "key_pin_tries";
    private static final String KEY_PURCHASE_PRODUCT = "purchase_product";
    public static final String KEY_RECORDING_STATUS = "recording_status";
    public static final String KEY_REGISTERED_EMAIL_FOR_DEVICE = "registered_email_for_device";
    private static final String KEY_SHOW_EULA = "show_eula";
    private static final String KEY_SHOW_LANGUAGE_DIALOG = "show_language_dialog";
    private static final String KEY_SHOW_UPLOAD_APP_LIST_DIALOG = "show_upload_app_list_dialog";
    public static final String KEY_SIM_PHONE_NO = "sim_phone_no";
    public static final String KEY_SIM_PROTECTION_NOTIFICATION_MESSAGE = "sim_protection_notification_message";
    /**
     * The value is JSON text for a list of Recipient objects. setSimProtectionRecipients writes it
     * verbatim and getSimProtectionRecipients parses it.
     */
    public static final String KEY_SIM_PROTECTION_RECIPIENTS = "sim_protection_recipients";
    public static final String KEY_SIM_SERIAL_NO = "sim_serial_no";
    public static final String KEY_SMS_IS_HISTORY_ENABLED = "key_sms_history_enabled";
    public static final String KEY_UNLOCK_ATTEMPTS = "key_unlock_attempts";
    private static final String KEY_USER_NAME = "user_name";
    /**
     * Stored as an int. getUserType maps 0 and 1 and treats anything else, including a missing
     * key, as UNKNOWN.
     */
    public static final String KEY_USER_TYPE = "key_user_type";
    public static final String KEY_VIEW_PHOTOS_MONITOR = "key_view_photos_monitor";
    /**
     * Created once, when the class is initialised. It carries no fields, so sharing it across
     * threads shares only the underlying preference file.
     */
    private static final ApplicationSettings ourInstance = new ApplicationSettings();

    private ApplicationSettings() {
    }

    /**
     * Returns the same instance on every call; no lazy initialisation or locking is needed because
     * the field is assigned at class load.
     */
    public static ApplicationSettings getInstance() {
        return ourInstance;
    }

    /**
     * Removes every entry in the default preference file, including any not named by this class.
     * Afterwards each getter returns its default: for example getLanguage gives English,
     * getUnlockAttempts 3, getPINTries -1 and getUserType UNKNOWN. apply() updates memory at once
     * and writes to disk in the background.
     */
    public void clearSettings() {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().clear().apply();
    }

    /**
     * Decodes the JSON saved by setAccountStatus into an AccountStatus. When nothing has been
     * saved, the empty-string default makes Gson return null, so callers must handle a null
     * result. Text that is not valid JSON makes Gson throw JsonSyntaxException.
     */
    public AccountStatus getAccountStatus() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // Logs the raw stored JSON at debug level. The preference is read again on the next line,
        // so the logged string and the parsed string come from two separate reads.
        Log.d("ACCOUNT", "getAccountStatus: " + sharedPreferences.getString(KEY_ACCOUNT_STATUS, ""));
        return new Gson().fromJson(sharedPreferences.getString(KEY_ACCOUNT_STATUS, ""), com.belvator.parentalcontrol.models.AccountStatus.class);
    }

    /**
     * Returns 0 when no timestamp was stored, so an unset value and an explicit 0 look the same to
     * callers.
     */
    public long getApplicationBlockedTimeStamp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getLong(KEY_BLOCK_TIME, 0);
    }

    /**
     * Auto-lock is kept as a String rather than a number or boolean, and defaults to the text "1"
     * when unset.
     */
    public String getAutoLock() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_AUTO_LOCK, "1");
    }

    /**
     * Defaults to 5 when no option has been stored.
     */
    public int getBlockTimeOption() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt(KEY_BLOCK_TIME_OPTION, 5);
    }

    public String getEmail() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_EMAIL, "");
    }

    public String getFamilyDevices() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_FAMILY_DEVICES, "");
    }

    public String getLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public String getLicenseKey() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_LICENSE, "");
    }

    /**
     * Returns the hashed value written by setPIN, or an empty string if no PIN was set. A check
     * must therefore hash the entered PIN the same way before comparing.
     */
    public String getPIN() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_PIN, "");
    }

    public int getPINTries() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt(KEY_PIN_TRIES, -1);
    }

    /**
     * Unlike getPIN, this returns the password exactly as setPassword stored it, and an empty
     * string when unset.
     */
    public String getPassword() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_PASSWORD, "");
    }

    public String getPurchaseProduct() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_PURCHASE_PRODUCT, "");
    }

    public String getRegisteredEmailForDevice() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_REGISTERED_EMAIL_FOR_DEVICE, "");
    }

    /**
     * Returns an empty string when no SIM phone number has been stored; getSimSerialNo behaves the
     * same way for the serial.
     */
    public String getSimPhoneNo() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_SIM_PHONE_NO, "");
    }

    public String getSimProtectionNotificationMessage() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_SIM_PROTECTION_NOTIFICATION_MESSAGE, "");
    }

    /**
     * Parses the JSON list saved by setSimProtectionRecipients. Gson fills a List type with an
     * ArrayList, which is what lets the result be returned as ArrayList<Recipient>. With nothing
     * stored, the empty default yields null rather than an empty list.
     */
    public ArrayList<Recipient> getSimProtectionRecipients() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // The anonymous TypeToken subclass captures the generic type List<Recipient>, which a
        // plain class literal cannot express because of erasure. This lets Gson build Recipient
        // elements instead of generic maps.
        Type recipientListType = new TypeToken<List<Recipient>>() {
        }.getType();
        // Malformed stored text makes Gson throw JsonSyntaxException; nothing here catches it, so
        // it reaches the caller.
        return new Gson().fromJson(sharedPreferences.getString(KEY_SIM_PROTECTION_RECIPIENTS, ""), recipientListType);
    }

    public String getSimSerialNo() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_SIM_SERIAL_NO, "");
    }

    /**
     * Defaults to 3 when unset. setUnlockAttempts overwrites it with whatever int it is given,
     * with no range check in this class.
     */
    public int getUnlockAttempts() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt(KEY_UNLOCK_ATTEMPTS, 3);
    }

    public String getUserName() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(KEY_USER_NAME, "");
    }

    /**
     * Reads the int saved by setUserType, with -1 marking a missing key. Example: a stored 1 gives
     * PARENT and a stored 0 gives CHILD. A missing key reads -1, falls to the default branch and
     * yields UNKNOWN.
     */
    public UserType getUserType() {
        switch (PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt(KEY_USER_TYPE, -1)) {
            case 0:
                return UserType.CHILD;
            case 1:
                return UserType.PARENT;
            default:
                return UserType.UNKNOWN;
        }
    }

    /**
     * Like every boolean getter here, this returns false only when the key is absent. If the key
     * holds a non-boolean value, SharedPreferences throws ClassCastException.
     */
    public boolean isAntiPhishingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_ANTI_PHISHING_ENABLED, false);
    }

    public boolean isApplicationUsageEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_APPLICATION_USAGE_ENABLED, false);
    }

    public boolean isAppsManagerActivated() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_APPS_MANAGER, false);
    }

    public boolean isBrowsingBlocked() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_BROWSING_BLOCKED, false);
    }

    /**
     * Returns false without reading any preference, so a value stored under
     * KEY_CALL_IS_HISTORY_ENABLED has no effect on this result.
     */
    public boolean isCallHistoryEnabled() {
        return false;
    }

    public boolean isCallsBlocked() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_CALL_BLOCKED, false);
    }

    public boolean isContactsLogEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_CONTACTS_LOG_ENABLED, false);
    }

    public boolean isDeviceAdminActive() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_DEVICE_ADMIN_ACTIVE, false);
    }

    public boolean isDeviceUsageEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_DEVICE_USAGE_ENABLED, false);
    }

    /**
     * True once setEulaAlreadyShowed(true) has run. The stored key is show_eula, but it records
     * whether the EULA was already shown, and it defaults to false.
     */
    public boolean isEulaAlreadyShowed() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_SHOW_EULA, false);
    }

    public boolean isGeoLocationActivated() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_GEOLOCATION, false);
    }

    public boolean isInstallationFlowComplete() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_INSTALLATION_FLOW, false);
    }

    public boolean isLanguageDialogAlreadyShowed() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_SHOW_LANGUAGE_DIALOG, false);
    }

    public boolean isLoggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public boolean isMobileUsageEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_MOBILE_USAGE_ENABLED, false);
    }

    public boolean isPanicAlertEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_PANIC_ALERT, false);
    }

    /**
     * The remote lock and remote wipe flags both default to false, so after clearSettings neither
     * reports as active.
     */
    public boolean isRemoteLockActivated() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_REMOTE_LOCK, false);
    }

    public boolean isRemoteWipeActivated() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_REMOTE_WIPE, false);
    }

    public boolean isSMSBlocked() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_SMS_BLOCKED, false);
    }

    /**
     * Returns false without reading any preference, so a value stored under
     * KEY_SMS_IS_HISTORY_ENABLED has no effect here.
     */
    public boolean isSMSHistoryEnabled() {
        return false;
    }

    public boolean isSafeBrowsingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_SAFE_BROWSING_ENABLED, false);
    }

    public boolean isSafeBrowsingGoogleEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_SAFE_BROWSING_GOOGLE_ENABLED, false);
    }

    public boolean isSimProtectionEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_SIM_PROTECTION_ENABLED, false);
    }

    public boolean isSimProtectionNotificationSent() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_SIM_PROTECTION_NOTIFICATION_SENT, false);
    }

    public boolean isUploadAppListDialogAlreadyShown() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_SHOW_UPLOAD_APP_LIST_DIALOG, false);
    }

    public boolean isViewPhotosEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_VIEW_PHOTOS_MONITOR, false);
    }

    public boolean isWebCamProtectionEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(KEY_IS_WEB_CAM_PROTECTION_ENABLED, false);
    }

    /**
     * Stores the string exactly as given, without validating it. getAccountStatus later parses it
     * as JSON for AccountStatus, so callers must pass that JSON form or the read will throw or
     * return null.
     */
    public void setAccountStatus(String accountStatus) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_ACCOUNT_STATUS, accountStatus);
        editor.apply();
    }

    public void setAntiPhishingEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_ANTI_PHISHING_ENABLED, enabled);
        editor.apply();
    }

    /**
     * Each setter opens its own Editor and calls apply(), so several setters in a row make
     * separate writes rather than one atomic change. The new value is visible to reads in this
     * process as soon as apply() returns.
     */
    public void setApplicationBlockedTimeStamp(long timeStamp) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putLong(KEY_BLOCK_TIME, timeStamp);
        editor.apply();
    }

    public void setApplicationUsageEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_APPLICATION_USAGE_ENABLED, enabled);
        editor.apply();
    }

    public void setAppsManager(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_APPS_MANAGER, enabled);
        editor.apply();
    }

    public void setAutoLock(String autoLock) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_AUTO_LOCK, autoLock);
        editor.apply();
    }

    public void setBlockTimeOption(int blockTimeOption) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putInt(KEY_BLOCK_TIME_OPTION, blockTimeOption);
        editor.apply();
    }

    public void setBrowsingBlocked(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_BROWSING_BLOCKED, enabled);
        editor.apply();
    }

    public void setCallsBlocked(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_CALL_BLOCKED, enabled);
        editor.apply();
    }

    public void setContactsLogEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_CONTACTS_LOG_ENABLED, enabled);
        editor.apply();
    }

    public void setDeviceAdminActive(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_DEVICE_ADMIN_ACTIVE, enabled);
        editor.apply();
    }

    public void setDeviceUsageEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_DEVICE_USAGE_ENABLED, enabled);
        editor.apply();
    }

    public void setEmail(String email) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_EMAIL, email);
        editor.apply();
    }

    public void setEulaAlreadyShowed(boolean showed) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_SHOW_EULA, showed);
        editor.apply();
    }

    public void setFamilyDevices(String devices) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_FAMILY_DEVICES, devices);
        editor.apply();
    }

    public void setGeolocation(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_GEOLOCATION, enabled);
        editor.apply();
    }

    public void setInstallationFlowComplete(boolean finished) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_INSTALLATION_FLOW, finished);
        editor.apply();
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    public void setLanguage(String language) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_LANGUAGE, language);
        editor.apply();
    }

    public void setLanguageDialogAlreadyShowed(boolean showed) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_SHOW_LANGUAGE_DIALOG, showed);
        editor.apply();
    }

    public void setLicenseKey(String keyLicense) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_LICENSE, keyLicense);
        editor.apply();
    }

    public void setMobileUsageEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_MOBILE_USAGE_ENABLED, enabled);
        editor.apply();
    }

    /**
     * Stores StaticUtils.sha1(pin) in place of the PIN, so the typed PIN is not written by this
     * method and getPIN cannot return it.
     */
    public void setPIN(String pin) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_PIN, StaticUtils.sha1(pin));
        editor.apply();
    }

    /**
     * Writes the counter exactly as given. Storing -1 makes it read the same as the unset default
     * in getPINTries.
     */
    public void setPINTries(int tries) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putInt(KEY_PIN_TRIES, tries);
        editor.apply();
    }

    public void setPanicAlert(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_PANIC_ALERT, enabled);
        editor.apply();
    }

    /**
     * Stores the password unchanged, unlike setPIN, which transforms its input before storing.
     */
    public void setPassword(String password) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_PASSWORD, password);
        editor.apply();
    }

    public void setPurchaseProduct(String purchaseProduct) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_PURCHASE_PRODUCT, purchaseProduct);
        editor.apply();
    }

    public void setRegisteredEmailForDevice(String email) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_REGISTERED_EMAIL_FOR_DEVICE, email);
        editor.apply();
    }

    public void setRemoteLock(boolean isLocked) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_REMOTE_LOCK, isLocked);
        editor.apply();
    }

    public void setRemoteWipe(boolean isWiped) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_REMOTE_WIPE, isWiped);
        editor.apply();
    }

    public void setSMSBlocked(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_SMS_BLOCKED, enabled);
        editor.apply();
    }

    public void setSafeBrowsingEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_SAFE_BROWSING_ENABLED, enabled);
        editor.apply();
    }

    public void setSafeBrowsingGoogleEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_SAFE_BROWSING_GOOGLE_ENABLED, enabled);
        editor.apply();
    }

    public void setSimPhoneNo(String simPhoneNo) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_SIM_PHONE_NO, simPhoneNo);
        editor.apply();
    }

    public void setSimProtectionEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_SIM_PROTECTION_ENABLED, enabled);
        editor.apply();
    }

    public void setSimProtectionNotificationMessage(String simProtectionNotificationMessage) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_SIM_PROTECTION_NOTIFICATION_MESSAGE, simProtectionNotificationMessage);
        editor.apply();
    }

    public void setSimProtectionNotificationSent(boolean notificationSent) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_SIM_PROTECTION_NOTIFICATION_SENT, notificationSent);
        editor.apply();
    }

    /**
     * Takes already-serialised JSON text, not a list. getSimProtectionRecipients parses it as
     * List<Recipient>, so the string must have that shape.
     */
    public void setSimProtectionRecipients(String simProtectionRecipients) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_SIM_PROTECTION_RECIPIENTS, simProtectionRecipients);
        editor.apply();
    }

    public void setSimSerialNo(String simSerialNo) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_SIM_SERIAL_NO, simSerialNo);
        editor.apply();
    }

    public void setUnlockAttempts(int unlockAttempts) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putInt(KEY_UNLOCK_ATTEMPTS, unlockAttempts);
        editor.apply();
    }

    public void setUploadAppListDialogAlreadyShown(boolean shown) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_SHOW_UPLOAD_APP_LIST_DIALOG, shown);
        editor.apply();
    }

    public void setUserName(String userName) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.apply();
    }

    /**
     * Saves userType.getValue(); a null argument throws NullPointerException before anything is
     * written. On read, getUserType recognises only 0 and 1 and returns UNKNOWN for any other
     * stored value.
     */
    public void setUserType(UserType userType) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putInt(KEY_USER_TYPE, userType.getValue());
        editor.apply();
    }

    public void setViewPhotosEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_VIEW_PHOTOS_MONITOR, enabled);
        editor.apply();
    }

    /**
     * Like the other boolean setters, this writes the flag with apply(): the change is in memory
     * at once and reaches disk later.
     */
    public void setWebCamProtectionEnabled(boolean enabled) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putBoolean(KEY_IS_WEB_CAM_PROTECTION_ENABLED, enabled);
        editor.apply();
    }
}
