/*
 * Shows incoming questions as rows with the asker's avatar, name, time, content, a bounty tag and
 * a grab button, and sends a lock request when the button is tapped. A click must pass a 2-second
 * throttle and a certification check before lockQuestion calls the server. On code 1000 the
 * success callback registers a chat group in MainActivity's static collections and opens
 * LockActivity or a group chat. On that success code, or on failure codes 1011 and 1014, the
 * question's status is set to 1 and the list is redrawn. The adapter keeps the caller's list
 * rather than a copy, and getList, resetStatus and deleteItem all act on it directly.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.activity.LockActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.data.NewQuestion;
import com.quataren.exp.helper.ITipHelper;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.exp.utils.Utils;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewQuestionsListAdapter extends BaseAdapter {

    private ArrayList<NewQuestion> mQuestionsList;
    private LayoutInflater mInflater;
    private Activity context;

    public ArrayList<NewQuestion> getList() {
        return this.mQuestionsList;
    }

    /**
     * Only the first question whose id equals qid is updated, and the list is redrawn even when no
     * id matches.
     */
    public void resetStatus(String qid, int status) {
        for (NewQuestion question : mQuestionsList) {
            if (question.getQuestion_id().equals(qid)) {
                question.setStatus(status);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public NewQuestionsListAdapter(Activity context, ArrayList<NewQuestion> mQuestionsList) {
        this.context = context;
        this.mQuestionsList = mQuestionsList;
        mInflater = LayoutInflater.from(context);

    }


    private static class ViewHolder {
        private SimpleDraweeView circleImageView;
        private TextView tvUsername;
        private TextView tvQuestion;
        private TextView tvQuestionMoney;
        private TextView tvQuestionMoneyBg;
        private LinearLayout llQuestionMoney;
        private TextView tvTime;
        private TextView btnVies;
    }

    @Override
    public int getCount() {
        return mQuestionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position must be within the list or ArrayList.remove throws; later rows shift down one
     * index.
     */
    public void deleteItem(int position) {
        mQuestionsList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The question read here at bind time is captured by the click listener, together with
        // position.
        final NewQuestion newQuestion = mQuestionsList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.layout_consultation_to_me_question_item,
                    parent, false);
            holder = new ViewHolder();
            holder.tvQuestionMoney = (TextView) convertView.findViewById(R.id.qustion_money_sum);
            holder.tvQuestionMoneyBg = (TextView) convertView.findViewById(R.id.qustion_money_sumlogo);
            holder.circleImageView = (SimpleDraweeView) convertView.findViewById(R.id.vies_question_civ);
            holder.tvUsername = (TextView) convertView
                    .findViewById(R.id.vies_question_name_tv);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.vies_question_time_tv);
            holder.tvQuestion = (TextView) convertView.findViewById(R.id.consultation_to_me_question);
            holder.btnVies = (TextView) convertView
                    .findViewById(R.id.vies_question_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Decoding the avatar at 100x100 keeps bitmaps small. Passing the old controller lets
        // Fresco reuse it when the row is recycled.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(GstoneUtil.getHeadUri(newQuestion.getHeadPath()))
                .setResizeOptions(new ResizeOptions(100, 100))
                .setLocalThumbnailPreviewsEnabled(true)
                .build();

        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(holder.circleImageView.getController())
                        .build();
        holder.circleImageView.setController(controller);
        holder.circleImageView.setAspectRatio(1.0F);

        String user_name = newQuestion.getUser_name();

        holder.tvUsername.setText(user_name);
        holder.tvTime.setText(Util.displayTime(newQuestion.getTimestamp()));
        holder.tvQuestion.setText(newQuestion.getContent());
        final int status = newQuestion.getStatus();
        // status + "" equals "0" only for status 0, which gets the outlined open button; every
        // other value gets the grey taken style.
        if (TextUtils.equals("0", status + "")) {
            holder.btnVies.setText("抢答");
            holder.btnVies.setBackground(LvshiViewUtils.shapeView(context.getResources().getColor(R.color.white), 1, context.getResources().getColor(R.color.main_backgroud), 10));
            holder.btnVies.setTextColor(context.getResources().getColor(R.color.main_backgroud));
        } else {

            holder.btnVies.setText("已抢答");
            holder.btnVies.setBackground(LvshiViewUtils.shapeView(context.getResources().getColor(R.color.gra_eb), 0, 0, 10));
            holder.btnVies.setTextColor(context.getResources().getColor(R.color.gra_4b));
        }

        final double bounty = newQuestion.getBounty();

        // bounty + "" is never empty, so the compare decides the branch. A bounty of 12.5 shows
        // "12.5元", while 0 or a negative value hides the amount and shows the plain background
        // tag.
        if (!TextUtils.isEmpty(bounty + "") && java.lang.Double.compare(bounty, 0.00d) > 0) {

            holder.tvQuestionMoneyBg.setVisibility(View.GONE);
            holder.tvQuestionMoney.setVisibility(View.VISIBLE);
            holder.tvQuestionMoney.setText(bounty + "元");

        } else {
            holder.tvQuestionMoney.setVisibility(View.GONE);
            holder.tvQuestionMoneyBg.setVisibility(View.VISIBLE);
            holder.tvQuestionMoneyBg.setBackground(LvshiViewUtils.shapeView(context.getResources().getColor(R.color.main_backgroud), 0, 0, 5));
        }

        // A non-zero status disables the button. The listener is still replaced on every bind so
        // that it captures this row's question and position.
        holder.btnVies.setEnabled(status == 0);
        holder.btnVies.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Without a current user the click does nothing, and an uncertified user is sent
                // to certification instead of locking.
                if (isCanClick()) {
                    AppUser user = AppContext.getCurrentUser();
                    if (user != null) {
                        if (user.isCertified()) {
                            lockQuestion(newQuestion.getQuestion_id(), position, newQuestion.getUser_name(), newQuestion.getBounty());
                        } else {
                            new ITipHelper().toCertify(context);
                        }
                    }
                }

            }
        });

        return convertView;
    }

    /**
     * Time of the last accepted click, shared by every row of this adapter.
     */
    private long mCurrentClickTime;

    /**
     * A click is accepted only when more than 2000 ms have passed since the last accepted one, and
     * only then is the mark moved. Clicks at T, T+1500 and T+2500 ms give true, false, true.
     */
    private boolean isCanClick() {
        boolean flag = false;
        if (System.currentTimeMillis() - mCurrentClickTime > 2000) {
            flag = true;
            mCurrentClickTime = System.currentTimeMillis();

        }
        return flag;
    }

    /**
     * Sends the lock request for qid. The question at position is taken when the request is sent,
     * so the callbacks act on that question even if rows change before the reply arrives.
     */
    private void lockQuestion(String qid, final int position, final String owner, final double money) {
        final NewQuestion lockedQuestion = mQuestionsList.get(position);
        // qid is appended to the query string as given, without URL encoding.
        String url = "http://api.example/exp/Lock.do?v=1.0.0&qi=" + qid;
        Log.v("lockQuestion_qid", url);
        try {
            HttpManager.getInstance().get(context, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject obj) {

                    try {
                        int status = 0;
                        int c = obj.getInt("c");
                        NewQuestion newQuestion = lockedQuestion;
                        // The asker is written to the buddy store for every parsed reply, before
                        // the result code is checked.
                        Utils.insertBuddyToDB(context, "u" + newQuestion.getUsr_id(), newQuestion.getUser_name(), newQuestion.getHeadPath());


                        // Only code 1000 builds the chat group; any other code reaching onSuccess
                        // leaves the row as it was.
                        if (c == 1000) {
                            // The group is keyed by qid and holds two members: the asker, with mid
                            // "u" plus usr_id, and the current user. setAllMembers must run before
                            // convertMemberListToMembersJson serializes the list.
                            ChatGroupInfo info = new ChatGroupInfo();
                            info.setGroupType(2);
                            info.setGroupId(String.valueOf(qid));
                            ArrayList<MemberInfo> allMembers = new ArrayList<>();

                            MemberInfo member_1 = new MemberInfo();
                            member_1.setHeadPath(newQuestion.getHeadPath());
                            member_1.setMid("u" + newQuestion.getUsr_id());
                            member_1.setName(newQuestion.getUser_name());
                            member_1.setType(newQuestion.getType());

                            MemberInfo member_2 = new MemberInfo();
                            AppUser user = AppContext.getCurrentUser();
                            // The current user's avatar path is looked up through AppConfig, with
                            // getAvatarPath() as the key.
                            member_2.setHeadPath(AppConfig.getAppSettingString(context, user.getAvatarPath()));
                            member_2.setMid(user.getUri());
                            member_2.setName(user.getName());
                            member_2.setType(user.getUserType());
                            allMembers.add(member_1);
                            allMembers.add(member_2);
                            info.setAllMembers(allMembers);
                            info.convertMemberListToMembersJson();
                            info.setExpertName(user.getName());
                            info.setExpertId(user.getUid());
                            info.setOwnerId("u" + newQuestion.getUsr_id());
                            info.setGroupType(1);
                            // The new group goes to the front of the shared chat list, its id
                            // joins the id set, and it is taken out of the removed-id set.
                            MainActivity.CHAT_GROUP_LIST.add(0,info);
                            MainActivity.CHAT_GROUP_IDS_SET.add(info.getGroupId());
                            MainActivity.CHAT_GROUP_REMOVE_ID_SET.remove(info.getGroupId());

                            // The stored flag is_refresh_question is set to true for later reads.
                            AppConfig.setAppSettingBoolean(context, "is_refresh_question", true);

                            // A bounty above 0 opens LockActivity with qid and owner in the
                            // bundle. A bounty of 0.0 opens the group chat for qid directly.
                            if (money > 0 && String.valueOf(money) != null && !String.valueOf(money).equals("0.0")) {
                                if (status == 0) {
                                    Intent intent = new Intent(context, LockActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("qid", qid);
                                    bundle.putString("owner", owner);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                } else {
                                    IntentUtils.goGroupChatActivity(context, String.valueOf(qid), owner, null, -1, true);
                                }
                            } else {
                                IntentUtils.goGroupChatActivity(context, String.valueOf(qid), owner, null, -1, true);
                            }

                            // The locked question is set to 1 after navigation, so the row shows
                            // the taken button when the list is redrawn.
                            newQuestion.setStatus(1);
                            notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        // If reading c throws, the callback ends here before the buddy store or
                        // any row is touched.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int c, String info) {

                    NewQuestion newQuestion = lockedQuestion;
                    // Failure codes 1011 and 1014 both mark the question taken and show the same
                    // toast; any other failure code changes nothing.
                    if (c == 1011) {
                        newQuestion.setStatus(1);
                        notifyDataSetChanged();
                        ToastUtils.makeText(context, "问题已被抢答，下次早点来哦！", Toast.LENGTH_SHORT);
                    }
                    if (c == 1014) {//抢答过
                        newQuestion.setStatus(1);
                        notifyDataSetChanged();
                        ToastUtils.makeText(context, "问题已被抢答，下次早点来哦！", Toast.LENGTH_SHORT);
                    }
                }
            }, true);
        } catch (Exception e) {
            // An exception thrown while starting the request is only printed, and the row keeps
            // its state.
            e.printStackTrace();
        }
    }


}
