/*
 * Robolectric tests drive WizardRegisterProductKey and WizardRegisterActivity. Each screen opens
 * through open, which builds and sets up the activity and keeps its controller so stop can tear
 * every one down. Before each test a GatewayServer is started and set for the SDK, and the test
 * registers on the default EventBus. From then on, gateway error codes and register-device
 * responses land in replies in arrival order. Gateway replies arrive on other threads, so waitFor
 * sleeps and idles the main looper until a condition holds; after each test billing goes back to
 * unpaid.
 */
package com.belvator.parentalcontrol.activities.wizard_login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvator.parentalcontrol.App;
import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.api.BusEvents;
import com.belvator.parentalcontrol.models.LicenceKeys;
import com.belvator.parentalcontrol.sdk.PCSDKConfiguration;
import com.belvator.parentalcontrol.sdk.gateway.RegistrationGateway;
import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.billing.BillingClient;
import standin.gateway.GatewayServer;

/** The wizard's jobs, from the launcher or a screen's open(), against the gateway and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Copy-on-write because EventBus delivers on the posting thread by default, which can differ
     * from the test thread that reads the list.
     */
    private final List<Object> replies = new CopyOnWriteArrayList<>();
    private GatewayServer gateway;

    @Before
    public void startStandIns() throws Exception {
        gateway = new GatewayServer();
        gateway.useForSdk();
        // Registered after the gateway is up and unregistered in stop, so no test receives another
        // test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Each controller is paused, stopped and destroyed in that order, so no screen outlives
        // its test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        gateway.stop();
        // Resets the paid flag that the buying test sets.
        BillingClient.setPaid(false);
    }

    @Subscribe
    public void onError(BusEvents.ApiResponseErrorEvent event) {
        replies.add(event.getErrorCode());
    }

    @Subscribe
    public void onRegisterDevice(BusEvents.RegisterDeviceResponseSuccessEvent event) {
        replies.add(event.getResponse());
    }

    @Test
    public void startShowsTheProductKeyScreenWithWhyCreateAnAccount() {
        // The launcher intent starts the app the way a tap on its icon does.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WizardRegisterProductKey screen = open(WizardRegisterProductKey.class, launcher);
        assertSame(app, App.getInstance());
        assertTrue(screen.findViewById(R.id.check_product_key_btn).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first launch shows a dialog, and its cancel button closes it.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        // With setEulaAlreadyShowed(true), a second launch opens no new dialog, so the latest is
        // still the one above.
        ApplicationSettings.getInstance().setEulaAlreadyShowed(true);
        open(WizardRegisterProductKey.class, launcher);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkProductKeyNeedsSixCharactersAndTheGatewayRefusesIt() throws Exception {
        WizardRegisterProductKey screen = openProductKeyScreen();
        EditText input = screen.findViewById(R.id.input_product_key);
        TextInputLayout layout = screen.findViewById(R.id.input_layout_product_key);
        // Five characters fail the six-character minimum at once, before any request is made.
        input.setText("12345");
        screen.findViewById(R.id.check_product_key_btn).performClick();
        assertEquals(screen.getString(R.string.key_min_6_chars), layout.getError());

        // Ten characters pass the length check, so the key goes to the gateway; the refusal comes
        // back later, hence waitFor, with exactly one code, 11608.
        input.setText("ABCDEF-123");
        screen.findViewById(R.id.check_product_key_btn).performClick();
        waitFor(() -> screen.getString(R.string.invalid_product_key).equals(String.valueOf(layout.getError())));
        assertEquals(List.of(11608), replies);
    }

    @Test
    public void freeTrialOpensAccountCreationOrIsRefused() throws Exception {
        WizardRegisterProductKey screen = openProductKeyScreen();
        screen.findViewById(R.id.free_trial_button).performClick();
        // While logged out, free trial starts WizardRegisterActivity.
        assertEquals(WizardRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn("parent@example.org");
        WizardRegisterProductKey withKeys = openWithKeys(screen, "KEY-ONE-111");
        // Once logged in, a screen opened with a known key shows its error at once.
        withKeys.findViewById(R.id.free_trial_button).performClick();
        assertEquals(screen.getString(R.string.device_already_registered_as_free_trial),
                ((TextInputLayout) withKeys.findViewById(R.id.input_layout_product_key)).getError());

        // The first screen, opened without keys, now sends the trial request; the gateway's 11625
        // comes back as a toast.
        screen.findViewById(R.id.free_trial_button).performClick();
        waitFor(() -> screen.getString(R.string.your_trial_period_has_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(11625), replies);
    }

    @Test
    public void knownLicenceKeysPrefillTheFieldOrArePicked() {
        WizardRegisterProductKey screen = openProductKeyScreen();
        WizardRegisterProductKey oneKey = openWithKeys(screen, "KEY-ONE-111");
        // A single known key fills the field.
        assertEquals("KEY-ONE-111", ((EditText) oneKey.findViewById(R.id.input_product_key)).getText().toString());

        WizardRegisterProductKey twoKeys = openWithKeys(screen, "KEY-ONE-111", "KEY-TWO-222");
        EditText input = twoKeys.findViewById(R.id.input_product_key);
        // With two keys nothing is filled in, and the user picks one.
        assertEquals("", input.getText().toString());
        // The event is a release one pixel inside the field's right edge, and it opens the picker
        // dialog.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, input.getRight() - 1, 1, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dialog_select_licence_key_list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Adapter items are Map.Entry objects; the key is read back from the adapter because a
        // HashMap gives the two keys no fixed order.
        assertEquals(((Map.Entry<?, ?>) list.getAdapter().getItem(1)).getKey(), input.getText().toString());
        assertFalse(picker.isShowing());
    }

    @Test
    public void forgotKeyOpensTheRecoveryPageInTheLocaleLanguage() {
        openProductKeyScreen().findViewById(R.id.forgot_product_key_btn).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The default locale gives lang=en; the it-rIT qualifiers below give lang=it.
        assertEquals("en", view.getData().getQueryParameter("lang"));

        RuntimeEnvironment.setQualifiers("it-rIT");
        openProductKeyScreen().findViewById(R.id.forgot_product_key_btn).performClick();
        assertEquals("it", nextStarted().getData().getQueryParameter("lang"));
    }

    @Test
    public void buyingAKeyIsUnpaidOrItsReceiptIsRefused() throws Exception {
        logIn("parent@example.org");
        WizardRegisterProductKey screen = openProductKeyScreen();
        // The buy-key wrapper is visible once the user is logged in.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy_key_wrapper).getVisibility());
        screen.findViewById(R.id.buy_product_key_btn).performClick();
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertTrue(unpaid.isShowing());
        // While unpaid, the dialog closes once the main looper runs, leaving a toast and an empty
        // purchase product.
        ShadowLooper.idleMainLooper();
        assertFalse(unpaid.isShowing());
        assertEquals(screen.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("", ApplicationSettings.getInstance().getPurchaseProduct());

        BillingClient.setPaid(true);
        screen.findViewById(R.id.buy_product_key_btn).performClick();
        Dialog paid = ShadowDialog.getLatestDialog();
        // Once paid, the dialog closes after the background work finishes; the stored product
        // names full_account and the gateway replies 11608.
        waitFor(() -> !paid.isShowing());
        assertTrue(ApplicationSettings.getInstance().getPurchaseProduct().contains("full_account"));
        assertEquals(List.of(11608), replies);

        openProductKeyScreen();
        // Opening the screen again, with the purchase stored, brings a second 11608.
        waitFor(() -> replies.size() == 2);
        assertEquals(List.of(11608, 11608), replies);
    }

    @Test
    public void createAccountChecksEachFieldThenRegistersTheCustomer() throws Exception {
        openProductKeyScreen().findViewById(R.id.free_trial_button).performClick();
        // The intent started by free trial opens the account screen.
        WizardRegisterActivity screen = open(WizardRegisterActivity.class, nextStarted());
        EditText email = screen.findViewById(R.id.input_email);
        EditText password = screen.findViewById(R.id.input_password);
        EditText confirm = screen.findViewById(R.id.input__confirm_password);
        // Fields are checked one at a time in order: email format, then password ("abcdef" is
        // refused and "abc123" passes), then the confirmation must match.
        email.setText("not-an-email");
        screen.findViewById(R.id.create_account_btn).performClick();
        assertEquals(screen.getString(R.string.invalid_email), layout(screen, R.id.input_layout_email).getError());
        email.setText("parent@example.org");
        password.setText("abcdef");
        screen.findViewById(R.id.create_account_btn).performClick();
        assertEquals(screen.getString(R.string.invalid_password), layout(screen, R.id.input_layout_password).getError());
        password.setText("abc123");
        confirm.setText("abc124");
        screen.findViewById(R.id.create_account_btn).performClick();
        assertEquals(screen.getString(R.string.password_doesnt_match), layout(screen, R.id.input_layout_confirm_password).getError());

        confirm.setText("abc123");
        screen.findViewById(R.id.create_account_btn).performClick();
        // The email is stored before the gateway replies.
        assertEquals("parent@example.org", ApplicationSettings.getInstance().getEmail());
        waitFor(() -> !replies.isEmpty());
        // The refusal comes through the register-device success event as a RegistrationResponse
        // that has errors and code 11625.
        RegistrationResponse refused = (RegistrationResponse) replies.get(0);
        assertTrue(refused.hasErrors());
        assertEquals(11625, refused.getErrorCode());

        // A second tap brings the gateway's customer-exists refusal as a toast.
        screen.findViewById(R.id.create_account_btn).performClick();
        waitFor(() -> screen.getString(R.string.customer_already_exists).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A customer registered at the gateway, whose credentials the app holds, logged in on this device. */
    private void logIn(String email) {
        PCSDKConfiguration config = App.getInstance().getParentalControlsSDK().getConfiguration();
        // The app holds the same email and password that the gateway has registered for this
        // device's PID.
        RegistrationGateway.registerCustomer(config.getDevicePID(), "en", email, "abc123");
        App.getInstance().setCustomerCredentials(email, "abc123");
        ApplicationSettings.getInstance().setIsLoggedIn(true);
    }

    private WizardRegisterProductKey openProductKeyScreen() {
        // Setting the flag keeps the launch dialog out of the way.
        ApplicationSettings.getInstance().setEulaAlreadyShowed(true);
        return open(WizardRegisterProductKey.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private WizardRegisterProductKey openWithKeys(Activity from, String... keys) {
        HashMap<String, LicenceKeys> licenceKeys = new HashMap<>();
        // Each LicenceKeys value is empty; only the map's keys matter to these tests.
        for (String key : keys) licenceKeys.put(key, new LicenceKeys());
        WizardRegisterProductKey.open(from, licenceKeys);
        // WizardRegisterProductKey.open starts its intent from the given screen, and nextStarted
        // collects it so it can be built here.
        return open(WizardRegisterProductKey.class, nextStarted());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private Intent nextStarted() {
        // Each call removes and returns the next started intent, or null when none is left.
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    private static TextInputLayout layout(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Lets the background work and the main thread's deliveries run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // posted toasts and dismissals run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A condition still false after the rounds fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
