/*
 * Shows the current user's contacts from the local database in a list grouped by pinyin initial,
 * with a letter side bar, a floating group header and a search box, and then returns or forwards
 * the chosen contact depending on the "flag" extra. onCreate reads the intent extras and then
 * calls initActionBar, initViews (which wires listeners through setListener), bindData (which
 * loads and sorts contacts into SortGroupMemberAdapter) and init (which watches keyboard
 * visibility). The contacts list is shared by the activity's section lookups, the scroll handler
 * and the adapter. filterData gives the adapter either a filtered list or contacts itself. In
 * multi-select mode, checkbox taps fill selectList and the action-bar right button returns it. In
 * the other modes, tapping a row goes through gotoTransferInstructionSingleActivity, and results
 * from search screens come back through onActivityResult.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.exp.utils.PinyinComparatorForAddressBook;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.ClearEditText;
import com.quataren.exp.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录选择页：flag为-1时多选联系人并返回结果；flag为1时选择转账联系人，点击后跳转单笔转帐；
 * flag为2、3时单选联系人并返回结果
 */
@SuppressLint({"InflateParams", "DefaultLocale", "UseSparseArrays" })
public class AddressBookSelectActivity extends Activity implements View.OnClickListener {
    /**
     * 显示类信息
     */
    public static final String SHOW_TYPE = "show_type";

    /**
     * 联系人显示类信息
     */
    public static final int SHOW_TYPE_ALL = 0;
    // bindData uses these values to pick the query: EXP passes 1 and USR passes 0 as the extra
    // argument to queryContactBuddy. Any other value runs no query, so contacts stays the initial
    // empty list.
    public static final int SHOW_TYPE_EXP = 1;
    public static final int SHOW_TYPE_USR = 2;
    // Request code for the search screen in transfer mode; onActivityResult answers it by opening
    // TransferInstructionSingleActivity with the returned ContactInfo.
    public static final int TRANSFER_INSTRUCTION = 100;

    // Read from the "requestCode" extra, -1 by default. When it is not -1, the search box stops
    // taking focus and opens SearchBuddyActivity on click, and the in-place text filter is not
    // attached. Only 4 and 5 are forwarded as request codes there.
    int requestCode ;

    private TextView tvTitle;//标题
    // Contacts ticked in multi-select mode. The checkbox listener adds and removes entries,
    // updateListView checks membership with contains (equals) to restore ticks after filtering,
    // and the right action button turns it into the result.
    private List<ContactInfo> selectList = new ArrayList<ContactInfo>();// 选中的列表
    // usr_uri values passed in through "ids". In multi-select mode those rows show the "added"
    // label instead of a checkbox, and gotoSearchBuddyActivity leaves them out of its metadata
    // list.
    private HashSet<String> idSet = new HashSet<String>();
    private boolean showInvitation;// 底部提示

    private ClearEditText mClearEditText;//搜索栏

    private String money;// 单笔转帐

    // From the "flag" extra. -1 means multi-select. 1 means transfer: no sorting, no letter
    // headers, and a tap opens the transfer screen. 2 and 3 return the tapped uri and name. With
    // any other non -1 value, a tap only finishes.
    private int tag;// 转让标志

    private TextView tvNofriends;//字母下方，搜索结果为空时提示

    private TextView mNoFriends;//没有好友时提示


    private TextView title;//列表中浮动字母
    private TextView mCancelTv;//搜索栏取消

    // One of the SHOW_TYPE_* values; it decides which database query bindData runs.
    private int mShowType;

    private CharacterParser characterParser;
    private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    private SortGroupMemberAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private PinyinComparatorForAddressBook pinyinComparator;
    private LinearLayout titleLayout;
    // Starts at -1 so the first onScroll call always refreshes the header text and margin.
    private int lastFirstVisibleItem = -1;
    private FrameLayout mFrameLayout;
    private Context context = this;

    private View go_Invitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        // The "ids" extra must be a HashSet or this cast throws; the element type is not checked
        // here.
        HashSet<String> fromIsSet = (HashSet<String>) getIntent ().getSerializableExtra ("ids");
        if (fromIsSet != null) {
            idSet.addAll (fromIsSet);
        }
        this.tag = getIntent().getIntExtra("flag", -1);//(查看)-1 转账联系人1 选择联系人2、3
        this.mShowType = getIntent().getIntExtra(SHOW_TYPE, 0);//获取类型
        showInvitation = getIntent ().getBooleanExtra ("invitation", false);

        // Values 4 and 5 are the ones gotoSearchBuddyActivity and onActivityResult act on.
        this.requestCode = getIntent().getIntExtra("requestCode", -1);//layuout点击联系人4,5

        this.money = getIntent().getStringExtra("money");
        // The invitation footer is shown only when the caller asks for it. init later hides and
        // reshows it as the soft keyboard opens and closes.
        if (showInvitation) {
            go_Invitation = findViewById (R.id.lv_go_invitation);
            go_Invitation.setVisibility (View.VISIBLE);
            findViewById (R.id.lv_go_contact_invite).setOnClickListener (this);
        } else {
            findViewById (R.id.lv_go_invitation).setVisibility (View.GONE);
        }
        // Order matters here. initActionBar reads tag and showInvitation, which are set above.
        // bindData needs sortListView and pinyinComparator, which initViews creates. The header
        // seeding below needs contacts loaded by bindData.
        initActionBar ();
        initViews ();
        bindData();

        //非转账时才显示
        if(tag!= 1){
            //防止分组为空指针
            if (contacts != null && contacts.size() > 0){
                // Seeds the floating header with the first contact's letter before any scroll has
                // happened.
                title.setText("" + contacts.get(0).getSortLetters());
            }

        }
        // In transfer or invitation mode the floating header is hidden. With tag 1 the title
        // always ends as "转账给". Invitation mode without tag 1 keeps the title set in
        // initActionBar.
        if (tag == 1 || showInvitation){
            titleLayout.setVisibility(View.GONE);
            if (tvTitle != null && !showInvitation) {
                tvTitle.setText("选择好友");
            }
            if(tag == 1 && tvTitle != null){
                tvTitle.setText("转账给");
            }
        }

        // Registered last because its layout callback reads go_Invitation and mCancelTv.
        init();

    }

    // Replaces contacts with the query result for the current show type, sorts it unless in
    // transfer mode, and builds the adapter around that same list object.
    private void bindData(){

        if (mShowType == SHOW_TYPE_ALL) {// 显示正常用户和非正常用户
            contacts = LocalDataManager.getInstance(context).queryContactBuddy (
                    AppContext.getCurrentUser().getUid());
        } else if (mShowType == SHOW_TYPE_EXP) {// 显示正常用户
            contacts = LocalDataManager.getInstance(context).queryContactBuddy (
                    AppContext.getCurrentUser().getUid(), 1);
        } else if (mShowType == SHOW_TYPE_USR) {// 显示非正常用户
            contacts = LocalDataManager.getInstance(context).queryContactBuddy (
                    AppContext.getCurrentUser().getUid(), 0);
        }

        if( contacts != null && contacts.size() == 0){
        }

        //转账时不排序
        if (tag!= 1) {
            // Transfer mode keeps the database order, which is why getView shows no letter headers
            // in that mode.
            Collections.sort(contacts, pinyinComparator);
        }

        // The adapter keeps a reference to contacts, so sorting contacts in place later also
        // reorders the adapter's rows until updateListView swaps in another list.
        adapter = new SortGroupMemberAdapter(AddressBookSelectActivity.this, contacts);
        sortListView.setAdapter(adapter);
    }

    //从网络获取好友列表
    void getNetData ( ) {
        // Requests the buddy list and passes the array under "s" to filledData, or an empty array
        // when the key is absent. onFailure does nothing, so the list keeps its current content.
        String url = "http://api.example/exp/BuddyList.do?v=1.0.0";
        try {
            HttpManager.getInstance ().get (context, url, new IJSONCallback () {

                @Override
                public void onSuccess (JSONObject json) {
                    if (json.has ("s")) {
                        JSONArray array = json.optJSONArray ("s");
                        filledData (array);
                    }
                    else {
                        filledData (new JSONArray ());
                    }
                }

                @Override
                public void onFailure (int errNo, String errMsg) {

                }

            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initActionBar () {
        ActionBar bar = getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows just the custom layout inflated below,
        // not the default title or home icon.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_address_rt);

        View customView = bar.getCustomView();
        tvTitle = (TextView) customView.findViewById(R.id.action_title);
        if(showInvitation){
            tvTitle.setText("添加客户");
        }else{
            tvTitle.setText("通讯录");
        }
        View actionLeft = customView.findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View actionRight = customView.findViewById(R.id.action_right);
        // The confirm button is usable only in multi-select mode. INVISIBLE still keeps its space,
        // so the title stays in the same place across modes.
        if(tag != -1){//转账,指令发布时判断tag值添加可视属性
            actionRight.setVisibility(View.INVISIBLE);
        }else{//查看,普通设置
            if(actionRight.getVisibility() == View.INVISIBLE ){
                actionRight.setVisibility(View.VISIBLE);
            }
            actionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds two parallel lists in selectList order, so index i of "selectLinkman"
                    // and index i of "selectLinkman_name" belong to the same contact. With nothing
                    // selected, a toast appears and the page stays open.
                    Intent intent=new Intent();
                    ArrayList<String> selection=new ArrayList<String>();
                    ArrayList<String> selectionNames=new ArrayList<String>();
                    if(selectList.isEmpty()){
                        ToastUtils.makeText(getApplicationContext(), "您还未选择好友");
                        return;
                    }
                    for (int i = 0; i <selectList.size(); i++) {
                        String usrUri=selectList.get(i).getUsr_uri();
                        selection.add(usrUri);
                        selectionNames.add(selectList.get(i).getName());
                    }
                    intent.putStringArrayListExtra("selectLinkman", selection);
                    intent.putStringArrayListExtra("selectLinkman_name", selectionNames);
                    setResult(RESULT_OK, intent);
                    // Hides the soft keyboard before finishing so it does not stay up over the
                    // calling screen.
                    AndroidUtil.setInputmethodHide(getApplicationContext(),mClearEditText);
                    finish();
                }
            });
        }

    }

    private void initViews() {
        titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
        title = (TextView) this.findViewById(R.id.title_layout_catalog);

        mCancelTv = (TextView) this.findViewById(R.id.search_contacts_cancel_tv);//搜索取消

        tvNofriends = (TextView) this.findViewById(R.id.title_layout_no_friends);//浮动字母下方提示
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparatorForAddressBook();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        mFrameLayout = (FrameLayout) this.findViewById(R.id.mFrameLayout);

        mNoFriends = (TextView) this.findViewById(R.id.tv_no_linkman);

        // When a request code was passed in, the search box acts as a button: taps reach onClick's
        // filter_edit case and open SearchBuddyActivity.
        if (requestCode != -1) {
            mClearEditText.setFocusable(false);
            mClearEditText.setFocusableInTouchMode(false);
            mClearEditText.setOnClickListener(this);
        }
        setListener();
    }

    /**
     * 转账联系人
     * @param ctactInfo
     */
    private void gotoTransferInstructionSingleActivity(ContactInfo ctactInfo) {
        // Tag 1 opens the transfer screen with the money string and the contact. Tags 2 and 3 set
        // the same result extras. Every path ends in finish(), so in tag 1 mode the picker closes
        // right after starting the transfer screen.
        if (tag == 1) {
            Intent intent = new Intent(AddressBookSelectActivity.this,TransferInstructionSingleActivity.class);
            intent.putExtra("money", money);
            intent.putExtra("ContactInfo", ctactInfo);
            startActivity(intent);
        }else if (tag == 2) {
            Intent intent = new Intent();
            intent.putExtra("selectLinkman", ctactInfo.getUsr_uri ());
            intent.putExtra("name",ctactInfo.getName());
            setResult(RESULT_OK, intent);
        }else if(tag == 3){

        	Intent data =new Intent();

            data.putExtra("selectLinkman", ctactInfo.getUsr_uri ());
            data.putExtra("name",ctactInfo.getName());
            setResult(RESULT_OK, data);

        }
        finish();
    }



    private void setListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //列表点击事件
                {
                    // Only the non multi-select modes react to row taps; in multi-select mode,
                    // selection happens through each row's checkbox.
                    if(tag != -1){
                        // getItemAtPosition goes through the adapter's getItem, so it yields the
                        // ContactInfo shown in that row, even when the list is filtered.
                        Object item = parent.getItemAtPosition(position);
                        if (item!=null&&item instanceof ContactInfo) {
                            ContactInfo ctactInfo = (ContactInfo) item;
                            gotoTransferInstructionSingleActivity(ctactInfo);
                        }
                        return;
                    }
                }
            }
        });

        // The live filter is attached only when the search box is editable (requestCode -1).
        if (requestCode == -1) {
            //搜索显示取消
            mClearEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s.toString()) ) {
                        mCancelTv.setVisibility(View.VISIBLE);
                    }else {
                        mCancelTv.setVisibility(View.GONE);
                    }
                    // Typing hides the floating header. No code in this class sets it back to
                    // VISIBLE; onScroll only moves it and changes its text.
                    titleLayout.setVisibility(View.GONE);

                    filterData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Finds the first visible row's letter, then the first row with that letter, and
                // shows that row's letter in the header. For example, with letters A, A, B and
                // firstVisibleItem 1, the section is 'A', its first position is 0, and the header
                // shows "A". The lookups index contacts, not the adapter's list.
                if (contacts.size() > 0) {
                    // 通过firstVisibleItem获取首字母的char值
					int section = getSectionForPosition(firstVisibleItem);

					// The margin and text are reset only when the top row changes, so small
					// scrolls within one row leave the push offset below in place.
					if (firstVisibleItem != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						params.topMargin = 0;
						titleLayout.setLayoutParams(params);						
						title.setText(contacts.get(getPositionForSection(section)).getSortLetters());
					}
				}

                //layout逻辑
                if (contacts.size() > 1) {
                    //获取下一section
                    int nextSection = getSectionForPosition(firstVisibleItem + 1);
                    //下一section首次出现位置
                    int nextSecPosition = getPositionForSection(nextSection);
                    //下一项是新分组的首项时，标题可能被推动
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = titleLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                            //标题被推动,下一个titleButtom小于title高度，bottom-titleheight<0
                            if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(params);
                            } else {
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
									titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                }

                // Saved after both blocks so the next call can tell whether the top row changed.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        mCancelTv.setOnClickListener(this);
    }

    /**
     * 为ListView填充数据
     * 
     * @param array
     */
    private void filledData(JSONArray array) {

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = (JSONObject) array.get(i);
                final ContactInfo groupMember = new ContactInfo ();
                String name = object.optString("n");
                groupMember.setName(name);
                groupMember.setUsr_uri(object.optString ("u"));
                groupMember.setType (object.optInt ("t"));
                int relation = object.optInt ("r");
                String pinyin;
                String sortString;
                if (TextUtils.isEmpty(name)) {
                    sortString = "#";
                } else {
                    pinyin = characterParser.converterToPinYin(name);
                    // The group is the uppercased first character of converterToPinYin's result.
                    // For example, a result beginning "li" gives "L". An empty name gives "#"
                    // without conversion.
                    sortString = pinyin.substring(0, 1).toUpperCase ();
                }
                // Anything other than a single A to Z letter, such as a digit or symbol, falls
                // into the "#" group.
                if (sortString.matches("[A-Z]")) {
                    groupMember.setSortLetters(sortString.toUpperCase ());
                } else {
                    groupMember.setSortLetters("#");
                }
                if (relation == 1 || relation == 2) {
                    groupMember.setRegistered (true);
                    groupMember.setInFriendList (true);
                    contacts.add (groupMember);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (contacts.size () > 0) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mNoFriends.setVisibility(View.GONE);

            // Same rule as bindData: the transfer mode keeps the received order.
            if (tag != 1) {
                Collections.sort(contacts, pinyinComparator);
            }
            // Relies on bindData having created the adapter already.
            adapter.updateListView(contacts);
        }else{
            mFrameLayout.setVisibility(View.GONE);
            mNoFriends.setVisibility(View.VISIBLE);
        }

    }

    /**
     * ClearEditText改变时
     */
    void filterData(String filterStr) {
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            // Here the filtered list is contacts itself, so the sort below reorders contacts in
            // place.
            filterDateList = contacts;
            tvNofriends.setVisibility(View.GONE);
        }else{
            filterDateList.clear();
            for (ContactInfo sortModel : contacts) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.converterToPinYin(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }

            }
        }

        // 根据a-z进行排序
        if (tag != 1) {
            Collections.sort(filterDateList, pinyinComparator);
        }

        // updateListView rebuilds the checkbox map from selectList, so ticks follow the contacts
        // rather than the row positions.
        adapter.updateListView(filterDateList);
        //没有时透出提示
        if(filterDateList.size() == 0){
            tvNofriends.setVisibility(View.VISIBLE);
            tvNofriends.setText("没有匹配的联系人");
        }else if(filterDateList.size() != 0){
            if(tvNofriends.getVisibility() == View.VISIBLE){
                tvNofriends.setVisibility(View.GONE);
            }
        }
    }

    // Returns no section labels; the side bar and the header use the char-based lookups below
    // instead.
    public Object[] getSections() {
        return null;
    }

    /**
     * 获取position处联系人首字母的char值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the row's group letter, for example 66 for "B", which is
        // compared with getPositionForSection's argument. It reads contacts, not the adapter's
        // filtered list.
        return contacts.get(position).getSortLetters().charAt(0);
    }

    /**
     * 获取该字母在联系人列表中第一次出现的位置，没有时返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose uppercased letter equals the section. In sorted
        // order, that is the start of the group; if no row matches, the result is -1.
        for (int i = 0; i < contacts.size(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase ().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @SuppressLint("DefaultLocale")
    public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * The rows currently displayed; updateListView replaces it with each filter result.
         */
        public List<ContactInfo> list = null;
        private Context mContext;

        /**
         * Maps row position to checkbox state. The constructor seeds false for every position so
         * getView can unbox the value without a null.
         */
        public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();// 复选框属性

        AvatarLoader avatarLoader;

        public SortGroupMemberAdapter(Context mContext,List<ContactInfo> list) {
            this.mContext = mContext;
            this.list = list;
            avatarLoader = new AvatarLoader(8);

            // 初始化数据
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }

        /**
         * Sets checkbox state for positions 0 to size-1 from the current selection and refreshes.
         * Keys beyond the new size are kept as they are.
         */
        public void updateListView(List<ContactInfo> list) {
            this.list = list;

            for (int i = 0; i < list.size(); i++) {
                // Each position takes its state from selectList.contains, which uses
                // ContactInfo.equals, so a contact stays ticked when it moves to another position.
                isSelected.put(i, selectList.contains(list.get(i)));
            }

            notifyDataSetChanged();
        }


        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup arg2) {
            final ContactInfo mContent = list.get(position);
            ViewHolder viewHolder;

            // Standard holder reuse: child views are looked up once per inflated row and stored in
            // the view's tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_addressbood_select_item, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.phone_title);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.phone_catalog);
                viewHolder.civPhoneAvator = (SimpleDraweeView) view.findViewById(R.id.civ_phone_contacts);
                viewHolder.addCertifyFl = (FrameLayout) view.findViewById(R.id.add_certify_fl);
                viewHolder.cb = (CheckBox) view.findViewById(R.id.cb_linkman);
                viewHolder.tvHasAdd = (TextView) view.findViewById(R.id.linkman_has_added_tv);
                viewHolder.transferChooseTv = (TextView) view.findViewById(R.id.item_address_book_select_transfer_choose_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // 根据position获取首字母的Char ascii值
            int section = getSectionForPosition(position);

            // Outside transfer mode, a letter header appears only on the first row of each group.
            // Transfer mode hides headers and shows the "转账给" prompt on every row.
            if (tag != 1) {
                // 如果当前位置等于该分类ascii第一次出现的位置
                if (position == getPositionForSection(section)) {
                    viewHolder.tvLetter.setVisibility(View.VISIBLE);
                    viewHolder.tvLetter.setText(mContent.getSortLetters());
                } else {
                    viewHolder.tvLetter.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
                viewHolder.transferChooseTv.setVisibility(View.VISIBLE);
            }
            //showInvitation
            if(showInvitation) viewHolder.tvLetter.setVisibility(View.GONE);
            if (list.size() != 0) {

                // The badge is reset to GONE first so a recycled row does not keep the previous
                // contact's badge; it is shown only for certify status 2.
                viewHolder.addCertifyFl.setVisibility(View.GONE);
                if (mContent.getCertifiStatus() == 2) {
                    viewHolder.addCertifyFl.setVisibility(View.VISIBLE);
                }

                // Decodes the avatar at 100x100 and passes the recycled view's old controller so
                // Fresco can reuse it instead of building a new one.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource (GstoneUtil.getHeadUri(mContent.getHeadPath()))
                        .setResizeOptions (new ResizeOptions (100, 100))
                        .setLocalThumbnailPreviewsEnabled (true)
                        .build ();
                PipelineDraweeController controller =
                        (PipelineDraweeController) Fresco.newDraweeControllerBuilder ()
                                .setImageRequest (request)
                                .setOldController (viewHolder.civPhoneAvator.getController())
                                .build();
                //set the controller to the DraweeView
                viewHolder.civPhoneAvator.setController (controller);
                viewHolder.civPhoneAvator.setAspectRatio(1.0F);
                viewHolder.tvTitle.setText(this.list.get(position).getName ());
                // Outside multi-select mode, both the checkbox and the "added" label are
                // INVISIBLE, so the row keeps its width.
                if (tag != -1) {//选择时采用隐藏不删除避免透出undefined;
                    viewHolder.cb.setVisibility(View.INVISIBLE);
                    viewHolder.tvHasAdd.setVisibility (View.INVISIBLE);
                } else if (idSet.contains (list.get (position).getUsr_uri())) {
                    viewHolder.tvHasAdd.setVisibility (View.VISIBLE);
                    viewHolder.cb.setVisibility(View.INVISIBLE);
                }else {

                    viewHolder.cb.setVisibility(View.VISIBLE);
                    viewHolder.tvHasAdd.setVisibility (View.INVISIBLE);

                    // The position must have an entry in isSelected; the constructor and
                    // updateListView fill positions 0 to size-1.
                    viewHolder.cb.setChecked(isSelected.get(position));
                    viewHolder.cb.setTag(Integer.valueOf(position));
                    // 多选操作
                    viewHolder.cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // notifyDataSetChanged only rebinds rows on the next layout pass,
                            // which runs after this handler has flipped isSelected and selectList
                            // below.
                            notifyDataSetChanged();

                            Integer positionTag = (Integer)v.getTag();
                            if (isSelected.get(positionTag)) {
                                isSelected.put((Integer) positionTag, false);
                                selectList.remove(list.get(position));
                            } else {
                                isSelected.put((Integer) positionTag, true);
                                selectList.add(list.get(position));
                            }
                        }
                    });
                }
            }

            return view;

        }

        /**
         * 获取position处首字母的char值
         */
        public int getSectionForPosition(int position) {
            // Same as the activity's version but reads the adapter's list, so it follows the
            // filtered rows.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 获取当前item位置相应字母所在第一次出现位置
         */
        public int getPositionForSection(int section) {
            // Same scan as the activity's version, over the displayed rows; -1 if the letter is
            // not present.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase ().charAt(0);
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

        /**
         * Holds one row's child views so getView skips findViewById for recycled rows.
         */
        class ViewHolder {
            TextView tvLetter;
            TextView tvTitle;
            TextView tvPhoneNumber;
            SimpleDraweeView civPhoneAvator;
            FrameLayout addCertifyFl;
            CheckBox cb;
            TextView tvHasAdd;
            TextView transferChooseTv;//item中选择好友前面的提示 转帐给
        }

    }

    // filter_edit reaches here only when the box was made non-focusable in initViews.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_edit:
                gotoSearchBuddyActivity();
                break;
            case R.id.search_contacts_cancel_tv:
                // Clearing the text fires the text watcher, which calls filterData("") and
                // restores the full list.
                mClearEditText.setText("");
                AndroidUtil.setInputmethodHide(this,mClearEditText);
                break;
            case R.id.lv_go_contact_invite://邀请
                Tools.activityJump (this, AddressBookActivity.class, false);
                break;
            default:
                break;
        }
    }

    // Sends the full contacts list as "list" and, when idSet is not empty, the displayed contacts
    // minus those in idSet as "metadata"; otherwise "metadata" is empty. Transfer mode uses
    // TRANSFER_INSTRUCTION. Otherwise only request codes 4 and 5 start the screen, and other
    // values start nothing.
    void gotoSearchBuddyActivity ( ) {
        Intent intent = new Intent (context, SearchBuddyActivity.class);
        ArrayList<ContactInfo> metaDatas = new ArrayList<> ();
        //把传递过来已选中的好友滤除
        if (adapter == null || adapter.list == null || adapter.list.isEmpty ()) {

        } else if (!idSet.isEmpty ()) {
            for (ContactInfo contactInfo : adapter.list) {
                if (!idSet.contains (contactInfo.getUsr_uri ())) {
                    metaDatas.add (contactInfo);
                }
            }
        }
        // The cast requires the contacts list object to be Serializable for putExtra to accept it.
        intent.putExtra ("list", (Serializable) contacts);
        intent.putExtra ("metadata", metaDatas);
        if (tag == 1) {// 转账搜索联系人
            intent.putExtra ("flag", false);// 是否是选择联系人
            intent.putExtra ("tag", 1);
            intent.putExtra ("requestCode", TRANSFER_INSTRUCTION);
            startActivityForResult (intent, TRANSFER_INSTRUCTION);
        } else {// 选择联系人搜索
            intent.putExtra ("flag", true);
            switch (requestCode) {
                case 4:
                    intent.putExtra("requestCode", 4);
                    startActivityForResult(intent, 4);
                    break;
                case 5:
                    intent.putExtra("requestCode", 5);
                    startActivityForResult(intent, 5);
                    break;
            }
        }
    }


    // Detects the soft keyboard by comparing the root view height with the visible window frame.
    // For example, a root of 1920 with a visible height of 1900 gives 20, which is under 100 and
    // counts as hidden; a visible height of 1100 gives 820, which counts as shown. In invitation
    // mode the footer hides while the keyboard is up and returns 200 ms after it closes, unless
    // the cancel button (search text present) is visible.
    private void init() {
        // The first child of android.R.id.content is the root of the layout set in onCreate.
        final View contentView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        //取第一个子节点，该子节点是内容布局的根节点
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                //获取root布局根节点的可视面积
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                //屏幕的高度
                int screenHeight = contentView.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (heightDifference < 100) {//代表键盘消失
                    if (showInvitation
                            && go_Invitation.getVisibility () == View.GONE
                            && mCancelTv.getVisibility () != View.VISIBLE) {
                        new Handler ().postDelayed (new Runnable () {

                            @Override
                            public void run ( ) {
                                go_Invitation.setVisibility (View.VISIBLE);
                            }
                        }, 200);
                    }
                } else {// 否则键盘出来了
                    if (showInvitation
                            && go_Invitation.getVisibility () == View.VISIBLE) {
                        go_Invitation.setVisibility (View.GONE);
                    }
                }
            }
        });
    }

    // Results that are not RESULT_OK are ignored and the picker stays open. For 4 and 5, the
    // search screen's data is passed straight back to this activity's caller. For
    // TRANSFER_INSTRUCTION, the returned ContactInfo and the money string open the transfer
    // screen, and this page then closes.
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                case 5:
                    if (data != null) {
                        setResult (RESULT_OK, data);
                        finish ();
                    }
                    break;

                case TRANSFER_INSTRUCTION:
                    if (data != null) {
                        Intent intent = new Intent(AddressBookSelectActivity.this,TransferInstructionSingleActivity.class);
                        intent.putExtra("money", money);
                        ContactInfo ctactInfo = (ContactInfo) data.getSerializableExtra("ContactInfo");
                        intent.putExtra("ContactInfo", ctactInfo);
                        startActivity(intent);
                        finish();

                    }
                    break;

                default:
                    break;
            }
        }
    }
}
