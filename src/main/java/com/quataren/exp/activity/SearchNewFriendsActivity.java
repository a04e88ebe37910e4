/*
 * Searches a contact list that arrives in the launching intent under "list". The list is sorted by
 * pinyin, and the results view stays hidden until the user types. Each text change runs
 * filterData, which keeps contacts whose name contains the query or whose pinyin starts with it. A
 * tapped row opens either a verification flow (trade type 9) or an operation page, choosing the
 * target by the uri prefix "e". When an operation screen returns OK, every contact with the
 * returned uri is removed and the current query is applied again.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.PinyinComparatorForAddressBook;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:搜索通讯录好友
 */
@SuppressLint("InflateParams")
public class SearchNewFriendsActivity extends Activity {
    private Context context;
    /**
     * Replaced in initData by the list from the intent; the adapter shares this same list object
     * until updateListView swaps it.
     */
    private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
    private ListView pListView;
    private PinyinComparatorForAddressBook pinyinComparator;
    private CharacterParser characterParser;
    private SortGroupMemberAdapter adapter;
    private ClearEditText mClearEditText;
    /**
     * The last text typed, kept so the filter can be applied again after a contact is removed.
     */
    private String search;
    /**
     * Request code whose OK results lead to deleteForUri.
     */
    private static final int CONTACTSOPERATIONCODE = 1;
    /**
     * Request code for the verification flow; onActivityResult has no case for it.
     */
    private static final int NEWFRIEND_ACCEPT_CODE = 2;
    private TextView tvNoRestult;
    private TextView tvCancel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seacrch_buddys);
        context = this;
        this.getWindow().setGravity(Gravity.TOP);
        this.getWindow().setLayout(AndroidUtil.getScreenWidth(this),
                AndroidUtil.getScreenHeight(this));
        // initData must run before initView, which sorts contactInfos; a launching intent without
        // "list" leaves it null and the sort throws.
        initData();
        initView();
        // Both calls need views that initView assigns, so they must come after it.
        scrollHandler();
        openSoftBoard();
    }

    //弹出软键盘
    void openSoftBoard() {
        // The task fires once, 900 ms later, on the Timer's own thread rather than the main
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Tools.openSoftKeyboard(mClearEditText);
            }
        }, 900);
    }

    private void initData() {
        contactInfos = (List<ContactInfo>) getIntent().getSerializableExtra("list");
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorForAddressBook();
        // Sorts the list from the intent in place, so the adapter and later filters see pinyin
        // order.
        Collections.sort(contactInfos, pinyinComparator);
        adapter = new SortGroupMemberAdapter(context, contactInfos);
        pListView = (ListView) findViewById(R.id.search_contact_phone_psl);
        pListView.setAdapter(adapter);
        tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);

        mClearEditText = (ClearEditText) findViewById(R.id.search_contacts_et);
        tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shown on every change; filterData may hide it again for an empty query or no
                // match.
                pListView.setVisibility(View.VISIBLE);
                search = s.toString();
                filterData(search);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which may be the filtered
                // subset rather than contactInfos.
                if (contactInfos != null && contactInfos.size() > 0) {
                    AndroidUtil.setInputmethodHide(SearchNewFriendsActivity.this, mClearEditText);
                    ContactInfo contactInfo = adapter.getClickedItem(position);
                    // Trade type 9 goes to the accept/verification flow; any other type goes to
                    // the operations flow.
                    if (contactInfo.getTradeType() == 9) {
                        gotoContactPassVerificationActivity(contactInfo);
                    } else {
                        gotoContactsOperationActivity(contactInfo);
                    }
                }
            }
        });
    }

    private void gotoContactsOperationActivity(ContactInfo groupMember) {
        // 跳转到联系人操作页面
        if (groupMember.getUsr_uri().startsWith("e")) {
            IntentUtils.gotoLawyerActivity(this, Integer.parseInt(groupMember.getUsr_uri().substring(1)));
        } else {
            Intent intent = new Intent(context, ContactsOperationActivity.class);
            // Contacts already in MainActivity's address-book id set are marked as friends and get
            // OperationNum 0; others carry no OperationNum.
            if (MainActivity.ADDRESS_BOOK_IDS_SET.contains(groupMember.getUsr_uri())) {
                groupMember.setInFriendList(true);
                intent.putExtra("OperationNum", 0);
            }
            // Mutates the shared ContactInfo, so the flag also shows in this activity's list.
            groupMember.setRegistered(true);
            intent.putExtra("ContactInfo", groupMember);
            startActivityForResult(intent, CONTACTSOPERATIONCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only an OK from the operation screen removes a
        // contact.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CONTACTSOPERATIONCODE:
                    deleteForUri(data);
                    break;

                default:
                    break;
            }
        }
    }

    // 移除指定uri的好友
    private void deleteForUri(Intent data) {
        // The result must carry "uri"; a missing extra makes uri null and the equals call below
        // throws.
        String uri = data.getStringExtra("uri");
        // Matches are collected first and then removed in one call, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<ContactInfo> itemContacts = new ArrayList<ContactInfo>();
        for (ContactInfo contactInfo : contactInfos) {
            if (uri.equals(contactInfo.getUsr_uri()))
                itemContacts.add(contactInfo);
        }
        contactInfos.removeAll(itemContacts);
        Collections.sort(contactInfos, pinyinComparator);
        // With no query, the whole list is shown again; otherwise the query is applied again to
        // what remains.
        if (TextUtils.isEmpty(search)) {
            adapter.updateListView(contactInfos);
        } else {
            filterData(search);
        }
        // When the last contact has gone, filterData runs again; with an empty query this hides
        // the list.
        if (contactInfos.size() == 0) {
            filterData(search);
        }
    }

    // 根据输入框中的值来过滤数据并更新ListView
    private void filterData(String filterStr) {
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();

        // An empty query hands the full list to the adapter but hides it, so nothing shows until
        // text is typed; filterDateList is then contactInfos itself and the sort below acts on it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = contactInfos;
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            tvNoRestult.setVisibility(View.GONE);
            for (ContactInfo sortModel : contactInfos) {
                String name = sortModel.getName();
                // Matches either a substring of the name or a prefix of its pinyin; for example, a
                // name whose pinyin starts with "zh" matches the query "zh".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser
                        .converterToPinYin(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        // The no-result text appears only when there were contacts to search; an empty source list
        // shows neither the list nor the message.
        if (filterDateList.size() == 0 && !contactInfos.isEmpty()) {
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.VISIBLE);
        }
    }

    private void gotoContactPassVerificationActivity(ContactInfo contactInfo) {
        LogUtil.i("NewFriendActivity", "gotoContactPassVerificationActivity");
        Intent intent;
        // An "e" uri opens the expert page by its numeric id; any other uri opens the operation
        // screen with the contact marked registered and not yet a friend. Both carry OperationNum
        // 4.
        if (contactInfo.getUsr_uri().startsWith("e")) {
            intent = new Intent(context, LawyerActivity.class);
            intent.putExtra("id", Integer.parseInt(contactInfo.getUsr_uri().substring(1)));
            intent.putExtra("OperationNum", 4);
        } else {
            intent = new Intent(context, ContactsOperationActivity.class);
            intent.putExtra("OperationNum", 4);
            contactInfo.setRegistered(true);
            contactInfo.setInFriendList(false);
        }
        intent.putExtra("ContactInfo", contactInfo);
        startActivityForResult(intent, NEWFRIEND_ACCEPT_CODE);
    }

    /**
     * Shows whatever list it was last given: contactInfos itself or a filtered copy from
     * filterData.
     */
    public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {
        private List<ContactInfo> list = null;
        private Context mContext;

        public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        public void updateListView(List<ContactInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        /**
         * Typed form of getItem, used by the click handler to get a ContactInfo without a cast.
         */
        public ContactInfo getClickedItem(int i) {
            return this.list.get(i);
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view tag, so every field set below
         * must be set on each bind.
         */
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_new_friend_item2, null);
                viewHolder.tvTitle = (TextView) view
                        .findViewById(R.id.tv_friend_name);
                viewHolder.tvPhoneNumber = (TextView) view
                        .findViewById(R.id.tv_friend_message);
                viewHolder.civPhoneAvator = (SimpleDraweeView) view
                        .findViewById(R.id.civ_phone_contacts);
                viewHolder.certifyFl = (FrameLayout) view
                        .findViewById(R.id.add_certify_fl);
                viewHolder.tvState = (TextView) view
                        .findViewById(R.id.tv_friend_state);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvState.setTag(position);
            // The state label is set invisible on each bind, before its text is chosen below.
            viewHolder.tvState.setVisibility(View.INVISIBLE);
            viewHolder.civPhoneAvator.setTag(position);

            if (list.size() != 0) {
                ContactInfo groupMember = list.get(position);
                // A uri starting with "u" shows the plain name; any other prefix gets the suffix
                // added, and an empty uri makes substring throw.
                if (groupMember.getUsr_uri().substring(0, 1).equals("u")) {
                    viewHolder.tvTitle.setText(groupMember.getName());
                } else {
                    viewHolder.tvTitle.setText(groupMember.getName() + " 律师");
                }
                // Tags 0 to 3 choose the state text and the subtitle prefix; any other tag leaves
                // the text a recycled row already had.
                switch (groupMember.getTag()) {
                    case 0:
                        viewHolder.tvState.setText("接受");
                        viewHolder.tvPhoneNumber.setText("绿石用户: "
                                + groupMember.getName());
                        break;
                    case 1:
                        viewHolder.tvState.setText("等待验证");
                        viewHolder.tvPhoneNumber.setText("手机联系人: "
                                + groupMember.getName());
                        break;
                    case 2:
                        viewHolder.tvState.setText("已添加");
                        viewHolder.tvPhoneNumber.setText("手机联系人: "
                                + groupMember.getName());
                        break;
                    case 3:
                        viewHolder.tvState.setText("已添加");
                        viewHolder.tvPhoneNumber.setText("绿石用户: "
                                + groupMember.getName());
                        break;
                }
                // 显示律师证认证标志
                viewHolder.certifyFl.setVisibility(View.GONE);
                if (groupMember.getCertifiStatus() == 2) {
                    viewHolder.certifyFl.setVisibility(View.VISIBLE);
                }
                viewHolder.civPhoneAvator.setImageURI(GstoneUtil.getHeadUri(groupMember.getHeadPath()));
            }
            return view;
        }

        /**
         * Returns the character code of the first sort letter as stored, for example 66 for a
         * contact sorted under "B".
         */
        public int getSectionForPosition(int section) {
            return list.get(section).getSortLetters().charAt(0);
        }

        /**
         * Scans from the top and returns the first row whose upper-cased first sort letter equals
         * section; for section 'C' (67), that is the first "C" row, or -1 if there is none.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        public Object[] getSections() {
            return null;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvState;
            TextView tvPhoneNumber;
            SimpleDraweeView civPhoneAvator;
            FrameLayout certifyFl;
        }
    }

    private void scrollHandler() {
        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll state of 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard hides as soon
                // as the user starts dragging the list.
                if (1 == scrollState) {
                    AndroidUtil.setInputmethodHide(SearchNewFriendsActivity.this, mClearEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

}
