/*
 * Lets the user pick channels from a grid and returns the picked ones to the calling screen. At
 * startup the grid is first filled from the channel list cached by Dictionary, then the server
 * list is fetched, and the cache and grid are replaced only when the server's timestamp is newer.
 * Both loaders fill the same specialtyList that ChannelAdapter displays, put a "全部" entry at index
 * 0, and mark as checked the channels whose index appears in the "checkedChannelList" intent
 * extra. Tapping a cell toggles its check flag, and the right action-bar button returns every
 * checked item under "selectedChannelList" with RESULT_OK.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.data.SpecialtyChannelData;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.db.Dictionary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道选择
 */
public class SpecialtyChannelActivity extends FragmentActivity {
	private GridView gv_channel;
	private ChannelAdapter channeladpter;
	/**
	 * Channel names in the same order as specialtyList, with "全部" at slot 0; both loaders rebuild
	 * it alongside the list.
	 */
	private CharSequence[] channellist;
	private int[] reslist;

	// 服务器所有频道
	private ArrayList<SpecialtyChannelData> specialtyList = new ArrayList<SpecialtyChannelData>();

    /**
     * Set by the first try block of the server callback and read by the second, to decide whether
     * the grid is rebuilt.
     */
    private boolean isUpdate = false;
	/**
	 * Channel index values (getIndex, not grid positions) to show as checked, taken from the
	 * "checkedChannelList" intent extra.
	 */
	private ArrayList<Integer> checkedChannelList = new ArrayList<Integer>();

	// 父页类型，为1时最多选中4个频道
	private int mWhichPage = 0;

	// 选择的频道数
	private int mCheckedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialty_channel);
		initializeActionBar();
		// initView creates channeladpter, so it must run before the loaders below, which call
		// notifyDataSetChanged on it.
		initView();
		// The cached channel list of type 1 first, then the server's when it is newer.
		getSpeciaFromDb(1);
		getSpecialList(1);
	}

	/**
	 * Replaces the action bar with a custom layout: the left view closes the screen without a
	 * result, and the right "完成" view returns the selection.
	 */
	private void initializeActionBar() {
		final ActionBar actionBar = getActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone_rtext);
		View actionbarlayout = actionBar.getCustomView();

		// title
		TextView tv_fav_title = (TextView) actionbarlayout
				.findViewById(R.id.action_title);
		tv_fav_title.setText(R.string.more_channel);

		// actionleft
		View TV_actionleft = actionbarlayout.findViewById(R.id.action_left);
		TV_actionleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpecialtyChannelActivity.this.finish();
			}
		});

		// actionright
		TextView tv_actionright = (TextView) actionbarlayout
				.findViewById(R.id.action_right);
		tv_actionright.setText("完成");
		tv_actionright.setTextColor(getResources().getColor(
				R.color.gstone_tab_blue));
		tv_actionright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<SpecialtyChannelData> selectedList = getSelectOptions();
				// An empty selection keeps the screen open and only shows a toast, so the caller
				// never gets RESULT_OK with an empty list.
				if (selectedList.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("selectedChannelList", getSelectOptions());
					SpecialtyChannelActivity.this.setResult(RESULT_OK, intent);
					finish();
				} else {

					ToastUtils.makeText(getApplicationContext(),
							"请选择一个频道");
				}
			}
		});
	}

	private void initView() {

		// Only a value of 1 turns on the four-channel limit below; any other value, including the
		// default 0, allows any number of checks.
		mWhichPage = getIntent().getIntExtra("which_page", 0);

		gv_channel = (GridView) findViewById(R.id.gv_channels);
		gv_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						SpecialtyChannelData info = (SpecialtyChannelData) parent
								.getItemAtPosition(position);
						// The flag is stored on the shared data item itself, so getSelectOptions
						// sees it without any other bookkeeping.
						info.setCheck(!info.isCheck());

						if (mWhichPage == 1) {
							if (info.isCheck()) {
								mCheckedCount++;
							} else {
								mCheckedCount--;
							}

							// Example: with four channels checked, tapping an unchecked fifth
							// makes the count 5, so the toast shows, the item is unchecked again
							// and the count returns to 4.
							if (mCheckedCount > 4) {
								ToastUtils.makeText(SpecialtyChannelActivity.this,
										"最多选中4个频道", Toast.LENGTH_SHORT);

								info.setCheck(info.isCheck() ? false : true);
								mCheckedCount--;
							}
						}
						channeladpter.notifyDataSetChanged();
					}
				});

		channeladpter = new ChannelAdapter(this, specialtyList);
		gv_channel.setAdapter(channeladpter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:

					// Marks each item whose index equals one of the incoming ids, so an id with no
					// matching channel is simply ignored.
					if (checkedChannelList.size() > 0) {
						for (Integer itemCheck : checkedChannelList) {
							for (SpecialtyChannelData mSpecialChannel : specialtyList) {
								if (mSpecialChannel.getIndex() == itemCheck) {
									mSpecialChannel.setCheck(true);
								}
							}
						}
					}
					channeladpter.notifyDataSetChanged();
					break;
			}
		}
	};

	/**
	 * Caches one cell's views so a recycled cell skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageIv;
		TextView tvchannel;
		ImageView imageCircle;
		ImageView imageState;
	}

	/**
	 * Displays the list it is given by reference, so clear and add calls on the activity's
	 * specialtyList show up after notifyDataSetChanged.
	 */
	public class ChannelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private ArrayList<SpecialtyChannelData> specialtyList;
		private AvatarLoader loader;
		private Activity activity;

		public ChannelAdapter(Context contxt,
							  ArrayList<SpecialtyChannelData> specialtyList) {
			this.context = contxt;
			this.specialtyList = specialtyList;
			loader = new AvatarLoader();
			activity = (Activity) context;
			mInflater = LayoutInflater.from(context);
		}

		public ArrayList<SpecialtyChannelData> getList() {
			return specialtyList;
		}

		@Override
		public int getCount() {
			return specialtyList.size();
		}

		@Override
		public Object getItem(int position) {
			return specialtyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Grid positions double as item ids.
			return position;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when the GridView has none to recycle; otherwise the
			// holder stored in its tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_channel, parent,
						false);
				holder = new ViewHolder();
				holder.imageIv = (ImageView) convertView
						.findViewById(R.id.iv_channels_phot);
				// The image view's tag holds the position whose picture it should show, which the
				// async load below checks before drawing.
				holder.imageIv.setTag(position);
				holder.tvchannel = (TextView) convertView
						.findViewById(R.id.tv_channels_name);
				holder.imageCircle = (ImageView) convertView
						.findViewById(R.id.iv_select_circle);
				holder.imageState = (ImageView) convertView
						.findViewById(R.id.iv_select_true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SpecialtyChannelData item = specialtyList.get(position);

            // The image key comes from the channel's server index, not its grid position; for
            // example a channel with index 7 loads "s7.png".
            String TagPosition="s"+ specialtyList.get(position).getIndex() + ".png";
            // A recycled cell that last showed another position gets the placeholder at once, so
            // the old channel's picture does not linger while the new one loads.
            if ((Integer) holder.imageIv.getTag() != position) {
                holder.imageIv.setTag(position);//防止该张图片显示到别的地方
            holder.imageIv.setImageDrawable(SpecialtyChannelActivity.this
                    .getResources().getDrawable(
                            R.drawable.gesture_node_normal_my));
            }

				ViewHolder boundHolder = holder;
				try {
                    // Each getView call starts a new load; the result arrives through the
                    // callback, and a failure leaves the placeholder or previous picture in place.
                    loader.loadAvatar(SpecialtyChannelActivity.this,TagPosition, new IBitmapCallback() {
                        @Override
                        public void OnSuccess(final String objectKey,final Bitmap bmp) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bitmap is drawn only if the cell still shows the same
                                    // position, since a scroll may have recycled it for another
                                    // channel in the meantime.
                                    if((Integer)boundHolder.imageIv.getTag() == position) {
                                        boundHolder.imageIv.setImageBitmap(bmp);
                                    }
                                    Log.i("SpecialtyChannel","s"+position + ".png");
                                }
                            });

                        }

                        @Override
                        public void OnFailure(String objectKey) {

                        }
                    });
                } catch (OSSException e) {
                    e.printStackTrace();
                }


			holder.tvchannel.setText(item.getSpecialty());
			// The check mark follows the item's flag on every bind, so a recycled cell never keeps
			// a previous item's mark.
			holder.imageState.setVisibility(item.isCheck() ? View.VISIBLE
					: View.GONE);
			return convertView;
		}

	}

	/**
	 * Fetches the channel list of the given type and rebuilds the grid only when the server's "ts"
	 * is newer than the stored one; onFailure does nothing, leaving the cached list in place.
	 */
	private void getSpecialList(int type){
		String url = "http://api.example/exp/SpecialList.do?v=1.0.0"
				+ String.format("&t=%1$s", type);

		HttpManager.getInstance().getWithNoToast(this,url, new IJSONCallback() {

			@Override
			public void onSuccess(JSONObject object) {
				try {
					long ts = object.optLong("ts");
					Dictionary dictionary = new Dictionary();
					long oldts=dictionary.getTimestamp(SpecialtyChannelActivity.this, type);
					// Example: a stored timestamp of 100 and a server "ts" of 120 store the new
					// "s" array with 120; a "ts" of 100 or less keeps the grid as it is.
					if(oldts<ts)
					{
						JSONArray list = object.getJSONArray("s");
						dictionary.update(SpecialtyChannelActivity.this, type,list.toString(),ts);
						isUpdate=true;
					}
					else
					{
						isUpdate=false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				if(isUpdate)
				{
					try {
						long ts = object.optLong("ts");
						JSONArray splist = object.optJSONArray("s");
						int size2 = splist.length();
						// One extra slot for the "全部" entry; three server channels give four grid
						// items.
						size2 = size2 + 1;
						channellist = new CharSequence[size2];
						// Rebuilding creates fresh, unchecked items; the chosen channels are
						// applied again after the rebuild.
						specialtyList.clear();
						for (int i = 0; i < size2; i++) {
							SpecialtyChannelData mSpecialChannel = new SpecialtyChannelData();
							// Slot 0 is always "全部" with index 0, and server entry i-1 fills slot
							// i with its "sn" name and "si" index.
							if (i == 0) {
								channellist[i] = "全部";
								mSpecialChannel.setIndex(i);
								mSpecialChannel.setSpecialty("全部");
								mSpecialChannel.setCheck(false);
								specialtyList.add(mSpecialChannel);
							} else {
								JSONObject inner = (JSONObject) splist.get(i - 1);
								String sn = inner.optString("sn");
								int si = inner.optInt("si");
								mSpecialChannel.setIndex(si);
								mSpecialChannel.setSpecialty(sn);
								mSpecialChannel.setCheck(false);
								channellist[i] = sn;
								specialtyList.add(mSpecialChannel);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The incoming ids are applied only when the extra exists; otherwise the ids
					// already held are kept.
					ArrayList<Integer> incoming = getIntent()
							.getIntegerArrayListExtra("checkedChannelList");
					if (incoming != null) {
						checkedChannelList = incoming;
					}
					// The count starts at the number of incoming ids, which the four-channel limit
					// then counts from.
					mCheckedCount = checkedChannelList.size();
					channeladpter.notifyDataSetChanged();
					// The checks are applied through the handler's message 0 rather than inline.
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
			}
		});
	}

	/**
	 * Fills the grid from the cached JSON array of the given type; when nothing is cached the list
	 * stays empty until the server responds.
	 */
	private void getSpeciaFromDb(int type) {

		Dictionary dictionary = new Dictionary();
		String json = dictionary.getValue(this, type);
		if (json != null) {
			try {
				JSONArray splist = new JSONArray(json);
				int size2 = splist.length();
				size2 = size2 + 1;
				specialtyList.clear();
				channellist = new CharSequence[size2];
				for (int i = 0; i < size2; i++) {
					SpecialtyChannelData mSpecialChannel = new SpecialtyChannelData();
					if (i == 0) {
						channellist[i] = "全部";
						mSpecialChannel.setIndex(i);
						mSpecialChannel.setSpecialty("全部");
						mSpecialChannel.setCheck(false);
						specialtyList.add(mSpecialChannel);
					} else {
						JSONObject inner = (JSONObject) splist.get(i - 1);
						String sn = inner.optString("sn");
						int si = inner.optInt("si");
						Log.i("SpecialtyChannel","si+i"+si);
						mSpecialChannel.setIndex(si);
						mSpecialChannel.setSpecialty(sn);
						mSpecialChannel.setCheck(false);
						specialtyList.add(mSpecialChannel);
						channellist[i] = sn;
					}
				}
				// Unlike the server path, the incoming ids are read and applied here directly, and
				// the count is set only when at least one id is present.
				checkedChannelList = getIntent()
						.getIntegerArrayListExtra("checkedChannelList");
				if (checkedChannelList.size() > 0) {
					mCheckedCount=checkedChannelList.size();
					for (Integer itemCheck : checkedChannelList) {
						for (SpecialtyChannelData mSpecialChannel : specialtyList) {
							if (mSpecialChannel.getIndex() == itemCheck) {
								mSpecialChannel.setCheck(true);
							}
						}
					}
				}
				// The refresh runs after the checks are set, so the first drawing already shows
				// the incoming selection.
				channeladpter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 得到选择结果
	public ArrayList<SpecialtyChannelData> getSelectOptions() {
		// Returns a new list of the checked items in grid order each time, so the caller gets
		// items shared with the adapter in a fresh list.
		ArrayList<SpecialtyChannelData> selectList = new ArrayList<SpecialtyChannelData>();
		ArrayList<SpecialtyChannelData> channelList = channeladpter
				.getList();
		for (int i = 0; i < channelList.size(); i++) {
			SpecialtyChannelData info = channelList.get(i);
			if (info.isCheck()) {
				selectList.add(info);
			}
		}
		return selectList;
	}

	/**
	 * Texts longer than five characters get a line break after the fifth; "ABCDEFG" becomes
	 * "ABCDE\nFG", and shorter texts come back unchanged.
	 */
	private CharSequence formatText(CharSequence text) {
		if (text.length() > 5) {
			StringBuffer textbuffer = new StringBuffer(text);
			textbuffer.insert(5, "\n");
			text = textbuffer.toString();

		}

		return text;
	}
}
