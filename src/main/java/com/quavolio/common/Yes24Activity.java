package com.quavolio.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.ticket.R;

/**
 * Base of the app's screens. mCon is the screen itself, set in onCreate; the loading dialog shows
 * the loading image while a request runs.
 */
public class Yes24Activity extends AppCompatActivity {
    protected Context mCon;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCon = this;
    }

    public Context getMCon() {
        return mCon;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLayout(R.drawable.loading);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
