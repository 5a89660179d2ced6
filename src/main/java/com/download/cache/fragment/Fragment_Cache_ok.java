/*
 * Shows downloaded units through CacheParentAdapter in type 1 and deletes the checked ones.
 * Tapping a version toggles its expansion through the adapter's static fields. onResume rebuilds
 * the version, term and unit lists in CacheObjectUtils and clears all checks, and onPause clears
 * them too. Deletion queues every checked unit, removes each unit's extracted files, its folder
 * and its zip, but spares files that the zip of a kept unit also contains, then empties the queue
 * and reloads.
 */
package com.download.cache.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.download.DownloadHelper;
import com.download.cache.CacheObjectUtils;
import com.download.cache.adapter.CacheParentAdapter;
import com.zalribex.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import module.PublicMethods.PublicMethods;
import module.common.bean.VersionBean;
import module.user.DownloadBean;

/**
 * 已下载：显示已解压的单元，可勾选删除
 */
public class Fragment_Cache_ok extends BaseFragment implements View.OnClickListener {

    private ListView mListView;
    private TextView mEmptyText;
    private CacheParentAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cache_ok;
    }

    @Override
    public void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.cache_ok_listView);
        mEmptyText = (TextView) view.findViewById(R.id.cache_ok_empty);
        view.findViewById(R.id.cache_ok_delete).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the expanded row collapses it, and tapping any other row expands that
                // row; e.g. with row 2 expanded, tapping 2 gives false, and tapping 4 gives true
                // with mParentItem 4.
                CacheParentAdapter.mbShowChild = !(CacheParentAdapter.mParentItem == position
                        && CacheParentAdapter.mbShowChild);
                CacheParentAdapter.mParentItem = position;
                List<VersionBean> list = CacheObjectUtils.queryHasChildDatas(position);
                // With no children there is no refresh here, so the new flags take effect on the
                // next redraw.
                if (list != null && list.size() > 0) {
                    mAdapter.addData(list, ((VersionBean) mAdapter.getItem(position)).id);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Must be set before the adapter is built, because the constructor reads it only once.
        CacheParentAdapter.mParentType = 1;
        mAdapter = new CacheParentAdapter(getActivity(), CacheObjectUtils.getHasParentDatas(), "");
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an adapter there is nothing to reload or clear.
        if (mAdapter == null) {
            return;
        }
        CacheObjectUtils.addParentDataToList(getActivity());
        CacheObjectUtils.addChildDataToList(getActivity());
        CacheObjectUtils.addUnitDataToList(getActivity());
        clearChecks();
        mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            clearChecks();
        }
    }

    // 勾选与选择下载页共用同一批对象：清除后让选择页重算待下载列表
    private void clearChecks() {
        mAdapter.setIsCancelAllChecked(true);
        getActivity().sendBroadcast(new Intent("INTENT_ADD_DOWNLOAD_ACTION"));
    }

    @Override
    public void onClick(View v) {
        if (PublicMethods.isFastDoubleClick()) {
            return;
        }
        List<VersionBean> parents = CacheObjectUtils.getHasParentDatas();
        for (int i = 0; i < parents.size(); i++) {
            List<VersionBean> children = CacheObjectUtils.queryHasChildDatas(i);
            for (int j = 0; children != null && j < children.size(); j++) {
                List<VersionBean> units = CacheObjectUtils.queryHasUnitDatas(i, j);
                for (int k = 0; units != null && k < units.size(); k++) {
                    VersionBean unit = units.get(k);
                    // A unit is queued when it, its term or its version is checked, which matches
                    // how the adapter shows inherited checks.
                    if (parents.get(i).flag == 1 || children.get(j).flag == 1 || unit.flag == 1) {
                        CacheObjectUtils.addDownloadDataToList(getActivity(), unit, false);
                    }
                }
            }
        }
        // 仍保留的已下载单元的包里也有的文件（如共用的音频）不删
        Set<String> kept = new HashSet<>();
        // Gathers entry names from the zips of units that are not being deleted and are still
        // extracted; these names are skipped below.
        for (DownloadBean other : DownloadHelper.getDownloadResoucesDatas()) {
            if (!CacheObjectUtils.getDeleteList().contains(other)
                    && DownloadHelper.UpZipFileIsExists(getActivity(), other.path, other.unitNo)) {
                kept.addAll(entries(other));
            }
        }
        // Entries are deleted relative to the unit's save directory, then its folder, and the zip
        // last because entries() reads it.
        for (DownloadBean obj : CacheObjectUtils.getDeleteList()) {
            String dir = DownloadHelper.getSavePath(getActivity(), DownloadHelper.getNewUrl(obj.path));
            for (String name : entries(obj)) { // 删除包里解压出的文件
                if (!kept.contains(name)) {
                    DownloadHelper.deleteFile(dir + name);
                }
            }
            DownloadHelper.deleteFolder(dir + obj.unitNo);
            DownloadHelper.deleteFile(zipOf(obj));
        }
        CacheObjectUtils.clearDeleteList();
        mAdapter.setIsCancelAllChecked(true); // 删除的单元也取消勾选（重建列表后它们已不在本页）
        // Reloads through the same path as returning to the page.
        onResume();
    }

    private String zipOf(DownloadBean obj) {
        URL url = DownloadHelper.getNewUrl(obj.path);
        // The save directory plus the last segment of the URL path, which is also where
        // DownloadUtil writes the pack.
        return DownloadHelper.getSavePath(getActivity(), url) + new File(url.getFile()).getName();
    }

    // 单元包里的文件名
    private List<String> entries(DownloadBean obj) {
        List<String> names = new ArrayList<>();
        // A missing or unreadable zip is logged and yields only the names read so far, possibly
        // none; deletion then removes just the folder and the zip.
        try (ZipFile files = new ZipFile(zipOf(obj))) {
            for (ZipEntry e : Collections.list(files.entries())) {
                names.add(e.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }
}
