// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the
// activity WeChat calls back into after a share or sign-in. WeChat is never installed here, so
// there is no result to handle: it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
