/*
 * Base for tabs whose subclasses supply the view, bind its widgets and load the list data.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab of the bid management screen: builds its view, binds its views and loads its list from the
 * server (each tab reloads on resume).
 */
public abstract class ManagerBaseFragment extends Fragment {

    public abstract View createView(LayoutInflater inflater);

    public abstract void initViews();

    public abstract void loadNetData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before this method returns, while getView() is still null, so subclasses
        // must keep the view inflated in createView themselves.
        View view = createView(inflater);
        initViews();
        return view;
    }
}
