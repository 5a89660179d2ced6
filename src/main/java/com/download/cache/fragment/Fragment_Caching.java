/*
 * Lists waiting and running unit downloads, and each adapter call reads CacheObjectUtils' caching
 * list directly. On resume it starts waiting downloads and runs a refresh that redraws the list
 * every half second while that list is not empty; onPause cancels the refresh. Each row looks up
 * its DownloadUtil by unit id to show progress, or a waiting label when none exists.
 */
package com.download.cache.fragment;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.cache.CacheObjectUtils;
import com.download.cache.mult_thread.DownloadUtil;
import com.zalribex.R;

import module.user.DownloadBean;

/**
 * 正在下载：缓存列表中的单元及其下载进度
 */
public class Fragment_Caching extends BaseFragment {

    private ListView mListView;
    private TextView mEmptyText;
    private CachingAdapter mAdapter;
    private Handler mHandler = new Handler();

    /**
     * Reschedules itself only while items remain, so polling stops by itself once every download
     * has finished or failed.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
            boolean empty = CacheObjectUtils.getCachingDataList().isEmpty();
            mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (!empty) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_caching;
    }

    @Override
    public void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.caching_listView);
        mEmptyText = (TextView) view.findViewById(R.id.caching_empty);
    }

    @Override
    public void initData() {
        mAdapter = new CachingAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter == null) {
            return;
        }
        DownloadUtil.startWaiting(getActivity());
        // Removing any pending run first keeps a repeated resume from starting a second polling
        // loop.
        mHandler.removeCallbacks(mRefresh);
        mRefresh.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRefresh);
    }

    private class CachingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return CacheObjectUtils.getCachingDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return CacheObjectUtils.getCachingDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The numeric unit id serves as the item id, which is also the key used to find the
            // unit's DownloadUtil below.
            return Long.parseLong(CacheObjectUtils.getCachingDataList().get(position).unitid);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_caching, parent, false);
            }
            DownloadBean obj = (DownloadBean) getItem(position);
            ((TextView) convertView.findViewById(R.id.caching_name)).setText(
                    obj.versionName + " " + obj.termName + " " + obj.unitNo);
            ((TextView) convertView.findViewById(R.id.caching_size)).setText(String.format(
                    getString(R.string.cache_size), Long.parseLong(obj.size) / 1024f / 1024f));
            DownloadUtil util = CacheObjectUtils.query_DluObj(getItemId(position));
            // No DownloadUtil means the unit has not started, so the row shows zero progress and
            // the waiting text.
            int progress = util == null ? 0 : util.getProgress();
            ((ProgressBar) convertView.findViewById(R.id.caching_progress)).setProgress(progress);
            ((TextView) convertView.findViewById(R.id.caching_state)).setText(util == null
                    ? getString(R.string.cache_waiting) : String.format(getString(R.string.cache_progress), progress));
            return convertView;
        }
    }
}
