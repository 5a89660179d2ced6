/*
 * Hosts three cache tabs as fragments in one container and switches between them when the
 * RadioGroup check changes, by hiding the shown fragment and showing the chosen one or adding it
 * first. Only the list fragment is added at creation; the other two are added on their first
 * selection and kept from then on. The shared flag AppConstants.cacheblen gates every way out:
 * while it is false, tab switches, the back icon and the back key only show a toast. When it is
 * true, leaving resets the data in CacheObjectUtils, fades the back icon and finishes once the
 * fade ends.
 */
package com.download.cache.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.download.cache.CacheObjectUtils;
import com.zalribex.ActivityBase;
import com.zalribex.R;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;

public class Activity_CacheTab extends ActivityBase implements
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private ImageView imageViewback;
    private RadioButton cachingRadioBtn;
    private TextView textViewheader;
    private RadioButton radioButton;
    /**
     * Index into mFragments of the tab now shown. It names the fragment to pause and hide on the
     * next switch, and it starts at 0 because the list fragment is the one added in onCreate.
     */
    private int mCurrentTab;
    /**
     * Fragments in tab order, matching the index pairs in getInstanceByIndex and getCurrentTab;
     * reordering the adds breaks both mappings.
     */
    private List<Fragment> mFragments;

    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made anew below, so the ones saved with the state are not restored.
        super.onCreate(null);
// 调用父类的方法
        setContentView(R.layout.activity_download_cache);

        radioGroup = (RadioGroup) findViewById(R.id.cache_top_group);
        imageViewback = (ImageView) findViewById(R.id.imageViewback);
        cachingRadioBtn = (RadioButton) findViewById(R.id.cache_two);
        textViewheader = (TextView) findViewById(R.id.textViewheader);
        radioButton = (RadioButton) findViewById(R.id.cache_one);
        textViewheader.setText(getResources().getString(R.string.cleartitle));

        radioGroup.setOnCheckedChangeListener(this);

        // 返回按钮监听
        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicMethods.isFastDoubleClick()) {

                    // While cacheblen is false the screen cannot be left, and the click only shows
                    // a toast.
                    if (!AppConstants.cacheblen) {
                        PublicMethods.showToast(Activity_CacheTab.this,
                                getResources()
                                        .getString(R.string.Activity_CacheTab_later));
                    } else {

                        imageViewback.startAnimation(startBlicking());


                        CacheObjectUtils.resetCacheDatas();
                        Handler handler = new Handler();
                        // The 200 ms delay equals the fade duration in startBlicking, so the fade
                        // completes before finish() closes the screen.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }

                        }, 200);


                    }
                }

            }
        });


        // The three fragments are made once per activity instance and reused; a tab added later
        // keeps its fragment for every further selection.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new Fragment_Cache_list());
        mFragments.add(new Fragment_Caching());
        mFragments.add(new Fragment_Cache_ok());

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.tab_content, mFragments.get(0));
        ft.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching is refused while cacheblen is false: the toast shows and the first button is
        // checked again. That check call re-enters this method with the first button's id and
        // shows the toast once more, unless that button is already checked, in which case
        // RadioGroup fires nothing.
        if (!AppConstants.cacheblen) {
            PublicMethods.showToast(this,
                    getResources().getString(R.string.Activity_CacheTab_later));
            radioGroup.check(radioButton.getId());

        } else {
            /*
             * 根据按钮点击索引获取实例 在利用add和hide方法切换页面
			 */
            Fragment fragment = getInstanceByIndex(checkedId);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
			/*
			 * 判断当前Fragment是否已经创建过，
			 * 如果没有创建就创建并在FragmentTransaction里添加 否则不会再创建
			 */
            mFragments.get(mCurrentTab).onPause();
            // A fragment is added only on its first selection and is just shown later, so each tab
            // keeps its views. The onPause and onResume calls are made directly because hide and
            // show do not run those lifecycle callbacks.
            if (fragment.isAdded()) {
                fragment.onResume();
            } else {
                ft.add(R.id.tab_content, fragment);
            }
			/*
			 * 先将当前Fragment隐藏 显示按钮索引获取的Fragment 重置当前Fragment索引
			 */
            ft.hide(mFragments.get(mCurrentTab));
            ft.show(fragment);
            // mCurrentTab may change only after the hide above has used its old value.
            mCurrentTab = getCurrentTab(checkedId);
            ft.commit();
        }
    }

    /**
     * 通过参数获取Fragment实例
     */
    public Fragment getInstanceByIndex(int index) {
        Fragment fragment = null;
        // Maps a button id to its fragment; an id not listed here yields null.
        switch (index) {
            case R.id.cache_one:
                fragment = mFragments.get(0);
                break;

            case R.id.cache_three:
                fragment = mFragments.get(2);
                break;
            case R.id.cache_two:
                fragment = mFragments.get(1);
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * 通过按钮点击参数判断当前点击了哪个tab
     * return tab参数
     */
    public int getCurrentTab(int index) {
        // Turns a button id into a tab index using the same id-to-index pairs as
        // getInstanceByIndex; an unknown id yields 0.
        int c_tab = 0;/*
                                 * 判断当前tab方法 以Fragment加入集合的顺序相对应 不要搞混 以免出错
				 */
        switch (index) {
            case R.id.cache_one:
                c_tab = 0;
                break;
            case R.id.cache_three:
                c_tab = 2;
                break;
            case R.id.cache_two:
                c_tab = 1;
                break;
            default:
                break;
        }
        return c_tab;
    }

    /*
     * 改变RadioButton被选中的状态 以达到跳转tab页面的效果
     */
    public void transFragment() {
        // Checking the second button fires onCheckedChanged, which performs the normal switch to
        // that tab; the list fragment calls this after starting downloads.
        cachingRadioBtn.setChecked(true);
    }

    /**
     * Fades from opaque to transparent over 200 ms, slowing toward the end; both callers wait the
     * same 200 ms before finish().
     */
    static Animation startBlicking() {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.setDuration(200);
        fadeAnimation.setRepeatCount(0);

        return fadeAnimation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event is handled here; auto-repeat events from a held key fall
        // through to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // 按返回键事件处理

            if (!AppConstants.cacheblen) {
                PublicMethods.showToast(this,
                        getResources().getString(R.string.Activity_CacheTab_later));

            } else {

                imageViewback.startAnimation(startBlicking());
                CacheObjectUtils.resetCacheDatas();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }

                }, 200);


            }
            // The back press is consumed in both branches, so the default back action never runs
            // from here, even when leaving is refused.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
