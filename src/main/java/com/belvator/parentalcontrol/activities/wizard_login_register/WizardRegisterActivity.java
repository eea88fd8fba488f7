/*
 * Collects an email and password for a new account and validates each field as it is typed and
 * again on submit. Once all checks pass it stores the credentials and posts a CreateAccountEvent
 * on the EventBus, carrying the licence key given to open(). The activity is registered on the bus
 * only between onStart and onStop, so the error and device-registration results it subscribes to
 * are delivered only while it is visible. A successful registration marks the user logged in and
 * moves on to the user-type step; two error codes are shown as toasts.
 */
package com.belvator.parentalcontrol.activities.wizard_login_register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.belvator.parentalcontrol.App;
import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.activities.BaseActivity;
import com.belvator.parentalcontrol.api.BusEvents;
import com.belvator.parentalcontrol.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WizardRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to an empty string, so the CreateAccountEvent carries "" when the activity was
     * opened without a licence key.
     */
    private String productKey = "";
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;

    /**
     * The key is stored under "licence_key", the same extra onCreate reads back; passing null adds
     * no extra, so productKey stays "".
     */
    public static void open(Context context, @Nullable String licenceKey) {
        Intent intent = new Intent(context, WizardRegisterActivity.class);
        if (licenceKey != null) {
            intent.putExtra("licence_key", licenceKey);
        }
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout.
     */
    private void setupViewItems() {
        findViewById(R.id.create_account_btn).setOnClickListener(this);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        confirmPasswordInput = findViewById(R.id.input__confirm_password);

        // Each watcher keeps its own field, so afterTextChanged can choose the matching validator
        // by view id.
        emailInput.addTextChangedListener(new MyTextWatcher(emailInput));
        passwordInput.addTextChangedListener(new MyTextWatcher(passwordInput));
        confirmPasswordInput.addTextChangedListener(new MyTextWatcher(confirmPasswordInput));

        emailLayout = findViewById(R.id.input_layout_email);
        passwordLayout = findViewById(R.id.input_layout_password);
        confirmPasswordLayout = findViewById(R.id.input_layout_confirm_password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_account_btn) {
            submitForm();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_register);
        setupViewItems();
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("licence_key")) {
                productKey = getIntent().getExtras().getString("licence_key");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so each registration is matched and events stop
        // once the screen is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks run email, then password, then confirmation, and stop at the first failure, so the
     * later fields are not re-checked on that click.
     */
    private void submitForm() {
        if (!validateEmail()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validateConfirmPassword()) {
            return;
        }

        // The credentials are written to the settings first and then read back for App, so both
        // hold the same values.
        ApplicationSettings.getInstance().setEmail(emailInput.getText().toString());
        ApplicationSettings.getInstance().setPassword(passwordInput.getText().toString());
        App.getInstance().setCustomerCredentials(ApplicationSettings.getInstance().getEmail(),
                ApplicationSettings.getInstance().getPassword());
        // No result is returned here; the outcome arrives later through apiError or
        // registerDeviceSuccess.
        EventBus.getDefault().post(new BusEvents.CreateAccountEvent(productKey));
    }

    private boolean validateConfirmPassword() {
        // Exact string comparison, so a trailing space in one field counts as a mismatch.
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            confirmPasswordLayout.setError(getString(R.string.password_doesnt_match));
            return false;
        } else {
            // Disabling the error clears the message and removes the space reserved for it under
            // the field.
            confirmPasswordLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty() || !Utils.isValidEmail(email)) {
            emailLayout.setError(getString(R.string.invalid_email));
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validatePassword() {
        Pattern pattern;
        Matcher matcher;
        // Requires at least one digit, one lowercase letter, no whitespace and 6 or more
        // characters: "abc123" passes, "abcdef" fails for lack of a digit, "ab 123" fails for the
        // space.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=\\S+$).{6,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(passwordInput.getText().toString());
        if (!matcher.matches()) {
            passwordLayout.setError(getString(R.string.invalid_password));
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Only the field that changed is re-checked, so its error updates after every keystroke.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_password:
                    validatePassword();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input__confirm_password:
                    validateConfirmPassword();
                    break;
            }
        }
    }

    /**
     * Only two codes are mapped to messages (11617 to customer_already_exists, 11618 to
     * device_already_registered); any other code returns without showing anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void apiError(BusEvents.ApiResponseErrorEvent event) {
        @StringRes int errorId;
        if (event.getErrorCode() == 11617) {
            errorId = R.string.customer_already_exists;
        } else if (event.getErrorCode() == 11618) {
            errorId = R.string.device_already_registered;
        } else {
            return;
        }
        Toast.makeText(this, errorId, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerDeviceSuccess(BusEvents.RegisterDeviceResponseSuccessEvent event) {
        // On success the logged-in flag is set before the next wizard screen opens; with errors,
        // only code 11618 shows the server's message.
        if (!event.getResponse().hasErrors()) {
            ApplicationSettings.getInstance().setIsLoggedIn(true);
            WizardSetUserTypeActivity.open(this);
        } else if (event.getResponse().getErrorCode() == 11618) {
            Toast.makeText(this, event.getResponse().getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
