/*
 * Lets the user search a contact list passed in by the starting Intent, filtering it live as text
 * is typed and showing the matches sorted by PinyinComparatorForAddressBook. Each keystroke stores
 * the query in search and runs filterData, which builds a filtered, sorted list from contactInfos,
 * hands it to the adapter and toggles the list and no-result views. A tapped row is either
 * returned to the caller through setResult or opened in ContactsOperationActivity. When that
 * screen comes back with RESULT_OK, deleteForUri drops every contact with the returned uri from
 * contactInfos and re-applies the current query.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.base.GStoneBaseActivity;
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
 * 通讯录
 *
 */
@SuppressLint("InflateParams")
public class SearchBuddyActivity extends GStoneBaseActivity {

    protected static final String TAG = SearchBuddyActivity.class.getSimpleName();

    /**
     * Full contact list that every query filters. It is replaced by the "list" extra (or
     * "metadata" when flag is set) in initData, and deleteForUri shrinks it.
     */
    private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
    private ListView pListView;
    private SortGroupMemberAdapter adapter;

    /**
     * Value of the "tag" extra; 1 makes row taps return a result like flag does, and -1 means the
     * extra was absent.
     */
    private int tag = -1;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, R.layout.activity_seacrch_buddys, null);
    }

    private Context context;
    @Override
    protected void initView() {
        context = this;
        // Keeps the window at the top and full screen size so the search box and results cover the
        // whole display.
        getWindow().setSoftInputMode(240);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setLayout(AndroidUtil.getScreenWidth(this), AndroidUtil.getScreenHeight(this));

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparatorForAddressBook();

        // The adapter wraps whatever list contactInfos refers to at this moment; a later
        // reassignment of the field reaches the adapter only through updateListView.
        Collections.sort(contactInfos, pinyinComparator);
        adapter = new SortGroupMemberAdapter(context, contactInfos);

        pListView = (ListView) findViewById(R.id.search_contact_phone_psl);
        pListView.setAdapter(adapter);

        tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);

        mClearEditText = (ClearEditText) findViewById(R.id.search_contacts_et);
        tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);

        scrollHandler();
        openSoftBoard();
        setListener();
    }

    /**
     * Opens the keyboard on a Timer thread after a 900 ms delay rather than at once. The timer is
     * created per call and is never cancelled here.
     */
    void openSoftBoard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Tools.openSoftKeyboard(mClearEditText);
            }
        }, 900);
    }

    @Override
    protected void initData() {
        contactInfos = (List<ContactInfo>) getIntent().getSerializableExtra("list");
        flag = getIntent().getBooleanExtra("flag", false);
        tag = getIntent().getIntExtra("tag", -1);
        requestCode = getIntent().getIntExtra("requestCode", -1);
        if (flag) {
            // When flag is set, the "metadata" extra replaces the "list" extra read above.
            contactInfos = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("metadata");
        }
    }

    private TextView tvCancel;
    private ClearEditText mClearEditText;

    private PinyinComparatorForAddressBook pinyinComparator;

    /**
     * From the "flag" extra; true (or tag == 1) puts row taps into pick-and-return mode.
     * requestCode comes from the "requestCode" extra, default -1, and picks which result is
     * returned.
     */
    boolean flag;
    int requestCode;
    private void setListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.setInputmethodHide(SearchBuddyActivity.this, mClearEditText);
                finish();
            }
        });
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is kept in search so deleteForUri can re-apply it after a deletion.
                search = s.toString();
                pListView.setVisibility(View.VISIBLE);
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

        // 设置监听
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AndroidUtil.setInputmethodHide(SearchBuddyActivity.this, mClearEditText);

                // In pick mode the reply depends on requestCode: 100 returns the whole ContactInfo
                // under "ContactInfo", and 4 or 5 return a one-element list holding its usr_uri
                // under "selectLinkman". Any other code only hides the keyboard and the activity
                // stays open. position indexes the adapter's current, filtered list.
                if (flag || tag == 1) {
                    Intent data = new Intent();
                    switch (requestCode) {
                        case 100:
                            ContactInfo contactInfo = adapter.getClickedItem(position);
                            data.putExtra("ContactInfo", contactInfo);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 5:
                        case 4:
                            contactInfo = adapter.getClickedItem(position);
                            String usr_uri = contactInfo.getUsr_uri();
                            ArrayList<String> selection = new ArrayList<String>();
                            selection.add(usr_uri);
                            data.putStringArrayListExtra("selectLinkman", selection);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                    }
                } else {
                    gotoContactsOperationActivity(adapter.getClickedItem(position));
                }
            }
        });
    }

    private void gotoContactsOperationActivity(ContactInfo groupMember) {
        // A usr_uri starting with "e" goes to the lawyer screen with the rest parsed as an int, so
        // "e42" passes 42. Integer.parseInt throws if that rest is not a decimal integer. Other
        // contacts open ContactsOperationActivity and come back through onActivityResult.
        if (groupMember.getUsr_uri().startsWith("e")) {
            IntentUtils.gotoLawyerActivity(this, Integer.parseInt(groupMember.getUsr_uri().substring(1)));
        } else {
            Intent intent = new Intent(context, ContactsOperationActivity.class);
            intent.putExtra("ContactInfo", groupMember);
            startActivityForResult(intent, CONTACTSOPERATIONCODE);
        }
    }

    private static final int CONTACTSOPERATIONCODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACTSOPERATIONCODE:
                    deleteForUri(data);
                    break;
            }
        }
    }

    /**
     * Collects every entry whose usr_uri equals the returned "uri" extra, so duplicates are all
     * removed; a null uri removes nothing. The local list shadows the field, which is why the
     * field is written as this.contactInfos.
     */
    private void deleteForUri(Intent data) {
        String uri = data.getStringExtra("uri");
        List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
        for (ContactInfo contactInfo : this.contactInfos) {
            if (uri != null && uri.equals(contactInfo.getUsr_uri())) {
                contactInfos.add(contactInfo);
            }
        }
        this.contactInfos.removeAll(contactInfos);
        Collections.sort(this.contactInfos, pinyinComparator);
        // With no query the whole re-sorted list is shown; otherwise the query is run again so the
        // view stays filtered.
        if (TextUtils.isEmpty(search)) {
            adapter.updateListView(this.contactInfos); // 更新数据
        } else {
            filterData(search);
        }

        // Once the list is empty, filtering again resets the list and no-result views for the
        // current query.
        if (this.contactInfos.size() == 0) {
            filterData(search);
        }
    }

    private CharacterParser characterParser;

    private void filterData(String filterStr) {
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();

        // An empty query hides the list and the no-result text but still passes the full list to
        // the adapter. That list is the shared contactInfos itself, so the sort below reorders the
        // master list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = contactInfos;
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (ContactInfo sortModel : contactInfos) {
                String name = sortModel.getName();
                // A contact matches when its name contains the query or when the string from
                // converterToPinYin for the name starts with it. A name whose converted form
                // begins with "zh" therefore matches the query "zh", even though the name itself
                // does not contain those letters.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.converterToPinYin(name)
                        .startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Log.e("BUG", "filterDateList=" + filterDateList.size());

// 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);

        // No matches from a non-empty source shows the no-result text. Any match hides it. A
        // non-empty query over an empty source also shows it. An empty query over an empty source
        // changes neither view.
        if (filterDateList.size() == 0 && !contactInfos.isEmpty()) {
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.VISIBLE);
        } else if (filterDateList.size() > 0) {
            if (tvNoRestult.getVisibility() == View.VISIBLE) {
                tvNoRestult.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(filterStr) && contactInfos.isEmpty()) {
            if (tvNoRestult.getVisibility() == View.GONE) {
                tvNoRestult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row adapter for the filtered list; it keeps only a reference to the list it is given, and
     * updateListView swaps it.
     */
    public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {
        private List<ContactInfo> list = null;
        private Context mContext;

        public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<ContactInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }


        public ContactInfo getClickedItem(int position) {
            return list.get(position);
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, so every field shown must be set on each call. The
         * avatar's tag records the row position.
         */
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_phone_contacts_item2, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.phone_title);
                viewHolder.civPhoneAvator = (SimpleDraweeView) view.findViewById(R.id.civ_phone_contacts);
                viewHolder.addCertifyFl = (FrameLayout) view.findViewById(R.id.add_certify_fl);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.civPhoneAvator.setTag(Integer.valueOf(position));

            if (list.size() > 0) {
                ContactInfo groupMember = list.get(position);

                int type = groupMember.getType();
                // Types 1 to 3 append a role suffix to the name and type 0 shows the bare name.
                // Other types leave tvTitle unchanged.
                switch (type) {
                    case 0:
                        viewHolder.tvTitle.setText(groupMember.getName());
                        break;
                    case 1:
                        viewHolder.tvTitle.setText(groupMember.getName() + "律师");
                        break;
                    case 2:
                        viewHolder.tvTitle.setText(groupMember.getName() + "会计师");
                        break;
                    case 3:
                        viewHolder.tvTitle.setText(groupMember.getName() + "保荐人");
                        break;
                }

                // Reset to GONE before the check because a recycled row may still show the badge;
                // it is visible only when certifiStatus is 2.
                viewHolder.addCertifyFl.setVisibility(View.GONE);
                if (groupMember.getCertifiStatus() == 2) {
                    viewHolder.addCertifyFl.setVisibility(View.VISIBLE);
                }

                viewHolder.civPhoneAvator.setImageURI(GstoneUtil.getHeadUri(groupMember.getHeadPath()));
            }
            return view;
        }


        class ViewHolder {
            TextView tvTitle;
            TextView tvPhoneNumber;
            FrameLayout addCertifyFl;
            SimpleDraweeView civPhoneAvator;
        }


        /**
         * Returns the char code of the first sort letter as it is stored, not upper-cased, so an
         * entry whose sort letters start with "B" maps to section 66.
         */
        public int getSectionForPosition(int position) {
            return list.get(position).getSortLetters().charAt(0);
        }


        /**
         * Linear scan for the first row whose upper-cased first sort letter equals section. A
         * section of 66 finds the first "B" or "b" entry, and -1 means no row has that letter.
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

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Hides the keyboard as soon as the user starts dragging the list.
     */
    private void scrollHandler() {
        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    AndroidUtil.setInputmethodHide(SearchBuddyActivity.this, mClearEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private String search;
    private TextView tvNoRestult;

    private int mMaxLength = 20;

    /**
     * Sizes the results area around the soft keyboard on the next layout pass and does nothing
     * before initView has set context. The height difference is the root view height minus the
     * visible frame height. For example, a root of 1920 and a visible frame from 0 to 1100 give
     * 820, which becomes the bottom margin of both views. A difference under 100 counts as
     * keyboard hidden and clears the margin on whichever of the no-result text or the list is
     * showing.
     */
    public void displayHandler() {
        if (context != null) {
            final View contentView = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content))).getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = contentView.getRootView().getHeight();
                    int heightDifference = screenHeight - (r.bottom - r.top);
                    if (heightDifference < 100) {
                        LogUtil.d(TAG, "hide");
                        FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        glp.setMargins(0, 0, 0, 0);
                        if (tvNoRestult.getVisibility() == View.VISIBLE) {
                            tvNoRestult.setLayoutParams(glp);
                        } else {
                            pListView.setLayoutParams(glp);
                        }
                    } else {
                        LogUtil.d(TAG, "show");
                        LogUtil.d(TAG, "heightDifference=" + heightDifference);
                        if (heightDifference > 0) {
                            FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            glp.setMargins(0, 0, 0, heightDifference);
                            tvNoRestult.setLayoutParams(glp);
                            pListView.setLayoutParams(glp);
                        }
                    }
                    // The listener removes itself after running once, so each call adjusts the
                    // layout a single time.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }
}
