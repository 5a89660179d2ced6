/*
 * Records which version of each unit's resources has been handled, as "unitid,version" strings in
 * one string set in the "UPDATE_RESOURCES" preferences. submit_all replaces the whole set and
 * submit_object adds or replaces one unit's entry. isNeedUpdate compares a bean with the stored
 * entries, and isSubmit_all reports whether nothing is stored yet. getInstance keeps one shared
 * instance.
 */
package com.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import module.PublicMethods.PublicMethods;
import module.user.DownloadBean;

public class UpdateHelper {

    public Context mContext;
    public SharedPreferences mUpdatePreferences;
    public static UpdateHelper mUpdateHelper = null;

    public UpdateHelper(Context context) {
        this.mContext = context;
        this.mUpdatePreferences = mContext.getSharedPreferences("UPDATE_RESOURCES", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static UpdateHelper getInstance(Context context) {
        if (mUpdateHelper == null) {
            mUpdateHelper = new UpdateHelper(context);
        }
        return mUpdateHelper;
    }

    /**
     * 判断给定的对象是否需要进行更新
     *
     * @param object
     * @return
     */
    public boolean isNeedUpdate(DownloadBean object) {
        boolean needUpdate = false;

        //set&versions,获取unitid,version
        Set<String> data_set = new HashSet<String>();
        data_set = mUpdatePreferences.getStringSet("Update_Resources", data_set);

        // With nothing stored the result is false; otherwise it is true unless an entry matches
        // both unit id and version, so stored {"7,2"} gives false for unit 7 version 2 and true
        // for version 3 or for unit 8.
        if(data_set.size()>=1){
            String[] convert_array = data_set.toArray(new String[data_set.size()]); // 把set转换为数组
            for (int i = 0; i < convert_array.length; i++) {
                String[] new_array = convert_array[i].trim().split(",");
                if (new_array[0].equals(object.unitid) && new_array[1].equals(object.version)) {
                    return needUpdate;
                }
            }
            return true;
        }

        return needUpdate;
    }

    /**
     * 判断是否尚未提交任何数据
     *
     * @return
     */
    public boolean isSubmit_all() {
        Set<String> data_set = new HashSet<String>();
        data_set = mUpdatePreferences.getStringSet("Update_Resources", data_set);

        // True means nothing has been stored yet.
        if (data_set.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites the stored set; beans with the same unit id and version collapse into one entry,
     * while different versions of one unit are both kept.
     */
    public void submit_all(List<DownloadBean> datas) {
        //set&versions,获取unitid,version
        Set<String> data_set = new HashSet<String>();

        for (DownloadBean object : datas) {
            String unitid = object.unitid;
            String version = object.version;
            PublicMethods.Log("chen", "element:=" + unitid + "," + version);

            data_set.add(unitid + "," + version);
        }

        SharedPreferences.Editor editor = mUpdatePreferences.edit();
        editor.putStringSet("Update_Resources", data_set);
        editor.commit();
    }


    /**
     * 提交给定的对象数据
     *
     * @param object
     */
    public void submit_object(DownloadBean object) {
        //set&versions,获取unitid,version
        Set<String> data_set = new HashSet<String>();
        // 复制一份，返回的set实例不能直接修改
        data_set = new HashSet<String>(mUpdatePreferences.getStringSet("Update_Resources", data_set));

        // Example: with {"7,2","8,1"} stored, a bean for unit 7 version 3 replaces "7,2" with
        // "7,3", and the add below repeats it, which the set ignores. A unit not yet stored is
        // added only by that later line.
        String[] convert_array = data_set.toArray(new String[data_set.size()]); // 把set转换为数组
        for (int i = 0; i < convert_array.length; i++) {
            String[] new_array = convert_array[i].trim().split(",");
            // The version of a unitid that is already stored is replaced; a new unitid is added
            // below.
            if (new_array[0].equals(object.unitid)) {
                if (!new_array[1].equals(object.version)) {
                    data_set.remove(new_array[0] + "," + new_array[1]); //移除unitId.version
                    data_set.add(new_array[0] + "," + object.version); //重新添加unitId,version值
                    break;
                }
            }
        }
        data_set.add(object.unitid + "," + object.version);

        // commit writes the set synchronously before returning.
        SharedPreferences.Editor editor = mUpdatePreferences.edit();
        editor.putStringSet("Update_Resources", data_set);
        editor.commit();
    }
}
