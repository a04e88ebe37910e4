/*
 * Shows a screen where the user browses tools fetched from the server and picks ones to add. On
 * create it binds the views, then one GET request fills a grid of new tools and up to three grids
 * grouped by the tbt field, each group labelled with its first item's tbn. The parity of addCount
 * is the mode that every grid listener reads: odd means a tap opens the tool through intentTools,
 * and even means a tap toggles that tool's id in list_add_id, with the state kept per grid
 * position in a clicMap. Pressing the right action-bar text twice leaves edit mode, drops repeated
 * ids and posts them through addTools, which returns to MainActivity when the reply code is 1000.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.UpdateNewToolsAdapter;
import com.quataren.exp.adapter.UpdateToolsAdapter;
import com.quataren.exp.data.UpdateQueryTools;
import com.quataren.exp.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加我的工具界面
 */
public class AddMyToolsActivity extends FragmentActivity{


    /**
     * Grid for the "newtl" items; gridView1 to gridView3 show the first three tbt groups of "tl",
     * in the order the groups first appear.
     */
    private GridView gridView;/*新增工具*/
    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;

    /**
     * Every item parsed from "tl"; initList splits it into listTools1 to listTools3 by tbt.
     */
    private List<UpdateQueryTools> list;/*本身的数据*/
    private List<UpdateQueryTools> listTools1;
    private List<UpdateQueryTools> listTools2;
    private List<UpdateQueryTools> listTools3;

    private List<String> tools=new ArrayList<>();
    private List<UpdateQueryTools> newtools=new ArrayList<>();
    private List<String> indexs=new ArrayList<>();
    private ArrayList<String> list_id=new ArrayList<>();
    private List<String> list_imag=new ArrayList<>();/*所有*/
    private List<String> list_imagnews=new ArrayList<>();/*新增图片*/

    /**
     * Selection state per grid, keyed by the tapped position as a string, with "0" for unselected
     * and "1" for selected. A position gets an entry on its first tap in edit mode. Each grid
     * needs its own map because positions restart at 0 in every grid.
     */
    private Map<String,String> clicMap=new HashMap<>();
    private Map<String,String> clicMap1=new HashMap<>();
    private Map<String,String> clicMap2=new HashMap<>();
    private Map<String,String> clicMap3=new HashMap<>();
    /**
     * Ids picked in edit mode, shared by all four grids. The same id can land here twice if it is
     * picked in two grids; the submit step drops the repeats.
     */
    private ArrayList<String> list_add_id=new ArrayList<String>();


    private TextView tv_newtl;/*新增工具名称*/
    private TextView type1;
    private TextView type2;
    private TextView type3;


    private List<String> listtbt;
    private String qiQueryUrl;/*企查查查询url*/

    private String des;
    private String code;

    private ImageView imageView;
    private String imageurl;

    private byte[] picByte;

    private Bitmap bitmap1;
    /**
     * Mode counter, read as addCount % 2. Starting at 1 makes it odd, so taps open tools until the
     * right action-bar text is pressed. Each press adds one: 1 → 2 enters edit mode, and 2 → 3
     * submits the selection.
     */
    private int addCount=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialised before the layout is inflated, because Fresco must be set up
        // before any of its views are created.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_add_my_tools);

        // initView must run before getToolsQueryList, because the request callback sets adapters
        // and labels on the views that initView binds.
        initActionBar();
        initView();
        getToolsQueryList();
    }

    /**
     * Binds newtools and its image names to the top grid. It reads newtools as the request
     * callback left it, so it is called only after parsing.
     */
    private void initNewToolsData(){
        Log.i("Tag","newtools---->"+newtools.toString());
        UpdateNewToolsAdapter adpater=new UpdateNewToolsAdapter(newtools, getApplicationContext(),list_imagnews);
        gridView.setAdapter(adpater);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int positon,
                    long arg3) {

                // Odd count means browse mode, so the tap opens the tool instead of toggling it.
                if(addCount%2!=0){
                    intentTools(newtools, positon);

                }else {
                    // Keeps the last tapped cell's image in a field, where the handler also draws.
                    imageView=(ImageView)view.findViewById(R.id.studio_tools_img);

                    // The first tap on a position seeds "0", so the branch below treats it as
                    // unselected and selects it at once.
                    if(clicMap.get(positon+"")==null){
                        clicMap.put(positon+"","0");
                    }

                    // Trace: the first tap on position 2 stores "0", then "1", and adds the id of
                    // newtools[2]. A second tap finds "1", removes one copy of the id, reloads the
                    // default round image and stores "0".
                    if(clicMap.get(positon+"").equals("0")){
                        imageurl="http://files.example/"+newtools.get(positon).getTi();
                        clicMap.put(positon+"","1");

                        newtools.get(positon).getId();
                        list_add_id.add(newtools.get(positon).getId());


                    }else if(clicMap.get(positon+"").equals("1")){
                        // List.remove(Object) drops only the first equal entry, so an id also
                        // picked in another grid stays in the list once.
                        list_add_id.remove(newtools.get(positon).getId());
                        // Restores the tapped cell to the item's image URL built by
                        // Config.getDefaultUrl from its ti.
                        GlideUtils.loadCricleImage(getApplicationContext(), Config.getDefaultUrl(newtools.get(positon).getTi()), imageView);
                        clicMap.put(positon+"","0");
                    }
                }
            }
        });

    }

    /**
     * Posts the ids as the JSON body {"tl":[...]}. If "c" equals "1000" it goes back to
     * MainActivity; otherwise it shows the server's "d" text. The failure callback does nothing,
     * so a failed post gives no feedback.
     */
    private void addTools(List<String> list_add_id){

        JSONObject object=new JSONObject();
        // JSONArray built from the collection keeps the list order, e.g. ["7","3"] is sent as
        // "tl":["7","3"].
        JSONArray array=new JSONArray(list_add_id);
        try {

            object.put("tl",array);
            HttpManager.getInstance().post(getApplicationContext(),"http://api.example/exp/AddExpTools.do?v=1.0.0",object, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    try {
                        code=json.getString("c");
                        des=json.getString("d");
                        if(code.equals("1000")){
                            Intent intent=new Intent();
                            intent.setClass(getApplicationContext(), MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // MainActivity in the task instead of stacking another copy on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getApplicationContext(), des, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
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

    /**
     * When msg.what is 1 and picByte is set, decodes the bytes and shows them beneath the
     * tools_select bitmap in the last tapped imageView. Other messages, or a null picByte, change
     * nothing.
     */
    Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            if(msg.what==1){
                if(picByte==null){

                }else {
                    bitmap1= BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
                    // The cast holds only if tools_select is a bitmap resource; any other drawable
                    // type would throw ClassCastException.
                    Bitmap bitmap= ((BitmapDrawable)getResources().getDrawable(R.drawable.tools_select)).getBitmap();

                    Drawable[] array = new Drawable[2];
                    array[0] = new BitmapDrawable(bitmap1);
                    array[1] = new BitmapDrawable(bitmap);
                    LayerDrawable la = new LayerDrawable(array);
                    la.setLayerInset(0, 0, 0, 0, 0);
                    // Layer 0 fills the bounds and layer 1 is inset 20 px from each edge, so on a
                    // 100 px image the overlay covers the central 60 px.
                    la.setLayerInset(1, 20, 20, 20, 20);
                    imageView.setImageDrawable(la);

                }
            }
        }
    };

    /**
     * 获取所有的数据信息
     */
    private void getToolsQueryList(){
        // Appends the ia query parameter, giving "...GetExpTools.do?v=1.0.0&ia=2".
        String url="http://api.example/exp/GetExpTools.do?v=1.0.0";
        url+=String.format("&ia=%1$s","2");

        // onFailure is empty, so a failed request leaves every grid unfilled without notice.
        HttpManager.getInstance().getWithNoToast(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.i("Tag", "json--->" + json.toString());

                try {
                    // c and d are read only to require them: a missing key throws JSONException,
                    // the catch logs it, and neither the grids nor the labels are filled.
                    json.getString("c");
                    json.getString("d");
                    // optJSONArray returns null when the key is absent, so a reply without "tl" or
                    // "newtl" is read as an empty array.
                    JSONArray array = json.optJSONArray("tl");
                    list = new ArrayList<UpdateQueryTools>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        UpdateQueryTools tools = new UpdateQueryTools();
                        // Every field in "tl" is read with getString, so one item missing a key
                        // aborts the whole parse. In "newtl", idt, tbn and ti use optString, which
                        // gives "" when the key is absent.
                        tools.setId(object.getString("id"));
                        tools.setIdt(object.getString("idt"));
                        tools.setTi(object.getString("ti"));
                        tools.setTn(object.getString("tn"));
                        tools.setTt(object.getString("tt"));
                        tools.setTbn(object.getString("tbn"));
                        tools.setTbt(object.getString("tbt"));
                        list_imag.add(object.getString("ti"));


                        list.add(tools);
                    }

                    JSONArray arraynews = json.optJSONArray("newtl");
                    newtools = new ArrayList<UpdateQueryTools>();
                    for (int i = 0; arraynews != null && i < arraynews.length(); i++) {
                        JSONObject object = arraynews.getJSONObject(i);
                        UpdateQueryTools tools = new UpdateQueryTools();
                        tools.setId(object.getString("id"));
                        tools.setIdt(object.optString("idt"));
                        tools.setTbn(object.optString("tbn"));
                        tools.setTbt(object.getString("tbt"));
                        tools.setTi(object.optString("ti"));
                        tools.setTn(object.getString("tn"));
                        tools.setTt(object.getString("tt"));
                        list_imagnews.add(object.optString("ti"));
                        newtools.add(tools);
                    }

                    // The new-tools grid is bound first, then the groups. initList relies on list
                    // being non-null, which the assignment above guarantees.
                    initNewToolsData();
                    initList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });
    }

    /**
     * 实例化控件
     */
    private void initView(){

        gridView=(GridView)findViewById(R.id.add_studio_tools);
        gridView1=(GridView)findViewById(R.id.add_studio_tools1);
        gridView2=(GridView)findViewById(R.id.add_studio_tools2);
        gridView3=(GridView)findViewById(R.id.add_studio_tools3);
        tv_newtl=(TextView)findViewById(R.id.addTools_newtl);
        type1=(TextView)findViewById(R.id.addTools_type1);
        type2=(TextView)findViewById(R.id.addTools_type2);
        type3=(TextView)findViewById(R.id.addTools_type3);

    }

    private void initList(){
        // An empty list leaves all three category grids and their labels unset.
        if(list.size()!=0) {

            list.get(0).getTbt();
            listtbt = new ArrayList<String>();

            // Collects the distinct tbt values in first-seen order. For example, tbt values A, B,
            // A, C give listtbt [A, B, C], so A fills grid 1, B grid 2 and C grid 3.
            for(int i=0;i<list.size();i++){
                if(!listtbt.contains(list.get(i).getTbt())){
                    listtbt.add(list.get(i).getTbt());
                }
            }

            Log.i("Tag", "listtbt-->" + listtbt.toString());

            // Only sizes 1 to 3 have a case. Four or more distinct tbt values match none, so no
            // category grid is filled.
            switch (listtbt.size()) {
                case 1:
                    initTools1();
                    break;

                case 2:
                    initTools1();
                    initTools2();
                    break;

                case 3:
                    initTools1();
                    initTools2();
                    initTools3();
                    break;
            }
        }

    }
    /**
     * Fills grid 1 with the items whose tbt equals listtbt[0] and labels type1 with the first
     * match's tbn. The filtered list can't be empty, because that tbt came from an item of list.
     * Taps follow the same toggle rules as the new-tools grid, using clicMap1.
     */
    private void initTools1(){

        List<String> listImag1=new ArrayList<>();
        listTools1=new ArrayList<>();
        for(int i=0;i<list.size();i++) {
            if(listtbt.get(0).equals(list.get(i).getTbt())){
                listTools1.add(list.get(i));
            }
        }
        for(int i=0;i<listTools1.size();i++){
            listImag1.add(listTools1.get(i).getTi());
        }

        type1.setText(listTools1.get(0).getTbn());
        UpdateToolsAdapter adpater1=new UpdateToolsAdapter(listTools1, getApplicationContext(),listImag1);
        gridView1.setAdapter(adpater1);

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int positon,
                    long arg3) {

                if(addCount%2!=0){
                    intentTools(listTools1, positon);

                }else {
                    imageView=(ImageView)view.findViewById(R.id.studio_tools_img);

                    if(clicMap1.get(positon+"")==null){
                        clicMap1.put(positon+"","0");
                    }

                    if(clicMap1.get(positon+"").equals("0")){
                        imageurl="http://files.example/"+listTools1.get(positon).getTi();
                        clicMap1.put(positon+"","1");
                        list_add_id.add(listTools1.get(positon).getId());


                    }else if(clicMap1.get(positon+"").equals("1")){
                        list_add_id.remove(listTools1.get(positon).getId());
                        GlideUtils.loadCricleImage(getApplicationContext(), Config.getDefaultUrl(listTools1.get(positon).getTi()), imageView);
                        clicMap1.put(positon+"","0");
                    }
                }
            }
        });
        Log.i("Tag", "listTools1--->"+listTools1.toString());

    }

    /**
     * Same as initTools1 for listtbt[1], grid 2, type2 and clicMap2. It is called only when at
     * least two groups exist, so get(1) is in range.
     */
    private void initTools2(){
        List<String> listImag2=new ArrayList<>();
        listTools2=new ArrayList<>();
        for(int i=0;i<list.size();i++) {
            if(listtbt.get(1).equals(list.get(i).getTbt())){
                listTools2.add(list.get(i));
            }
        }

        for(int i=0;i<listTools2.size();i++){
            listImag2.add(listTools2.get(i).getTi());
        }
        type2.setText(listTools2.get(0).getTbn());
        UpdateToolsAdapter adpater2=new UpdateToolsAdapter(listTools2, getApplicationContext(),listImag2);
        gridView2.setAdapter(adpater2);

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int positon,
                    long arg3) {

                if(addCount%2!=0){
                    intentTools(listTools2, positon);

                }else {
                    imageView=(ImageView)view.findViewById(R.id.studio_tools_img);

                    if(clicMap2.get(positon+"")==null){
                        clicMap2.put(positon+"","0");
                    }

                    if(clicMap2.get(positon+"").equals("0")){
                        imageurl="http://files.example/"+listTools2.get(positon).getTi();
                        clicMap2.put(positon+"","1");

                        listTools2.get(positon).getId();
                        list_add_id.add(listTools2.get(positon).getId());


                    }else if(clicMap2.get(positon+"").equals("1")){
                        list_add_id.remove(listTools2.get(positon).getId());
                        GlideUtils.loadCricleImage(getApplicationContext(), Config.getDefaultUrl(listTools2.get(positon).getTi()), imageView);
                        clicMap2.put(positon+"","0");
                    }
                }
            }
        });
        Log.i("Tag", "listTools2--->"+listTools2.toString());
    }

    /**
     * Same as initTools1 for listtbt[2], grid 3, type3 and clicMap3. It is called only when
     * exactly three groups exist.
     */
    private void initTools3(){
        List<String> listImag3=new ArrayList<>();
        listTools3=new ArrayList<>();
        for(int i=0;i<list.size();i++) {
            if(listtbt.get(2).equals(list.get(i).getTbt())){
                listTools3.add(list.get(i));
            }
        }
        for(int i=0;i<listTools3.size();i++){
            listImag3.add(listTools3.get(i).getTi());
        }

        type3.setText(listTools3.get(0).getTbn());
        UpdateToolsAdapter adpater3=new UpdateToolsAdapter(listTools3, getApplicationContext(),listImag3);
        gridView3.setAdapter(adpater3);

        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int positon,
                    long arg3) {

                if(addCount%2!=0){
                    intentTools(listTools3, positon);

                }else {
                    imageView=(ImageView)view.findViewById(R.id.studio_tools_img);

                    if(clicMap3.get(positon+"")==null){
                        clicMap3.put(positon+"","0");
                    }

                    if(clicMap3.get(positon+"").equals("0")){
                        imageurl="http://files.example/"+listTools3.get(positon).getTi();
                        clicMap3.put(positon+"","1");

                        listTools3.get(positon).getId();
                        list_add_id.add(listTools3.get(positon).getId());


                    }else if(clicMap3.get(positon+"").equals("1")){
                        list_add_id.remove(listTools3.get(positon).getId());
                        GlideUtils.loadCricleImage(getApplicationContext(), Config.getDefaultUrl(listTools3.get(positon).getTi()), imageView);
                        clicMap3.put(positon+"","0");
                    }
                }
            }
        });
        Log.i("Tag", "listTools3--->"+listTools3.toString());
    }

    /**
     * 设置ActionBar
     */
    private void initActionBar(){
        // getActionBar returns null when the theme has no action bar; then there is no custom bar
        // and no edit button, so edit mode can't be reached.
        ActionBar actionBar=getActionBar();

        if(actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater customNav=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout=customNav.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);

            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });

            TextView tv=(TextView)actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            tv.setText("选择工具");

            // Declared final so the click listener can change its text.
            final TextView rightTv=(TextView)actionBarLayout.findViewById(R.id.actionbar_custom_right_tv);
            rightTv.setText("编辑");
            rightTv.setTextColor(getResources().getColor(R.color.main_backgroud));
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Each press flips the mode: reaching an even count shows the done label, and
                    // returning to an odd count submits.
                    addCount++;
                    if(addCount%2!=0){
                        rightTv.setText("编辑");
                        // Keeps the first copy of each id in order, e.g. [7, 3, 7] becomes [7, 3].
                        List<String> list_addTools=new ArrayList<String>();
                        for(int i=0;i<list_add_id.size();i++){
                            if(!list_addTools.contains(list_add_id.get(i))){
                                list_addTools.add(list_add_id.get(i));
                            }

                        }
                        Log.i("Tag","list_addTools==================>"+list_addTools.toString());
                        // Checks the raw list, which is empty only when nothing is selected;
                        // removing repeats never empties a non-empty list.
                        if(list_add_id.size()==0){

                            Toast.makeText(getApplicationContext(), "请先选择要添加的工具", Toast.LENGTH_SHORT).show();
                        }else {
                            addTools(list_addTools);
                        }

                    }else{
                        rightTv.setText("完成");

                    }

                }
            });
        }
    }

    /**
     * Maps the item's tt to a destination: "2" fetches an auth URL first, "3" to "5" open
     * ToolsWebActivity with that value as the flag, and "6" opens CalculatorActivity. Any other
     * value does nothing. The checks are separate ifs, but tt holds one value, so at most one
     * fires.
     */
    private void intentTools(List<UpdateQueryTools>tools,int positon){
        if(tools.get(positon).getTt().equals("2")){/*企查查*/
            getQiQuery();

        }
        if(tools.get(positon).getTt().equals("3")){
            initIntent("3", tools, positon);
        }
        if(tools.get(positon).getTt().equals("4")){
            initIntent("4", tools, positon);

        }
        if(tools.get(positon).getTt().equals("5")){
            initIntent("5", tools, positon);

        }
        if(tools.get(positon).getTt().equals("6")){/*计算器*/
            Intent intent=new Intent(getApplicationContext(), CalculatorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Passes the flag, the tool's tn as the title and an empty qi; only the path through
     * getQiQuery fills qi.
     */
    private void initIntent(String flag,List<UpdateQueryTools>tools,int position){
        Intent intent=new Intent(getApplicationContext(), ToolsWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle=new Bundle();
        bundle.putString("flag",flag);
        bundle.putString("title",tools.get(position).getTn());
        bundle.putString("qi","");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 获取企查查的url
     */
    private void getQiQuery(){
        // Requests the auth URL. aUrl is read, and ToolsWebActivity opened with flag "2", only
        // when "c" is "1000"; other codes and failures leave the user on this screen.
        String url="http://api.example/exp/GetQiChaChaAuthUrl.do?v=1.0.0";

        HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // getString throws if "c" is missing; the catch then only logs, and nothing
                    // opens.
                    final String c=json.getString("c");
                    if(c.equals("1000")){
                        qiQueryUrl=json.getString("aUrl");
                        Intent intent=new Intent(AddMyToolsActivity.this, ToolsWebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle=new Bundle();
                        bundle.putString("flag","2");
                        bundle.putString("title", "企查查");
                        bundle.putString("qi", qiQueryUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });
    }
}
