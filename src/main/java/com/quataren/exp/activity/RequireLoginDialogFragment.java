/*
 * A dialog asking the user to log in first; 登录 opens LoginActivity and 取消 only closes the dialog.
 */
package com.quataren.exp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * 未登录时提示先登录，确定后打开登录页。
 */
public class RequireLoginDialogFragment extends DialogFragment {

    public void show(FragmentManager manager) {
        // Uses a fixed tag, so every dialog of this kind is registered under the same name.
        show(manager, "require_login");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("请先登录")
                .setMessage("该功能需要登录后使用")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the login page from the hosting activity; the dialog closes on
                        // its own once a button is pressed.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
