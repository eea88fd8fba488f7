/*
 * Handles the product-key step of the setup wizard. The user types or picks a licence key, which
 * is length-checked and posted as a CheckProductKeyEvent; the reply decides whether to open
 * registration or login, or to post a RegisterDeviceEvent directly. Keys passed through open()
 * fill the field when there is exactly one, or enable a right-hand picker icon that opens a
 * selection dialog when there are several. Other buttons start a free trial (a check with an empty
 * key), open the key-recovery page in a browser, or start an in-app purchase whose completion
 * either re-runs the check or opens MainActivity. Bus results arrive only between onStart and
 * onStop.
 */
package com.belvator.parentalcontrol.activities.wizard_login_register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belvator.parentalcontrol.App;
import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.activities.BaseActivity;
import com.belvator.parentalcontrol.activities.MainActivity;
import com.belvator.parentalcontrol.adapters.SelectLicenceKeyAdapter;
import com.belvator.parentalcontrol.api.BusEvents;
import com.belvator.parentalcontrol.inapp.DFXBilling;
import com.belvator.parentalcontrol.models.LicenceKeys;
import com.belvator.parentalcontrol.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WizardRegisterProductKey extends BaseActivity implements View.OnClickListener {
    /**
     * Extra name under which open() stores the key map and onCreate reads it back.
     */
    private static final String KEY_LICENCE_KEYS = "KEY_LICENCE_KEYS";
    private EditText productKeyInput;
    private TextInputLayout productKeyLayout;
    private ProgressDialog progressDialog;
    /**
     * Keys and their details handed in through open(); null when none were passed. It drives the
     * picker icon, the free-trial guard and the dialog chained after the info screen.
     */
    HashMap<String, LicenceKeys> licenceKeys;

    /**
     * HashMap is Serializable, so the map fits in the intent; a null map adds no extra, and
     * licenceKeys then stays null.
     */
    public static void open(Context context, HashMap<String, LicenceKeys> licenceKeys) {
        Intent intent = new Intent(context, WizardRegisterProductKey.class);
        if (licenceKeys != null) {
            intent.putExtra(KEY_LICENCE_KEYS, licenceKeys);
        }
        context.startActivity(intent);
    }

    private void setupViewItems() {
        Button checkProductKeyButton = (Button) findViewById(R.id.check_product_key_btn);
        Button forgotProductKeyButton = (Button) findViewById(R.id.forgot_product_key_btn);
        Button freeTrialButton = (Button) findViewById(R.id.free_trial_button);
        Button buyProductKeyButton = (Button) findViewById(R.id.buy_product_key_btn);
        LinearLayout buyKeyWrapper = (LinearLayout) findViewById(R.id.buy_key_wrapper);

        // The buy-key section is made visible only for a logged-in user; otherwise it keeps the
        // visibility set in the layout.
        if (ApplicationSettings.getInstance().isLoggedIn()) {
            buyKeyWrapper.setVisibility(View.VISIBLE);
        }

        productKeyInput = (EditText) findViewById(R.id.input_product_key);
        productKeyInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Validation runs on every edit, so the minimum-length error shows until the key
            // reaches 6 characters.
            public void afterTextChanged(Editable editable) {
                validateProductKey();
            }
        });

        productKeyLayout = (TextInputLayout) findViewById(R.id.input_layout_product_key);

        // A tap on the right-hand drawable opens the licence key picker
        productKeyInput.setOnTouchListener((touchedView, event) -> {
            // Acts only on finger release. With getRight() at 1000 and a drawable 80 wide, a
            // release at raw X 920 or more opens the picker. Returning true consumes the touch;
            // false leaves normal text editing alone.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (licenceKeys != null) {
                    if (licenceKeys.size() > 0) {
                        // Index 2 of getCompoundDrawables() is the right-hand (end) drawable.
                        if (event.getRawX() >= (productKeyInput.getRight() - productKeyInput.getCompoundDrawables()[2].getBounds().width())) {
                            showLicenceKeysDialog(licenceKeys);
                            return true;
                        }
                    }
                }
            }
            return false;
        });

        checkProductKeyButton.setOnClickListener(this);
        forgotProductKeyButton.setOnClickListener(this);
        freeTrialButton.setOnClickListener(this);
        buyProductKeyButton.setOnClickListener(this);
    }

    /**
     * Picking a row copies its key into the field, which fires the text watcher and so validates
     * it, then closes the dialog. The cast expects the adapter's items to be Map.Entry objects.
     */
    private void showLicenceKeysDialog(Map<String, LicenceKeys> licenceKeys) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_key);

        ListView list = (ListView) dialog.findViewById(R.id.dialog_select_licence_key_list_view);
        SelectLicenceKeyAdapter selectLicenceKeyAdapter = new SelectLicenceKeyAdapter(this, licenceKeys);
        list.setAdapter(selectLicenceKeyAdapter);
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            Map.Entry<String, LicenceKeys> item = (Map.Entry<String, LicenceKeys>) adapterView.getAdapter().getItem(i);
            productKeyInput.setText(item.getKey());
            dialog.dismiss();
        });

        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialogButton.setOnClickListener((view) -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Full-screen information dialog; closing it leads straight into the key picker when more than
     * one key is available.
     */
    private void showWhyNeedToCreateAnAccountDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_what_need_to_do_now);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView ivClose = dialog.findViewById(R.id.dialog_cancel);
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            if (licenceKeys != null) {
                // Greater than one rather than zero, because onCreate already fills in the only
                // key when there is just one.
                if (licenceKeys.size() > 1) {
                    showLicenceKeysDialog(licenceKeys);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        if (clickedId == R.id.check_product_key_btn) {
            submitProductKey();
        } else if (clickedId == R.id.free_trial_button) {
            // A user who is not logged in goes to registration with no key. A logged-in user who
            // already has keys gets an error. Otherwise a check with an empty key is posted.
            if (!ApplicationSettings.getInstance().isLoggedIn()) {
                WizardRegisterActivity.open(this, null);
            } else {
                if (licenceKeys != null) {
                    if (licenceKeys.size() > 0) {
                        productKeyLayout.setError(getString(R.string.device_already_registered_as_free_trial));
                        return;
                    }
                }
                showProgressDialog();
                EventBus.getDefault().post(new BusEvents.CheckProductKeyEvent(""));
            }
        } else if (clickedId == R.id.forgot_product_key_btn) {
            // A locale such as it_IT gives "it"; every other locale falls back to "en".
            String lang = Utils.getCurrentLocale(this).toString().startsWith("it_") ? "it" : "en";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/recover_license?lang=" + lang)));
        } else if (clickedId == R.id.buy_product_key_btn) {
            // The dialog is created here but handed to the billing object rather than shown here;
            // apiResponseError and purchaseFinished dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.bought_prod_key));
            progressDialog.setCancelable(false);
            DFXBilling dfxBilling = new DFXBilling(this, progressDialog);
            dfxBilling.startPurchase();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_register_product_key);
        setupViewItems();
        // Shown on each creation while that setting reports false; nothing here changes the
        // setting.
        if (!ApplicationSettings.getInstance().isEulaAlreadyShowed()) {
            showWhyNeedToCreateAnAccountDialog();
        }
        // One key fills the field, several show the picker icon, and none or a missing extra clear
        // the right-hand drawable.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_LICENCE_KEYS)) {
            licenceKeys = (HashMap<String, LicenceKeys>) getIntent().getExtras().get(KEY_LICENCE_KEYS);
            if (licenceKeys.size() == 1) {
                Map.Entry<String, LicenceKeys> stringLicenceKeysEntry = licenceKeys.entrySet().iterator().next();
                // setText fires the watcher added in setupViewItems, so the key is validated at
                // once; this is why setupViewItems must run first.
                productKeyInput.setText(stringLicenceKeysEntry.getKey());
            } else if (licenceKeys.size() > 1) {
                productKeyInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_btn, 0);
            } else if (licenceKeys.size() < 1) {
                productKeyInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            productKeyInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A non-empty stored purchase product means a conversion is still pending, so it is posted
        // again; purchaseFinished resets the value to "".
        String purchaseProduct = ApplicationSettings.getInstance().getPurchaseProduct();
        if (!TextUtils.isEmpty(purchaseProduct)) {
            EventBus.getDefault().post(new BusEvents.ConvertToFullAccount(purchaseProduct));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Invalid input stops here with the error already shown; otherwise a progress dialog covers
     * the wait for the check's result.
     */
    private void submitProductKey() {
        if (!validateProductKey()) {
            return;
        }
        showProgressDialog();
        EventBus.getDefault().post(new BusEvents.CheckProductKeyEvent(productKeyInput.getText().toString()));
    }

    private boolean validateProductKey() {
        // Only the length is checked: "abc12" (5 characters) fails and "abc123" passes.
        if (productKeyInput.getText().toString().length() < 6) {
            productKeyLayout.setError(getString(R.string.key_min_6_chars));
            return false;
        } else {
            productKeyLayout.setErrorEnabled(false);
            return true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkProductKeySuccess(BusEvents.CheckProductKeyResponseSuccessEvent event) {
        // An empty email leads to registration when the user is not logged in, or to device
        // registration when logged in. A non-empty email leads to login when not logged in, to a
        // toast if it differs from the configured account email, or otherwise to device
        // registration.
        if (event.getEmail().isEmpty()) {
            if (!ApplicationSettings.getInstance().isLoggedIn()) {
                WizardRegisterActivity.open(this, event.getLicenceKey());
            } else {
                EventBus.getDefault().post(new BusEvents.RegisterDeviceEvent(event.getLicenceKey()));
            }
        } else {
            if (!ApplicationSettings.getInstance().isLoggedIn()) {
                WizardLoginActivity.open(this, event.getEmail(), event.getLicenceKey());
            } else if (!event.getEmail().equals(App.getInstance().getParentalControlsSDK().getConfiguration().getEmailAccount())) {
                Toast.makeText(this, R.string.this_product_key_belongs_to_another_customer, Toast.LENGTH_SHORT).show();
            } else {
                EventBus.getDefault().post(new BusEvents.RegisterDeviceEvent(event.getLicenceKey()));
            }
        }
        // Runs after whichever branch was taken, and the field's error is cleared too.
        EventBus.getDefault().post(new BusEvents.GetSystemSettings());
        productKeyLayout.setErrorEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void apiResponseError(BusEvents.ApiResponseErrorEvent event) {
        // Closes both the base-class progress dialog and the purchase dialog, since either may be
        // showing when an error arrives.
        dismissProgressDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Four codes map to a field error or a toast; 11612 posts device registration with an
        // empty key instead; any other code changes nothing beyond closing the dialogs.
        switch (event.getErrorCode()) {
            case 11608:
                productKeyLayout.setErrorEnabled(true);
                productKeyLayout.setError(getString(R.string.invalid_product_key));
                break;
            case 11623:
                productKeyLayout.setError(getString(R.string.product_key_no_pc_app));
                break;
            case 11620:
                productKeyLayout.setError(getString(R.string.licence_key_has_reached_maximum_number_of_installs));
                break;
            case 11612:
                EventBus.getDefault().post(new BusEvents.RegisterDeviceEvent(""));
                break;
            case 11625:
                Toast.makeText(this, R.string.your_trial_period_has_expired, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerDeviceSuccess(BusEvents.RegisterDeviceResponseSuccessEvent event) {
        // Same outcome handling as the registration screen, but the progress dialog is closed
        // first.
        dismissProgressDialog();
        if (!event.getResponse().hasErrors()) {
            ApplicationSettings.getInstance().setIsLoggedIn(true);
            WizardSetUserTypeActivity.open(this);
        } else if (event.getResponse().getErrorCode() == 11618) {
            Toast.makeText(this, event.getResponse().getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(BusEvents.PurchaseFinished purchase) {
        // Clearing the stored product stops onCreate from posting ConvertToFullAccount again.
        ApplicationSettings.getInstance().setPurchaseProduct("");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // An unfinished installation flow re-runs the key check with an empty key; a finished flow
        // goes straight to MainActivity.
        if (!ApplicationSettings.getInstance().isInstallationFlowComplete()) {
            EventBus.getDefault().post(new BusEvents.CheckProductKeyEvent(""));
        } else {
            MainActivity.open(this, false);
        }
    }
}
