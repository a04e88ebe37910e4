/*
 * Fills the user profile screen by walking two parallel arrays, putting the JSON value of each key
 * into the text view at the same index.
 */
package com.quataren.exp.content;

import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;

import org.json.JSONObject;

/**
 * 用户资料页的内容：把 UserInfo.do 的结果填进页面。
 */
public class UserInfoContentProvider {

    /**
     * VIEWS[i] shows KEYS[i], so both arrays must keep the same length and order; "n" goes to the
     * name view, "s" to the signature view.
     */
    private static final int[] VIEWS = {R.id.user_info_name, R.id.user_info_nickname,
            R.id.user_info_company, R.id.user_info_mobile, R.id.user_info_phone,
            R.id.user_info_region, R.id.user_info_signature};
    private static final String[] KEYS = {"n", "nn", "co", "mb", "t", "a", "s"};

    public static void displayUserInfo(View root, JSONObject json) {
        for (int i = 0; i < VIEWS.length; i++) {
            TextView view = (TextView) root.findViewById(VIEWS[i]);
            // optString returns an empty string for a missing key, so absent fields clear the view
            // instead of keeping old text.
            view.setText(json.optString(KEYS[i]));
        }
    }
}
