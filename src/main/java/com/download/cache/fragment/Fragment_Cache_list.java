/*
 * Shows the version tree that downloads are picked from. When the reload flag in CacheObjectUtils
 * is clear, the tree comes from the data held there; when it is set, the tree is loaded over the
 * network. A broadcast with the action INTENT_ADD_DOWNLOAD_ACTION rebuilds the pending download
 * list from the check flags and updates the count text. The download button checks free external
 * storage, moves pending entries into the caching list, starts a DownloadUtil per entry up to a
 * cap, and switches the hosting Activity_CacheTab to its caching tab. The shared counter
 * replyCount links the load stages, and AppConstants.cacheblen, set once loading ends, opens the
 * activity's exit gate.
 */
package com.download.cache.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.DownloadHelper;
import com.download.cache.CacheObjectUtils;
import com.download.cache.adapter.CacheParentAdapter;
import com.download.cache.mult_thread.DownloadUtil;
import com.zalribex.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.VersionBean;
import module.common.constants.AppConstants;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.DownloadBean;
import module.user.JsonParser;

/**
 * Lists versions, then their children, then units, loaded in three chained request stages. The
 * list stays hidden until every request has answered.
 */
public class Fragment_Cache_list extends BaseFragment implements
        View.OnClickListener {
    /**
     * 下载的文本信息
     */
    private TextView mDownloadText;
    /**
     * 取消的图标
     */
    private ImageView mDownloadCancelIv;
    /**
     * listview列表
     */
    private ListView mListView;
    /**
     * parentadapter
     */
    private CacheParentAdapter mParentAdapter;
    /**
     * 加载的对话菊花
     **/
    private ProgressBar mCacheListProgressBar;
    /**
     * Session id read from the SESSION preferences in initData; it is empty until then.
     */
    private String sessionid = "";
    /**
     * Reply counter shared by two stages. The grade tasks count up to the number of parents; the
     * counter is then reset to 0, and the unit tasks count up to the total number of children.
     */
    public int replyCount = 0;


    /**
     * 选择下载的任务（#）
     */

    int nums;
    /**
     * 正在下载的（.m）
     */
    int length;

    /**
     * 获得布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_cache_first;
    }

    /**
     * 初始化
     */
    @Override
    public void initView(View view) {
        mDownloadText = (TextView) view.findViewById(R.id.btn_download_ok);
        mDownloadCancelIv = (ImageView) view
                .findViewById(R.id.btn_download_cancel);
        mListView = (ListView) view.findViewById(R.id.cache_listView);
        mCacheListProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_cache_list);
        // The list stays hidden until data is ready; initData, onResume or the end of the network
        // load make it visible.
        mListView.setVisibility(View.GONE);
        mDownloadText.setOnClickListener(this);
        mDownloadCancelIv.setOnClickListener(this);
    }

    /**
     * 初始化apater数据
     */
    @Override
    public void initData() {
        // mParentType is a static on the adapter class, shared by every adapter; it is set to 0
        // here and again in onResume, which the activity calls each time this tab is shown again.
        CacheParentAdapter.mParentType = 0;


        sessionid = getActivity().getSharedPreferences("SESSION",
                Context.MODE_PRIVATE).getString("jid", "");


        // With the reload flag clear, the parent data held in CacheObjectUtils is shown at once.
        // Otherwise ListVersionTask starts the network load and the progress bar stays up.
        boolean isReloadDatas = CacheObjectUtils.getIsReloadDownloadDatas();
        if (!isReloadDatas) {
            List<VersionBean> datas = CacheObjectUtils.getParentDatas();
            mCacheListProgressBar.setVisibility(View.GONE);
            mParentAdapter = new CacheParentAdapter(getActivity(), datas, sessionid);
            mListView.setAdapter(mParentAdapter);
            mListView.setOnItemClickListener(new AdapterItemClick());
            mListView.setVisibility(View.VISIBLE);
        } else {


            (new ListVersionTask(getActivity(), sessionid)).execute();
        }
        // The receiver is registered on the activity and unregistered in onDestroy.
        register();
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (!PublicMethods.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_download_ok:
                    // An empty pending list makes the download button do nothing.
                    if (CacheObjectUtils.getDownloadList().size() >= 1) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) { // 如果有sd卡
                            File path = Environment.getExternalStorageDirectory();
                            StatFs stat = new StatFs(path.getPath());
                            long blockSize = stat.getBlockSize(); // SD卡的Block尺寸；
                            long availableBlocks = stat.getAvailableBlocks(); // 可供程序分配的Block数量
                            // Free space in MB is availableBlocks * blockSize / 1048576, rounded
                            // down: 25600 blocks of 4096 bytes give 100. At 50 or less a toast is
                            // shown. Above that, the free amount must also exceed length + 1,
                            // where length is the total the receiver took from getDownloadLength.
                            // With 100 free and length 120, the test 100 > 121 fails and the toast
                            // shows.
                            if ((availableBlocks * blockSize) / (1024 * 1024) <= 50) {
                                PublicMethods
                                        .showToast(
                                                getActivity(),
                                                getResources()
                                                        .getString(
                                                                R.string.Fragment_Cache_list_memory));

                            } else {
                                if ((availableBlocks * blockSize) / (1024 * 1024) > (length + 1)) {
                                    // length is zeroed before the pending list is moved, so the
                                    // old total does not block the next space check until the
                                    // receiver sets it again.
                                    length = 0;
                                    start();
                                } else {
                                    PublicMethods
                                            .showToast(
                                                    getActivity(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.Fragment_Cache_list_memory));

                                }

                            }
                        } else {

                            // Without mounted external storage no space check is made, and
                            // downloading starts anyway.
                            start();
                        }


                    }
                    break;
                case R.id.btn_download_cancel:
                    // Clears the pending selection, sets the count text to 0 and 0, and has the
                    // adapter uncheck every item.
                    CacheObjectUtils.clearDownloadList();
                    mDownloadText.setText(String.format(getActivity().getResources()
                            .getString(R.string.text_download_msg), 0, 0));
                    if (mParentAdapter != null) {
                        mParentAdapter.setIsCancelAllChecked(true);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * 下载的开始
     */
    private void start() {


        // The existing caching entries are copied into save_utils and passed with the pending list
        // to copyCachingDataList, and then the pending list is cleared. The loop then walks every
        // caching entry, older ones included, and afterwards the activity is switched to its
        // caching tab.
        if (CacheObjectUtils.getDownloadList().size() >= 1) {
            mDownloadText.setText(String.format(getActivity().getResources()
                    .getString(R.string.text_download_msg), 0, 0));
            mParentAdapter.setIsCancelAllChecked(true);
            // 保存数据到正在下载队列中
            List<DownloadBean> save_utils = new ArrayList<DownloadBean>();
            List<DownloadBean> pre_utils = CacheObjectUtils
                    .getCachingDataList();
            if (pre_utils.size() > 0) {
                save_utils.addAll(pre_utils);
            }
            CacheObjectUtils.copyCachingDataList(
                    CacheObjectUtils.getDownloadList(), save_utils);
            // 清空待下载列表
            CacheObjectUtils.clearDownloadList();
            // 开始下载
            for (DownloadBean obj : CacheObjectUtils.getCachingDataList()) {

                String path = obj.path;
                String unitId = obj.unitid;// 单元id
                URL url = DownloadHelper.getNewUrl(path);
                String file_name = new File(url.getFile()).getName();
                String save_path = DownloadHelper.getSavePath(getActivity(),
                        url);// 保存路径
                // New downloads start only while 3 or fewer DownloadUtil objects are held. With 3
                // held, one more starts and the next entry ends the loop. The path and URL for
                // that entry are already computed before this check.
                if (CacheObjectUtils.getDownloadUtils().size() > 3) {

                    break;
                }
                // Units that already have a DownloadUtil are skipped, so pressing download again
                // does not start a second download for the same unit; unitid must parse as a long
                // here.
                if (CacheObjectUtils.query_DluObj(Long.parseLong(unitId)) != null) {
                    continue;
                }

                DownloadUtil downloadUtil = new DownloadUtil(
                        3, save_path, file_name, path,
                        unitId, getActivity());
                downloadUtil.start();
                // 保存此正在下载的对象
                CacheObjectUtils.addDownloadUtils(downloadUtil);
            }
            ((Activity_CacheTab) getActivity()).transFragment();
        } else {
            return;
        }

    }

    /**
     * 根据数据进入
     */
    @Override
    public void onResume() {
        super.onResume();
        CacheParentAdapter.mParentType = 0;
        boolean isReloadDatas = CacheObjectUtils.getIsReloadDownloadDatas();
        if (!isReloadDatas) {
            // When the data is current but no adapter exists yet, the list is shown from that data
            // and cacheblen is set so the activity allows leaving; an existing adapter is left as
            // it is.
            if (mParentAdapter == null) {
                List<VersionBean> datas = CacheObjectUtils.getParentDatas();
                mCacheListProgressBar.setVisibility(View.GONE);
                mParentAdapter = new CacheParentAdapter(getActivity(), datas, sessionid);
                mListView.setAdapter(mParentAdapter);
                mListView.setOnItemClickListener(new AdapterItemClick());
                mListView.setVisibility(View.VISIBLE);
                AppConstants.setcacheblen(true);
            }
        }
    }



    /**
     * 广播接收器
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();


            // Each broadcast rebuilds the pending list from scratch. A parent with flag 1 adds
            // every unit of all its children. Otherwise, a child with flag 1 adds all its units,
            // and a child without it adds only units whose own flag is 1. Example: parent flag 0,
            // child 0 flag 1 with 3 units, child 1 flag 0 with unit flags 1 and 0 gives 4 pending
            // entries.
            if (action.equals("INTENT_ADD_DOWNLOAD_ACTION")) {
                CacheObjectUtils.clearDownloadList();
                List<VersionBean> list = CacheObjectUtils.getParentDatas();
                for (int i = 0; i < list.size(); i++) {
                    VersionBean element = list.get(i);


                    if (element.flag == 1) {

                        List<VersionBean> list_child = CacheObjectUtils
                                .queryChildDatas(i);
                        for (int j = 0; j < list_child.size(); j++) {

                            List<VersionBean> list_obj = CacheObjectUtils
                                    .queryUnitDatas(getActivity(), i, j, 0);
                            for (int k = 0; k < list_obj.size(); k++) {

                                VersionBean unit_obj = list_obj.get(k);
                                CacheObjectUtils.addDownloadDataToList(
                                        getActivity(), unit_obj, true);

                            }

                        }
                    } else {

                        List<VersionBean> list_child = CacheObjectUtils
                                .queryChildDatas(i);
                        for (int j = 0; j < list_child.size(); j++) {
                            VersionBean child_element = list_child.get(j);
                            if (child_element.flag == 1) {
                                List<VersionBean> list_obj = CacheObjectUtils
                                        .queryUnitDatas(getActivity(), i, j,
                                                0);

                                for (VersionBean obj : list_obj) {
                                    CacheObjectUtils.addDownloadDataToList(
                                            getActivity(), obj, true);

                                }

                            } else {
                                List<VersionBean> list_obj = CacheObjectUtils
                                        .queryUnitDatas(getActivity(), i, j,
                                                0);

                                int len = list_obj.size();
                                for (int k = 0; k < len; k++) {
                                    VersionBean unit_element = list_obj
                                            .get(k);
                                    if (unit_element.flag == 1) {
                                        CacheObjectUtils.addDownloadDataToList(
                                                getActivity(), unit_element,
                                                true);
                                    }

                                }

                            }
                        }
                    }
                }
                //缓存列表显示缓存的个数和长度

                nums = CacheObjectUtils.getDownloadCount(CacheObjectUtils
                        .getDownloadList());
                // nums and length come from the rebuilt list and fill the text; length is also the
                // total the next download click compares with free space.
                length = CacheObjectUtils.getDownloadLength(CacheObjectUtils
                        .getDownloadList());
                mDownloadText.setText(String.format(getActivity().getResources()
                        .getString(R.string.text_download_msg), nums, length));
            }
        }
    };

    /***
     * 注册广播
     */
    private void register() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_ADD_DOWNLOAD_ACTION");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with register() in initData; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiver);
    }


    /**
     * 点击listView
     */
    private class AdapterItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Clicking the parent whose children are shown hides them; clicking any other parent,
            // or the same one while hidden, shows its children.
            if (CacheParentAdapter.mParentItem == position
                    && CacheParentAdapter.mbShowChild == true) {
                CacheParentAdapter.mbShowChild = false;
            } else {
                CacheParentAdapter.mbShowChild = true;
            }
            CacheParentAdapter.mParentItem = position;
            VersionBean list_data = (VersionBean) mParentAdapter
                    .getItem(position);

            String unitId = list_data.id;
            List<VersionBean> list = CacheObjectUtils.queryChildDatas(position);
            // Children go to the adapter only when some exist, tagged with the parent's id; for a
            // parent with none, only the static flags change.
            if (list.size() > 0) {
                mParentAdapter.addData(list, unitId);
                mParentAdapter.notifyDataSetChanged();
            }

        }

    }


    /**
     * 获取单元列表
     */
    public class ListUnitTask extends AsyncTask<Void, Void, Void> {
        private Context c;
        private int position;
        private String jsessionid, termId;
        private List<VersionBean> list;

        /**
         * 单元列表
         *
         * @param con
         * @param jsessionid
         * @param termId     获取年级的id
         * @param pos
         */
        public ListUnitTask(Context con, String jsessionid, String termId,
                            int pos) {
            super();
            c = con;
            this.jsessionid = jsessionid;
            this.termId = termId;
            this.position = pos;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The id sent is a child's id, chosen in ListGradeListTask.
            list = JsonParser.getlistUnit(jsessionid, termId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Every reply is counted, an empty or failed one too, and the last one reveals the list.
            replyCount++;
            // Storing the list and the completion check run only for a non-null list; a null reply
            // is logged but has already been counted.
            if (list != null) {
                CacheObjectUtils.addUnitDatasToArrays(list, position);

                // The target is the total number of children across all parents, which equals the
                // number of unit tasks the grade stage sent. Parents with 2 and 3 children give 5,
                // so the fifth counted reply ends the load if it brings a list.
                int sendCount = 0;
                for (int i = 0; i < CacheObjectUtils.getParentDatas().size(); i++) {
                    List<VersionBean> list_ = CacheObjectUtils
                            .queryChildDatas(i);
                    sendCount+=list_.size();
                }
                if (replyCount >= sendCount) {
                    //数据加载完成，ProgressBar隐藏，ListView显示
                    mCacheListProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Clearing the reload flag makes later initData and onResume calls use the
                    // held tree instead of fetching again.
                    CacheObjectUtils.setIsReloadDownloadDatas(false);
                    AppConstants.setcacheblen(true);
                }
            } else {
                // 加载失败
                PublicMethods.Log("manman", "Load unit data failed!， position:="
                        + position);
            }
        }
    }


    /**
     * 获取年级列表
     */
    public class ListGradeListTask extends AsyncTask<Void, Void, Void> {
        Context c;
        int position;
        String URL, jsessionid, unitId;
        List<VersionBean> list;

        public ListGradeListTask(Context con, String jsessionid,
                                 String unitId, int position) {
            super();
            c = con;
            URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
            this.jsessionid = jsessionid;
            this.unitId = unitId;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // unitId is a parent's id taken from the version list in ListVersionTask.
            list = JsonParser.getlistTerm(jsessionid, unitId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a reply with a list reaches the counter. A null reply is logged and never
            // counted, so the count stays below the number of parents and the unit stage does not
            // start.
            if (list != null) {
                // Every reply is counted, an empty or failed one too. The unit stage starts once
                // every parent has answered.
                replyCount++;
                CacheObjectUtils.addChildDatasToArrays(list, position);
                if (replyCount >= CacheObjectUtils.getParentDatas().size()) {
                    /* 单元列表 */
                    replyCount = 0;
                    // pre_count is the number of children of all earlier parents, so j + pre_count
                    // is a child's index in one flat sequence. With parents having 2 and 3
                    // children, child j=1 of parent 1 gets 2 + 1 = 3.
                    int pre_count = 0;
                    int sendCount = 0;
                    for (int i = 0; i < CacheObjectUtils.getParentDatas().size(); i++) {
                        List<VersionBean> list_ = CacheObjectUtils
                                .queryChildDatas(i);
                        if (i > 0) {
                            pre_count += (CacheObjectUtils
                                    .queryChildDatas(i - 1)).size();
                        }
                        for (int j = 0; j < list_.size(); j++) {

                            VersionBean list_data_ = list_
                                    .get(j);
                            String unitId = list_data_.id;
                            int position = j + pre_count;
                            new ListUnitTask(getActivity(),
                                    sessionid, unitId, position).execute();
                            sendCount++;
                        }
                    }
                    // With no children at all no unit request is sent, so the load ends here.
                    if (sendCount == 0) {
                        mCacheListProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        AppConstants.setcacheblen(true);
                    }
                }
            } else {
                PublicMethods.Log("manman", "Load child data failed!， position:="
                        + position);
            }
        }
    }

    /**
     * 获得版本
     */
    public class ListVersionTask extends AsyncTask<Void, Void, Void> {
        List<VersionBean> list;
        String URL, jsessionid;
        DBHelper db;
        Context c;

        public ListVersionTask(Context con, String jsessionid) {
            super();
            URL = AppConstants.MAIN_URL + HttpRequester.LOAD_USER.getFileName();
            this.jsessionid = jsessionid;
            c = con;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Besides fetching the version list, the background step clears DownloadHelper's
            // resource list and refills it from uploadResource_http.
            list = JsonParser.getlistVersion(jsessionid);
            DownloadHelper.clearDownloadResoucesDatas();
            DownloadHelper.copyDownloadResoucesDatas(JsonParser.uploadResource_http());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // The adapter and parent data are replaced at once, but the list stays hidden. One
            // grade task is sent per version, with the version's index as its position.
            if ((list != null) && (list.size() > 0)) {
                mParentAdapter = new CacheParentAdapter(getActivity(), list, jsessionid);
                mListView.setAdapter(mParentAdapter);
                mListView.setOnItemClickListener(new AdapterItemClick());
                CacheObjectUtils.clearParentDatas();
                CacheObjectUtils.copyParentDatas(list);

                for (int i = 0; i < list.size(); i++) {

                    VersionBean list_data = list
                            .get(i);

                    String unitId = list_data.id;// 单元id
                    new ListGradeListTask(getActivity(), sessionid,
                            unitId, i).execute();
                }
            } else {
                // No versions, or a failed request: the load ends with nothing to list.
                mCacheListProgressBar.setVisibility(View.GONE);
                // The reload flag stays set and the list stays hidden, so the next initData
                // fetches again.
                AppConstants.setcacheblen(true);
            }
        }
    }


}
