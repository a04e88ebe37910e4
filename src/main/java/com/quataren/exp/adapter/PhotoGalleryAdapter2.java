/*
 * Pages through photos with one ShowPicFragment per entry. Each fragment is built from the entry's
 * string along with the shared type, default image and two listeners. FragmentStatePagerAdapter
 * saves and recreates these fragments as pages leave and come back. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged recreates every page, which refreshUi relies on after it
 * removes a photo.
 */
package com.quataren.exp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quataren.exp.fragment.ShowPicFragment;

import java.util.ArrayList;

public class PhotoGalleryAdapter2 extends FragmentStatePagerAdapter {
    ArrayList<String> photos;
    int photoType;
    int defaultImage;
    ShowPicFragment.OnLongclickCallBack onLongclickCallBack;
    View.OnClickListener onClickListener;
    public PhotoGalleryAdapter2(FragmentManager fm, ArrayList<String> photos,
                                int photoType, int defaultImage,
                                ShowPicFragment.OnLongclickCallBack onLongclickCallBack,
                                View.OnClickListener onClickListner) {
        super(fm);
        this.photos = photos;
        this.photoType = photoType;
        this.defaultImage = defaultImage;
        this.onLongclickCallBack = onLongclickCallBack;
        this.onClickListener = onClickListner;
    }

    @Override
    public Fragment getItem(int position) {
        ShowPicFragment showPicFragment = null;
        // With null or empty photos the result is null. getCount is then 0, so the pager asks for
        // no pages.
        if(photos!=null && !photos.isEmpty()) {
             String url = photos.get(position);
             showPicFragment = ShowPicFragment.newInstance(position,
                     photoType,url,defaultImage,onLongclickCallBack,onClickListener);
        }
        return showPicFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because getItem only ever builds ShowPicFragment instances.
        ShowPicFragment f = (ShowPicFragment)super.instantiateItem(container, position);
        return f;
    }


    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        //防止Notify无效
        return POSITION_NONE;
    }

    public void refreshUi(int position) {
        if (this.photos != null && !this.photos.isEmpty()) {
            // An index outside the list throws as ArrayList.remove does. A null or empty list
            // leaves the call a no-op.
            photos.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Only fragments built after this call get the new listener, because the listener is passed in
     * when each fragment is created.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
