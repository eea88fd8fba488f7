/*
 * Drives PCInAppInAppBrowserActivity as a user would: typing in the omnibox, picking overflow-menu
 * entries by position, tapping switcher tabs, filling dialogs and long-pressing list rows. A page
 * load is played by load, which calls the web view's WebViewClient and WebChromeClient in start,
 * progress, finish order. Each test starts a GatewayServer for the SDK before building the
 * activity, and closeBrowser tears down the activity before the server. Most actions end with idle
 * so that handler-posted UI changes and toasts exist before asserting. History and bookmarks are
 * checked by opening InAppWBrowserDatabaseAction directly.
 */
package com.belvator.parentalcontrol.inappbrowser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.api.BusEvents;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserDatabaseAction;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserItem;
import com.belvator.parentalcontrol.inappbrowser.services.ClearBrowserHistoryService;
import com.belvator.parentalcontrol.inappbrowser.views.BrowserRelativeLayout;
import com.belvator.parentalcontrol.inappbrowser.views.CompleteAdapter;
import com.belvator.parentalcontrol.inappbrowser.views.CustomWebView;
import com.belvator.parentalcontrol.inappbrowser.views.GridItem;
import com.belvator.parentalcontrol.sdk.utils.UserType;
import com.belvator.parentalcontrol.sdk.utils.WebActionType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gateway.GatewayServer;

/** The browser's jobs, from its launcher entry or a VIEW intent; page callbacks are made as the system would. */
@RunWith(RobolectricTestRunner.class)
public class PCInAppInAppBrowserActivityTest {

    /**
     * Created and wired to the SDK in startGateway; stopped in closeBrowser after the activity is
     * destroyed.
     */
    private GatewayServer gateway;
    /**
     * Null when no activity was built or when a test has already destroyed it, so closeBrowser
     * then skips the lifecycle calls.
     */
    private ActivityController<PCInAppInAppBrowserActivity> controller;
    private PCInAppInAppBrowserActivity browser;

    /** Collects the unlock requests that the block pages post. */
    public static class Unlocks {
        /**
         * Holds the events in delivery order; the refusal test reads the first one and later
         * checks that no second one arrived.
         */
        final List<BusEvents.UnlockSite> posted = new ArrayList<>();

        @Subscribe
        public void on(BusEvents.UnlockSite event) {
            posted.add(event);
        }
    }

    /** Web pages whose title has not come yet. */
    @Implements(WebView.class)
    public static class UntitledPages extends ShadowWebView {
        @Implementation
        protected String getTitle() {
            // Null for every WebView in a test that uses this shadow, which is what makes the
            // new-tab test save its page as Untitled.
            return null;
        }
    }

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayServer();
        gateway.useForSdk();
    }

    @After
    public void closeBrowser() {
        if (controller != null) {
            // Runs before the gateway stops, since destroying the browser can still start work, as
            // the settings test shows with the clearing service.
            controller.pause().stop().destroy();
        }
        gateway.stop();
    }

    private void open(Intent intent) {
        // setup runs create, start, resume and visible, so the views that the helpers look up
        // already exist.
        controller = Robolectric.buildActivity(PCInAppInAppBrowserActivity.class, intent).setup();
        browser = controller.get();
        idle();
    }

    private void launch() {
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void idle() {
        // Advances the paused main-looper clock by one second and runs every task due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View shown() {
        // The tests treat the first child of main_content as the current tab: a CustomWebView for
        // a page, or a BrowserRelativeLayout for the other screens, which getFlag tells apart.
        return ((FrameLayout) browser.findViewById(R.id.main_content)).getChildAt(0);
    }

    private CustomWebView web() {
        return (CustomWebView) shown();
    }

    private int flag() {
        return ((BrowserRelativeLayout) shown()).getFlag();
    }

    private AutoCompleteTextView omnibox() {
        return browser.findViewById(R.id.main_omnibox_input);
    }

    private LinearLayout switcher() {
        return browser.findViewById(R.id.switcher_container);
    }

    private void type(String text) {
        omnibox().setText(text);
        // Sends the Go action, as a keyboard's Go key would, which the omnibox treats as
        // submitting the text.
        omnibox().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** What the web view's clients hear while its current page loads; newEntry adds it to the page's history. */
    private void load(CustomWebView web, boolean newEntry) {
        String url = web.getUrl();
        // Only new navigations push a history entry; a back load passes false so that replaying a
        // page doesn't grow the shadow's history.
        if (newEntry) {
            shadowOf(web).pushEntryToHistory(url);
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // Reports 100 between start and finish; the first test shows that this hides the progress
        // bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, url);
        idle();
    }

    private void choose(int position) {
        // Option dialogs list their entries in dialog_list, so a position picks an entry by its
        // order; the position also serves as the row id.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_list);
        list.performItemClick(null, position, position);
        idle();
    }

    private void menu(int position) {
        browser.findViewById(R.id.main_omnibox_overflow).performClick();
        choose(position);
    }

    private void longPress(AdapterView<?> list, int position, int menuPosition) {
        // Calls the long-click listener directly with a null view, then picks menuPosition in the
        // dialog that it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        choose(menuPosition);
    }

    /** Fills the latest bookmark or page dialog and presses its OK button. */
    private void fillDialog(String title, String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tb_name)).setText(title);
        // star passes null here, so only the title field is filled and the URL stays as the dialog
        // set it.
        if (url != null) {
            ((EditText) dialog.findViewById(R.id.tb_url)).setText(url);
        }
        dialog.findViewById(R.id.okButton).performClick();
        idle();
    }

    private void star(String title) {
        browser.findViewById(R.id.main_omnibox_bookmark).performClick();
        // A null title presses the star without filling any dialog; on a page that is already
        // bookmarked, the test expects this to delete the bookmark.
        if (title != null) {
            fillDialog(title, null);
        }
    }

    private List<InAppWBrowserItem> history() {
        // Opened with false, like the other reads here, and closed before the list is returned.
        InAppWBrowserDatabaseAction database = new InAppWBrowserDatabaseAction(browser);
        database.open(false);
        List<InAppWBrowserItem> history = database.listHistory();
        database.close();
        return history;
    }

    private String toast(int id) {
        return browser.getString(id);
    }

    @Test
    public void opensAnAddressFromAViewIntentAndTheOmniboxAndFollowsItsHistory() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.net/")));
        // The VIEW intent's address is loaded at once and shown in the omnibox.
        assertEquals("https://news.example.net/", web().getUrl());
        assertEquals("https://news.example.net/", omnibox().getText().toString());

        ProgressBar progress = browser.findViewById(R.id.main_progress_bar);
        // At 30 the bar shows with that value; the 100 that load sends hides it again.
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 30);
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(30, progress.getProgress());
        load(web(), true);
        assertEquals(View.GONE, progress.getVisibility());

        // Input that is only whitespace is refused with a toast and nothing is loaded.
        type(" ");
        assertEquals(toast(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());

        CustomWebView web = web();
        type("example.org/page");
        assertSame(web, web());
        assertEquals("http://example.org/page", web.getUrl());
        load(web, true);
        assertEquals("http://example.org/page", omnibox().getText().toString());

        // Back replays the earlier page without a new entry and the omnibox follows it; forward
        // then returns to the typed address.
        browser.findViewById(R.id.www_back).performClick();
        load(web, false);
        assertEquals("https://news.example.net/", omnibox().getText().toString());
        browser.findViewById(R.id.www_forward).performClick();
        assertEquals("http://example.org/page", web.getUrl());
    }

    @Test
    public void theSwitcherShowsEachTabThatOpensSwitchesAndCloses() {
        launch();
        assertEquals(1, switcher().getChildCount());
        type("news.example.net");
        CustomWebView page = web();

        // Overflow entry 0 opens a new tab: the switcher grows to two and a BrowserRelativeLayout
        // is shown.
        menu(0);
        assertEquals(2, switcher().getChildCount());
        View home = shown();
        assertEquals(258, flag());

        // Switcher children follow tab order, so child 0 is the first tab, the one holding the
        // page.
        switcher().getChildAt(0).performClick();
        idle();
        assertSame(page, shown());

        // Closing the page tab shows the new tab; closing that last tab leaves a fresh view with
        // the same flag, so one tab remains rather than none.
        switcher().getChildAt(0).findViewById(R.id.album_close).performClick();
        idle();
        assertEquals(1, switcher().getChildCount());
        assertSame(home, shown());

        switcher().getChildAt(0).findViewById(R.id.album_close).performClick();
        idle();
        assertEquals(1, switcher().getChildCount());
        assertNotSame(home, shown());
        assertEquals(258, flag());
    }

    @Test
    public void aNewTabSavesThePageToTheHomeGridWhoseItemsOpenCopyEditAndDelete() {
        launch();
        type("news.example.net");
        menu(0);
        // Opening a new tab from a page puts that page on the home grid under the address as
        // typed, without a trailing slash.
        AdapterView<?> grid = shown().findViewById(R.id.home_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("http://news.example.net", ((GridItem) grid.getAdapter().getItem(0)).getURL());

        // In the grid's long-press menu, entry 0 copies the URL to the clipboard, 1 opens the edit
        // dialog and 2 deletes the item.
        longPress(grid, 0, 0);
        ClipboardManager clipboard = browser.getSystemService(ClipboardManager.class);
        assertEquals("http://news.example.net", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(grid, 0, 1);
        fillDialog("News", "http://news.example.net/today");
        browser.findViewById(R.id.main_omnibox_refresh).performClick();
        idle();
        GridItem item = (GridItem) grid.getAdapter().getItem(0);
        assertEquals("News http://news.example.net/today", item.getTitle() + " " + item.getURL());

        // Clicking a grid item opens its stored URL in the tab.
        grid.performItemClick(null, 0, 0);
        assertEquals("http://news.example.net/today", web().getUrl());

        // A new tab from the edited page finds that page already on the grid, so the count stays
        // at one with no duplicate.
        menu(0);
        grid = shown().findViewById(R.id.home_grid);
        assertEquals(1, grid.getAdapter().getCount());
        longPress(grid, 0, 2);
        // Looks home_grid up again from the shown view after the delete.
        assertEquals(0, ((AdapterView<?>) shown().findViewById(R.id.home_grid)).getAdapter().getCount());
    }

    @Test
    @Config(shadows = UntitledPages.class)
    public void aNewTabSavesAPageWithNoTitleYetAsUntitled() {
        launch();
        type("news.example.net");
        menu(0);
        GridItem item = (GridItem) ((AdapterView<?>) shown().findViewById(R.id.home_grid)).getAdapter().getItem(0);
        assertEquals("Untitled http://news.example.net", item.getTitle() + " " + item.getURL());
    }

    @Test
    public void theStarAddsAndRemovesBookmarksThatTheBookmarksPageListsEditsAndDeletes() {
        launch();
        type("zoo.example.net");
        load(web(), true);
        // An empty title is refused with the failure toast.
        star("");
        assertEquals(toast(R.string.toast_add_bookmark_failed), ShadowToast.getTextOfLatestToast());
        star("Zoo");
        assertEquals(toast(R.string.toast_add_bookmark_successful), ShadowToast.getTextOfLatestToast());

        type("apple.example.net");
        load(web(), true);
        // Starring, un-starring through a bare star press and starring again leaves Apple saved
        // once, so two bookmarks in all.
        star("Apple");
        star(null);
        assertEquals(toast(R.string.toast_delete_bookmark_successful), ShadowToast.getTextOfLatestToast());
        star("Apple");

        // Menu entry 2 opens the bookmarks screen, whose record_list shows both bookmarks.
        menu(2);
        assertEquals(256, flag());
        ListView list = shown().findViewById(R.id.record_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Apple", ((InAppWBrowserItem) list.getAdapter().getItem(0)).getTitle());

        // In this list's menu, entry 2 deletes the row at position 1 (Zoo) and entry 1 opens the
        // edit dialog for Apple.
        longPress(list, 1, 2);
        assertEquals(1, list.getAdapter().getCount());
        longPress(list, 0, 1);
        fillDialog("Apples", "http://apple.example.net/");
        // The rename is checked in the database, not just in the list.
        InAppWBrowserDatabaseAction database = new InAppWBrowserDatabaseAction(browser);
        database.open(false);
        assertEquals("Apples", database.listBookmarks().get(0).getTitle());
        database.close();
    }

    @Test
    public void visitedPagesAreSuggestedUntilTheMenuClearsHistory() {
        launch();
        type("news.example.net");
        load(web(), true);
        // The omnibox suggestions come from visited pages, so one load gives one suggestion.
        CompleteAdapter suggestions = (CompleteAdapter) omnibox().getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("http://news.example.net", suggestions.getItem(0).getURL());

        // Menu entry 3 clears history, and both the suggestions and the history table end up
        // empty.
        menu(3);
        assertEquals(0, omnibox().getAdapter().getCount());
        assertTrue(history().isEmpty());
    }

    @Test
    public void refusedAddressesOpenTheBlockOrPhishingPageAndLeaveHistory() {
        Unlocks unlocks = new Unlocks();
        EventBus.getDefault().register(unlocks);
        try {
            launch();
            // Before any restriction is switched on, this address loads normally and is written to
            // history.
            type("www.casino.example.com");
            load(web(), true);
            assertEquals(1, history().size());

            // For a child user with safe browsing on, the same address is refused: a block layout
            // is shown and the earlier history row is removed.
            ApplicationSettings.getInstance().setUserType(UserType.CHILD);
            ApplicationSettings.getInstance().setSafeBrowsingEnabled(true);
            type("www.casino.example.com");
            assertEquals(260, flag());
            assertTrue(history().isEmpty());
            shown().findViewById(R.id.btn_risks).performClick();
            assertEquals(WebActionType.PARENTAL, unlocks.posted.get(0).getActionType());
            assertEquals("http://www.casino.example.com", unlocks.posted.get(0).getUrl());
            // Closing the block page shows a view with flag 259 instead of the refused page.
            shown().findViewById(R.id.btn_safebrw_close).performClick();
            idle();
            assertEquals(259, flag());

            ApplicationSettings.getInstance().setSafeBrowsingEnabled(false);
            ApplicationSettings.getInstance().setAntiPhishingEnabled(true);
            // With safe browsing off and anti-phishing on, this address gets a different refusal
            // layout, and btn_take_me_safety leads to the same 259 view.
            type("phishing.testing.example/login");
            assertEquals(261, flag());
            shown().findViewById(R.id.btn_take_me_safety).performClick();
            idle();
            assertEquals(259, flag());

            // For a parent user, btn_risks on the phishing page carries the visit-anyway text and
            // loads the address without posting a second unlock request.
            ApplicationSettings.getInstance().setUserType(UserType.PARENT);
            type("phishing.testing.example/login");
            Button visitAnyway = shown().findViewById(R.id.btn_risks);
            assertEquals(toast(R.string.belvator_phishing_anyway_txt), visitAnyway.getText().toString());
            visitAnyway.performClick();
            idle();
            assertEquals("http://phishing.testing.example/login", web().getUrl());
            assertEquals(1, unlocks.posted.size());
        } finally {
            // Unregistering in finally removes the subscriber from the default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(unlocks);
        }
    }

    @Test
    public void theSettingsScreenFromTheMenuHasTheBrowserClearItsDataOnQuitThroughTheService() {
        launch();
        type("news.example.net");
        load(web(), true);

        // Menu entry 4 starts ClearBrowserHistoryActivity and raises its static ACTIVITY_STARTED;
        // Robolectric only records a started activity, so the test builds it from the recorded
        // intent.
        menu(4);
        assertTrue(ClearBrowserHistoryActivity.ACTIVITY_STARTED);
        ActivityController<ClearBrowserHistoryActivity> settings = Robolectric.buildActivity(
                ClearBrowserHistoryActivity.class, shadowOf(browser).getNextStartedActivity()).setup();
        idle();
        ListView choices = settings.get().getListView();
        // Clicking list row 7 turns the sp_clear_quit preference on.
        choices.performItemClick(null, 7, 7);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(browser)
                .getBoolean(browser.getString(R.string.sp_clear_quit), false));
        settings.pause().stop().destroy();
        assertFalse(ClearBrowserHistoryActivity.ACTIVITY_STARTED);

        // With sp_clear_quit on, destroying the browser starts ClearBrowserHistoryService;
        // controller is set to null so that closeBrowser doesn't destroy the activity a second
        // time.
        controller.pause().stop().destroy();
        controller = null;
        Intent clearing = shadowOf(browser).getNextStartedService();
        assertEquals(ClearBrowserHistoryService.class.getName(), clearing.getComponent().getClassName());
    }
}
