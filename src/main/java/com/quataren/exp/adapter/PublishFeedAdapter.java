/*
 * Builds the post-composing list, where each row is one group with a text box and a grid of media
 * slots, and launches the pickers and recorders that fill those slots. getView binds a
 * PublishFeedBean to its row and wires add, delete and grid-click handlers. A grid click chooses a
 * dialog from the slot's image value: showDialogCover first when audio or video is playing, then
 * showDialog, whose choices start an Activity for result, the MP3 recorder dialog or the video
 * recorder. Before each launch the chosen row index is stored in curPostion, and the last camera
 * file path in mCameraFile, so the host activity can read both through getters.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clam314.lame.LameMp3Manager;
import com.quataren.exp.R;
import com.quataren.exp.activity.EditTextOnFouce;
import com.quataren.exp.activity.FileListActivity;
import com.quataren.exp.activity.PublishFeedActivity;
import com.quataren.exp.base.BottomDialog;
import com.quataren.exp.base.LoadImageActivity;
import com.quataren.exp.base.ObserverGridView;
import com.quataren.exp.bean.PublishFeedBean;
import com.quataren.exp.interfaces.IRecordeCallback;
import com.quataren.common.utils.LogUtil;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.tencent.open.utils.Global;

import java.io.File;
import java.util.List;

/**
 * 发贴适配器
 */
public class PublishFeedAdapter extends BaseAdapter {
  private Context context;
  private List<PublishFeedBean> list;
  /**
   * Target file for the camera capture; regenerated on every camera launch, so getCameraFile only
   * returns the most recent path.
   */
  private File mCameraFile;
  /**
   * Request codes handed to startActivityForResult: 0 for camera, 100 for the image album, 300 for
   * a local MP3 file, 400 for a gallery video.
   */
  private final int OPEN_CAMERA = 0;
  private final int ADD_IMAGE = 100;
  private final int OPEN_MUSIC = 300;
  private final int OPEN_VIDEO = 400;

  private File audioFile;
  /**
   * Index of the group whose dialog launched the last picker or recorder; set in showDialog's
   * click handler.
   */
  private int curPostion = 0;
  public static final String BUNDLE_DEFAULT_NUMBER = "bundle_default_number";
  /**
   * Image quota sent to the album picker: 9 for the first group and 3 for every other group.
   */
  public static final int DEFAULT_NUMBER = 9 ;
  public static final int DEFAULT_NUMBER_OTHER = 3 ;
  /**
   * Current label of the recorder button, used as its start/stop state in showDialogRecorde.
   */
  private String msg;
  private long recLen = 0;
  private IRecordeCallback recordeCallback;

  /**
   * The list is shared with the caller and changed in place by the add and delete handlers. Its
   * callback is told about recording and cover events.
   */
  public PublishFeedAdapter(Context context, List<PublishFeedBean> list, IRecordeCallback recordeCallback) {
    super();
    this.context = context;
    this.list = list;
    mCameraFile = getTempCacheFile();
    this.recordeCallback = recordeCallback;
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
    final ViewHolder mHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_feed, parent, false);
      mHolder = new ViewHolder();
      mHolder.add = (ImageView) convertView.findViewById(R.id.feed_add);
      mHolder.delete = (ImageView) convertView.findViewById(R.id.feed_delete);
      mHolder.et_PublishItemFeedContent = (EditText) convertView.findViewById(R.id.et_PublishItemFeedContent);
      mHolder.observerGridView = (ObserverGridView) convertView.findViewById(R.id.publish_feed_observergridview);
      mHolder.et_PublishItemFeedContent.setOnTouchListener(new View.OnTouchListener() {

        // 触摸编辑框时阻止父视图拦截触摸事件，抬起时恢复
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (v.getId()) {
            case R.id.et_PublishItemFeedContent:
              v.getParent().requestDisallowInterceptTouchEvent(true);
              switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                  v.getParent().requestDisallowInterceptTouchEvent(false);
                  break;
              }
          }
          // Returning false leaves the touch unconsumed, so the EditText still gets focus and the
          // caret as normal.
          return false;
        }
      });

      convertView.setTag(mHolder);
    } else {

      mHolder = (ViewHolder) convertView.getTag();
    }

    // The first group has no delete button, so it cannot be removed from its own row.
    if (position == 0) {
      mHolder.delete.setVisibility(View.GONE);
    } else {
      mHolder.delete.setVisibility(View.VISIBLE);
    }

    PublishFeedBean bean = list.get(position);

    // The bean is stored in the EditText's tag, so the watcher writes text into whichever bean the
    // recycled view shows now, not the one it was created with.
    mHolder.et_PublishItemFeedContent.setTag(bean);
    //focus! 这种内部TextWatcher不要使用onTextChange, 只使用afterTextChanged
    EditTextOnFouce editTextOnFouce = new EditTextOnFouce() {
      @Override public void afterTextChanged(Editable s) {
        PublishFeedBean feedBean = (PublishFeedBean) mHolder.et_PublishItemFeedContent.getTag();
        feedBean.setEdContent(s + "");
      }
    };

    mHolder.et_PublishItemFeedContent.addTextChangedListener(editTextOnFouce);

    // The text is set after the watcher is attached, so this setText also fires afterTextChanged,
    // which stores the same content back into the bean.
    if (!TextUtils.isEmpty(bean.getEdContent())) {
      mHolder.et_PublishItemFeedContent.setText(bean.getEdContent());
    } else {
      mHolder.et_PublishItemFeedContent.setText("");
    }

    mHolder.add.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Groups are capped below 20. The first group ever added gets the constructor argument 0
        // and every later one gets 1.
        if (getCount() < 20) {
          PublishFeedBean bean;
          if (list.size() > 0) {
            bean = new PublishFeedBean(1);
          } else {
            bean = new PublishFeedBean(0);
          }
          list.add(bean);
          notifyDataSetChanged();
        } else {
          Toast.makeText(context, "添加已达上限", Toast.LENGTH_LONG).show();
        }
      }
    });

    mHolder.delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        deleteDialog(position);
      }
    });
    // Each bind makes a new grid adapter over this bean's string list, so changes to that list
    // show up when the row is bound again.
    ObserverGridAdapter gridAdapter = new ObserverGridAdapter(context, list.get(position).getStrings());
    mHolder.observerGridView.setAdapter(gridAdapter);
    mHolder.observerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, final int itemIndex, long id) {
        LogUtil.e("onItemClick position:" + itemIndex);
        // Playback state is read from static flags on PublishFeedActivity. When one is set and the
        // tapped slot is of the matching kind, the user must confirm overwriting it before the
        // normal choice dialog opens.
        boolean isPlayingAudio = PublishFeedActivity.ISPLAYINGAUDIO;
        boolean isPlayingVideo = PublishFeedActivity.ISPLAYINGVIDEO;
        Log.i("Tag", "isPlayingAudio " + isPlayingAudio + " isPlayingVideo " + isPlayingVideo);
        if (isPlayingAudio && list.get(position).getImage(itemIndex).equals(PublishFeedBean.INDEX_ICON2)) {
          showDialogCover(position, itemIndex, "是否覆盖此条音频");
        } else if (isPlayingVideo && list.get(position).getImage(itemIndex).equals(PublishFeedBean.INDEX_ICON3)) {
          showDialogCover(position, itemIndex, "是否覆盖此条视频");
        } else {
          // The slot's image value picks the choice pair: album/camera for INDEX_ICON,
          // record/local audio for INDEX_ICON2, record/local video for INDEX_ICON3. Any other
          // value opens nothing.
          if (list.get(position).getImage(itemIndex).equals(PublishFeedBean.INDEX_ICON)) {
            showDialog(position, itemIndex, "相册", "相机");
          }
          if (list.get(position).getImage(itemIndex).equals(PublishFeedBean.INDEX_ICON2)) {
            showDialog(position, itemIndex, "录音", "本地录音");
          }
          if (list.get(position).getImage(itemIndex).equals(PublishFeedBean.INDEX_ICON3)) {
            showDialog(position, itemIndex, "录制视频", "本地视频");
          }
        }
      }
    });

    return convertView;
  }

  //alert代码片段
  private void showDialogCover(final int position, final int index, String msg) {
    new AlertDialog.Builder(context).setTitle(R.string.hint).setMessage(msg).setNegativeButton(
        R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (list.get(position).getImage(index).equals(PublishFeedBean.INDEX_ICON2)) {
              recordeCallback.isPLayingAudio();
              showDialog(position, index, "录音", "本地录音");
            }
            if (list.get(position).getImage(index).equals(PublishFeedBean.INDEX_ICON3)) {
              recordeCallback.isPLayingVideo();
              showDialog(position, index, "录制视频", "本地视频");
            }
          }
        }).setPositiveButton(R.string.record_camera_cancel_dialog_no, null).setCancelable(false).show();
  }

  /**
   * On confirm, the group at the captured index is removed and the list is redrawn. The index
   * comes from the row's last bind.
   */
  private void deleteDialog(final int position) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle("提示");
    dialog.setMessage("您确定移除此组图文吗？");
    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        list.remove(position);
        notifyDataSetChanged();
      }
    });
    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  public int getCurPostion() {
    return curPostion;
  }

  public void setCurPostion(int curPostion) {
    this.curPostion = curPostion;
  }

  /**
   * Shows a bottom sheet with two choices labelled msg1 and msg2 plus a cancel entry. The labels
   * themselves select the action: the first button branches on msg1 and the second on msg2, and
   * camera capture is the fallback for the second.
   */
  private void showDialog(final int position, final int index, final String msg1, final String msg2) {
    final BottomDialog bottomDialog = new BottomDialog(context) {
      @Override
      public int getItemResource() {
        return R.layout.item_bottom_edithead_photo;
      }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        curPostion = position;
        Log.i("Tag", "position:" + position + "-->" + list.get(position).getStrings().size());
        switch (view.getId()) {
          case R.id.msg_alert_tv_xiangce:
            if (msg1.equals("相册")) {
              Intent intentAlbum = new Intent(context, LoadImageActivity.class);
              // Images still allowed for this group. For a later group with 2 strings, one of them
              // INDEX_ICON, album = 3 - 2 = 1, and 1 + 1 = 2 is sent. For the first group with 4
              // strings including INDEX_ICON2, the value sent is 9 - 4 + 3 = 8.
              if (position > 0){
                int album = DEFAULT_NUMBER_OTHER - list.get(position).getStrings().size();
                intentAlbum.putExtra(BUNDLE_DEFAULT_NUMBER,
                    list.get(position).getStrings().contains(PublishFeedBean.INDEX_ICON) ? ( 1 + album) : album);
              }else {
                intentAlbum.putExtra(BUNDLE_DEFAULT_NUMBER,
                    (DEFAULT_NUMBER - list.get(position).getStrings().size()) +
                        (list.get(position).getStrings().contains(PublishFeedBean.INDEX_ICON2) ? DEFAULT_NUMBER_OTHER
                            : 0));
              }

              ((Activity) context).startActivityForResult(intentAlbum,ADD_IMAGE);
            } else if (msg1.equals("录音")) {
              recordeCallback.isStartRecoder();
              showDialogRecorde();
            } else if (msg1.equals("录制视频")) {
              go();
            }
            break;
          case R.id.msg_alert_tv_paizhao:
            if (msg2.equals("本地录音")) {
              Intent intent = new Intent(context, FileListActivity.class);
              intent.putExtra("flag", "mp3");
              ((Activity) context).startActivityForResult(intent, OPEN_MUSIC);
            } else if (msg2.equals("本地视频")) {
              Intent intentVideo =  new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
              ((Activity) context).startActivityForResult(intentVideo, OPEN_VIDEO);
            } else {
              // A fresh timestamped file is made for each capture, and its file URI is passed as
              // EXTRA_OUTPUT, so the camera writes the full image there.
              mCameraFile = getTempCacheFile();
              Uri uri = Uri.fromFile(mCameraFile);
              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
              ((Activity) context).startActivityForResult(intent, OPEN_CAMERA);
            }
            break;
          // Cancelling on an audio or video slot tells the callback that the overwrite was
          // abandoned. The sheet is dismissed in every branch below.
          case R.id.msg_alert_tv_cancel:
            if (list.get(position).getImage(index).equals(PublishFeedBean.INDEX_ICON2)) {
              recordeCallback.cancelCoverAudio();
            }
            if (list.get(position).getImage(index).equals(PublishFeedBean.INDEX_ICON3)) {
              recordeCallback.cancelCoverVideo();
            }
            break;
        }
        bottomDialog.dialogDismiss();
      }
    };

    TextView tvmsg1 = (TextView) bottomDialog.getLayOutView().findViewById(R.id.msg_alert_tv_xiangce);
    TextView tvmsg2 = (TextView) bottomDialog.getLayOutView().findViewById(R.id.msg_alert_tv_paizhao);
    tvmsg1.setText(msg1);
    tvmsg2.setText(msg2);
    tvmsg1.setOnClickListener(onClickListener);
    tvmsg2.setOnClickListener(onClickListener);
    bottomDialog.getLayOutView().findViewById(R.id.msg_alert_tv_cancel).setOnClickListener(onClickListener);
    bottomDialog.dialogShow();
  }

  /**
   * Caches a row's views so recycled rows skip findViewById.
   */
  class ViewHolder {
    private ImageView add;
    private ImageView delete;
    private EditText et_PublishItemFeedContent;
    private ObserverGridView observerGridView;
  }

  /**
   * A single button toggles recording. While its text reads the start label, a click starts LAME
   * MP3 recording to lame.mp3 under getBasePath and restarts the chronometer. Any other label
   * stops recording, hands the file to the callback and closes the sheet.
   */
  private void showDialogRecorde() {

    final BottomDialog bottomDialog = new BottomDialog(context) {
      @Override
      public int getItemResource() {
        return R.layout.recorde_bg;
      }
    };

    final TextView tvStart = (TextView) bottomDialog.getLayOutView().findViewById(R.id.recorde_dialog_start);
    final Chronometer chTime = (Chronometer) bottomDialog.getLayOutView().findViewById(R.id.recorde_dialog_startTime);

    msg = tvStart.getText().toString();
    audioFile = Environment.getExternalStorageDirectory().getAbsoluteFile();

    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.recorde_dialog_start:
            if (msg.equals("开始")) {
              tvStart.setText("结束");
              msg = tvStart.getText().toString();

              String basePath = getBasePath();
              LameMp3Manager.instance.startRecorder(basePath + File.separator + "lame.mp3");

              chTime.setBase(SystemClock.elapsedRealtime());
              chTime.start();

            } else {
              chTime.stop();
              LameMp3Manager.instance.stopRecorder();
              String filePath = getBasePath() + File.separator + "lame.mp3";
              recordeCallback.getFileName(new File(filePath));
              bottomDialog.dialogDismiss();
            }
        }
      }
    };
    // The chronometer shows elapsed time as MM:SS, so "10:00" means ten minutes. At that tick,
    // recording stops exactly as a manual stop would.
    chTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
      @Override
      public void onChronometerTick(Chronometer chronometer) {
        String time = chTime.getText().toString();
        if ("10:00".equals(time)) {
          chTime.stop();
          LameMp3Manager.instance.stopRecorder();
          String filePath = getBasePath() + File.separator + "lame.mp3";
          recordeCallback.getFileName(new File(filePath));
          bottomDialog.dialogDismiss();
        }
      }
    });
    tvStart.setOnClickListener(onClickListener);
    bottomDialog.dialogShow();
  }

  /**
   * Makes sure the camera directory exists, deleting a plain file that sits at that path first,
   * and returns a not-yet-created .png named by the current millisecond time.
   */
  private File getTempCacheFile() {
    File outDir = new File(Environment.getExternalStorageDirectory(), "Library/" + Global.getPackageName() + "/camera");
    if (outDir.exists() && !outDir.isDirectory()) {
      outDir.delete();
    }
    if (!outDir.exists()) {
      outDir.mkdirs();
    }
    return new File(outDir, System.currentTimeMillis() + ".png");
  }

  public File getCameraFile() {
    return mCameraFile;
  }

  /**
   * Uses external storage when it is mounted, and otherwise the app's internal files directory.
   * The directory is created if missing and returned as a String.
   */
  public String getBasePath() {
    String strPath;
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      strPath = context.getFilesDir() + "/gstonelameMp3";
    } else {
      strPath = Environment.getExternalStorageDirectory() + "/gstonelameMp3";
    }
    File dir = new File(strPath);
    if (!dir.exists()) {
      dir.mkdirs(); // 递归创建
    }
    return strPath;
  }

  /**
   * 启动视频录制
   */
  public void go() {
    boolean fullScreen = Boolean.parseBoolean("true");
    MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
        .fullScreen(fullScreen)
        .smallVideoWidth(0)
        .smallVideoHeight(480)
        .recordTimeMax(10 * 60 * 1000)
        .recordTimeMin(1500)
        .maxFrameRate(20)
        .videoBitrate(580 * 1000)
        .captureThumbnailsTime(1)
        .build();
    MediaRecorderActivity.goSmallVideoRecorder((Activity) context, PublishFeedActivity.class.getName(), config);
  }
}
