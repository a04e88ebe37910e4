/*
 * Main screen whose tabs live in a RadioGroup. Checking a button shows its fragment through
 * showTab, which creates each tab lazily and hides the others, so tabs keep their state. The first
 * intent and any from onNewIntent may pick a tab or open a group chat. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, updates badges, reloads groups, switches
 * tabs and handles new chat messages. Activity results go to every created tab, with the channel
 * choice first applied to the circle tab.
 */
package com.quataren.exp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.exp.R;
import com.quataren.exp.fragment.ChatAllGroupFragment;
import com.quataren.exp.fragment.ChatNotificationUsrFragment;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.gstonechat.IChatNotificationActivity;
import com.quataren.gstonechat.data.ChatGroupInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 主界面：工作台、抢答、客户、同事圈、通知五个页签。
 * extras: main_tab 0 打开 group_id 的群聊，2 抢答页，1 通知页；jump_position 为页签序号。
 */
public class MainActivity extends FragmentActivity implements IChatNotificationActivity {

    public static ArrayList<ChatGroupInfo> CHAT_GROUP_LIST = new ArrayList<ChatGroupInfo>();
    public static Set<String> CHAT_GROUP_IDS_SET = new HashSet<String>();
    public static Set<String> CHAT_GROUP_REMOVE_ID_SET = new HashSet<String>();
    public static Set<String> ADDRESS_BOOK_IDS_SET = new HashSet<String>();
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
     * newer instance keeps its reference.
     */
    public static MainActivity MAIN_ACTIVITY;

    public static final int TAB_STUDIO = 0;
    public static final int TAB_QUESTION = 1;
    public static final int TAB_CLIENT = 2;
    public static final int TAB_CIRCLE = 3;
    public static final int TAB_NOTICE = 4;
    public static final int TAB_TIME_AXIS = 5;

    /**
     * The TAB_ constants index both this array and fragments.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_studio, R.id.main_tab_question,
            R.id.main_tab_client, R.id.main_tab_circle, R.id.main_tab_notice, R.id.main_tab_time_axis};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private RadioGroup tabs;
    private TextView questionNotice;
    private TextView noticeNotice;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("notice_question".equals(action)) {
                // The question count is read from app settings, not from the broadcast, and shown
                // on the question tab's badge.
                displayNotice(0, AppConfig.getAppSettingInt(context, AppConfig.NEW_QUESTION_COUNT));
            } else if ("refresh_group".equals(action)) {
                ChatHomeActivity.loadAllGroups(context, new ChatAllGroupFragment());
            } else if (TimeAxisActivity.action.equals(action)) {
                tabs.check(TAB_IDS[TAB_CIRCLE]); // 足迹's title "动态" goes to the circle's feeds
            } else if (EMChatManager.getInstance().getNewMessageBroadcastAction().equals(action)) {
                // The message id from the "msgid" extra is looked up in the chat manager; an
                // unknown id is ignored.
                EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
                if (message != null) {
                    MessageUtil.handlerNewMessage(context, message);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MAIN_ACTIVITY = this;
        questionNotice = (TextView) findViewById(R.id.main_tab_question_notice);
        noticeNotice = (TextView) findViewById(R.id.main_tab_notice_notice);
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        // RadioGroup.check on the id already checked does not fire this listener, so re-selecting
        // a tab changes nothing.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter("notice_question");
        filter.addAction("refresh_group");
        filter.addAction(TimeAxisActivity.action);
        filter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
        registerReceiver(receiver, filter);

        // Checking the studio tab here goes through the listener and shows the first fragment
        // before any intent is handled.
        tabs.check(TAB_IDS[TAB_STUDIO]);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A jump_position outside 0 to 5 is ignored. It is applied before main_tab, so main_tab's
        // tab choice wins when both are present.
        int position = intent.getIntExtra("jump_position", -1);
        if (position >= 0 && position < TAB_IDS.length) {
            tabs.check(TAB_IDS[position]);
        }
        if (!intent.hasExtra("main_tab")) {
            return;
        }
        // A main_tab other than 0 or 2 selects the notice tab; opening a group chat needs a
        // group_id.
        int mainTab = intent.getIntExtra("main_tab", 1);
        if (mainTab == 0) {
            String groupId = intent.getStringExtra("group_id");
            if (groupId != null) {
                IntentUtils.goGroupChatActivity(this, groupId);
            }
        } else if (mainTab == 2) {
            tabs.check(TAB_IDS[TAB_QUESTION]);
        } else {
            tabs.check(TAB_IDS[TAB_NOTICE]);
        }
    }

    private void showTab(int index) {
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            if (f != null) {
                ft.hide(f);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            ft.add(R.id.main_content, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        // State loss is allowed because tabs can be switched from a broadcast or a new intent,
        // possibly after the state was saved.
        ft.commitAllowingStateLoss();
        if (index == TAB_NOTICE) {
            // Opening the notice tab clears its badge.
            displayNotice(1, 0);
        }
    }

    /** Tabs start some screens on this activity (getActivity().startActivityForResult): their results go to the tabs. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The circle tab is created as a feed list fragment, hence the cast; before it exists,
        // applyChannels skips the null. The same result is then also forwarded to every tab below.
        if (requestCode == GreenStoneCircleFragment.CHANNEL_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            GreenStoneCircleFragment.applyChannels(data, (GreenStoneCircleFeedListFragment) fragments[TAB_CIRCLE]);
        }
        for (Fragment f : fragments) {
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case TAB_QUESTION:
                return new FreeQuestionFragment();
            case TAB_CLIENT:
                return new MyClientFragment();
            case TAB_CIRCLE:
                AppUser user = AppContext.getCurrentUser();
                // Here certification means an auth status of 2, and the list type is 0.
                return GreenStoneCircleFeedListFragment.newInstance(0, user.getUri(), user.getName(),
                        user.getAvatarPath(), user.getAuthStatus() == 2);
            case TAB_NOTICE:
                return new ChatNotificationUsrFragment();
            case TAB_TIME_AXIS:
                return new TimeAxisActivity();
            default:
                return new StudioFragment();
        }
    }

    /**
     * 页签上的提醒：which 0 为抢答页，1 为通知页；count 为 0 时隐藏。
     */
    public void displayNotice(int which, int count) {
        TextView badge = which == 0 ? questionNotice : noticeNotice;
        if (count > 0) {
            // A count above 99, such as 150, shows as "99+" and 7 shows as "7"; zero or a negative
            // count hides the badge.
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChatItemClick(EMMessage message) {
        // Opens the sender's profile, taken from the "f" attribute or else from the message's
        // sender.
        IntentUtils.goFriendInfoActivity(this, message.getStringAttribute("f", message.getFrom()));
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        if (MAIN_ACTIVITY == this) {
            MAIN_ACTIVITY = null;
        }
        super.onDestroy();
    }
}
