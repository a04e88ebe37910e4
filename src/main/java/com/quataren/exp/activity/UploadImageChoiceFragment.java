/*
 * Shows a title-less dialog with three choices: take a photo, pick from the album, or cancel. The
 * two picking buttons report to the host activity through OnUploadImageChoiceListener, passing the
 * "uploadFlag" argument unchanged with method 0 for camera or 1 for album, and then dismiss.
 * Cancel only dismisses.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quataren.exp.R;

public class UploadImageChoiceFragment extends DialogFragment{
	private OnUploadImageChoiceListener uploadImageChoiceListener;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Arguments must be set before the dialog is shown. A missing "uploadFlag" key reads as 0,
		// and absent arguments throw.
		final int uploadWhatFlag = getArguments().getInt("uploadFlag");
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragement_upload_image_choice, container, false);
		view.findViewById(R.id.upload_image_take_photo_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadImageChoiceListener.onFragmentInteraction(uploadWhatFlag, 0);
				dismiss();
			}
		});
		
		view.findViewById(R.id.upload_image_from_album_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadImageChoiceListener.onFragmentInteraction(uploadWhatFlag, 1);
				dismiss();
			}
		});
		
		view.findViewById(R.id.upload_image_canncel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is bound here, before onCreateView, so the button handlers can call it. A
			// host that does not implement the interface fails at attach with a message naming it.
			uploadImageChoiceListener = (OnUploadImageChoiceListener)activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnUploadImageChoiceListener");
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnUploadImageChoiceListener {
		public void onFragmentInteraction(int uploadFlag, int method);
	}
}
