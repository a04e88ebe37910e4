/*
 * Shows the device's JPEG and PNG images in a grid, lets the user tick up to a limit read from the
 * launching intent, and returns the chosen file paths to the caller. onCreate wires the grid, its
 * adapter and the top and bottom controls, then loadMedia queries the media store on a ThreadPool
 * worker and posts the rows back onto the UI thread. The selection is kept twice, as the path list
 * mPaths and as each row bean's checked flag. The checkbox listener and the preview screen's
 * result both update these and then refresh the send button, preview label and origin checkbox.
 * returnData sends mPaths back either from the top-right button or when the preview reports the
 * ORIGIN process.
 */
package com.quataren.exp.base;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quataren.exp.R;
import com.quataren.exp.activity.PreviewMediaActivity;
import com.quataren.exp.bean.LoadMediaBean;
import com.quataren.exp.bean.LoadMediaPreviewBean;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.utils.RotateTransformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadImageActivity extends FragmentActivity
{
	/**
	 * Intent extra key for the largest number of images that may be selected; onCreate uses 9 when
	 * the extra is absent.
	 */
	public final static String BUNDLE_DEFAULT_NUMBER = "bundle_default_number";

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private final int OPEN_CAMERA = 0;

	private final int PREVIEW_MEDIA = 1;

	private Button mTopRightButton;

	/**
	 * Selected paths in the order they were ticked; each add first checks contains, so a path
	 * appears at most once. This same list goes to the preview screen and into the result intent.
	 */
	private final ArrayList<String> mPaths = new ArrayList<>();

	/**
	 * Grid rows, newest first after loadMedia; read and changed on the UI thread only.
	 */
	private final List<LoadMediaBean> mLoadMediaBeans = new ArrayList<>();

	private BaseAdapter mBaseAdapter;

	private CheckBox mOriginCheckBox;

	private File mCameraFile;

	/**
	 * False while the grid is flinging, so rows bound then get only the placeholder instead of a
	 * decoded image.
	 */
	private boolean mLoading = true;

	private int mDefaultNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			mDefaultNumber = getIntent().getIntExtra(BUNDLE_DEFAULT_NUMBER, 9);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(e.toString());
		}
		LogUtil.e("mDefaultNumber:" + mDefaultNumber);
		Log.i("Tag", "mDefaultNumber" + mDefaultNumber);
		setContentView(R.layout.activity_load_image);
		TextView topLeftTextView = (TextView)findViewById(R.id.preview_media_top_left_textview);
		mTopRightButton = (Button)findViewById(R.id.preview_media_top_right_button);
		GridView mediaGridView = (GridView)findViewById(R.id.media_gridview);
		mOriginCheckBox = (CheckBox)findViewById(R.id.bottom_origin_checkbox);
		final TextView previewTextView = (TextView)findViewById(R.id.bottom_preview_textview);
		topLeftTextView.setText("选择图片");
		// mPaths is still empty here, so the button always starts disabled.
		mTopRightButton.setEnabled(!mPaths.isEmpty());
		mTopRightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!mPaths.isEmpty()) returnData();
			}
		});
		mediaGridView.setVerticalScrollBarEnabled(true);
		mediaGridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private int mLastScrollState = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// A rebind happens only on a change out of FLING, e.g. FLING to IDLE. Rows that
				// got placeholders during the fling then load their real images, while IDLE to
				// TOUCH_SCROLL causes no rebind.
				mLoading = scrollState != SCROLL_STATE_FLING;
				if (mLoading && mLastScrollState == SCROLL_STATE_FLING) mBaseAdapter.notifyDataSetChanged();
				mLastScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
		mediaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				LogUtil.e("onItemClick position:" + position);
				// Preview opens on the tapped row within the full list, not only the selected
				// items.
				previewMedia(position, mLoadMediaBeans);
			}
		});
		mediaGridView.setAdapter(mBaseAdapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return mLoadMediaBeans.size();
			}

			@Override
			public Object getItem(int position)
			{
				return mLoadMediaBeans.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				Holder holder;
				// Recycled rows reuse the Holder stored in the view's tag, so findViewById runs
				// once per inflated row.
				if (convertView == null)
				{
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_load_image, null);
					holder = new Holder(convertView);
					convertView.setTag(holder);
				}
				else
				{
					holder = (Holder)convertView.getTag();
				}
				holder.update(position);
				return convertView;
			}

			final class Holder
			{
				private final ImageView mImageView;

				private final CheckBox mCheckBox;

				public Holder(View view)
				{
					mImageView = (ImageView)view.findViewById(R.id.item_load_image_imageview);
					mCheckBox = (CheckBox)view.findViewById(R.id.item_load_image_checkbox);
				}

				public LoadMediaBean update(final int position)
				{
					final LoadMediaBean loadMediaBean = mLoadMediaBeans.get(position);
					// The EXIF rotation is applied through RotateTransformation so sideways photos
					// show upright. Its context comes from ShareManager's static field.
					if (mLoading)
					{
						float i = readPictureDegree(loadMediaBean.path);
						Glide.with(getApplicationContext()).load(new File(loadMediaBean.path))
								.placeholder(R.mipmap.img_buffer).crossFade(500).transform(new RotateTransformation(ShareManager.context, i)).into(mImageView);
					}
					else
					{
						mImageView.setImageResource(R.mipmap.img_buffer);
					}
					// The listener is replaced before setChecked on the bind below, so any change
					// that setChecked fires updates this row's bean, not the bean of the row the
					// recycled view showed before.
					mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							String path = loadMediaBean.path;
							if (isChecked)
							{
								// With a limit of 9 and 9 paths chosen, ticking an unticked row
								// shows the toast and unticks it. That re-entry arrives with
								// isChecked false and finds nothing to remove. The checked test
								// lets a rebind of an already-selected row pass while the list is
								// full.
								if (mPaths.size() >= mDefaultNumber && !loadMediaBean.checked)
								{
									Toast.makeText(getApplicationContext(), "你最多只能选择" + mDefaultNumber + "张图片!", Toast.LENGTH_LONG).show();
									mCheckBox.setChecked(isChecked = false);
								}
								else if (!mPaths.contains(path))
								{
									mPaths.add(path);
								}
							}
							else
							{
								if (mPaths.contains(path)) mPaths.remove(path);
							}
							loadMediaBean.checked = isChecked;
							// Alpha 70 out of 255 dims selected images; 255 is fully opaque.
							mImageView.setAlpha(isChecked ? 70 : 255);
							mTopRightButton.setEnabled(!mPaths.isEmpty());
							mTopRightButton.setText(getSendContent());
							mOriginCheckBox.setEnabled(!mPaths.isEmpty());
							// Clearing the last selection also unticks the origin option, since it
							// only applies to a non-empty selection.
							if (mPaths.isEmpty()) if (mOriginCheckBox.isChecked()) mOriginCheckBox.setChecked(false);
							previewTextView.setEnabled(!mPaths.isEmpty());
							// With three paths selected the label gains "(3)"; with none it shows
							// no count.
							previewTextView.setText("预览" + (mPaths.isEmpty() ? "" : "(" + mPaths.size() + ")"));
							previewTextView.setTextColor(mPaths.isEmpty() ? getResources().getColor(R.color.function_item_dark_foreground) : getResources().getColor(R.color.function_item_light_foreground));
							mOriginCheckBox.setTextColor(mPaths.isEmpty() ? getResources().getColor(R.color.function_item_dark_foreground) : getResources().getColor(R.color.function_item_light_foreground));
							LogUtil.e("isChecked:" + isChecked + ", position:" + position + ", mPaths size:" + mPaths.size() + ", path:" + path);
						}
					});
					mCheckBox.setChecked(loadMediaBean.checked);
					mImageView.setAlpha(loadMediaBean.checked ? 70 : 255);
					return loadMediaBean;
				}
			}
		});
		mOriginCheckBox.setEnabled(!mPaths.isEmpty());
		previewTextView.setEnabled(!mPaths.isEmpty());
		previewTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The preview gets only the selected paths, each wrapped as a checked bean, and
				// starts at the first one.
				List<LoadMediaBean> loadMediaBeans = new ArrayList<>();
				if (!mPaths.isEmpty())
				{
					for (String path : mPaths)
					{
						loadMediaBeans.add(new LoadMediaBean(path, true));
					}
					previewMedia(0, loadMediaBeans);
				}
			}
		});
		loadMedia();
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives
	 * 180, ROTATE_270 gives 270. Any other value, including flips, a missing tag or an
	 * IOException, gives 0.
	 */
	public static int readPictureDegree(String path)
	{
		int degree = 0;
		try
		{
			ExifInterface exifInterface = new ExifInterface(path);
			//获取图片的旋转方向
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case OPEN_CAMERA:
				if (resultCode == RESULT_OK)
				{
					try
					{
						String path = mCameraFile.getPath();
						LogUtil.e("path:" + path);
						// Asks the media scanner to index the new file so it also appears in later
						// media store queries.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
						if (!TextUtils.isEmpty(path))
						{
							// The camera shot goes in at index 1, leaving index 0 in place. On an
							// empty list add(1, …) throws IndexOutOfBoundsException, which the
							// catch logs.
							mLoadMediaBeans.add(1, new LoadMediaBean(path));
							mBaseAdapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogUtil.e(e.toString());
					}
				}
				break;
			case PREVIEW_MEDIA:
				if (resultCode == RESULT_OK)
				{
					// LAST_TIME is the fallback, so if the extra is missing or the cast fails, the
					// finally block still refreshes the grid.
					LoadMediaPreviewBean.Process process = LoadMediaPreviewBean.Process.LAST_TIME;
					try
					{
						LoadMediaPreviewBean loadMediaPreviewBean = (LoadMediaPreviewBean)data.getSerializableExtra("preview_media_data_bundle");
						if (loadMediaPreviewBean != null)
						{
							if (loadMediaPreviewBean.paths != null)
							{
								mPaths.clear();
								// The preview's selection fully replaces the local one.
								mPaths.addAll(loadMediaPreviewBean.paths);
							}
							process = loadMediaPreviewBean.process;
							// ORIGIN returns the updated paths at once and finishes.
							if (process == LoadMediaPreviewBean.Process.ORIGIN) returnData();
							else
							{
								mOriginCheckBox.setChecked(loadMediaPreviewBean.origin);
								// Recomputes every row's checked flag from the new mPaths so the
								// grid matches the preview's choices.
								for (LoadMediaBean loadMediaBean : mLoadMediaBeans)
								{
									loadMediaBean.checked = mPaths.contains(loadMediaBean.path);
								}
								mTopRightButton.setEnabled(!mPaths.isEmpty());
								mTopRightButton.setText(getSendContent());
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogUtil.e(e.toString());
					}
					finally
					{
						// Skipped for ORIGIN because returnData has already finished the activity.
						if (process != LoadMediaPreviewBean.Process.ORIGIN) mBaseAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void onBackStep(View view)
	{
		finish();
	}

	private void loadMedia()
	{
		Runnable command = new Runnable()
		{
			@Override
			public void run()
			{
				// Selects rows whose MIME type is image/jpeg or image/png, sorted by DATE_MODIFIED
				// in ascending order, oldest first.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
				final List<LoadMediaBean> loaded = new ArrayList<>();
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						// The DATA column holds the file path; rows whose file is gone from disk
						// are skipped.
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						// Inserting at index 0 reverses the cursor order, so the newest image
						// comes first.
						if (new File(path).exists()) loaded.add(0, new LoadMediaBean(path));
					}
					cursor.close();
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The shared list is changed only here on the UI thread, never on the
						// worker. New rows go in front of any rows already present.
						mLoadMediaBeans.addAll(0, loaded);
						mBaseAdapter.notifyDataSetChanged();
					}
				});
				LogUtil.e("mLoadMediaBeans size:" + loaded.size());
			}
		};
		ThreadPool.getInstance().getFixedThreadPool().execute(command);
	}

	private void previewMedia(int currentIndex, List<LoadMediaBean> loadMediaBeans)
	{
		// No preview screen is opened for a null or empty list.
		if (loadMediaBeans == null) return;
		if (loadMediaBeans.isEmpty()) return;
		if (!loadMediaBeans.isEmpty())
		{
			Intent intent = new Intent(this, PreviewMediaActivity.class);
			// The preview gets the origin flag, start index, rows, current selection and limit,
			// and returns its result under the same extra key.
			intent.putExtra("preview_media_data_bundle", new LoadMediaPreviewBean(mOriginCheckBox.isChecked(), currentIndex, loadMediaBeans, mPaths, mDefaultNumber));
			startActivityForResult(intent, PREVIEW_MEDIA);
		}
	}

	/**
	 * Builds a path Library/<package>/camera/<millis>.png on external storage. A plain file with
	 * the folder's name is deleted first, and the folder is created if missing.
	 */
	private File getTempCacheFile()
	{
		File file = new File(Environment.getExternalStorageDirectory(), "Library/" + getPackageName() + "/camera");
		if (file.exists() && !file.isDirectory()) file.delete();
		if (!file.exists()) file.mkdirs();
		return new File(file, System.currentTimeMillis() + ".png");
	}

	private String getSendContent()
	{
		// With 3 of 9 selected this gives the sending string followed by "(3/9)"; with none, just
		// the string.
		return getString(R.string.sending) + (mPaths.isEmpty() ? "" : "(" + mPaths.size() + "/" + mDefaultNumber + ")");
	}

	private void returnData()
	{
		Intent returnData = new Intent();
		// The caller reads the selected paths from the "add_image_bundle" extra.
		returnData.putExtra("add_image_bundle", mPaths);
		setResult(RESULT_OK, returnData);
		finish();
	}
}
