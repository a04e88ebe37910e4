/*
 * Shows one local image file described by a LoadMediaBean. getInstance stores the bean in the
 * fragment arguments, and onCreateView reads it back and has Glide load its path into a
 * TouchImageView.
 */
package com.quataren.exp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quataren.exp.R;
import com.quataren.exp.base.TouchImageView;
import com.quataren.exp.bean.LoadMediaBean;
import com.quataren.common.utils.LogUtil;

import java.io.File;

public class ImagePreviewFragment extends Fragment {

    private LoadMediaBean mLoadMediaBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_image_preview, container, false);
        // If the bean was stored as null, this is null and the view stays empty.
        mLoadMediaBean = (LoadMediaBean) getArguments().get(BUNDLE_ARGUMENT);
        TouchImageView timg = (TouchImageView) v.findViewById(R.id.ti_img_show);
        timg.setFocusableInTouchMode(true);
        timg.requestFocus();
        if (mLoadMediaBean != null) {
            LogUtil.e("mLoadMediaBean path:" + mLoadMediaBean.path);
            // Glide shows the img_buffer placeholder until the file has decoded, then fades the
            // image in over 100 ms.
            Glide.with(getActivity())
                    .load(new File(mLoadMediaBean.path))
                    .crossFade(100)
                    .placeholder(R.mipmap.img_buffer)
                    .into(timg);
        }


        return v;
    }

    /**
     * Build instances through this method, because the bean is kept in the arguments bundle, which
     * Android restores when it re-creates the fragment.
     */
    public static final ImagePreviewFragment getInstance(LoadMediaBean loadMediaBean) {
        final ImagePreviewFragment f = new ImagePreviewFragment();
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_ARGUMENT, loadMediaBean); //传入对象

        f.setArguments(args);
        return f;
    }

    public static final String BUNDLE_ARGUMENT = "bundle_argument";

}
