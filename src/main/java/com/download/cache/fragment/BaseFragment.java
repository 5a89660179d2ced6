/*
 * Fixes the setup order for subclasses: the getLayoutId layout is inflated without attaching it,
 * then initView binds views from it before initData fills them.
 */
package com.download.cache.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab page of Activity_CacheTab: inflates getLayoutId(), then runs initView and initData.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        initData();
        return view;
    }
}
