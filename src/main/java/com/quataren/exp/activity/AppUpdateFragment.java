/*
 * Builds an upgrade prompt from the "version", "is_force" and "url" arguments, which must be set
 * before the dialog is created. If the version equals the installed versionName, the dialog only
 * shows an up-to-date notice. Otherwise it offers to start UpdateService with the app name and
 * download URL.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.quataren.common.service.UpdateService;

@SuppressLint("NewApi")
public class AppUpdateFragment extends DialogFragment {

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		Bundle bundle = getArguments();
		String version = bundle.getString("version");
		final int is_force = bundle.getInt("is_force");
		final String url = bundle.getString("url");

		builder.setTitle("升级提示");
		// Only a version equal to the installed versionName counts as up to date; any other
		// version offers the download.
		if (version.equals(installedVersion())) {
			builder.setMessage("已经是最新版本").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		} else {
			builder.setMessage("我们推出了新版本，进行了多处更新优化，快升级体验吧！")
					.setPositiveButton("马上升级",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									String appName = "绿石";
									// The download is handed to UpdateService through the
									// "Key_App_Name" and "Key_Down_Url" extras, and the dialog
									// closes when the button is pressed.
									Intent updateIntent = new Intent(
											getActivity(), UpdateService.class);
									updateIntent.putExtra("Key_App_Name",
											appName);
									updateIntent.putExtra("Key_Down_Url", url);
									getActivity().startService(updateIntent);
									Log.v("updateApp", "here");
								}
							})
					.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (is_force == 1) {
									}
								}
							});
		}
		return builder.create();
	}

	/**
	 * Returns this package's versionName, or null if the lookup fails. With null, the equals check
	 * in onCreateDialog is false, so the upgrade offer is shown.
	 */
	private String installedVersion() {
		try {
			return getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
