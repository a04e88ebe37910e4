/*
 * Lets the user choose gallery images in a grid or take one photo, then returns the chosen local
 * paths. The checked list is shared by the grid's drawing and its click handler. Every exit goes
 * through back with at least one path. A camera shot returns alone, ignoring the grid selection,
 * and its file path survives recreation through the saved state.
 */
package com.quataren.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 从相册选图或拍照。extras: check_type 0 = 只选一张; extra_nums = 最多可选张数; from_page = 来源页。
 * 返回 photos (本地路径列表) 与 upload_path (第一张的路径)。
 */
public class PickOrTakeImageActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * Selected paths in tap order, never more than maxNums; the first one becomes upload_path.
	 */
	private final ArrayList<String> checked = new ArrayList<String>();
	private int maxNums;
	private File cameraFile;
	private Button btnDone;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app can run long enough for this activity to be destroyed, so the path saved
		// in onSaveInstanceState is restored here for onActivityResult.
		if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
			cameraFile = new File(savedInstanceState.getString("camera_file"));
		}
		setContentView(R.layout.activity_pick_or_take_image);
		// check_type 0 forces a single choice; otherwise extra_nums is the limit, 9 when it is
		// absent.
		maxNums = getIntent().getIntExtra("check_type", -1) == 0 ? 1 : getIntent().getIntExtra("extra_nums", 9);
		loadImages();

		btnDone = (Button) findViewById(R.id.pick_image_done);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checked.isEmpty()) {
					ToastUtils.makeText(getApplicationContext(), "请选择图片");
				} else {
					back(checked);
				}
			}
		});
		findViewById(R.id.pick_image_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A timestamped name in the app's external cache gives each shot its own file; the
				// field holds it until the camera returns.
				cameraFile = new File(getExternalCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, REQUEST_CAPTURE);
			}
		});

		GridView grid = (GridView) findViewById(R.id.pick_image_grid);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(PickOrTakeImageActivity.this);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				}
				String path = images.get(position);
				Glide.with(PickOrTakeImageActivity.this).load(new File(path)).into(iv);
				// Selected cells are dimmed rather than marked, so every change to checked needs
				// notifyDataSetChanged to redraw.
				iv.setAlpha(checked.contains(path) ? 0.4f : 1f);
				return iv;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// With a limit of 1, a tap replaces any selection and returns at once, skipping
				// the done button.
				if (maxNums <= 1) {
					checked.clear();
					checked.add(path);
					back(checked);
					return;
				}
				if (checked.contains(path)) {
					checked.remove(path);
				} else if (checked.size() >= maxNums) {
					ToastUtils.makeText(getApplicationContext(), "最多选择" + maxNums + "张图片");
					return;
				} else {
					checked.add(path);
				}
				// For example, the button reads 完成(3/9) after three taps with the default limit.
				btnDone.setText("完成(" + checked.size() + "/" + maxNums + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 相册中的图片, 最新的在前。 */
	private void loadImages() {
		// Queries only the file path column, newest modified first; rows whose file no longer
		// exists on disk are skipped.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null && new File(path).exists()) {
				images.add(path);
			}
		}
		cursor.close();
	}

	private void back(ArrayList<String> paths) {
		Intent data = new Intent();
		// Passes a copy, so later changes to checked cannot alter the list already in the result
		// Intent.
		data.putStringArrayListExtra("photos", new ArrayList<String>(paths));
		// Callers always pass a non-empty list: the done button checks, and the other callers add
		// a path first.
		data.putExtra("upload_path", paths.get(0));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed shot, or a missing file, leaves the picker open with its selection
		// unchanged.
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
			ArrayList<String> taken = new ArrayList<String>();
			taken.add(cameraFile.getAbsolutePath());
			back(taken);
		}
	}
}
