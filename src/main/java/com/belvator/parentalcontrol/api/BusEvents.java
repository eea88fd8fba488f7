/*
 * Defines plain message classes, one static nested class per message, each storing its constructor
 * arguments in fields and handing them back through getters, with no logic, validation or state
 * shared between classes. Many messages carry only a child identifier, some carry lists, maps or
 * model objects, and many carry no fields at all, so their class alone is the message. Collections
 * are stored by reference, not copied, so changes made later to the list or map a caller passed in
 * show up through the getter. Most fields are final, but a few are package-private and not final.
 */
package com.belvator.parentalcontrol.api;

import android.content.Context;

import com.belvator.parentalcontrol.models.AcceptedSite;
import com.belvator.parentalcontrol.models.DBNotification;
import com.belvator.parentalcontrol.models.Device;
import com.belvator.parentalcontrol.models.LicenceKeys;
import com.belvator.parentalcontrol.models.SafeBrowsingCategory;
import com.belvator.parentalcontrol.models.SafeCategory;
import com.belvator.parentalcontrol.models.VisitedWebSite;
import com.belvator.parentalcontrol.sdk.applocking.BlockedApplications;
import com.belvator.parentalcontrol.sdk.appmanager.ApplicationItem;
import com.belvator.parentalcontrol.sdk.general.ActivityLogType;
import com.belvator.parentalcontrol.sdk.monitor.call_log.CallLogItem;
import com.belvator.parentalcontrol.sdk.monitor.contact.ContactItem;
import com.belvator.parentalcontrol.sdk.monitor.sms.SmsItem;
import com.belvator.parentalcontrol.sdk.phoneusage.utils.DeviceInfo;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;
import com.belvator.parentalcontrol.sdk.utils.BlockUsageType;
import com.belvator.parentalcontrol.sdk.utils.UserType;
import com.belvator.parentalcontrol.sdk.utils.WebActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Has no fields or methods of its own and only groups the nested classes; each nested class is
 * static, so it can be created without a BusEvents instance.
 */
public class BusEvents {

    /**
     * One class covers both directions of a white-list change, so a receiver must branch on
     * isAdd() rather than on the event class.
     */
    public static class ChangeWhiteListEvent {
        private final String pid;
        private final String url;
        /**
         * Chooses between the two directions for the same pid and url pair; no other field records
         * which way the change goes.
         */
        private final boolean add;

        public ChangeWhiteListEvent(String pid, String url, boolean add) {
            this.pid = pid;
            this.url = url;
            this.add = add;
        }

        public String getPid() {
            return pid;
        }

        public String getUrl() {
            return url;
        }

        public boolean isAdd() {
            return add;
        }
    }

    public static class WhiteListDownloaded {
        /**
         * Keeps the caller's list as given, so a null or empty list reaches getSites() unchanged
         * and later edits to that list are visible here.
         */
        private final List<String> sites;

        public WhiteListDownloaded(List<String> sites) {
            this.sites = sites;
        }

        public List<String> getSites() {
            return sites;
        }

    }

    public static class GetWhitelistedSitesEvent {
        private final String pid;

        public GetWhitelistedSitesEvent(String pid) {
            this.pid = pid;
        }

        public String getPid() {
            return pid;
        }
    }

    /**
     * Its constructor takes the category list before the child id, the reverse of UploadSettings,
     * RemoveSite and most other two-argument events here, where the child id comes first.
     */
    public static class UpdateBlackListedCategories {
        private final List<String> categories;
        private final String childPid;

        public UpdateBlackListedCategories(List<String> categories, String childPid) {
            this.categories = categories;
            this.childPid = childPid;
        }

        public List<String> getCategories() {
            return categories;
        }

        public String getChildPid() {
            return childPid;
        }

    }

    /**
     * Carries only the child id; the categories themselves are not part of this event.
     */
    public static class NewSafeBrowsingCategories {
        private final String childPid;

        public NewSafeBrowsingCategories(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    /**
     * Has no fields, so every instance carries the same information and only the class tells
     * receivers apart; the same holds for the other empty classes in this file.
     */
    public static class GetSystemSettings {
    }

    /**
     * Wraps the same RegistrationResponse type as RegisterDeviceResponseSuccessEvent, so a
     * receiver can tell the two apart only by event class, not by payload.
     */
    public static class BuyNowResponseSuccessEvent {
        private final RegistrationResponse response;

        public BuyNowResponseSuccessEvent(RegistrationResponse response) {
            this.response = response;
        }

        public RegistrationResponse getResponse() {
            return response;
        }
    }

    public static class BuyNow {
        /**
         * Kept as the exact string passed in; the constructor does not trim or check it, so null
         * or empty is stored as is.
         */
        private final String receipt;

        public BuyNow(String receipt) {
            this.receipt = receipt;
        }

        public String getReceipt() {
            return receipt;
        }
    }

    public static class PurchaseFinished {

    }

    public static class BrowserCacheCleared {
    }

    public static class RemoteClearBrowserCache {
        private final String childPid;

        public RemoteClearBrowserCache(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class SetupApplication {
    }

    public static class ActivityLogDownloaded {
        /**
         * Package-private and not final, unlike the field in DbNotificationsUpdated, so code in
         * this package can replace the list after construction and getNotifications() returns
         * whatever it holds at that moment.
         */
        ArrayList<DBNotification> notifications;

        public ActivityLogDownloaded(ArrayList<DBNotification> notifications) {
            this.notifications = notifications;
        }

        public ArrayList<DBNotification> getNotifications() {
            return notifications;
        }
    }

    /**
     * Carries only an ActivityLogType value, which a receiver uses as a selector; no list or child
     * id travels with it.
     */
    public static class ActivityLog {
        private final ActivityLogType activityLogType;

        public ActivityLog(ActivityLogType activityLogType) {
            this.activityLogType = activityLogType;
        }

        public ActivityLogType getActivityLogType() {
            return activityLogType;
        }
    }

    public static class ViewPhotosItemClick {
        private final String photo;

        public ViewPhotosItemClick(String photo) {
            this.photo = photo;
        }

        public String getPhoto() {
            return photo;
        }
    }

    public static class PhoneStatusChecked {
        /**
         * The only payload is a single flag, so the event cannot say which device or child was
         * checked.
         */
        private final boolean locked;

        public PhoneStatusChecked(boolean locked) {
            this.locked = locked;
        }

        public boolean isLocked() {
            return locked;
        }
    }

    public static class CheckBlockStatus {
        /**
         * Package-private and not final, so same-package code may reassign it after construction;
         * the getter reads the current value.
         */
        String childPid;

        public CheckBlockStatus(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    /**
     * Names its identifier childID rather than childPid as elsewhere; the constructor takes the id
     * first and the message second.
     */
    public static class APP_UnlockRequestView {
        private final String childID;
        private final String message;

        public APP_UnlockRequestView(String childID, String message) {
            this.childID = childID;
            this.message = message;
        }

        public String getChildID() {
            return childID;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class UnlockSite {
        private final WebActionType actionType;
        private final String categoryId;
        private final String url;


        /**
         * categoryId and url are both strings and sit side by side, so swapping them at a call
         * site still compiles but stores each in the wrong field.
         */
        public UnlockSite(WebActionType actionType, String categoryId, String url) {
            this.actionType = actionType;
            this.categoryId = categoryId;
            this.url = url;
        }

        public WebActionType getActionType() {
            return actionType;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class EmailChanged {

    }

    public static class EmailChange {
        /**
         * Stored verbatim; a null token passes through to getEmailToken() unchanged.
         */
        private final String emailToken;

        public EmailChange(String emailToken) {
            this.emailToken = emailToken;
        }

        public String getEmailToken() {
            return emailToken;
        }
    }

    public static class WebsitesVisitedApiResponseSuccess {
        private final List<VisitedWebSite> sitesList;

        public WebsitesVisitedApiResponseSuccess(List<VisitedWebSite> sitesList) {
            this.sitesList = sitesList;
        }

        public List<VisitedWebSite> getSitesList() {
            return sitesList;
        }
    }

    public static class WebsitesVisited {
        private final String childPid;

        public WebsitesVisited(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    /**
     * Differs from BlockPhoneUsage only in lacking a lock time, so it takes two arguments where
     * the blocking form takes three.
     */
    public static class UnBlockPhoneUsage {
        private final BlockUsageType blockUsageType;
        private final String childPid;

        public UnBlockPhoneUsage(BlockUsageType blockUsageType, String childPid) {
            this.blockUsageType = blockUsageType;
            this.childPid = childPid;
        }

        public BlockUsageType getBlockUsageType() {
            return blockUsageType;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class BlockPhoneUsage {
        private final BlockUsageType blockUsageType;
        private final String childPid;
        /**
         * Stored exactly as passed; unlike BlockPhoneEvent, this class has no one-argument
         * constructor that fills in a default.
         */
        private final long lockTime;

        public BlockPhoneUsage(BlockUsageType blockUsageType, String childPid, long lockTime) {
            this.blockUsageType = blockUsageType;
            this.childPid = childPid;
            this.lockTime = lockTime;
        }

        public BlockUsageType getBlockUsageType() {
            return blockUsageType;
        }

        public String getChildPid() {
            return childPid;
        }

        public long getLockTime() {
            return lockTime;
        }
    }

    public static class SettingsDownloaded {

        /**
         * An opaque string handed back unchanged; no format is enforced here, and it is the same
         * kind of string UploadSettings carries.
         */
        private final String data;

        public SettingsDownloaded(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

    }

    public static class DownloadSettings {
        private final String childPid;

        public DownloadSettings(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class UploadSettings {
        private final String childPid;
        private final String data;

        /**
         * Both parameters are strings, so passing data before childPid compiles but swaps the
         * fields; keep the order childPid, data, as RemoveSite and AcceptSite also use.
         */
        public UploadSettings(String childPid, String data) {
            this.childPid = childPid;
            this.data = data;
        }

        public String getChildPid() {
            return childPid;
        }

        public String getData() {
            return data;
        }
    }

    public static class ForgotDevicePinSuccess {
        /**
         * Held as a string and returned unchanged; no format check is made here.
         */
        private final String code;

        public ForgotDevicePinSuccess(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static class ForgotDevicePin {
    }

    /**
     * Names a single package for one child, whereas BlockApplicationEvent carries a list of
     * package names.
     */
    public static class UnblockApplication {
        private final String childPid;
        private final String packageName;

        public UnblockApplication(String childPid, String packageName) {
            this.childPid = childPid;
            this.packageName = packageName;
        }

        public String getChildPid() {
            return childPid;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static class BlockApplication {
        private final String childPid;
        private final String packageName;
        private final long lockTime;

        /**
         * Takes childPid, packageName, lockTime in that order, while BlockApplicationEvent takes
         * packageNames, lockTime, childPid; the two orders differ, so arguments cannot be copied
         * between call sites unchanged.
         */
        public BlockApplication(String childPid, String packageName, long lockTime) {
            this.childPid = childPid;
            this.packageName = packageName;
            this.lockTime = lockTime;
        }

        public String getChildPid() {
            return childPid;
        }

        public long getLockTime() {
            return lockTime;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static class BlockedApplicationsDownloaded {
        private final BlockedApplications blockedApplications;

        public BlockedApplicationsDownloaded(BlockedApplications blockedApplications) {
            this.blockedApplications = blockedApplications;
        }

        public BlockedApplications getBlockedApplications() {
            return blockedApplications;
        }
    }

    public static class DownloadBlockedApplicationsList {
        private final String childPid;

        public DownloadBlockedApplicationsList(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class ConvertToFullAccount {
        /**
         * Stored as the raw string it is given; this class does not parse or check it.
         */
        private final String googleResponse;

        public ConvertToFullAccount(String googleResponse) {
            this.googleResponse = googleResponse;
        }

        public String getGoogleResponse() {
            return googleResponse;
        }
    }

    public static class ForgotAccountPasswordRequestSent {
    }

    public static class ForgotAccountPassword {
    }

    public static class CallHistoryDeleted {
        /**
         * A plain int passed through unchanged; nothing here maps its value to success or failure,
         * and ContactDeleted carries a code the same way.
         */
        private final int responseCode;

        public CallHistoryDeleted(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    public static class DeleteCallLogHistory {
        private final String childPid;

        public DeleteCallLogHistory(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class ContactDeleted {
        private final int responseCode;

        public ContactDeleted(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    public static class DeleteContact {
        private final int contactId;
        private final String childPid;

        /**
         * The int contact id comes before the child id, the reverse of the childPid-first order
         * used by UnblockApplication and BlockApplication.
         */
        public DeleteContact(int contactId, String childPid) {
            this.contactId = contactId;
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }

        public int getContactId() {
            return contactId;
        }
    }

    public static class SimProtection {
    }

    public static class PhotosListDownloaded {
        /**
         * Stored by reference and typed as ArrayList rather than List, so callers must supply that
         * concrete type.
         */
        private final ArrayList<String> photosList;

        public PhotosListDownloaded(ArrayList<String> photosList) {
            this.photosList = photosList;
        }

        public ArrayList<String> getPhotosList() {
            return photosList;
        }
    }

    public static class DownloadPhotos {
        private final String childPid;

        public DownloadPhotos(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class UploadPhotos {
    }

    public static class DbNotificationsUpdated {
        /**
         * Final here, while ActivityLogDownloaded holds the same ArrayList of DBNotification in a
         * non-final field.
         */
        private final ArrayList<DBNotification> notifications;

        public DbNotificationsUpdated(ArrayList<DBNotification> notifications) {
            this.notifications = notifications;
        }

        public ArrayList<DBNotification> getNotifications() {
            return notifications;
        }
    }

    public static class PanicAlertSent {
    }

    public static class SendPanicAlert {
        private final double latitude;
        private final double longitude;

        /**
         * Latitude and longitude are both doubles in adjacent positions, so swapping them compiles
         * silently; no range check is made, so values like 200.0 are stored as given.
         */
        public SendPanicAlert(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class ApplicationsListDownloadedEvent {
        /**
         * Stored by reference; a null list passes straight through to getItems().
         */
        private final ArrayList<ApplicationItem> items;

        public ApplicationsListDownloadedEvent(ArrayList<ApplicationItem> items) {
            this.items = items;
        }

        public ArrayList<ApplicationItem> getItems() {
            return items;
        }
    }

    public static class DownloadApplicationsListEvent {
        private final String childPid;

        public DownloadApplicationsListEvent(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class UploadApplicationsListEvent {
    }

    public static class MobileUsageDownloaded {
        private final DeviceInfo deviceInfo;

        public MobileUsageDownloaded(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }
    }

    /**
     * Carries only the child id; the result, if any, arrives as a separate MobileUsageDownloaded
     * object with a DeviceInfo.
     */
    public static class DownloadMobileUsageStats {
        private final String childPid;

        public DownloadMobileUsageStats(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class MobileUsageStatsEvent {

    }

    public static class BlockApplicationEvent {
        private final ArrayList<String> packageNames;
        private final long lockTime;
        private final String childPid;

        /**
         * Takes the package list first, then the lock time, then the child id; the list is kept by
         * reference, so adding to it after construction changes the event's contents.
         */
        public BlockApplicationEvent(ArrayList<String> packageNames, long lockTime, String childPid) {
            this.packageNames = packageNames;
            this.lockTime = lockTime;
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }

        public long getLockTime() {
            return lockTime;
        }

        public ArrayList<String> getPackageNames() {
            return packageNames;
        }
    }

    public static class SafeBrowsingCategoriesResponseFailureEvent {
    }

    public static class SafeBrowsingCategoriesResponseSuccessEvent {
        private final ArrayList<SafeBrowsingCategory> categories;
        /**
         * Exposed through hasDifferences() rather than an is-prefixed getter; the event only
         * records the flag, and nothing here computes it from the categories.
         */
        private final boolean hasDifferences;

        public SafeBrowsingCategoriesResponseSuccessEvent(ArrayList<SafeBrowsingCategory> categories,
                                                          boolean hasDifferences) {
            this.categories = categories;
            this.hasDifferences = hasDifferences;
        }

        public ArrayList<SafeBrowsingCategory> getCategories() {
            return categories;
        }

        public boolean hasDifferences() {
            return hasDifferences;
        }
    }

    public static class SafeBrowsingCategoriesEvent {
        /**
         * Not final, but private and assigned only in the constructor, so no code outside
         * BusEvents can reassign it.
         */
        private String categoriesSha1;

        public SafeBrowsingCategoriesEvent(String categoriesSha1) {
            this.categoriesSha1 = categoriesSha1;
        }

        public String getCategoriesSha1() {
            return categoriesSha1;
        }
    }

    public static class CheckUrlSuccessResponseEvent {
        private final String checkedUrl;
        /**
         * An int rather than a boolean, so it can hold more than two values; this class stores it
         * without checking or interpreting it.
         */
        private final int phishing;
        private final ArrayList<SafeCategory> safeCategories;
        /**
         * Package-private and not final, unlike the other three fields, so same-package code may
         * change it after construction and isAccepted() returns the current value.
         */
        boolean accepted;

        /**
         * Argument order is url, phishing, categories, accepted; only the int and the list fix
         * their positions, so the string and boolean cannot be swapped by mistake.
         */
        public CheckUrlSuccessResponseEvent(String checkedUrl, int phishing,
                                            ArrayList<SafeCategory> safeCategories, boolean accepted) {
            this.checkedUrl = checkedUrl;
            this.phishing = phishing;
            this.safeCategories = safeCategories;
            this.accepted = accepted;
        }

        public String getCheckedUrl() {
            return checkedUrl;
        }

        public int getPhishing() {
            return phishing;
        }

        public ArrayList<SafeCategory> getSafeCategories() {
            return safeCategories;
        }

        public boolean isAccepted() {
            return accepted;
        }
    }

    public static class AcceptedSitesDownloaded {
        private final ArrayList<AcceptedSite> acceptedSites;

        public AcceptedSitesDownloaded(ArrayList<AcceptedSite> acceptedSites) {
            this.acceptedSites = acceptedSites;
        }

        public ArrayList<AcceptedSite> getAcceptedSites() {
            return acceptedSites;
        }
    }

    public static class ListAcceptedSites {
        private final String pid;

        public ListAcceptedSites(String pid) {
            this.pid = pid;
        }

        public String getPid() {
            return pid;
        }
    }

    public static class SiteRemoved {
    }

    public static class SiteAccepted {
    }

    /**
     * RemoveSite and AcceptSite have the same fields and the same constructor order, so their
     * class is the only thing telling a receiver which action is meant.
     */
    public static class RemoveSite {
        private final String childPid;
        private final String data;

        public RemoveSite(String childPid, String data) {
            this.childPid = childPid;
            this.data = data;
        }

        public String getChildPid() {
            return childPid;
        }

        public String getData() {
            return data;
        }
    }

    public static class AcceptSite {
        private final String childPid;
        private final String data;

        public AcceptSite(String childPid, String data) {
            this.childPid = childPid;
            this.data = data;
        }

        public String getChildPid() {
            return childPid;
        }

        public String getData() {
            return data;
        }
    }

    public static class CheckUrlEvent {

        private final String url;
        /**
         * The field and its getter share the name isAntiPhishing, so within this class the bare
         * name refers to the field, not the method.
         */
        private final boolean isAntiPhishing;
        private final boolean isSafeBrowsing;
        private final boolean accepted;

        /**
         * The three booleans sit next to each other, so swapping any two still compiles and
         * silently changes the meaning. Keep the order url, isAntiPhishing, isSafeBrowsing,
         * accepted at every call site.
         */
        public CheckUrlEvent(String url, boolean isAntiPhishing, boolean isSafeBrowsing, boolean accepted) {
            this.url = url;
            this.isAntiPhishing = isAntiPhishing;
            this.isSafeBrowsing = isSafeBrowsing;
            this.accepted = accepted;
        }

        public String getUrl() {
            return url;
        }

        public boolean isAccepted() {
            return accepted;
        }

        public boolean isAntiPhishing() {
            return isAntiPhishing;
        }

        public boolean isSafeBrowsing() {
            return isSafeBrowsing;
        }
    }

    public static class CheckInSentEvent {
    }

    /**
     * Puts the message first and then the same latitude and longitude pair as SendPanicAlert, also
     * without range checks.
     */
    public static class SendCheckInEvent {
        private final String message;
        private final double latitude;
        private final double longitude;

        public SendCheckInEvent(String message, double latitude, double longitude) {
            this.message = message;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class CallHistoryResponseEvent {
        /**
         * Each list payload here is typed as a concrete ArrayList and held by reference, as in
         * SMSHistoryResponseEvent and ContactsListResponseEvent.
         */
        private final ArrayList<CallLogItem> callItems;

        public CallHistoryResponseEvent(ArrayList<CallLogItem> callItems) {
            this.callItems = callItems;
        }

        public ArrayList<CallLogItem> getCallItems() {
            return callItems;
        }
    }

    public static class GetCallHistoryEvent {
        private final String childPid;

        public GetCallHistoryEvent(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class SMSHistoryResponseEvent {
        private final ArrayList<SmsItem> smsItems;

        public SMSHistoryResponseEvent(ArrayList<SmsItem> smsItems) {
            this.smsItems = smsItems;
        }

        public ArrayList<SmsItem> getSmsItems() {
            return smsItems;
        }
    }

    public static class GetSMSHistoryEvent {
        private final String childPid;

        public GetSMSHistoryEvent(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class ContactsListResponseEvent {
        private final ArrayList<ContactItem> contactItems;

        public ContactsListResponseEvent(ArrayList<ContactItem> contactItems) {
            this.contactItems = contactItems;
        }

        public ArrayList<ContactItem> getContactItems() {
            return contactItems;
        }
    }

    public static class GetContactsListEvent {
        private final String childPid;

        public GetContactsListEvent(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    public static class ShowUnblockChildDialogEvent {
    }

    public static class RequestUnblockEvent {
        private final String message;

        public RequestUnblockEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class RegisterFirebaseNotificationTokenEvent {
        /**
         * Package-private and not final, so code in the same package can overwrite the token after
         * construction.
         */
        String tokenId;

        public RegisterFirebaseNotificationTokenEvent(String tokenId) {
            this.tokenId = tokenId;
        }

        public String getTokenId() {
            return tokenId;
        }
    }

    public static class RegisterNotificationTokenEvent {
        /**
         * The event keeps a strong reference to the given Context for as long as the event itself
         * is reachable.
         */
        private final Context context;

        public RegisterNotificationTokenEvent(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    public static class UnblockPhoneResponseSuccessEvent {
    }

    public static class UnblockPhoneEvent {
        private final String childPid;

        public UnblockPhoneEvent(String childPid) {
            this.childPid = childPid;
        }

        public String getChildPid() {
            return childPid;
        }
    }

    /**
     * Carries no error code or message, so a receiver learns only that this class was sent;
     * ApiResponseErrorEvent is the class here that carries both.
     */
    public static class BlockPhoneResponseFailureEvent {
    }

    public static class BlockPhoneResponseSuccessEvent {
    }

    public static class BlockPhoneEvent {
        private final String childPid;
        /**
         * Final, and set by exactly one of the two constructors, so every instance has a definite
         * lock time.
         */
        private final long lockTime;

        /**
         * Fills in -1 when no time is given; for example, new BlockPhoneEvent("c1").getLockTime()
         * returns -1.
         */
        public BlockPhoneEvent(String childPid) {
            this.childPid = childPid;
            this.lockTime = -1;
        }

        /**
         * Stores the time unchanged, so explicitly passing -1 produces an event identical to the
         * one-argument form.
         */
        public BlockPhoneEvent(String childPid, long lockTime) {
            this.childPid = childPid;
            this.lockTime = lockTime;
        }

        public String getChildPid() {
            return childPid;
        }

        public long getLockTime() {
            return lockTime;
        }
    }

    public static class ListFamilyDevicesResponseSuccess {
        private final ArrayList<Device> familyDevices;

        public ListFamilyDevicesResponseSuccess(ArrayList<Device> familyDevices) {
            this.familyDevices = familyDevices;
        }

        public ArrayList<Device> getFamilyDevices() {
            return familyDevices;
        }
    }

    public static class ListFamilyDevicesEvent {
    }

    public static class UserDetailsSetResponseEvent {
    }

    public static class SetUserDetailsEvent {
        /**
         * Hashtable rejects null keys and values with a NullPointerException, so the map handed in
         * cannot contain nulls.
         */
        private final Hashtable<String, String> userDetails;
        private final UserType userType;

        /**
         * Parameters come in the order userType, details, the reverse of the field declarations;
         * the types differ, so a swap would not compile.
         */
        public SetUserDetailsEvent(UserType userType, Hashtable<String, String> userDetails) {

            this.userDetails = userDetails;
            this.userType = userType;
        }

        public Hashtable<String, String> getUserDetails() {
            return userDetails;
        }

        public UserType getUserType() {
            return userType;
        }
    }

    public static class PartnerTokenChecked {
    }

    public static class CheckPartnerToken {
    }

    public static class AccountChecked {
    }

    public static class CheckAccount {
    }

    public static class CheckRegisterAccountForDeviceResponseEvent {
        /**
         * Kept as the given string; nothing here checks that it looks like an email address.
         */
        private final String registeredEmail;

        public CheckRegisterAccountForDeviceResponseEvent(String registeredEmail) {
            this.registeredEmail = registeredEmail;
        }

        public String getRegisteredEmail() {
            return registeredEmail;
        }
    }

    public static class CheckRegisterAccountForDeviceEvent {
    }

    /**
     * Has the same single productKey field as CheckProductKeyEvent, so only the class
     * distinguishes creating an account from checking a key.
     */
    public static class CreateAccountEvent {
        private final String productKey;

        public CreateAccountEvent(String productKey) {
            this.productKey = productKey;
        }

        public String getProductKey() {
            return productKey;
        }
    }

    public static class CheckProductKeyResponseSuccessEvent {
        private final String licenceKey;
        private final String email;

        /**
         * Both arguments are strings in the order licenceKey, email, while the getters are
         * declared email first; swapping the arguments compiles but crosses the fields.
         */
        public CheckProductKeyResponseSuccessEvent(String licenceKey, String email) {
            this.licenceKey = licenceKey;
            this.email = email;
        }

        public String getEmail() {
            return email;
        }

        public String getLicenceKey() {
            return licenceKey;
        }


    }

    public static class CheckProductKeyEvent {
        private final String productKey;

        public CheckProductKeyEvent(String productKey) {
            this.productKey = productKey;
        }

        public String getProductKey() {
            return productKey;
        }
    }

    public static class SetUserTypeResponseSuccessEvent {
    }

    public static class SetUserTypeEvent {
        private final UserType userType;

        public SetUserTypeEvent(UserType userType) {
            this.userType = userType;
        }

        public UserType getUserType() {
            return userType;
        }
    }

    public static class ApiResponseErrorEvent {

        private final String errorMessage;
        private final int errorCode;

        /**
         * Message comes before code; an int code of zero or any negative value is stored as given
         * with no check.
         */
        public ApiResponseErrorEvent(String errorMessage, int errorCode) {
            this.errorMessage = errorMessage;
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static class RegisterDeviceResponseSuccessEvent {
        private final RegistrationResponse response;

        public RegisterDeviceResponseSuccessEvent(RegistrationResponse response) {
            this.response = response;
        }

        public RegistrationResponse getResponse() {
            return response;
        }
    }

   public static class LicenceKeysDownloaded {
        /**
         * A HashMap accepts a null key and null values, and it is kept by reference, so the map a
         * receiver reads is the same object the creator passed in.
         */
        private final HashMap<String, LicenceKeys> licenceKeys;

        /**
         * This constructor is package-private, unlike the public constructors of every other event
         * here. Only classes in com.belvator.parentalcontrol.api can create this event, though any
         * class can read it through the public getter.
         */
        LicenceKeysDownloaded(HashMap<String, LicenceKeys> licenceKeys) {
            this.licenceKeys = licenceKeys;
        }

        public HashMap<String, LicenceKeys> getLicenceKeys() {
            return licenceKeys;
        }
    }

    /**
     * Has no fields; the keys it leads to come back in LicenceKeysDownloaded, whose constructor
     * only code in this package can call.
     */
    public static class GetLicenceKeys {

    }

    public static class RegisterDeviceEvent {
        /**
         * Stored unchanged; a null or empty key is not rejected here.
         */
        private final String licenceKey;

        public RegisterDeviceEvent(String licenceKey) {
            this.licenceKey = licenceKey;
        }

        public String getLicenceKey() {
            return licenceKey;
        }
    }

}
