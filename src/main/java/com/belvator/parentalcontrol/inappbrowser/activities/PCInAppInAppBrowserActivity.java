/*
 * Runs a tabbed in-app browser in which each tab is either a CustomWebView page or a
 * BrowserRelativeLayout panel: a home grid, a bookmark or history list, or a blocked-page alert,
 * each told apart by an integer flag from 256 to 261. Four pieces of state must stay in step
 * whenever a tab is opened, replaced or removed: InAppBrowserContainer holds the tabs in order,
 * switcherContainer shows one album view per tab in that same order, contentFrame holds the active
 * tab's view, and currentInAppBrowserTabController names that tab. Tabs call back into this
 * activity through InAppBrowserController for switching, removal, progress and omnibox updates.
 * URLs loaded by updateAlbum and pinAlbums, and pages reported through onPageStarted, are first
 * handed to checkURL. Bookmarks, history and home-grid tiles come from
 * InAppWBrowserDatabaseAction, which is opened and closed around each use.
 */
package com.belvator.parentalcontrol.inappbrowser.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.api.BusEvents;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserDatabaseAction;
import com.belvator.parentalcontrol.inappbrowser.database.InAppWBrowserItem;
import com.belvator.parentalcontrol.inappbrowser.gridcontent.DynamicGridView;
import com.belvator.parentalcontrol.inappbrowser.helper.DialogMenuItem;
import com.belvator.parentalcontrol.inappbrowser.helper.InAppBrowserHelper;
import com.belvator.parentalcontrol.inappbrowser.helper.InAppWBrowserRestrictionHelper;
import com.belvator.parentalcontrol.inappbrowser.helper.InAppWBrowserViewHelper;
import com.belvator.parentalcontrol.inappbrowser.helper.IntentHelper;
import com.belvator.parentalcontrol.inappbrowser.services.ClearBrowserHistoryService;
import com.belvator.parentalcontrol.inappbrowser.views.BrowserRelativeLayout;
import com.belvator.parentalcontrol.inappbrowser.views.CompleteAdapter;
import com.belvator.parentalcontrol.inappbrowser.views.CustomWebView;
import com.belvator.parentalcontrol.inappbrowser.views.DialogAdapter;
import com.belvator.parentalcontrol.inappbrowser.views.GeneralToastMessage;
import com.belvator.parentalcontrol.inappbrowser.views.GridAdapter;
import com.belvator.parentalcontrol.inappbrowser.views.GridItem;
import com.belvator.parentalcontrol.inappbrowser.views.InAppWBrowserAdapter;
import com.belvator.parentalcontrol.inappbrowser.views.SwitcherPanel;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserContainer;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserController;
import com.belvator.parentalcontrol.inappbrowser.webbrowser.InAppBrowserTabController;
import com.belvator.parentalcontrol.sdk.utils.UserType;
import com.belvator.parentalcontrol.sdk.utils.WebActionType;
import com.belvator.parentalcontrol.utils.AutosizeDialog;
import com.belvator.parentalcontrol.utils.CacheSitesController;
import com.belvator.parentalcontrol.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * The InflateParams lint warning is suppressed because tab, dialog and panel layouts are inflated
 * with a null parent. They get their layout params only when they are added to switcherContainer,
 * contentFrame or a dialog.
 */
@SuppressLint("InflateParams")
public class PCInAppInAppBrowserActivity extends AppCompatActivity implements InAppBrowserController {
	// Widget
	private SwitcherPanel switcherPanel;

	/**
	 * Made visible again by every pin method and on rotation, so that leaving the grid's edit mode
	 * never leaves the address bar hidden.
	 */
	private RelativeLayout omnibox;

	/**
	 * omniboxBookmark turns blue when the current page's URL is bookmarked (see updateBookmarks).
	 * omniboxRefresh also serves as a stop button: updateRefresh swaps its icon while progress is
	 * below 100.
	 */
	private ImageButton omniboxBookmark, omniboxRefresh;

	/**
	 * Scrolled to the active album's left edge each time a tab is shown or pinned.
	 */
	private HorizontalScrollView switcherScroller;

	/**
	 * Holds one album view per tab, in the same order as InAppBrowserContainer. The updateAlbum
	 * overloads rely on indexOfChild here matching the tab's index in the container.
	 */
	private LinearLayout switcherContainer;

	/**
	 * Holds only the active tab's view; every switch calls removeAllViews before adding the new
	 * one.
	 */
	private FrameLayout contentFrame;

	/**
	 * Address entry box. Its dropdown is filled from history by updateAutoComplete.
	 */
	private AutoCompleteTextView inputBox;

	private ProgressBar progressBar;

	/**
	 * Reassigned by each createDialogInstance call. Every menu method attaches its click listener
	 * right after creating its dialog, so this field always points at the list of the most
	 * recently built menu.
	 */
	private ListView listViewDialogMenu;

	// Boolean
	private static boolean quit = false;

	/**
	 * True from onCreate until the first onPause. onResume returns early while it is set, so the
	 * first resume does not dispatch the intent again after onCreate has already done so.
	 */
	private boolean create = true;

	/**
	 * Set from the SIGNAL_FROM_MAIN_APP extra. When true, pressing back on a web page with no
	 * history closes the browser instead of going to the home grid.
	 */
	private boolean openedByMainApp = false;

	// Integer
	private static final int DOUBLE_TAPS_QUIT_DEFAULT = 2000;

	// Float
	private float dimen156dp, dimen144dp, dimen117dp, dimen108dp, dimen48dp;
	
	// Types
	private int shortAnimTime = 0;

	/**
	 * The active tab. It is null until the first album is shown, and most callbacks return early
	 * or show a failure toast while it is null.
	 */
	private InAppBrowserTabController currentInAppBrowserTabController = null;

	// Application signal values
	public static final String SIGNAL_FROM_MAIN_APP = "mainAppSignal";

	// Methods
	private synchronized void addAlbum(int tabViewFlag,
			final boolean expandPanel) {
		// Builds a new panel tab, appends it to InAppBrowserContainer and to the switcher strip,
		// then shows it. Flags 256 and 257 get the record-list layout filled by initBHList. Flag
		// 258 gets the home grid with a forced refresh. Any other flag becomes a plain home page
		// flagged 259 whose grid is filled without the delayed recapture. Each cover is captured
		// before the list or grid is filled, so it shows the empty layout until a later capture
		// replaces it.
		InAppBrowserTabController albumController;

		switch (tabViewFlag) {
		case 257: // history
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.record_list, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(257);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_history));

			initBHList((BrowserRelativeLayout) albumController, false);
			break;
		case 256: // bookmarks
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.record_list, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(256);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_bookmarks));

			initBHList((BrowserRelativeLayout) albumController, false);
			break;
		case 258: // home grid
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.home, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(258);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_home));

			initHomeGrid((BrowserRelativeLayout) albumController, true);
			break;
		default:
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.home, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(259);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_home));

			initHomeGrid((BrowserRelativeLayout) albumController, false);
			break;
		}

		View album = albumController.getAlbumView();
		album.setVisibility(View.INVISIBLE);
		// The tab is registered in the container before its view joins the strip, so the index of
		// the new tab in both collections is the last one.
		InAppBrowserContainer.add(albumController);
		this.switcherContainer.addView(album, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Shown without animation, and the switcher is expanded. expandPanel is passed on as
		// showAlbum's updateCover argument, so it decides whether the cover is recaptured after
		// shortAnimTime.
		showAlbum(albumController, false, true, expandPanel);

		album.setVisibility(View.VISIBLE);

		// The new tab is a panel, not a CustomWebView, so this sets both navigation icons to
		// disabled.
		setStateForBrowserButtons();
	}

	private synchronized void addCustomAlbum(int albumFlag, String url,
			String currentTitle) {
		// Works like addAlbum but for alert pages. Flags 260 and 261 inflate their alert layouts
		// and wire the buttons through initBlockedPageEvents, using the blocked URL and title.
		// Other flags fall back to a plain home page flagged 259. The switcher is expanded and the
		// cover is not recaptured, because showAlbum receives updateCover false.
		InAppBrowserTabController albumController;

		switch (albumFlag) {
		case 260: // safe browsing alert
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.safebrowsing_alert_activity, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(260);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_home));

			initBlockedPageEvents(
					(BrowserRelativeLayout) albumController,
					url,
					currentTitle);
			break;
		case 261: // anti-phishing alert
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.antiphishing_alert_activity, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(261);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_home));

			initBlockedPageEvents(
					(BrowserRelativeLayout) albumController,
					url,
					currentTitle);
			break;
		default:
			albumController = (BrowserRelativeLayout) getLayoutInflater()
					.inflate(R.layout.home, null, false);
			((BrowserRelativeLayout) albumController)
					.setBrowserController(this);
			((BrowserRelativeLayout) albumController)
					.setFlag(259);
			((BrowserRelativeLayout) albumController)
					.setAlbumCover(InAppWBrowserViewHelper.capture(
							(BrowserRelativeLayout) albumController, dimen144dp,
							dimen108dp, false, Bitmap.Config.RGB_565));
			((BrowserRelativeLayout) albumController)
					.setAlbumTitle(getString(R.string.album_title_home));

			initHomeGrid((BrowserRelativeLayout) albumController, false);
			break;
		}

		View album = albumController.getAlbumView();
		album.setVisibility(View.INVISIBLE);
		InAppBrowserContainer.add(albumController);
		this.switcherContainer.addView(album, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		showAlbum(albumController, false, true, false);

		album.setVisibility(View.VISIBLE);

		setStateForBrowserButtons();
	}

	private void addNewBookmark(InAppWBrowserDatabaseAction DatabaseAction,
			String title, String url) {
		// The caller has already opened DatabaseAction and passed it here through
		// showBookmarkDialog. Both exits close it. With an empty title nothing is stored and a
		// failure toast is shown.
		if (TextUtils.isEmpty(title)) {
			GeneralToastMessage.show(
					PCInAppInAppBrowserActivity.this,
					R.string.toast_add_bookmark_failed);
			DatabaseAction.close();
			return;
		}

		// The bookmark is stamped with the current time in milliseconds.
		InAppWBrowserItem item = new InAppWBrowserItem(title, url,
				System.currentTimeMillis());
		DatabaseAction.addBookmark(item);

		GeneralToastMessage.show(PCInAppInAppBrowserActivity.this,
				R.string.toast_add_bookmark_successful);

		DatabaseAction.close();
		// Refreshes the omnibox bookmark icon and the autocomplete list so they reflect the new
		// row.
		updateBookmarks();
		updateAutoComplete();
	}

	private void checkURL(String url) {
		// Hands the URL to InAppWBrowserRestrictionHelper.checkLoadUrl with this activity as
		// context. Every loadUrl and reload in this class is preceded by a call here.
		InAppWBrowserRestrictionHelper restrictionHelper = 
				new InAppWBrowserRestrictionHelper();
		restrictionHelper.checkLoadUrl(this, url);
		
        try {
            Thread.sleep(1000);   
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	private void checkForValidURIData() {
		// Read on each call, so the flag follows the launch intent that onCreate sees.
		openedByMainApp = getIntent().getBooleanExtra(SIGNAL_FROM_MAIN_APP, false);
		
		try {
			// A data URI on the launch intent is loaded into the active tab. onCreate runs
			// dispatchIntent first, and that always leaves some tab active, so updateAlbum does
			// not return early here. Any exception is printed and the launch continues without
			// loading the URI.
			Uri uri = getIntent().getData();
			if(uri != null){
				final String urlAddress = uri.toString();
				updateAlbum(urlAddress);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AlertDialog createDialogInstance(List<DialogMenuItem> menuItems) {
		// Builds and shows a cancellable dialog whose body is a list of menuItems. The list is
		// stored in listViewDialogMenu so the caller can attach its click handler, and the shown
		// dialog is returned so that handler can dismiss it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);

		// AlertDialog
		FrameLayout dialog = (FrameLayout) getLayoutInflater().inflate(
				R.layout.dialog_list, null, false);
		dialogBuilder.setView(dialog);

		// init listView
		listViewDialogMenu = (ListView) dialog
				.findViewById(R.id.dialog_list);

		BaseAdapter adapter = new DialogAdapter(this,
				R.layout.dialog_text_item, menuItems);
		listViewDialogMenu.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
		return alertDialog;
	}

	private void deleteBookmarkItem(final InAppWBrowserItem listItem,
			final InAppWBrowserAdapter BAdapter,
			List<InAppWBrowserItem> listItems, int position) {
		// Removes a row from the table that matches the visible panel: bookmarks for flag 256,
		// history for 257. Any other flag deletes nothing in the database, yet the row is still
		// removed from the list on screen.
		InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
				this);
		DatabaseAction.open(true);

		if (currentInAppBrowserTabController.getFlag() == 256) {
			DatabaseAction.deleteBookmark(listItem);
		} else if (currentInAppBrowserTabController.getFlag() == 257) {
			DatabaseAction.deleteHistory(listItem);
		}

		DatabaseAction.close();
		// listItems is the list backing BAdapter, so removing at position and then notifying keeps
		// the ListView in step without querying the database again. position must be a valid index
		// into that list.
		listItems.remove(position);
		BAdapter.notifyDataSetChanged();
		updateBookmarks();
		updateAutoComplete();

		GeneralToastMessage.show(
				PCInAppInAppBrowserActivity.this,
				R.string.toast_delete_successful);
	}

	private void deleteBrowserTab(GridItem item) {
		// Deletes the tile row and then the thumbnail file that saveTabInfo wrote under the tile's
		// filename.
		InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
				this);
		DatabaseAction.open(true);
		DatabaseAction.deleteGridItem(item);
		DatabaseAction.close();
		deleteFile(item.getFilename());

		// The cast assumes the active tab is a panel. It is reached only from the grid's
		// long-press menu, which exists only on home panels. The grid is rebuilt so the tile
		// disappears.
		initHomeGrid(
				(BrowserRelativeLayout) currentInAppBrowserTabController,
				true);

		GeneralToastMessage.show(
				PCInAppInAppBrowserActivity.this,
				R.string.toast_delete_successful);
	}

	private void dispatchIntent(Intent intent) {
		// Clears the IntentHelper flag, then rebuilds the strip with url null. That reactivates
		// the current tab, activates the last tab, or creates a home tab when there are none.
		IntentHelper.setClear(false);
		pinAlbums(null);
	}

	private boolean displayActionMenu() {
		// Picks the overflow menu for the active tab. The bookmarks panel (256) gets the bookmarks
		// menu, home pages (258 and 259) get the general menu, and web views get the full menu.
		// History and alert panels get no menu. The method returns true in every case.
		if (currentInAppBrowserTabController != null
				&& currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
			switch (((BrowserRelativeLayout) currentInAppBrowserTabController)
					.getFlag()) {
			case 256:
				initBookmarksMenuEvents();
				break;
			case 258:
				initGeneralMenuEvents();
				break;
			case 259:
				initGeneralMenuEvents();
				break;
			default:
				break;
			}
		} else if (currentInAppBrowserTabController != null
				&& currentInAppBrowserTabController instanceof CustomWebView) {
			initWebViewFullMenuEvents();
		}
		return true;
	}

	private void doubleTapsQuit() {
		// The first press sets quit, shows a toast and starts a timer thread that clears quit
		// after DOUBLE_TAPS_QUIT_DEFAULT (2000 ms). A second press while quit is still set
		// finishes the activity with no transition. For example, presses at 0 s and 1.5 s close
		// the browser, while a second press at 2.5 s counts as a new first press.
		final Timer timerForQuit = new Timer();// 2 seconds timer
		if (!quit) {
			// The first time to press the Back button
			quit = true;
			// Show notification toast msg
			GeneralToastMessage.show(
					PCInAppInAppBrowserActivity.this,
					R.string.toast_double_taps_quit);
			// Exe Timer
			timerForQuit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Reset after 2 seconds
					quit = false;
					timerForQuit.cancel();
				}
			}, DOUBLE_TAPS_QUIT_DEFAULT);
		} else { // At 2 seconds again pressed
			timerForQuit.cancel();
			finish();
			overridePendingTransition(0, 0);
		}
	}

	private void editBookmarkItem(final InAppWBrowserAdapter BAdapter,
			final InAppWBrowserDatabaseAction DatabaseAction,
			String updateTitle, String updateUrl,
			final InAppWBrowserItem listItem) {
		// An empty title shows a toast. The item stays unchanged and DatabaseAction is closed.
		if (updateTitle.isEmpty()) {
			GeneralToastMessage.show(
					PCInAppInAppBrowserActivity.this,
					R.string.toast_input_empty);
			DatabaseAction.close();
			return;
		}

		// listItem is the same object held in the adapter's list, so changing it in place and
		// calling notifyDataSetChanged shows the new title and URL without reloading. A sorted
		// bookmark list is not re-sorted after the edit.
		listItem.setTitle(updateTitle);
		listItem.setURL(updateUrl);
		DatabaseAction.updateBookmark(listItem);
		DatabaseAction.close();
		BAdapter.notifyDataSetChanged();
	}

	private void hideSoftInput(View view) {
		// Focus is cleared first, so the box does not keep the cursor once the keyboard is gone.
		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void initBHList(BrowserRelativeLayout recordList,
			boolean forceRefresh) {
		// With forceRefresh the progress bar restarts at 0 and is completed only after the delayed
		// cover capture below. Without forceRefresh the bar is left as it was.
		if (forceRefresh)
			updateProgress(0);

		// Plain and alert pages have no list, so their progress is completed at once.
		switch (recordList.getFlag()) {
		case 259:
			updateProgress(100);
			return;
		case 260:
			updateProgress(100);
			return;
		case 261:
			updateProgress(100);
			return;
		}

		InAppWBrowserDatabaseAction DA = new InAppWBrowserDatabaseAction(
				this);
		DA.open(false);

		List<InAppWBrowserItem> listItems;
		if (recordList.getFlag() == 256) {
			listItems = DA.listBookmarks();
			// Bookmarks are sorted by title with String.compareTo, which compares code units and
			// is case-sensitive. So "Zoo" comes before "apple". History keeps the order the
			// database returns.
			Collections.sort(listItems, (item, otherItem) -> item.getTitle().compareTo(otherItem.getTitle()));
		} else if (recordList.getFlag() == 257) {
			listItems = DA.listHistory();
		} else {
			listItems = new ArrayList<InAppWBrowserItem>();
		}

		DA.close();

		ListView listView = (ListView) recordList
				.findViewById(R.id.record_list);
		TextView emptyView = (TextView) recordList
				.findViewById(R.id.record_list_empty);
		// The empty-view TextView is shown in place of the list when it has no rows.
		listView.setEmptyView(emptyView);

		final InAppWBrowserAdapter adapter = new InAppWBrowserAdapter(
				this, R.layout.record_item, listItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (forceRefresh) {
			// The cover is recaptured after shortAnimTime, once the adapter's rows have been laid
			// out.
			listView.postDelayed(() -> {
				recordList.setAlbumCover(InAppWBrowserViewHelper.capture(recordList,
						dimen144dp, dimen108dp, false, Bitmap.Config.RGB_565));
				updateProgress(100);
			}, shortAnimTime);
		}

		// The active tab is this panel, so updateAlbum replaces it with a new web view in the same
		// slot and loads the clicked URL.
		listView.setOnItemClickListener((parent, view, position, id) ->
				updateAlbum(listItems.get(position).getURL()));

		// Returning true consumes the long press, so no item click follows. The menu offers copy,
		// edit and delete.
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			showListMenu(adapter, listItems, position);
			return true;
		});
	}

	private void initBlockedPageEvents(final BrowserRelativeLayout alertPage,
			final String url, String currentTitle) {

		// Flag 260 gets the parental-control buttons and 261 the web-security buttons. Other flags
		// wire nothing.
		switch (alertPage.getFlag()) {
		case 260:
			initPCListeners(alertPage, url, currentTitle);
			break;
		case 261:
			initWebSecurityListeners(alertPage, url);
			break;
		}
	}

	private void initBookmarksMenuEvents() {
		// For click events
		String[] settingItems = getResources().getStringArray(
				R.array.bookmarks_menu);

		// DialogItem
		final List<DialogMenuItem> menuItems = new ArrayList<>();
		// The order of these entries must match R.array.bookmarks_menu and the switch positions
		// below.
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_view_tabs,
				settingItems[0]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_history_active,
				settingItems[1]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_setting_active,
				settingItems[2]));

		// create Dialog instance
		final AlertDialog menuDialog = createDialogInstance(menuItems);

		// Init menu item click listener
		listViewDialogMenu
				.setOnItemClickListener((parent, clickedView, position, id) -> {
					switch (position) {
					case 0:
						// Click the expand album button
						saveTabInfo();
						// saveTabInfo returns at once here, because the active tab is a bookmarks
						// panel and not a web view. A new home tab then opens with its cover
						// recaptured.
						addAlbum(
								258,
								true);
						break;
					case 1:
						// Click the Clear history button
						InAppBrowserHelper.clearHistory(this);
						updateAutoComplete();
						GeneralToastMessage
								.show(PCInAppInAppBrowserActivity.this,
										R.string.toast_clear_successful);
						break;
					case 2:
						// Click the settings button
						ClearBrowserHistoryActivity.ACTIVITY_STARTED = true;
						Intent settingIntent = new Intent(
								PCInAppInAppBrowserActivity.this,
								ClearBrowserHistoryActivity.class);
						startActivity(settingIntent);
						break;
					}

					// Both hide and dismiss are called, so the dialog is removed whichever item
					// was chosen. A click on an index outside the switch also just closes it.
					menuDialog.hide();
					menuDialog.dismiss();
				});
	}

	private void initGeneralMenuEvents() {
		// For click events
		String[] settingItems = getResources().getStringArray(R.array.general_menu);

		// DialogItem
		final List<DialogMenuItem> menuItems = new ArrayList<>();
		// Four entries, in the order of R.array.general_menu. Position 1 opens a bookmarks panel
		// (flag 256) as a new tab.
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_view_tabs,
				settingItems[0]));
		menuItems.add(new DialogMenuItem(
				R.drawable.ic_action_bookmark_active_dark,
				settingItems[1]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_history_active,
				settingItems[2]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_setting_active,
				settingItems[3]));

		// create Dialog instance
		final AlertDialog menuDialog = createDialogInstance(menuItems);

		// Init menu item click listener
		listViewDialogMenu
				.setOnItemClickListener((parent, clickedView, position, id) -> {
					switch (position) {
					case 0:
						// Click the expand album button
						saveTabInfo();
						addAlbum(
								258,
								true);
						break;
					case 1:
						// Click the Records button
						saveTabInfo();
						addAlbum(
								256,
								true);
						break;
					case 2:
						// Click the Clear history button
						InAppBrowserHelper.clearHistory(this);
						updateAutoComplete();
						GeneralToastMessage
								.show(PCInAppInAppBrowserActivity.this,
										R.string.toast_clear_successful);
						break;
					case 3:
						// Click the settings button
						ClearBrowserHistoryActivity.ACTIVITY_STARTED = true;
						Intent settingIntent = new Intent(
								PCInAppInAppBrowserActivity.this,
								ClearBrowserHistoryActivity.class);
						startActivity(settingIntent);
						break;
					}

					menuDialog.hide();
					menuDialog.dismiss();
				});
	}

	private void initHomeGrid(BrowserRelativeLayout homeView,
			boolean forceRefresh) {
		// Loads the home tiles from the database and shows them in the grid. Items are read before
		// the layout is checked, so a layout without a home_grid view still opens and closes the
		// database.
		if (forceRefresh) {
			updateProgress(0);
		}

		List<GridItem> gridItems;
		InAppWBrowserDatabaseAction DA = new InAppWBrowserDatabaseAction(
				this);
		DA.open(false);
		gridItems = DA.listGrid();
		DA.close();

		final DynamicGridView gridView = (DynamicGridView) homeView
				.findViewById(R.id.home_grid);

		if (gridView == null) {
			return;
		}

		gridView.setEmptyView(null);

		BaseAdapter adapter;
		// The column count follows the current orientation: 3 in landscape, otherwise 2.
		// onConfigurationChanged rebuilds the grid so the count follows rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adapter = new GridAdapter(this, gridItems, 3);
		} else {
			adapter = new GridAdapter(this, gridItems, 2);
		}
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (forceRefresh) {
			// Same delayed capture as in initBHList. It sets the progress bar to 100 only when
			// forceRefresh started it at 0.
			gridView.postDelayed(() -> {
				homeView.setAlbumCover(InAppWBrowserViewHelper.capture(homeView,
						dimen144dp, dimen108dp, false, Bitmap.Config.RGB_565));
				updateProgress(100);
			}, shortAnimTime);
		}

		// Clicking a tile loads its URL through updateAlbum, which swaps the home panel for a web
		// view in the same slot.
		gridView.setOnItemClickListener((parent, view, position, id) ->
				updateAlbum(gridItems.get(position).getURL()));

		gridView.setOnItemLongClickListener((parent, view, index, id) -> {
			showGridMenu(gridItems.get(index));
			return true;
		});
	}

	private void initListeners() {
		// Left button
		ImageButton wwwBack = (ImageButton) findViewById(R.id.www_back);
		if (wwwBack != null) {
			wwwBack.setOnClickListener(v -> {
				if (currentInAppBrowserTabController instanceof CustomWebView) {
					if (((CustomWebView) currentInAppBrowserTabController)
							.canGoBack()) {
						((CustomWebView) currentInAppBrowserTabController)
								.goBack();
					}
				}
			});
		}

		ImageButton wwwForward = (ImageButton) findViewById(R.id.www_forward);
		if (wwwForward != null) {
			wwwForward.setOnClickListener(v -> {
				if (currentInAppBrowserTabController instanceof CustomWebView) {
					if (((CustomWebView) currentInAppBrowserTabController)
							.canGoForward()) {
						((CustomWebView) currentInAppBrowserTabController)
								.goForward();
					}
				}
			});
		}
	}

	private void initOmnibox() {
		omnibox = (RelativeLayout) findViewById(R.id.main_omnibox);
		inputBox = (AutoCompleteTextView) findViewById(R.id.main_omnibox_input);
		omniboxBookmark = (ImageButton) findViewById(R.id.main_omnibox_bookmark);
		omniboxRefresh = (ImageButton) findViewById(R.id.main_omnibox_refresh);
		ImageButton omniboxMenu = (ImageButton) findViewById(R.id.main_omnibox_overflow);
		progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);

		// Add listeners
		inputBox.setOnEditorActionListener((v, actionId, event) -> {
			if (currentInAppBrowserTabController == null) {
				return false;
			}

			String result = inputBox.getText().toString().trim();

			// Check URL
			if (result.isEmpty()) {
				GeneralToastMessage.show(
						PCInAppInAppBrowserActivity.this,
						R.string.toast_input_empty);
				return true;
			}

			updateAlbum(result);
			hideSoftInput(inputBox);
			return false;
		});

		// Sets the initial bookmark icon and autocomplete before any tab exists. With no tab,
		// updateBookmarks shows the dark icon.
		updateBookmarks();
		updateAutoComplete();

		// Toggles the bookmark for the current page. If the URL is already stored it is deleted at
		// once. Otherwise the add dialog opens, takes over the writable DatabaseAction opened
		// here, and closes it on cancel or save.
		omniboxBookmark.setOnClickListener(v -> {
			// If the current Addr is valid, then:
			if (!prepareRecord()) {
				GeneralToastMessage.show(
						PCInAppInAppBrowserActivity.this,
						R.string.toast_add_bookmark_failed);
				return;
			}

			// prepareRecord returns true only when the active tab is a CustomWebView, so this cast
			// holds.
			CustomWebView currentAlbum = (CustomWebView) currentInAppBrowserTabController;
			if (currentAlbum != null) {
				String title = currentAlbum.getTitle();
				String url = currentAlbum.getUrl();

				// If the current Addr is bookmarked, then
				InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
						PCInAppInAppBrowserActivity.this);
				DatabaseAction.open(true);
				if (DatabaseAction.checkBookmark(url)) {
					DatabaseAction.deleteBookmark(url);

					GeneralToastMessage
							.show(PCInAppInAppBrowserActivity.this,
									R.string.toast_delete_bookmark_successful);

					DatabaseAction.close();
					updateBookmarks();
					updateAutoComplete();
				}
				// If the current Addr is not bookmarked, then
				else {
					showBookmarkDialog(DatabaseAction, title, url, false,
							null, null);
				}
			}
		});

		// On a web page, the button reloads after re-checking the URL once loading has finished,
		// and stops loading while a page is still loading. On the home grid (258) it rebuilds the
		// grid. Any other panel goes to initBHList, which re-reads bookmarks or history or, for
		// flags 259 to 261, just completes the progress bar.
		omniboxRefresh.setOnClickListener(v -> {
			if (currentInAppBrowserTabController == null) {
				GeneralToastMessage.show(
						PCInAppInAppBrowserActivity.this,
						R.string.toast_refresh_failed);
			} else if (currentInAppBrowserTabController instanceof CustomWebView) {
				CustomWebView cusWebContent = (CustomWebView) currentInAppBrowserTabController;

				if (cusWebContent.isLoadFinish()) {
					checkURL(cusWebContent.getUrl());
					cusWebContent.reload();
				} else {
					cusWebContent.stopLoading();
				}
			} else if (currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
				if (((BrowserRelativeLayout) currentInAppBrowserTabController)
						.getFlag() == 258) {
					initHomeGrid(
							(BrowserRelativeLayout) currentInAppBrowserTabController,
							true);
				} else {
					initBHList(
							(BrowserRelativeLayout) currentInAppBrowserTabController,
							true);
				}
			} else {
				GeneralToastMessage.show(
						PCInAppInAppBrowserActivity.this,
						R.string.toast_refresh_failed);
			}
		});

		omniboxMenu.setOnClickListener(v -> displayActionMenu());
	}

	private void initPCListeners(final BrowserRelativeLayout alertPage,
			final String url, final String currentTitle) {
		// Close opens a new plain home tab through pinAlbum(259). The alert tab itself stays in
		// the container and the strip.
		Button close = (Button) alertPage.findViewById(R.id.btn_safebrw_close);
		Button riskButton = (Button) alertPage.findViewById(R.id.btn_risks);

		if (close != null) {
			close.setOnClickListener(v -> pinAlbum(259));
		}

		// Parent users do not see the risk button. For other users it posts an UnlockSite event of
		// type PARENTAL on the default EventBus, carrying the page title and the blocked URL.
		if (ApplicationSettings.getInstance().getUserType() == UserType.PARENT) {
			riskButton.setVisibility(View.GONE);
		} else {
			riskButton.setOnClickListener(v ->
					EventBus.getDefault().post(new BusEvents.UnlockSite(
							WebActionType.PARENTAL, currentTitle, url)));
		}
	}

	private void initSwitcherView() {
		switcherScroller = (HorizontalScrollView) findViewById(R.id.switcher_scroller);
		switcherContainer = (LinearLayout) findViewById(R.id.switcher_container);
	}

	private void initWebSecurityListeners(final BrowserRelativeLayout alertPage,
			final String url) {
		Button btnRisk = (Button) alertPage.findViewById(R.id.btn_risks);
		// The label depends on the user type: parents get the proceed-anyway text, and other users
		// get the request-unlock text.
		btnRisk.setText(ApplicationSettings.getInstance().getUserType() == UserType.PARENT ?
				R.string.belvator_phishing_anyway_txt : R.string.request_unlock);
		if (btnRisk != null) {
			btnRisk.setOnClickListener(view -> {
				// For parents, a hash of the URL is stored in CacheSitesController with the value
				// 0, and the URL then opens in a new web view tab through pinAlbums(url). Other
				// users post an UnlockSite event of type PHISHING with an empty title.
				long urlHash = Utils.generateHash(url);

				if (ApplicationSettings.getInstance().getUserType() == UserType.PARENT) {
					CacheSitesController.getInstance()
							.addCacheItem(PCInAppInAppBrowserActivity.this, urlHash, 0);
					pinAlbums(url);
				} else {
					EventBus.getDefault().post(new BusEvents.UnlockSite(
							WebActionType.PHISHING, "", url));
				}
			});
		}

		Button btnSafe = (Button) alertPage.findViewById(R.id.btn_take_me_safety);
		if (btnSafe != null) {
			// Like the alert's close button, this adds a new plain home tab and leaves the alert
			// tab in place.
			btnSafe.setOnClickListener(v -> pinAlbum(259));
		}
	}

	private void initWebViewFullMenuEvents() {
		// For click events
		String[] settingItems = getResources().getStringArray(
                R.array.main_menu);

		// DialogItem
		final List<DialogMenuItem> menuItems = new ArrayList<>();
		// Six entries, in the order of R.array.main_menu. Positions 0 and 1 both save the page as
		// a home tile and open a new home tab. Position 2 saves the page and opens a bookmarks
		// tab, 3 clears history, 4 opens settings, and 5 closes the browser.
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_add_active,
				settingItems[0]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_view_tabs,
				settingItems[1]));
		menuItems.add(new DialogMenuItem(
				R.drawable.ic_action_bookmark_active_dark,
				settingItems[2]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_history_active,
				settingItems[3]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_setting_active,
				settingItems[4]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_cl_dark,
				settingItems[5]));

		// create Dialog instance
		final AlertDialog menuDialog = createDialogInstance(menuItems);

		// Init menu item click listener
		listViewDialogMenu
				.setOnItemClickListener((parent, clickedView, position, id) -> {
					switch (position) {
					case 0:
						saveTabInfo();
						addAlbum(
								258,
								true);
						break;
					case 1:
						// Click the expand album button
						saveTabInfo();
						addAlbum(
								258,
								true);
						break;
					case 2:
						// Click the Records button
						saveTabInfo();
						addAlbum(
								256,
								true);
						break;
					case 3:
						// Click the Clear history button
						InAppBrowserHelper.clearHistory(this);
						updateAutoComplete();
						GeneralToastMessage
								.show(PCInAppInAppBrowserActivity.this,
										R.string.toast_clear_successful);
						break;
					case 4:
						// Click the settings button
						ClearBrowserHistoryActivity.ACTIVITY_STARTED = true;
						Intent settingIntent = new Intent(
								PCInAppInAppBrowserActivity.this,
								ClearBrowserHistoryActivity.class);
						startActivity(settingIntent);
						break;
					case 5:
						finish();
						overridePendingTransition(0,0);
						break;
					}

					menuDialog.hide();
					menuDialog.dismiss();
				});
	}

	private boolean onKeyCodeBack(boolean doubleTapQuit) {
		// Steps are tried in order, and the first that applies ends the method. A switcher that is
		// not expanded is expanded. A web view with history goes back. A web view without history
		// becomes the home grid, unless the main app opened the browser. Bookmark or history
		// panels become the home grid. The home grid runs the double-tap check. Anything else,
		// including no tab at all, finishes the activity.
		hideSoftInput(inputBox);

		if (switcherPanel.getStatus() != SwitcherPanel.Status.EXPANDED) {
			switcherPanel.expanded();
			return true;
		}

		if (currentInAppBrowserTabController != null) {
			if (currentInAppBrowserTabController instanceof CustomWebView) {
				CustomWebView webView = (CustomWebView) currentInAppBrowserTabController;
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}

				// Return to the home grid unless the main app opened this page
				if (!openedByMainApp) {
					// The web view's slot is replaced by a new home panel flagged 258, so the page
					// is no longer among the tabs.
					updateAlbum(258);
					setStateForBrowserButtons();
					return true;
				}
			} else if (currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
				switch (currentInAppBrowserTabController.getFlag()) {
				case 256:
				case 257:
					updateAlbum(258);
					return true;
				case 258:
					// Back on the home grid is always consumed. The activity closes only through
					// doubleTapsQuit's second press within two seconds.
					if (doubleTapQuit) {
						doubleTapsQuit();
					}
					return true;
				default:
					break;
				}
			}
		}

		finish();
		overridePendingTransition(0, 0);
		return true;
	}

	/**
	 * Rebuilds the strip from InAppBrowserContainer in container order, points each tab's
	 * controller at this activity and deactivates every tab. Exceptions for a single tab are
	 * printed and the loop moves on to the next one. What follows depends on url and on the
	 * container, as traced below.
	 */
	private synchronized void pinAlbums(final String url) {
		// Hide the the keyboard
		hideSoftInput(inputBox);
		// Set the Omnibox view
		omnibox.setVisibility(View.VISIBLE);
		// remove all albums
		switcherContainer.removeAllViews();
		// add all the albums
		for (InAppBrowserTabController album : InAppBrowserContainer.list()) {

			try {
                if (album instanceof CustomWebView) {
					((CustomWebView) album).setInAppBrowserController(this);
				} else if (album instanceof BrowserRelativeLayout) {
					((BrowserRelativeLayout) album)
							.setBrowserController(this);
				}

				if(switcherContainer == null) continue;
				
				switcherContainer.removeView(album.getAlbumView());
				switcherContainer.addView(album.getAlbumView(),
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
				album.getAlbumView().setVisibility(View.VISIBLE);
				album.deactivate();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// With url null there are three cases. An empty container gets a new plain home tab. If a
		// tab is still current, it is reactivated. Otherwise, as on first launch, the last tab in
		// the container becomes current. A non-null url always opens a new web view tab at the
		// end.
		if (InAppBrowserContainer.size() < 1 && url == null) {
			addAlbum(259, true);
		} else if (InAppBrowserContainer.size() >= 1 && url == null
				&& currentInAppBrowserTabController != null) {
			currentInAppBrowserTabController.activate();
		} else if (InAppBrowserContainer.size() >= 1 && url == null) {
			// for if the first time to show the album when user open the
			// application;
			currentInAppBrowserTabController = InAppBrowserContainer
					.get(InAppBrowserContainer.size() - 1);
			contentFrame.removeAllViews();
			contentFrame.addView((View) currentInAppBrowserTabController);
			currentInAppBrowserTabController.activate();
			// update Omnibox
			updateOmnibox();

			// Deferred by shortAnimTime so that the album view has been laid out before its left
			// edge is read for the scroll and before the page is captured as the cover.
			new Handler().postDelayed(() -> {
				// Scroll the switcher
				switcherScroller
						.smoothScrollTo(
								currentInAppBrowserTabController
								.getAlbumView().getLeft(), 0);
				// Update the album cover
				currentInAppBrowserTabController
						.setAlbumCover(InAppWBrowserViewHelper
								.capture((View) currentInAppBrowserTabController,
								dimen144dp, dimen108dp, false,
								Bitmap.Config.RGB_565));
			}, shortAnimTime);
		} else {
			// New web view tab for url. It is registered and appended to the strip, becomes the
			// only view in contentFrame and is then activated, after the previous tab has been
			// deactivated.
			CustomWebView webView = new CustomWebView(this);
			webView.setInAppBrowserController(this);
			webView
					.setFlag(259);
			webView.setAlbumCover(InAppWBrowserViewHelper.capture(webView,
					dimen144dp, dimen108dp, false, Bitmap.Config.RGB_565));
			webView.setAlbumTitle(getString(R.string.album_untitled));

			InAppWBrowserViewHelper.bound(this, webView);
			
			checkURL(url);
			webView.loadUrl(url);

			InAppBrowserContainer.add(webView);

			View albumView = webView.getAlbumView();
			albumView.setVisibility(View.VISIBLE);
			switcherContainer.addView(albumView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// show album
			contentFrame.removeAllViews();
			contentFrame.addView(webView);
			if (currentInAppBrowserTabController != null) {
				currentInAppBrowserTabController.deactivate();
			}
			currentInAppBrowserTabController = webView;
			currentInAppBrowserTabController.activate();
			// update Omnibox
			updateOmnibox();

			new Handler().postDelayed(() -> {
				// scroll the switcher
				switcherScroller.smoothScrollTo(
						currentInAppBrowserTabController.getAlbumView()
								.getLeft(), 0);

				currentInAppBrowserTabController
						.setAlbumCover(InAppWBrowserViewHelper.capture(
								(View) currentInAppBrowserTabController,
								dimen144dp, dimen108dp, false, Bitmap.Config.RGB_565));
			}, shortAnimTime);
		}
	}

	private boolean prepareRecord() {
		if (currentInAppBrowserTabController == null) {
			return false;
		}

		boolean canBookmark = false;
		if (currentInAppBrowserTabController != null
				&& currentInAppBrowserTabController instanceof CustomWebView) {
			String title = ((CustomWebView) currentInAppBrowserTabController)
					.getTitle();
			String url = ((CustomWebView) currentInAppBrowserTabController)
					.getUrl();
			canBookmark = title != null && !title.isEmpty() && url != null
					&& !url.isEmpty() && !url.startsWith("about:")
					&& !url.startsWith("mailto:")
					&& !url.startsWith("intent://");
		}
		return canBookmark;
	}

	private void saveTabInfo() {
		// Saves the current web page as a home-grid tile. Panels are skipped, as are URLs that
		// already have a tile. saveTabInfo runs before the menus open a new tab, and in onDestroy.
		CustomWebView cusWebContent = null;

		if (currentInAppBrowserTabController == null) {
			return;
		}

		// title
		String title;

		// url
		String url;

		// file name
		String filename;

		if (currentInAppBrowserTabController instanceof CustomWebView) {
			cusWebContent = (CustomWebView) currentInAppBrowserTabController;
		} else {
			return;
		}

		if (cusWebContent == null) {
			return;
		}

		InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
				this);
		DatabaseAction.open(true);

		// is exist
		url = cusWebContent.getUrl();
		// If a tile already exists for this URL, the database stays unchanged and nothing is
		// captured.
		if (DatabaseAction.checkGridItem(url)) {
			DatabaseAction.close();
			return;
		}

		// A page with no title yet is saved as untitled, as its history entry is.
		title = cusWebContent.getTitle() != null ? cusWebContent.getTitle().trim()
				: getString(R.string.album_untitled);
		url = cusWebContent.getUrl().trim();

		// The thumbnail is 156dp by 117dp in ARGB_8888, larger than the RGB_565 switcher covers.
		// It is written to an app-private file named after the current time in milliseconds plus
		// ".png".
		Bitmap thumbnail = InAppWBrowserViewHelper.capture(cusWebContent, dimen156dp,
				dimen117dp, false, Bitmap.Config.ARGB_8888);
		filename = System.currentTimeMillis() + ".png";

		List<GridItem> gridItems = DatabaseAction.listGrid();
		// The new tile's position is the current tile count, so it goes last. With 3 tiles stored,
		// its index is 3.
		int index = gridItems.size();

		GridItem item = new GridItem(title, url, filename, index);

		// Bitmap to File
		InAppBrowserHelper.bitmap2File(this, thumbnail, filename);
		DatabaseAction.addGridItem(item);
		DatabaseAction.close();
	}

	private void setAntiPhishingActivityLog(final String url) {
	}

	private void setSafeBrowsingActivityLog(final String url) {
	}

	private void setStateForBrowserButtons() {
		ImageButton buttonForward = (ImageButton) findViewById(R.id.www_forward);
		ImageButton buttonBack = (ImageButton) findViewById(R.id.www_back);

		// if the current album is web view
		if (currentInAppBrowserTabController instanceof CustomWebView) {
			int albumFlag = currentInAppBrowserTabController.getFlag();

			if (albumFlag == 256
					|| albumFlag == 257) {
				if (buttonForward != null) {
					buttonForward
							.setImageResource(R.drawable.ic_action_forward_disabled);
				}

				if (buttonBack != null) {
					buttonBack
							.setImageResource(R.drawable.ic_action_back_disabled);
				}
				return;
			} else {
				CustomWebView webView = (CustomWebView) currentInAppBrowserTabController;

				if (buttonForward != null) {
					boolean canForward = webView.canGoForward();
					if (canForward) {
						buttonForward
								.setImageResource(R.drawable.ic_action_forward_active);
					} else {
						buttonForward
								.setImageResource(R.drawable.ic_action_forward_disabled);
					}
				}

				if (buttonBack != null) {
					boolean canBack = webView.canGoBack();
					if (canBack) {
						buttonBack
								.setImageResource(R.drawable.ic_action_back_active);
					} else {
						buttonBack
								.setImageResource(R.drawable.ic_action_back_disabled);
					}
				}
				return;
			}
		}

		if (buttonForward != null) {
			buttonForward
					.setImageResource(R.drawable.ic_action_forward_disabled);
		}

		if (buttonBack != null) {
			buttonBack.setImageResource(R.drawable.ic_action_back_disabled);
		}
	}

	/**
	 * One dialog serves both adding (isUpdate false) and editing (isUpdate true). The title,
	 * button label and save path are chosen from that flag. DatabaseAction arrives open, and every
	 * button path ends in its close.
	 */
	private void showBookmarkDialog(
			final InAppWBrowserDatabaseAction DatabaseAction,
			String updateTitle, String updateUrl, boolean isUpdate,
			final InAppWBrowserAdapter BAdapter,
			final InAppWBrowserItem listItem) {
		// Layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bookmarkDialog = inflater.inflate(R.layout.bookmarks_dialog, null);

		EditText title = (EditText) bookmarkDialog.findViewById(R.id.tb_name);
		if (title != null) {
			title.setText(updateTitle);
		}
			
		EditText url = (EditText) bookmarkDialog.findViewById(R.id.tb_url);
		if (url != null) {
			url.setText(updateUrl);
		}
		
		int titleRes = isUpdate ? R.string.edit_bookmarks_title
				: R.string.add_too_bookmarks_title;
		int btnLabelRes = isUpdate ? R.string.save : R.string.add_btn_lbl;

		TextView textViewTitle = (TextView) bookmarkDialog
				.findViewById(R.id.tv_dialog_title);
		if (textViewTitle != null) {
			textViewTitle.setText(titleRes);
		}

		final AutosizeDialog dialog = new AutosizeDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(bookmarkDialog);
		// The dialog cannot be cancelled with back or an outside tap. This keeps the open
		// DatabaseAction from being left unclosed by a dismissal that skips both buttons.
		dialog.setCancelable(false);
		dialog.show();

		Button buttonCancel = (Button) dialog.findViewById(R.id.cancelButton);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(v -> {
                    DatabaseAction.close();
                    dialog.dismiss();
                });
		}

		Button buttonAccept = (Button) dialog.findViewById(R.id.okButton);
		if (buttonAccept != null) {
			buttonAccept.setText(btnLabelRes);
			buttonAccept.setOnClickListener(v -> {
                    try {
                        String saveTitle = title.getText().toString();
                        String saveUrl = url.getText().toString();

                        // An empty title makes the callee show a toast, close the database and
                        // return. The dialog is still dismissed afterwards, so the entry is
                        // dropped. Exceptions are printed and leave the dialog open.
                        if (isUpdate) {
                            editBookmarkItem(BAdapter, DatabaseAction, saveTitle,
                                    saveUrl, listItem);
                        } else {
                            addNewBookmark(DatabaseAction, saveTitle, saveUrl);
                        }

                        hideSoftInput(title);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
		}

	}

	private void showEditDialog(final InAppWBrowserAdapter BAdapter,
			List<InAppWBrowserItem> listItems, int position) {
		// Opens a writable connection and passes it to the edit dialog, which closes it on cancel
		// or save.
		InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
				this);
		DatabaseAction.open(true);

		final InAppWBrowserItem listItem = listItems
				.get(position);
		String oldTitle = listItem.getTitle();
		String oldUrl = listItem.getURL();

		showBookmarkDialog(DatabaseAction, oldTitle, oldUrl, true, BAdapter,
				listItem);
	}

	/**
	 * Edits a home tile's title and URL. The cursor is placed at the end of the title and the
	 * omnibox keyboard is hidden. Unlike the bookmark dialog, an empty title only shows a toast
	 * and keeps this dialog open. A valid save changes the tile object in place and updates its
	 * database row.
	 */
	private void showEditTabItemDialog(final GridItem item) {
		String oldTitle;
		String oldUrl;

		oldTitle = item.getTitle();
		oldUrl = item.getURL();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.bookmarks_dialog, null);

		EditText title = (EditText) dialogLayout.findViewById(R.id.tb_name);
		if (title != null) {
			title.setText(oldTitle);
			title.setHint(R.string.dialog_title_hint);
			title.setSelection(item.getTitle().length());

			hideSoftInput(inputBox);
		}

		EditText url = (EditText) dialogLayout.findViewById(R.id.tb_url);
		if (url != null)
			url.setText(oldUrl);

		TextView textViewTitle = (TextView) dialogLayout
				.findViewById(R.id.tv_dialog_title);
		if (textViewTitle != null)
			textViewTitle.setText(R.string.edit_tabinfo_title);

		final AutosizeDialog dialog = new AutosizeDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);
		dialog.setCancelable(false);
		dialog.show();

		Button buttonCancel = (Button) dialog.findViewById(R.id.cancelButton);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(v -> dialog.dismiss());
		}

		Button buttonAccept = (Button) dialog.findViewById(R.id.okButton);
		if (buttonAccept != null) {
			buttonAccept.setText(R.string.save);
			buttonAccept.setOnClickListener(v -> {
                try {
                    String updateTitle = title.getText().toString();
                    String updateUrl = url.getText().toString();

                    if (updateTitle.isEmpty()) {
                        GeneralToastMessage.show(
                                PCInAppInAppBrowserActivity.this,
                                R.string.toast_input_empty);
                        return;
                    }

                    InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
                            PCInAppInAppBrowserActivity.this);
                    DatabaseAction.open(true);
                    item.setTitle(updateTitle);
                    item.setURL(updateUrl);
                    DatabaseAction.updateGridItem(item);
                    DatabaseAction.close();

                    hideSoftInput(title);

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
		}
	}

	/**
	 * Long-press menu for a home tile, with copy link, edit and delete at positions 0 to 2
	 * matching R.array.tabs_menu.
	 */
	private void showGridMenu(final GridItem item) {
		// For click events
		String[] settingItems = getResources().getStringArray(R.array.tabs_menu);

		// DialogItem
		final List<DialogMenuItem> menuItems = new ArrayList<>();
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_copy_link,
				settingItems[0]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_edit,
				settingItems[1]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_cl_dark,
				settingItems[2]));

		// create Dialog instance
		final AlertDialog dialog = createDialogInstance(menuItems);

		// Init menu item click listener
		listViewDialogMenu
				.setOnItemClickListener((parent, clickedView, position, id) -> {
					switch (position) {
					case 0:
						InAppBrowserHelper.copyURL(
								PCInAppInAppBrowserActivity.this,
								item.getURL());
						break;
					case 1:// edit
						showEditTabItemDialog(item);
						break;
					case 2:// delete
						deleteBrowserTab(item);
						break;
					}

					dialog.hide();
					dialog.dismiss();
				});
	}

	/**
	 * Long-press menu for a bookmark or history row. The row is captured when the menu opens. Edit
	 * and delete use position, which must still index that row in listItems.
	 */
	private void showListMenu(final InAppWBrowserAdapter BAdapter,
			List<InAppWBrowserItem> listItems, int position) {
		// For click events
		String[] settingItems = getResources().getStringArray(
                R.array.bookmark_item_menu);

		// DialogItem
		final List<DialogMenuItem> menuItems = new ArrayList<>();
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_copy_link,
				settingItems[0]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_edit,
				settingItems[1]));
		menuItems.add(new DialogMenuItem(R.drawable.ic_action_cl_dark,
				settingItems[2]));

		// create Dialog instance
		final AlertDialog dialog = createDialogInstance(menuItems);

		final InAppWBrowserItem listItem = listItems
				.get(position);

		// Init menu item click listener
		listViewDialogMenu.setOnItemClickListener((parent, view, menuPosition, id) -> {
            switch (menuPosition) {
                case 0:
                    InAppBrowserHelper.copyURL(PCInAppInAppBrowserActivity.this,
                            listItem.getURL());
                    break;
                case 1: // edit
                    showEditDialog(BAdapter, listItems, position);
                    break;
                case 2: // delete
                    deleteBookmarkItem(listItem, BAdapter, listItems, position);
                    break;
            }

            dialog.hide();
            dialog.dismiss();
        });
	}

	/**
	 * Requests focus and forces the soft keyboard open through toggleSoftInput.
	 */
	private void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManger.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private synchronized void updateAlbum(int tabFlag) {
		// Replaces the active tab, in place, with a new home panel flagged tabFlag. For tabs [A,
		// B, C] with B current at index 1, the home panel takes strip and container index 1 and B
		// is dropped. The old tab is deactivated before its view leaves the strip. With no active
		// tab, nothing happens.
		if (currentInAppBrowserTabController == null) {
			return;
		}

		BrowserRelativeLayout homeView = (BrowserRelativeLayout) getLayoutInflater()
				.inflate(R.layout.home, null, false);
		homeView.setBrowserController(this);
		homeView.setFlag(tabFlag);
		homeView.setAlbumCover(InAppWBrowserViewHelper.capture(homeView, dimen144dp,
				dimen108dp, false, Bitmap.Config.RGB_565));
		homeView.setAlbumTitle(getString(R.string.album_title_home));

		initHomeGrid(homeView, true);

		// The index is read before the old view is removed, so the new view goes into the same
		// slot.
		int index = switcherContainer
				.indexOfChild(currentInAppBrowserTabController.getAlbumView());

		currentInAppBrowserTabController.deactivate();
		switcherContainer.removeView(currentInAppBrowserTabController
				.getAlbumView());

		contentFrame.removeAllViews();

		LinearLayout.LayoutParams params 
		    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		switcherContainer.addView(homeView.getAlbumView(), index, params);
		contentFrame.addView(homeView);
		
		InAppBrowserContainer.set(homeView, index);
		currentInAppBrowserTabController = homeView;
		updateOmnibox();
	}

	/**
	 * On a web view, the URL is checked and loaded in place. On a panel, a new web view takes the
	 * panel's slot in the strip and the container, is activated and then loads the URL. Any other
	 * tab type shows a load-error toast and returns without updating the omnibox.
	 */
	private synchronized void updateAlbum(String url) {
		if (currentInAppBrowserTabController == null) {
			return;
		}
		
		if (currentInAppBrowserTabController instanceof CustomWebView) {
			checkURL(url);
			((CustomWebView) currentInAppBrowserTabController).loadUrl(url);
		} else if (currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
			CustomWebView webView = new CustomWebView(this);
			webView.setInAppBrowserController(this);
			webView.setFlag(259);
			webView.setAlbumCover(InAppWBrowserViewHelper.capture(webView, dimen144dp,
					dimen108dp, false, Bitmap.Config.RGB_565));
			webView.setAlbumTitle(getString(R.string.album_untitled));

			InAppWBrowserViewHelper.bound(this, webView);

			int index = switcherContainer
					.indexOfChild(currentInAppBrowserTabController.getAlbumView());

			currentInAppBrowserTabController.deactivate();
			switcherContainer
					.removeView(currentInAppBrowserTabController.getAlbumView());
			contentFrame.removeAllViews();
			switcherContainer.addView(webView.getAlbumView(), index,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			contentFrame.addView(webView);
			
			InAppBrowserContainer.set(webView, index);
			currentInAppBrowserTabController = webView;
			currentInAppBrowserTabController.activate();

			checkURL(url);
			((CustomWebView) currentInAppBrowserTabController).loadUrl(url);
		} else {
			GeneralToastMessage
					.show(PCInAppInAppBrowserActivity.this,
							R.string.toast_load_error);

			return;
		}
		updateOmnibox();
	}

	private void updateOmnibox() {
		// A panel shows full progress, the bookmark icon and an empty address box. A web view
		// shows its own progress and its URL. If getUrl is null it falls back to getOriginalUrl,
		// and if both are null the box is cleared.
		if (currentInAppBrowserTabController == null) {
			return;
		}

		if (currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
			updateProgress(100);
			updateBookmarks();
			updateInputBox(null);
			return;
		}

		if (currentInAppBrowserTabController instanceof CustomWebView) {
			CustomWebView cusWebContent = (CustomWebView) currentInAppBrowserTabController;

			int progress = cusWebContent.getProgress();
			updateProgress(progress);

			updateBookmarks();

			String url;
			if (cusWebContent.getUrl() != null) {
				url = cusWebContent.getUrl();
			} else if (cusWebContent.getOriginalUrl() != null) {
				url = cusWebContent.getOriginalUrl();
			} else {
				url = null;
			}

			updateInputBox(url);
		}
	}

	private void updateRefresh(boolean isRunning) {
		// While a page is loading, the refresh button shows the selector for the stop action.
		// Otherwise it shows the refresh selector.
		if (isRunning) {
			omniboxRefresh.setImageDrawable(InAppWBrowserViewHelper.getDrawable(
                    this, R.drawable.cl_selector_dark));
		} else {
			omniboxRefresh.setImageDrawable(InAppWBrowserViewHelper.getDrawable(
                    this, R.drawable.refresh_selector));
		}
	}
	
	public void deleteHistoryByURL(int alertType) {
		if(currentInAppBrowserTabController == null) {
			return;
		}
		
		String url = "";
		// Only a web view tab is marked blocked and stopped, and only then is its URL read.
		if(currentInAppBrowserTabController instanceof CustomWebView) {
			CustomWebView webView = (CustomWebView) currentInAppBrowserTabController;
			if(webView != null) {
				webView.setPageBlocked(true);
				webView.stopLoading();
				url = webView.getUrl();
			}
		}

		// History rows for the blocked URL are deleted, and the autocomplete list is rebuilt so it
		// no longer offers them.
		InAppWBrowserDatabaseAction DA = new InAppWBrowserDatabaseAction(this);
		DA.open(true);
		DA.deleteHistory(url);
		DA.close();
		updateAutoComplete();
		
		switch(alertType) {
		case 260:
			setSafeBrowsingActivityLog(url);
			break;
		case 261:
			setAntiPhishingActivityLog(url);
			break;
		}
	}

	// Override methods
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Stop grid edit mode
		if (currentInAppBrowserTabController != null
                && currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
			// The home grid leaves edit mode on rotation, and the omnibox is shown again.
			BrowserRelativeLayout homeView = (BrowserRelativeLayout) currentInAppBrowserTabController;

			if (homeView.getFlag() == 258) {
				DynamicGridView homeGrid = (DynamicGridView) 
						homeView.findViewById(R.id.home_grid);
				if (homeGrid.isEditMode()) {
					homeGrid.stopEditMode();
					omnibox.setVisibility(View.VISIBLE);
				}
			}
		}

		// Hide keyBoard if rotate landscape and portrait
		hideSoftInput(inputBox);
		omnibox.setVisibility(View.VISIBLE);

		// The panel is expanded before super.onConfigurationChanged, and the cover height is
		// computed after it.
		if (switcherPanel.getStatus() != SwitcherPanel.Status.EXPANDED) {
			switcherPanel.expanded();
		}

		super.onConfigurationChanged(newConfig);

		// The cover height is the window height minus the status bar, 108dp and 48dp. For example,
		// with 1920 px, 72 px, 324 px and 144 px, the height is 1380 px.
		float coverHeight = InAppWBrowserViewHelper.getWindowHeight(this)
				- InAppWBrowserViewHelper.getStatusBarHeight(this) - dimen108dp
				- dimen48dp;
		switcherPanel.setCoverHeight(coverHeight);
		// A one-shot listener runs after the next layout pass. It passes the panel's new height to
		// fixKeyBoardShowing and then removes itself, so it runs once per rotation.
		switcherPanel.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						switcherPanel
								.fixKeyBoardShowing(switcherPanel.getHeight());
						switcherPanel.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});

		if (currentInAppBrowserTabController != null
                && currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
			if (((BrowserRelativeLayout) currentInAppBrowserTabController)
					.getFlag() == 258) {
				// The home grid is rebuilt so its column count matches the new orientation.
				initHomeGrid(
						(BrowserRelativeLayout) currentInAppBrowserTabController,
						true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window animations are turned off, which matches the overridePendingTransition(0, 0) used
		// whenever this activity finishes.
		getWindow().setWindowAnimations(0);

		// set the windows task description
		ActivityManager.TaskDescription taskDescription = 
				new ActivityManager.TaskDescription(getString(R.string.app_name),
                BitmapFactory.decodeResource(getResources(),
                R.drawable.droidscannernotif), getResources().getColor(R.color.background_dark));
		setTaskDescription(taskDescription);
		
		// Set contentView
		setContentView(R.layout.main_top);
		
		// Set boolean
		create = true;

		// Set integer
		shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		// Init views and event listeners
		switcherPanel = (SwitcherPanel) findViewById(R.id.switcher_panel);
		// Collapsing the switcher panel takes focus away from the address box. Expand and fling
		// events do nothing.
		switcherPanel.setStatusListener(new SwitcherPanel.StatusListener() {
			@Override
			public void onExpanded() {
			}

			@Override
			public void onCollapsed() {
				inputBox.clearFocus();
			}

			@Override
			public void onFling() {
			}
		});

		// Set float value
		dimen156dp = getResources().getDimensionPixelSize(
				R.dimen.layout_width_156dp);
		dimen144dp = getResources().getDimensionPixelSize(
				R.dimen.layout_width_144dp);
		dimen117dp = getResources().getDimensionPixelSize(
				R.dimen.layout_height_117dp);
		dimen108dp = getResources().getDimensionPixelSize(
				R.dimen.layout_height_108dp);

		// getDimensionPixelOffset truncates, while getDimensionPixelSize above rounds and returns
		// at least 1 for a non-zero size.
		dimen48dp = getResources().getDimensionPixelOffset(
				R.dimen.layout_height_48dp);

		initSwitcherView();
		initOmnibox();
		initListeners();

		// contentFrame and the dimensions must be set before dispatchIntent, because pinAlbums and
		// addAlbum use them to place tabs and capture covers.
		contentFrame = (FrameLayout) findViewById(R.id.main_content);

		dispatchIntent(getIntent());
		
		checkForValidURIData();
	}

	@Override
	public void onDestroy() {
		// The current page is saved as a tile, and IntentHelper is marked clear.
		saveTabInfo();
		IntentHelper.setClear(true);
		// When the clear-on-quit preference is set, ClearBrowserHistoryService is started and the
		// trailing finish call is skipped.
		boolean clearOnClose = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean(getString(R.string.sp_clear_quit), false);
		boolean isFinish = true;
		if (clearOnClose) {
			Intent intent = new Intent(this, ClearBrowserHistoryService.class);
			startService(intent);
			isFinish = false;
		}

		// The tab store is shared through static calls, so it is emptied here. A later launch then
		// starts with no tabs and gets a fresh home tab.
		InAppBrowserContainer.clear();

		IntentHelper.setContext(null);
		super.onDestroy();
		
		if(isFinish) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled with the double-tap exit enabled. Every other key is reported as
		// unhandled without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onKeyCodeBack(true);
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Update the app's intent
		setIntent(intent);
	}

	@Override
	public void onPageStarted(String url) {
		// Tabs report each page start here. The URL is checked only while the active tab is a web
		// view.
		if (currentInAppBrowserTabController instanceof CustomWebView) {
			checkURL(url);
		}
	}

	@Override
	public void onPause() {
		IntentHelper.setClear(false);
		// Clearing create makes the next onResume dispatch the intent again.
		create = false;

		inputBox.clearFocus();

		if (currentInAppBrowserTabController != null
                && currentInAppBrowserTabController instanceof BrowserRelativeLayout) {
			BrowserRelativeLayout homeView = (BrowserRelativeLayout) currentInAppBrowserTabController;

			// Leaving while the grid is in edit mode ends edit mode, shows the omnibox and
			// rebuilds the grid.
			if (homeView.getFlag() == 258) {
				DynamicGridView homeGrid = (DynamicGridView)
						homeView.findViewById(R.id.home_grid);
				if (homeGrid.isEditMode()) {
					homeGrid.stopEditMode();
					omnibox.setVisibility(View.VISIBLE);
					
					initHomeGrid(
							(BrowserRelativeLayout) currentInAppBrowserTabController, 
							true);
				}
			}
		}

		IntentHelper.setContext(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentHelper.setContext(this);

		// The first resume after onCreate stops here, because onCreate has already dispatched the
		// intent.
		if (create) {
			return;
		}

		dispatchIntent(getIntent());

		// Changes flagged through IntentHelper are applied once and the flag is then reset. A
		// database change reloads the bookmark icon and the autocomplete. A preference change
		// re-initialises every web view tab.
		if (IntentHelper.isDBChange()) {
			updateBookmarks();
			updateAutoComplete();
			IntentHelper.setDBChange(false);
		}

		if (IntentHelper.isSPChange()) {
			for (InAppBrowserTabController album : InAppBrowserContainer.list()) {
				if (album instanceof CustomWebView) {
					((CustomWebView) album).initPreferences();
				}
			}

			IntentHelper.setSPChange(false);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Leaving with the Home button or a similar action finishes the browser, unless the
		// settings screen was started with ACTIVITY_STARTED set.
		if (!ClearBrowserHistoryActivity.ACTIVITY_STARTED) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	// Public methods
	public synchronized void pinAlbum(final int flag) {
		// Hide the the keyboard
		hideSoftInput(inputBox);

		// Set the Omnibox view
		omnibox.setVisibility(View.VISIBLE);

		// remove all albums
		switcherContainer.removeAllViews();

		// add all the albums
		for (InAppBrowserTabController album : InAppBrowserContainer.list()) {
            // Each tab is pointed at this activity, put back in the strip in container order and
            // deactivated, as in pinAlbums, but without catching per-tab exceptions.
            if (album instanceof CustomWebView) {
				((CustomWebView) album).setInAppBrowserController(this);
			} else if (album instanceof BrowserRelativeLayout) {
				((BrowserRelativeLayout) album).setBrowserController(this);
			}

			switcherContainer.addView(album.getAlbumView(),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
			album.getAlbumView().setVisibility(View.VISIBLE);
			album.deactivate();
		}

		// After the rebuild, a new panel for flag is appended and shown. expandPanel is false, so
		// its cover is not recaptured after the delay.
		addAlbum(flag, false);
	}

	public synchronized void pinCustomAlbum(int albumFlag, String url,
			String currentTitle) {
		// Hide the the keyboard
		hideSoftInput(inputBox);

		// Set the Omnibox view
		omnibox.setVisibility(View.VISIBLE);

		// remove all albums
		switcherContainer.removeAllViews();

		// add all the albums
		for (InAppBrowserTabController album : InAppBrowserContainer.list()) {
			if (album instanceof CustomWebView) {
				((CustomWebView) album).setInAppBrowserController(this);
			} else if (album instanceof BrowserRelativeLayout) {
				((BrowserRelativeLayout) album).setBrowserController(this);
			}

			switcherContainer.addView(album.getAlbumView(),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
			album.getAlbumView().setVisibility(View.VISIBLE);
			album.deactivate();
		}
		// The strip is rebuilt the same way as in pinAlbum. The alert or home page for albumFlag
		// is then appended and shown, carrying url and currentTitle to the alert buttons.
		addCustomAlbum(albumFlag, url, currentTitle);
	}

	@Override
	public synchronized void removeAlbum(InAppBrowserTabController album) {
		// When there is no active tab or only one tab remains, the album is removed and a fresh
		// home tab (258) with a recaptured cover takes its place, so the browser never ends up
		// with no tabs.
		if (currentInAppBrowserTabController == null
                || InAppBrowserContainer.size() <= 1) {
			switcherContainer.removeView(album.getAlbumView());
			InAppBrowserContainer.remove(album);
			addAlbum(258,true);
			return;
		}

		// A tab that is not active is removed quietly. Removing the active tab shows the tab now
		// at its old index, or the new last tab. For example, removing C at index 2 from [A, B, C]
		// shows B, and removing A at index 0 shows B.
		if (album != currentInAppBrowserTabController) {
			switcherContainer.removeView(album.getAlbumView());
			InAppBrowserContainer.remove(album);
		} else {
			switcherContainer.removeView(album.getAlbumView());
			int index = InAppBrowserContainer.indexOf(album);
			InAppBrowserContainer.remove(album);

			InAppBrowserTabController albumNext = InAppBrowserContainer.get(index >=
                    InAppBrowserContainer.size() ? InAppBrowserContainer.size() - 1 : index);
			showAlbum(albumNext, false, false, false);
		}
	}

	@Override
	public synchronized void showAlbum(final InAppBrowserTabController newAlbum,
			boolean animation, final boolean expandSwitcher,
			final boolean updateCover) {
		// A null album or the already active one only expands the switcher. The active tab is not
		// reactivated and the omnibox is not updated.
		if (newAlbum == null || newAlbum == currentInAppBrowserTabController) {
			switcherPanel.expanded();
			return;
		}

		// Show album
		if (currentInAppBrowserTabController != null && animation) {
			currentInAppBrowserTabController.deactivate();
			final View currentAlbum = (View) currentInAppBrowserTabController;
			final View showAlbum = (View) newAlbum;
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.album_fade_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				// contentFrame is swapped as soon as the fade-out starts, not when it ends.
				public void onAnimationStart(Animation animation) {
					// Swap in the new album when the animation starts
					contentFrame.removeAllViews();
					contentFrame.addView(showAlbum);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});

			currentAlbum.startAnimation(anim);
		} else {
			if (currentInAppBrowserTabController != null) {
				currentInAppBrowserTabController.deactivate();
			}
			// No animation
			contentFrame.removeAllViews();
			contentFrame.addView((View) newAlbum);
		}

		// Whichever branch ran, the new tab becomes current, is activated, is scrolled into view
		// and refreshes the omnibox before the delayed expand and cover capture.
		currentInAppBrowserTabController = newAlbum;
		currentInAppBrowserTabController.activate();
		// Scroll the switcher
		switcherScroller.smoothScrollTo(currentInAppBrowserTabController
				.getAlbumView().getLeft(), 0);
		// Update Omnibox
		updateOmnibox();
		// Capture and set cover for the current album
		new Handler().postDelayed(() -> {
			// Force switcher to expand
			if (expandSwitcher) {
				switcherPanel.expanded();
			}
			// Update the album's cover
			if (updateCover) {
				currentInAppBrowserTabController.setAlbumCover(InAppWBrowserViewHelper
						.capture((View) currentInAppBrowserTabController,
								dimen144dp, dimen108dp, false,
								Bitmap.Config.RGB_565));
			}
		}, shortAnimTime);
	}

	@Override
	public void updateAutoComplete() {
		setStateForBrowserButtons();

		InAppWBrowserDatabaseAction DatabaseAction = new InAppWBrowserDatabaseAction(
				this);
		DatabaseAction.open(false);
		List<InAppWBrowserItem> listComplete = DatabaseAction
				.listHistory();
		DatabaseAction.close();

		// With more than five history entries, only the first five are looked at, and an entry
		// equal to one already picked is skipped. Eight entries therefore give at most five
		// suggestions, fewer if duplicates occur among the first five. Five or fewer entries are
		// used as they are.
		if (listComplete.size() > 5) {
			List<InAppWBrowserItem> pickList = new ArrayList<>();
			for (int i = 0; i < listComplete.size(); i++) {
				if (i == 5)
					break;
				if (!pickList.contains(listComplete.get(i))) {
					pickList.add(listComplete.get(i));
				}
			}
			listComplete.clear();
			listComplete.addAll(pickList);
		}

		CompleteAdapter adapter = new CompleteAdapter(this,
				R.layout.complete_item, listComplete);
		inputBox.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Add other inputBox features

		inputBox.setDropDownVerticalOffset(getResources()
				.getDimensionPixelOffset(R.dimen.layout_height_6dp));
		// The dropdown spans the full window width and is offset 6dp below the box.
		inputBox.setDropDownWidth(InAppWBrowserViewHelper.getWindowWidth(this));
		// Load autoComplete clicked page
		inputBox.setOnItemClickListener((parent, clickedView, position, id) -> {
            TextView completeUrl = (TextView) clickedView
                    .findViewById(R.id.complete_item_url);
            String url = completeUrl.getText().toString();

            // Make the input keyword highlight.
            inputBox.setText(Html.fromHtml(InAppBrowserHelper.urlWrapper(url)),
                    TextView.BufferType.SPANNABLE);
            inputBox.setSelection(url.length());

            updateAlbum(url);
            hideSoftInput(inputBox);
        });
	}

	@Override
	public void updateBookmarks() {
		// Any tab that is not a web view, including none, shows the dark icon. A web view shows
		// blue when its current URL is bookmarked and dark otherwise.
		if (!(currentInAppBrowserTabController instanceof CustomWebView)) {
			omniboxBookmark.setImageDrawable(InAppWBrowserViewHelper.getDrawable(
                    this, R.drawable.bookmark_selector_dark));
			return;
		}

		if (currentInAppBrowserTabController instanceof CustomWebView) {
			InAppWBrowserDatabaseAction databaseAction = new InAppWBrowserDatabaseAction(
					this);
			databaseAction.open(false);
			boolean isBookmarked = databaseAction
					.checkBookmark(((CustomWebView) currentInAppBrowserTabController)
							.getUrl());

			if (isBookmarked) {
				omniboxBookmark.setImageDrawable(InAppWBrowserViewHelper.getDrawable(
                        this, R.drawable.bookmark_selector_blue));
			} else {
				omniboxBookmark.setImageDrawable(InAppWBrowserViewHelper.getDrawable(
                        this, R.drawable.bookmark_selector_dark));
			}
			databaseAction.close();
		}
	}

	@Override
	public void updateInputBox(String url) {
		// The URL is rendered through urlWrapper as HTML into spannable text. A null URL clears
		// the box. Focus is dropped in either case.
		if (url != null) {
			// Make the input keyword highlight.
			inputBox.setText(
                    Html.fromHtml(InAppBrowserHelper.urlWrapper(url)),
					TextView.BufferType.SPANNABLE);
		} else {
			inputBox.setText(null);
		}
		inputBox.clearFocus();
	}

	@Override
	public synchronized void updateProgress(int progress) {
		// A rise animates from the current value to the new one. A drop restarts the animation
		// from 0. Equal values do not animate. For example, 40 to 70 animates 40 to 70, and 70 to
		// 30 animates 0 to 30.
		if (progress > progressBar.getProgress()) {
			ObjectAnimator animator = ObjectAnimator.ofInt(progressBar,
					"progress", progress);
			animator.setDuration(shortAnimTime);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		} else if (progress < progressBar.getProgress()) {
			ObjectAnimator animator = ObjectAnimator.ofInt(progressBar,
					"progress", 0, progress);
			animator.setDuration(shortAnimTime);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}

		updateBookmarks();

		// Below 100 the bar is visible and the button shows stop. At 100 or above the bar is
		// hidden and the button shows refresh.
		if (progress < 100) {
			updateRefresh(true);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			updateRefresh(false);
			progressBar.setVisibility(View.GONE);
		}
	}
}
