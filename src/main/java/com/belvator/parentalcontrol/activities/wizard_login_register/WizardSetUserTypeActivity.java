/*
 * Each of the two buttons calls setUserType with its own type. That method saves the type, marks
 * the installation flow complete, opens MainActivity with the wizard's task cleared, and finishes
 * this screen.
 */
package com.belvator.parentalcontrol.activities.wizard_login_register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belvator.parentalcontrol.ApplicationSettings;
import com.belvator.parentalcontrol.R;
import com.belvator.parentalcontrol.activities.BaseActivity;
import com.belvator.parentalcontrol.activities.MainActivity;
import com.belvator.parentalcontrol.sdk.utils.UserType;

/**
 * Last wizard step: whether a parent or a child uses this device.
 */
public class WizardSetUserTypeActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, WizardSetUserTypeActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_set_user_type);
        findViewById(R.id.parent_btn).setOnClickListener(v -> setUserType(UserType.PARENT));
        findViewById(R.id.child_btn).setOnClickListener(v -> setUserType(UserType.CHILD));
    }

    private void setUserType(UserType userType) {
        // Both settings are saved before MainActivity opens, so the main screen can already read
        // the chosen type and the finished set-up.
        ApplicationSettings.getInstance().setUserType(userType);
        ApplicationSettings.getInstance().setInstallationFlowComplete(true);
        // With clearTask set to true, the earlier wizard screens are removed, so going back leaves
        // the app instead of returning to the wizard.
        MainActivity.open(this, true);
        finish();
    }
}
