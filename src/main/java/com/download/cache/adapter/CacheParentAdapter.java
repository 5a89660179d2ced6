/*
 * Builds a three-level tree of versions, terms and units in which only the version row picked
 * through the static mParentItem and mbShowChild fields expands into its term and unit rows. All
 * levels share one row layout, and a checked ancestor makes its descendants show as checked and
 * disabled. Data comes from CacheObjectUtils, using the "has" queries when the type is 1 and the
 * plain ones otherwise. Callers set mParentType before construction, and they call addData with
 * the expanded version's children before refreshing.
 */
package com.download.cache.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.cache.CacheObjectUtils;
import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.VersionBean;

/**
 * 版本列表：点开的版本内嵌显示学期和单元。mParentType 0 为选择下载（勾选发广播），1 为已下载（has* 数据）。
 */
public class CacheParentAdapter extends BaseAdapter {

    /**
     * Static so a fragment can set it before building the adapter; the constructor copies it into
     * mType, so later changes leave existing adapters unaffected.
     */
    public static int mParentType = 0;
    /**
     * Written by the fragment's item-click handler: the index of the tapped version row and
     * whether its children are shown.
     */
    public static int mParentItem = -1;
    public static boolean mbShowChild = false;

    private Context mContext;
    private List<VersionBean> mParents;
    private List<VersionBean> mChildren = new ArrayList<>();
    /**
     * Id of the version that mChildren belongs to, compared in getView so children are drawn only
     * under that version.
     */
    private String mParentId = "";
    private int mType;

    public CacheParentAdapter(Context context, List<VersionBean> parents, String sessionid) {
        mContext = context;
        mParents = parents;
        mType = mParentType;
    }

    @Override
    public int getCount() {
        return mParents.size();
    }

    @Override
    public Object getItem(int position) {
        return mParents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the data; callers must call notifyDataSetChanged themselves.
     */
    public void addData(List<VersionBean> children, String parentId) {
        mChildren = children;
        mParentId = parentId;
    }

    // 取消所有选中
    public void setIsCancelAllChecked(boolean isCancel) {
        if (!isCancel) {
            return;
        }
        // Flags live on the VersionBean objects themselves, so clearing them affects every holder
        // of those beans; the loop stops at the first version whose child query returns null.
        for (int i = 0; i < mParents.size(); i++) {
            mParents.get(i).flag = 0;
            List<VersionBean> children = childrenOf(i);
            if (children == null) {
                break;
            }
            for (int j = 0; j < children.size(); j++) {
                children.get(j).flag = 0;
                for (VersionBean unit : unitsOf(i, j)) {
                    unit.flag = 0;
                }
            }
        }
        notifyDataSetChanged();
    }

    private List<VersionBean> childrenOf(int pos) {
        return mType == 1 ? CacheObjectUtils.queryHasChildDatas(pos) : CacheObjectUtils.queryChildDatas(pos);
    }

    private List<VersionBean> unitsOf(int pos, int childPos) {
        List<VersionBean> units = mType == 1 ? CacheObjectUtils.queryHasUnitDatas(pos, childPos)
                : CacheObjectUtils.queryUnitDatas(mContext, pos, childPos, 0);
        // Null becomes an empty list so callers can loop over the result without a check.
        return units == null ? new ArrayList<VersionBean>() : units;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VersionBean bean = mParents.get(position);
        // The version row may be recycled, but its child container is emptied and term and unit
        // rows are inflated fresh on every call.
        View view = bindRow(convertView, parent, bean, false, CacheObjectUtils.queryParentsLength(position, mType));
        LinearLayout box = (LinearLayout) view.findViewById(R.id.cache_children);
        box.removeAllViews();
        // Children appear only under the expanded row, and only if it is the version whose
        // children were passed to addData.
        if (mbShowChild && position == mParentItem && bean.id.equals(mParentId)) {
            for (int j = 0; j < mChildren.size(); j++) {
                VersionBean child = mChildren.get(j);
                View childView = bindRow(null, box, child, bean.flag == 1,
                        CacheObjectUtils.queryChildsLength(position, j, mType));
                childView.findViewById(R.id.cache_line).setBackgroundResource(R.color.cache_child_bg);
                LinearLayout unitBox = (LinearLayout) childView.findViewById(R.id.cache_children);
                for (VersionBean unit : unitsOf(position, j)) {
                    View unitView = bindRow(null, unitBox, unit, bean.flag == 1 || child.flag == 1,
                            CacheObjectUtils.queryUnitLength(unit));
                    unitView.findViewById(R.id.cache_line).setBackgroundResource(R.color.cache_unit_bg);
                    // In selection mode a unit whose files already exist shows the state marker
                    // and hides its checkbox, so it cannot be chosen again.
                    if (mType == 0 && CacheObjectUtils.IsExistUnitFile(mContext, unit)) {
                        unitView.findViewById(R.id.cache_state).setVisibility(View.VISIBLE);
                        unitView.findViewById(R.id.cache_check).setVisibility(View.INVISIBLE);
                    }
                    unitBox.addView(unitView);
                }
                box.addView(childView);
            }
        }
        return view;
    }

    // 一行：勾选框、名称、大小（M）；上级已勾选时显示为选中且不可改
    private View bindRow(View view, ViewGroup parent, final VersionBean bean, boolean inherited, float size) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cache_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.cache_name)).setText(bean.name);
        ((TextView) view.findViewById(R.id.cache_size)).setText(
                String.format(mContext.getString(R.string.cache_size), size));
        CheckBox check = (CheckBox) view.findViewById(R.id.cache_check);
        // Detaching the listener before setChecked keeps a recycled row from firing the previous
        // bean's listener while its state is restored.
        check.setOnCheckedChangeListener(null);
        check.setChecked(inherited || bean.flag == 1);
        check.setEnabled(!inherited);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is written straight to the bean, and the refresh redraws the
                // descendants with the inherited state; only selection mode sends the broadcast.
                bean.flag = isChecked ? 1 : 0;
                if (mType == 0) {
                    mContext.sendBroadcast(new Intent("INTENT_ADD_DOWNLOAD_ACTION"));
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
