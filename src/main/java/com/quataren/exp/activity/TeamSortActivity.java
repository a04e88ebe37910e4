/*
 * Shows a department's members in a checkable list, lets the user move the checked rows to the
 * top, up one, down one or to the bottom, and posts the resulting order to the server. onCreate
 * reads three Intent extras, shows a blocking progress dialog and fetches the members with a GET.
 * The response fills list_team and listAll and seeds one unchecked flag per row. The adapter's
 * checkbox listener records checked row positions in list_id and isChecked. onClick uses those
 * positions as indexes into list_team, rearranges it, then copies it into listAll, the list the
 * adapter draws. Saving sends every listAll member id with its index as sort value, then reopens
 * TeamManagerListActivity with the same three extras.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.TeamListBean;
import com.quataren.exp.utils.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 团队排序界面
 */

public class TeamSortActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private TextView tvUp, tvdown, tvTop, tvBottom;
    /**
     * Working order that the four move buttons rearrange; after each move it is copied into
     * listAll for display.
     */
    private List<TeamListBean> list_team = new ArrayList<>();
    private List<Integer> list_id = new ArrayList<>();//listview勾选项id集合
    List<TeamListBean> listsort = new ArrayList<>();//排序后的集合
    /**
     * The adapter keeps this exact list object, so clearing and refilling it and then calling
     * notifyDataSetChanged redraws the rows without a new adapter.
     */
    List<TeamListBean> listAll = new ArrayList<>();
    /**
     * Extras taken from the Intent; di goes into both requests, and all three are passed back to
     * TeamManagerListActivity after a successful save.
     */
    private String di,p,n;
    private TeamSortAdapter adapter;
    private ArrayList<Boolean> isChecked = new ArrayList<>();//listview各条目的勾选状态
    /**
     * Not cancelable by back or outside touch, so the screen stays blocked until the member
     * request's callback dismisses it.
     */
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_team_sort);
        initializeActionBar();
        initView();

        Bundle bundle = getIntent().getExtras();
        di = bundle.getString("di");//获取部门id
        p = getIntent().getExtras().getString("p");
        n = getIntent().getExtras().getString("n");

        mProgressDialog = new ProgressDialog(TeamSortActivity.this, 2003);
        mProgressDialog.setMessage("查询中，请稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Shown before the request starts; every branch of the callback (success, error code, JSON
        // error, failure) dismisses it.
        mProgressDialog.show();

        getTeamList();
    }

    /**
     * 通过部门id查询所有队员
     */
    private void getTeamList() {
        // The department id is appended to the query string as received, without URL encoding.
        String url = "http://api.example/exp/GetDeptMembers.do?v=1.0.0&di=" + di;
        Log.e("Tag","yq---->"+ url );
        HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag","yq---->"+json.toString());
                try {
                    String c = json.getString("c");
                    // Only the code "1000" is treated as success; any other code closes the dialog
                    // and shows a toast, leaving the list empty.
                    if (TextUtils.equals("1000", c)) {
                        JSONArray jsonArray = json.getJSONArray("el");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject obj = jsonArray.getJSONObject(i);
                            TeamListBean bean = new TeamListBean();
                            // Member fields are read with optString, so a missing key yields an
                            // empty string instead of throwing; only getString("c") and
                            // getJSONArray("el") can reach the catch below.
                            bean.setEi(obj.optString("ei"));
                            bean.setName(obj.optString("n"));
                            bean.setGrade(obj.optString("g"));
                            bean.setIcon(obj.optString("p"));
                            bean.setPhoneNum(obj.optString("mn"));

                            list_team.add(bean);
                        }
                        // listAll gets the same bean objects as list_team but is a separate list,
                        // so later moves on list_team are invisible until copied over.
                        listAll.addAll(list_team);
                        //设置状态集合长度为前listview的item条目数一致
                        for (int i = 0; i < listAll.size(); i++) {
                            isChecked.add(false);
                        }
                        // The adapter is built only after the data and the isChecked flags exist,
                        // because getView reads a flag for every position it draws.
                        adapter = new TeamSortAdapter(getApplicationContext(), listAll, di);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        Log.i("Tag", "yq----->" + listAll.toString());

                        mProgressDialog.dismiss();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtils.makeText(getApplicationContext(), "数据出错啦~");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                // A network failure only closes the dialog; no message is shown and the list stays
                // empty.
                mProgressDialog.dismiss();
            }
        });
    }

    private void initializeActionBar() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.teamSort_tiltle);
        // Per the arguments passed here, the first listener closes the screen without sending
        // anything and the one passed after the "保存" text sends the current order.
        mTitle.setRightStr(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, "成员排序", "保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTeamSort();//设置队员排序
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.teamSort_listview);

        tvBottom = (TextView) findViewById(R.id.teamSort_bottom);
        tvdown = (TextView) findViewById(R.id.teamSort_down);
        tvTop = (TextView) findViewById(R.id.teamSort_top);
        tvUp = (TextView) findViewById(R.id.teamSort_up);

        // All four move buttons share this activity's onClick, which branches on the view id.
        tvUp.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        tvdown.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
    }

    /**
     * @param view 按钮控制事件
     */
    @Override
    public void onClick(View view) {
        // Ascending order makes index 0 the topmost checked row and the last entry the bottommost,
        // which the top/up and down/bottom bound checks rely on.
        Collections.sort(list_id);//list_id进行排序
        if (list_id.size()>0&&list_id!= null){
            listsort.clear();//每次清空
            Log.i("Tag", "yq---listidALllllll:" + list_id.toString());
            switch (view.getId()) {
                case R.id.teamSort_top://置顶
                    // If the topmost checked row is already row 0, only a toast is shown and
                    // nothing moves.
                    final int idTop = list_id.get(0);
                    if (idTop == 0){//已是顶部
                        ToastUtils.makeText(getApplicationContext(),"已经到顶部了");
                    }else {
                        // ArrayList 去重 注意要进行排序
                        removeDuplicateWithOrder(list_id);
                        Log.i("Tag", "yq---listid:" + list_id.toString());

                        // Collects the checked beans in top-to-bottom order; this list is
                        // re-inserted as a block below.
                        for (int i = 0; i < list_id.size(); i++) {
                            listsort.add(list_team.get(list_id.get(i)));
                        }
                        // ArrayList 去重
                        removeDuplicateWithOrder(listsort);
                        Log.i("Tag", "yq----->listsort" + listsort.toString());

                        //进行删除
                        for (int i = list_id.size()-1; i >= 0; i--) {
                            TeamListBean bean_list = list_team.get(list_id.get(i));
                            list_team.remove(bean_list);
                        }
                        Log.i("Tag", "yq----->删除后的" + list_team.toString());
                        //进行顶部添加
                        list_team.addAll(0, listsort);
                        Log.i("Tag", "yq----->更改后的集合" + list_team.toString());

                        //结果集合停留的顶部
                        int idup = list_id.get(0);
                        // Renumbers the checked positions to 0..k-1 so they follow the rows to the
                        // top; list_id.get(i) is an Integer, so remove takes it as a value, not an
                        // index. Example: [2, 4] becomes [0, 4], then [0, 1].
                        for (int i = 0; i < list_id.size(); i++) {
                            int id = list_id.get(i);
                            list_id.remove(list_id.get(i));
                            list_id.add(i, i);
                        }


                        Log.i("Tag", "yq----->修改后的id集合" + list_id.toString());

                        isChecked.clear();//对上一次的勾选进行状态集合清空，避免上一次勾选位置上下移动时候与新的勾选位置进行重合
                        //将未选中的设置为false
                        for (int i = 0; i < listAll.size(); i++) {
                            isChecked.add(i, false);
                        }
                        //将选中的设置为true
                        for (int i = 0; i < list_id.size(); i++) {
                            isChecked.add(list_id.get(i), true);
                        }

                        // Publishes the new order to the adapter's list; the redraw makes getView
                        // reapply the rebuilt isChecked flags to every visible row.
                        listAll.clear();
                        listAll.addAll(list_team);
                        adapter.notifyDataSetChanged();
                    }


                    break;
                case R.id.teamSort_up://上移一位
                    // Same top bound as above: nothing moves when a checked row is already first.
                    final int idTopUp = list_id.get(0);
                    if (idTopUp == 0){//已是顶部
                        ToastUtils.makeText(getApplicationContext(),"已经到顶部了");
                    }else {
                        //去重
                        removeDuplicateWithOrder(list_id);
                        removeDuplicateWithOrder(listsort);
                        Log.i("Tag", "yq---listid:" + list_id.toString());

                        for (int i = 0; i < list_id.size(); i++) {
                            listsort.add(list_team.get(list_id.get(i)));
                        }
                        Log.i("Tag", "yq----->listsort" + listsort.toString());

                        // Each checked bean is inserted one slot above its index, briefly
                        // appearing twice; removeDuplicateWithOrder keeps the first copy, dropping
                        // the one at the old place. Example: [A, B, C, D] with C (2) checked gives
                        // [A, C, B, C, D], then [A, C, B, D]. Ascending order lets adjacent
                        // checked rows move together: B and C (1, 2) give [B, C, A, D].
                        for (int i = 0; i < list_id.size(); i++) {
                            //按照集合list_team 索引上移，插入到前一位后去掉原位置的重复项
                            TeamListBean bean_Up = list_team.get(list_id.get(i));
                            Log.i("Tag", "yq----->listBean:" + bean_Up.toString());
                            list_team.add(list_id.get(i) - 1, bean_Up);
                            Log.i("Tag", "yq----->去重前的" + list_team.toString());
                            removeDuplicateWithOrder(list_team);
                            Log.i("Tag", "yq----->去重后的" + list_team.toString());
                        }
                        Log.i("Tag", "yq----->修改后的" + list_team.toString());

                        //进行id集合与listview的item数据同步更改
                        for (int i = 0; i < list_id.size(); i++) {
                            int id = list_id.get(i);
                            list_id.remove(list_id.get(i));
                            list_id.add(i, id - 1);
                            removeDuplicateWithOrder(list_id);
                        }
                        Log.i("Tag", "yq----->up更新后的" + list_id.toString());

                        isChecked.clear();//对上一次的勾选进行状态集合清空，避免上一次勾选位置上下移动时候与新的勾选位置进行重合
                        //将未选中的设置为false
                        for (int i = 0; i < listAll.size(); i++) {
                            isChecked.add(i, false);
                        }
                        //将选中的设置为true
                        for (int i = 0; i < list_id.size(); i++) {
                            isChecked.add(list_id.get(i), true);
                        }

                        listAll.clear();
                        listAll.addAll(list_team);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case R.id.teamSort_down://下移一位
                    // If the bottommost checked row is already the last row, only a toast is shown
                    // and nothing moves.
                    final int idBottomDown = list_id.get(list_id.size() - 1);

                    if (idBottomDown >= (listAll.size()-1)){
                        ToastUtils.makeText(getApplicationContext(),"已经到底了");
                    }else {
                        removeDuplicateWithOrder(list_id);
                        removeDuplicateWithOrder(listsort);
                        Log.i("Tag", "yq---listid:" + list_id.toString());

                        for (int i = 0; i < list_id.size(); i++) {
                            listsort.add(list_team.get(list_id.get(i)));
                        }
                        Log.i("Tag", "yq----->listsort" + listsort.toString());

                        // Descending order moves the lowest checked row first so rows above it
                        // keep their indexes. Removing first shifts later rows up, so inserting at
                        // old index + 1 lands one row lower: [A, B, C, D] with B (1) checked gives
                        // [A, C, D], then [A, C, B, D].
                        for (int i = list_id.size()-1; i >= 0; i--) {
                            //按照集合list_team 索引下移，先删除再插入到后一位
                            TeamListBean bean_Up = list_team.get(list_id.get(i));
                            Log.i("Tag", "yq----->listBean:" + bean_Up.toString());
                            list_team.remove(bean_Up);
                            list_team.add(list_id.get(i) + 1, bean_Up);
                            Log.i("Tag", "yq----->去重后的" + list_team.toString());
                        }
                        Log.i("Tag", "yq----->修改后的" + list_team.toString());

                        //进行id集合与listview的item数据同步更改
                        for (int i = 0; i < list_id.size(); i++) {
                            int id = list_id.get(i);
                            list_id.remove(list_id.get(i));
                            list_id.add(i, id + 1);
                        }
                        Log.i("Tag", "yq----->更新后的" + list_id.toString());

                        isChecked.clear();//对上一次的勾选进行状态集合清空，避免上一次勾选位置上下移动时候与新的勾选位置进行重合
                        //将未选中的设置为false
                        for (int i = 0; i < listAll.size(); i++) {
                            isChecked.add(i, false);
                        }
                        //将选中的设置为true
                        for (int i = 0; i < list_id.size(); i++) {
                            isChecked.add(list_id.get(i), true);
                        }

                        listAll.clear();
                        listAll.addAll(list_team);
                        adapter.notifyDataSetChanged();
                    }


                    break;
                case R.id.teamSort_bottom://置底
                    // Same bottom bound as the one-step move: nothing moves when a checked row is
                    // already last.
                    int idBottom = list_id.get(list_id.size() - 1);
                    if (idBottom>=(listAll.size()-1)){
                        ToastUtils.makeText(getApplicationContext(),"已经到底了");
                    }else {
                        // ArrayList 去重 注意要进行排序
                        removeDuplicateWithOrder(list_id);
                        removeDuplicateWithOrder(listsort);
                        Log.i("Tag", "yq---listidBottom:" + list_id.toString());

                        for (int i = 0; i < list_id.size(); i++) {
                            listsort.add(list_team.get(list_id.get(i)));
                        }
                        // ArrayList 去重
                        removeDuplicateWithOrder(listsort);
                        Log.i("Tag", "yq----->listsort" + listsort.toString());

                        //进行删除
                        for (int i = list_id.size()-1; i >= 0; i--) {
                            TeamListBean bean_list = list_team.get(list_id.get(i));
                            list_team.remove(bean_list);
                        }
                        Log.i("Tag", "yq----->删除后的" + list_team.toString());
                        //进行底部添加
                        list_team.addAll(list_team.size(), listsort);
                        Log.i("Tag", "yq----->更改后的集合" + list_team.toString());

                        //结果集合停留的底部
                        int lsize = list_id.size();
                        list_id.clear();
                        for (int i = lsize; i >0; i--) {
                            list_id.add((listAll.size()-i));
                        }
                        Log.i("Tag", "yq---listidBottoddddddm:" + list_id.toString());

                        isChecked.clear();//对上一次的勾选进行状态集合清空，避免上一次勾选位置上下移动时候与新的勾选位置进行重合
                        //将未选中的设置为false
                        for (int i = 0; i < listAll.size(); i++) {
                            isChecked.add(i, false);
                        }
                        //将选中的设置为true
                        for (int i = 0; i < list_id.size(); i++) {
                            isChecked.add(list_id.get(i),true);
                        }

                        listAll.clear();
                        listAll.addAll(list_team);
                        adapter.notifyDataSetChanged();
                    }


                    break;
            }
        }else {
            ToastUtils.makeText(getApplicationContext(),"请选择数据");
        }

    }

    /**
     * ArrayList 去重
     *
     * @param list
     */
    public static void removeDuplicateWithOrder(List list) {
        // Keeps the first occurrence of each element in its original order, comparing with equals
        // and hashCode through the HashSet. It then rewrites the same list in place, so callers
        // holding that list see the result. An empty list stays empty.
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        System.out.println(" remove duplicate " + list);
    }


    /**
     * Inner class so the checkbox listener can write straight into the activity's isChecked flags
     * and list_id positions.
     */
    class TeamSortAdapter extends BaseAdapter {

        private Context context;
        private List<TeamListBean> list;
        private String di;


        /**
         * Holds the caller's list itself; the activity later refills listAll and calls
         * notifyDataSetChanged to refresh.
         */
        public TeamSortAdapter(Context context, List<TeamListBean> list, String di) {
            this.context = context;
            this.list = list;
            this.di = di;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_team_delete, null);
                mHolder = new ViewHolder();
                mHolder.tv_Credit = (TextView) convertView.findViewById(R.id.item_team_credit_delete);
                mHolder.tv_PhoneNum = (TextView) convertView.findViewById(R.id.item_team_delete_phoneNum);
                mHolder.tv_Name = (TextView) convertView.findViewById(R.id.item_team_name_delete);
                mHolder.im_Icon = (ImageView) convertView.findViewById(R.id.item_team_icon_delete);
                mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_team_delete_chekbox);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.tv_PhoneNum.setText(list.get(position).getPhoneNum());
            mHolder.tv_Credit.setText(list.get(position).getGrade());
            mHolder.tv_Name.setText(list.get(position).getName());

            GlideUtils.loadCricleImage(context, Config.getDefaultUrl(list.get(position).getIcon()),  mHolder.im_Icon);

            // A new listener replaces the old one on every bind, so a recycled checkbox reports
            // the position it now shows. It is set before setChecked below, and setChecked calls
            // it when the state changes. Restoring a true flag can therefore add a position
            // already in list_id; onClick's removeDuplicateWithOrder calls collapse such repeats.
            mHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Removing and re-adding at the same position replaces this row's flag
                        // with true.
                        TeamSortActivity.this.isChecked.remove(position);
                        TeamSortActivity.this.isChecked.add(position, true);
                        list_id.add(position);
                    }else {
                        TeamSortActivity.this.isChecked.set(position, false);
                        //对取消的部分进行id集合删除
                        for (int i = 0; i < list_id.size(); i++) {
                            if (position == list_id.get(i)){
                                // Decrementing i after the removal re-checks the element that
                                // shifted into slot i, so adjacent matches are not skipped.
                                list_id.remove(i--);
                            }
                            removeDuplicateWithOrder(list_id);//ArrayList 去重
                        }
                    }
                    Log.i("Tag", "yq----->适配器中id集合："+list_id.toString());
                }
            });
            mHolder.checkBox.setChecked(TeamSortActivity.this.isChecked.get(position));
            return convertView;
        }


        /**
         * Caches the row's child views so getView doesn't search the layout again for recycled
         * rows.
         */
        public class ViewHolder {
            private ImageView im_Icon;
            public CheckBox checkBox;
            private TextView tv_Name, tv_Credit, tv_PhoneNum;
        }
    }

    /**
     * 设置队员排序
     */
    private void setTeamSort() {
        String url = "http://api.example/exp/SortExpForDept.do?v=1.0.0";

        try {
            JSONObject param = new JSONObject();

            JSONArray jsonArray = new JSONArray();//队员顺序存放jsonArray
            // The sort value eo is the row's index in listAll, 0 being the top; with rows [C, E,
            // A], C is sent with eo 0, E with 1 and A with 2.
            for (int i = 0; i < listAll.size(); i++) {
                JSONObject object = new JSONObject();
                // The member id is stored as a string in the bean but sent as an int, so it is
                // parsed here.
                object.put("ei",Integer.parseInt(listAll.get(i).getEi()) );//队员id
                object.put("eo", i);//队员排序值
                jsonArray.put(object);
            }

            param.put("ea", jsonArray);
            param.put("di", di);

            Log.i("Tag", "yq----->listall:"+listAll.toString());
            Log.i("Tag", "yq----->param:"+param.toString());

            HttpManager.getInstance().post(getApplicationContext(), url, param, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.i("Tag", "yq---->"+json);
                    String c = json.optString("c");
                    // Only "1000" leads anywhere; any other code, and onFailure below, leave the
                    // user on this screen with no message.
                    if ("1000".equals(c)){
                        Intent intent = new Intent(getApplicationContext(), TeamManagerListActivity.class);
                        // With CLEAR_TOP, an existing TeamManagerListActivity in the task is
                        // brought back and the activities above it, this one included, are
                        // finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        //传参通知团队页面更新数据
                        Bundle team_main = new Bundle();
                        team_main.putString("di",di);
                        team_main.putString("p",p);
                        team_main.putString("n",n);
                        intent.putExtras(team_main);

                        startActivity(intent);
                    }

                }

                @Override
                public void onFailure(int errorCode, String desc) {

                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
