/*
 * Fills the launching intent with the current user's data and then runs the inherited screen
 * setup.
 */
package com.quataren.exp.activity;

import android.os.Bundle;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;

import java.util.ArrayList;

/**
 * 申请认证: the certification form (ExpAuthenticationActivity) for the signed-in user, opened with
 * the user's own status, name and company instead of the extras its other callers pass.
 */
public class BecomeCertifyLawyerActivity extends ExpAuthenticationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUser user = AppContext.getCurrentUser();
		// The extras are written before super.onCreate so they are present when the inherited
		// setup runs. The status is passed as text, the licence number as an empty string and the
		// photo list as empty but not null.
		getIntent().putExtra("expStatus", String.valueOf(user.getAuthStatus()));
		getIntent().putExtra("expName", user.getName());
		getIntent().putExtra("lisenceNo", "");
		getIntent().putExtra("company", user.getCompanyName());
		getIntent().putStringArrayListExtra("photos", new ArrayList<String>());
		super.onCreate(savedInstanceState);
	}
}
