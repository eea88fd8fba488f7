/*
 * Opened with the email and licence key as extras. The screen shows the email, and on a click it
 * stores the typed password both in ApplicationSettings and in the SDK configuration, then posts
 * RegisterDeviceEvent for ApiSubscriber to handle on a background thread. The reply comes back as
 * an event on the main thread. Because the screen is registered with EventBus only between onStart
 * and onStop, a reply posted while it is stopped does not reach it.
 */
package com.belvator.parentalcontrol.activities.wizard_login_register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belvator.parentalcontrol.App;
import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.activities.BaseActivity;
import com.belvator.parentalcontrol.api.BusEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Wizard step for a licence key that belongs to a customer: the customer logs in with the
 * password, and the device is registered under the key.
 */
public class WizardLoginActivity extends BaseActivity {
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LICENCE_KEY = "licence_key";

    public static void open(Context context, String email, String licenceKey) {
        Intent intent = new Intent(context, WizardLoginActivity.class);
        intent.putExtra(KEY_EMAIL, email);
        intent.putExtra(KEY_LICENCE_KEY, licenceKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_login);
        String email = getIntent().getStringExtra(KEY_EMAIL);
        ((TextView) findViewById(R.id.login_email)).setText(email);
        EditText passwordInput = findViewById(R.id.input_password);
        // The email is read from the intent once, in onCreate, and the click handler uses that
        // value.
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            ApplicationSettings.getInstance().setEmail(email);
            ApplicationSettings.getInstance().setPassword(passwordInput.getText().toString());
            // This must happen before the post. It clears the old login token, so ApiSubscriber's
            // token() logs in again with these credentials before registering the device.
            App.getInstance().setCustomerCredentials(email, passwordInput.getText().toString());
            showProgressDialog();
            // The licence key is read from the intent at click time and sent with the registration
            // request.
            EventBus.getDefault().post(new BusEvents.RegisterDeviceEvent(getIntent().getStringExtra(KEY_LICENCE_KEY)));
        });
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void apiError(BusEvents.ApiResponseErrorEvent event) {
        dismissProgressDialog();
        Toast.makeText(this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerDeviceSuccess(BusEvents.RegisterDeviceResponseSuccessEvent event) {
        dismissProgressDialog();
        // The registration's reply arrives as this event even when it carries errors, so success
        // is decided here by checking hasErrors.
        if (!event.getResponse().hasErrors()) {
            // The user counts as logged in only after an error-free registration, and only then
            // does the wizard move to its last step.
            ApplicationSettings.getInstance().setIsLoggedIn(true);
            WizardSetUserTypeActivity.open(this);
        } else {
            Toast.makeText(this, event.getResponse().getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
