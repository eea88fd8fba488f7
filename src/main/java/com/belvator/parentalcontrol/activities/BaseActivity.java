package com.belvator.parentalcontrol.activities;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens: each can show one progress dialog while it waits for a reply.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
