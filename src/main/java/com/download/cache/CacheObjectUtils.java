/*
 * Keeps a three-level catalogue in static lists and SparseArrays: first-level entries, one child
 * list per entry, and one unit list per child. It also keeps the queues for downloading, deleting
 * and caching unit packages. Child lists are keyed by parent position; unit lists are keyed by a
 * flattened child index, where the children of all earlier parents come first. The "has" copies
 * rebuild the same shape with only the units whose unpacked package exists, keyed by compacted
 * positions. Sizes come from DownloadHelper's resource list, matched by unit id and number, summed
 * as bytes and reported in MB.
 */
package com.download.cache;

import android.content.Context;
import android.util.SparseArray;

import com.download.DownloadHelper;
import com.download.cache.mult_thread.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.common.bean.VersionBean;
import module.user.DownloadBean;

/**
 * 缓存数据
 */
public class CacheObjectUtils {

    /**
     * Units queued by addDownloadDataToList with isAdd true whose package is not yet unpacked; the
     * getter hands out this same list.
     */
    private static List<DownloadBean> downloadList = new ArrayList<DownloadBean>();

    /**
     * Units passed to addDownloadDataToList with isAdd false and a positive size, whether or not
     * their file exists.
     */
    private static List<DownloadBean> deleteList = new ArrayList<DownloadBean>();

    /**
     * Unique by unitid only when filled through addCachingObjectToList or the merge branch of
     * copyCachingDataList.
     */
    private static List<DownloadBean> cachingList = new ArrayList<DownloadBean>();

    /**
     * Unique by util_id through addDownloadUtils; looked up by parsing util_id as an int.
     */
    private static List<DownloadUtil> downloadUtils = new ArrayList<>();

    private static List<VersionBean> parentDatas = new ArrayList<>();

    /**
     * Key is the parent's position in parentDatas.
     */
    private static SparseArray<List<VersionBean>> childArrays = new SparseArray<>();

    /**
     * Key is the flattened child index built in queryUnitDatas, not a parent position.
     */
    private static SparseArray<List<VersionBean>> unitArrays = new SparseArray<>();

    /**
     * Rebuilt by addParentDataToList: the first-level entries that have at least one unit whose
     * file exists.
     */
    private static List<VersionBean> hasParentDatas = new ArrayList<>();

    /**
     * Key is a compacted index: the k-th parent that kept any child, not its position in
     * parentDatas.
     */
    private static SparseArray<List<VersionBean>> hasChildArrays = new SparseArray<>();

    /**
     * Key is a compacted running index over all kept children, in the order addChildDataToList
     * walks them, so queryHasUnitDatas can offset it the same way queryUnitDatas does.
     */
    private static SparseArray<List<VersionBean>> hasUnitArrays = new SparseArray<>();

    /**
     * Both flags start true and are only stored and read here.
     */
    private static boolean isReloadDownloadDatas = true;

    private static boolean isReloadDownloadDatass = true;

    /**
     * After addChildDataToList, equals the number of entries in hasChildArrays.
     */
    public static int parentIndex = 0;

    /**
     * After addUnitDataToList, equals the number of entries in hasUnitArrays.
     */
    public static int childIndex = 0;

    // 复制一级目录数据
    public static void copyParentDatas(List<VersionBean> datas) {
        // Appends rather than replaces, so calling it twice without clearParentDatas leaves both
        // sets in the list.
        parentDatas.addAll(datas);
    }

    // 获取一级目录数据
    public static List<VersionBean> getParentDatas() {
        return parentDatas;
    }

    // 在指定位置插入一级目录数据
    public static void addParentElement(VersionBean element, int position) {
        // List.add throws IndexOutOfBoundsException when position is greater than the current
        // size.
        parentDatas.add(position,element);
    }

    // 清空一级目录数据
    public static void clearParentDatas() {
        parentDatas.clear();
    }

    // 添加子目录数据
    public static void addChildDatasToArrays(List<VersionBean> list, int position) {
        // A second put at the same position replaces the earlier list.
        childArrays.put(position,list);
    }

    // 查询子目录数据
    public static List<VersionBean> queryChildDatas(int position) {
        List<VersionBean> datas = null;
        // Only searches while position is below the number of stored entries; otherwise, or when
        // no key equals position, it returns null.
        if (childArrays.size() > position) {
            for (int i = 0; i < childArrays.size(); i++) {
                int key = childArrays.keyAt(i);
                if (key == position) {
                    datas = childArrays.get(key);
                    break;
                }
            }
        }
        return datas;
    }

    // 获取子目录数组大小
    public static int getChildArraysSize() {
        return childArrays.size();
    }

    public static void clearChildDatas() {
        childArrays.clear();
    }

    // 添加单元数据
    public static void addUnitDatasToArrays(List<VersionBean> list, int position) {
        unitArrays.put(position, list);
        PublicMethods.Log("cache", "add unit position:=" + position);
    }

    // 查询单元数据
    public static List<VersionBean> queryUnitDatas(Context context, int parent_pos, int position, int type) {
        // The child counts of the parents before parent_pos, one with no stored child list counting
        // 0, offset into the flattened unit keys.
        int count = 0;
        for (int i = 0; i < parent_pos; i++) {
            List<VersionBean> childList = queryChildDatas(i);
            count += childList == null ? 0 : childList.size();
        }
        List<VersionBean> queryDeleteList = new ArrayList<>();
        for (int ii = 0; ii < unitArrays.size(); ii++) {
            int key_i = unitArrays.keyAt(ii);
            // Example: if parent 0 has 3 children and parent 1 has 2, then parent 1, child 1 maps
            // to key 1 + 3 = 4.
            if (key_i == (position + count)) {
                // Type 0 returns the stored list itself, type 1 a new list of the units whose
                // files exist, and any other type an empty list. A missing key also gives an empty
                // list, never null.
                if (type == 0) {
                    return unitArrays.get(key_i);
                } else if (type == 1) {
                    List<VersionBean> tempList = unitArrays.get(key_i);
                    for (VersionBean obj : tempList) {
                        if (IsExistUnitFile(context, obj)) {
                            queryDeleteList.add(obj);
                        }
                    }
                }
            }
        }
        return queryDeleteList;
    }

    // 设置下载刷新列表
    public static void setIsReloadDownloadDatas(boolean isReload) {
        isReloadDownloadDatas = isReload;
    }

    // 设置刷新
    public static void setIsReloadDownloadDatass(boolean isReload) {
        isReloadDownloadDatass = isReload;
    }

    // 获取下载刷新列表
    public static boolean getIsReloadDownloadDatas() {
        return isReloadDownloadDatas;
    }

    // 获取刷新标志
    public static boolean getIsReloadDownloadDatass() {
        return isReloadDownloadDatass;
    }

    // 添加要下载的单元数据到列表中
    public static void addDownloadDataToList(Context context, VersionBean object, boolean isAdd) {
        String unitId = object.id;
        String unitNo = object.unitno;
        List<DownloadBean> list_ = DownloadHelper.getDownloadResoucesDatas();
        // With no resource list there is nothing to match the unit against, so the unit is neither
        // queued nor marked for deletion.
        if (list_.size() < 1) {
            PublicMethods.Log("cache", "下载资源的路径数组为空!");
            return;
        }
        DownloadBean data = DownloadHelper.getDownloadObiect(list_, unitId, unitNo);
        // A pack whose path is not a URL can't be downloaded, so it is never queued either.
        if (data == null || data.size == null || data.size.length() < 1
                || DownloadHelper.getNewUrl(data.path) == null) {
            return;
        }
        // Integer.parseInt throws NumberFormatException if size is not a decimal integer.
        int length = Integer.parseInt(data.size);
        String path = data.path;
        String unitno = data.unitNo;
        boolean isExistFile = DownloadHelper.UpZipFileIsExists(context, path, unitno);
        // A zero or negative size queues nothing. With isAdd true, a unit already unpacked is
        // skipped; with isAdd false it goes to deleteList even if no file exists.
        if (length > 0) {
            if (!isExistFile && isAdd) {
                downloadList.add(data);
            } else if (!isAdd) {
                deleteList.add(data);
            }
        }
    }

    // 获取所有要下载的数据信息
    public static List<DownloadBean> getDownloadList() {
        return downloadList;
    }

    // 清空下载数据列表
    public static void clearDownloadList() {
        downloadList.clear();
    }

    // 判断单元文件是否存在
    public static boolean IsExistUnitFile(Context context, VersionBean object) {
        boolean isExist = false;
        String unitId = object.id;
        String unitNo = object.unitno;
        List<DownloadBean> list = DownloadHelper.getDownloadResoucesDatas();
        if (list.size() < 1) {
            return isExist;
        }
        DownloadBean data = DownloadHelper.getDownloadObiect(list, unitId, unitNo);
        // An empty resource list, an unmatched unit or a missing size all count as not existing.
        if (data == null || data.size == null || data.size.length() < 1) {
            return isExist;
        }
        String path = data.path;
        String unitno = data.unitNo;
        int length = Integer.parseInt(data.size);
        boolean isExistFile = DownloadHelper.UpZipFileIsExists(context, path, unitno);
        // The unit counts as present only when both its declared size is positive and its unpacked
        // file exists.
        if (length > 0 && isExistFile) {
            isExist = true;
        }
        return isExist;
    }

    // 获取需要删除的已下载的单元数据信息
    public static List<DownloadBean> getDeleteList() {
        return deleteList;
    }

    public static void clearDeleteList() {
        deleteList.clear();
    }

    // 将已有的和新的资源合并到缓存资源列表
    public static void copyCachingDataList(List<DownloadBean> next_list,
                                           List<DownloadBean> pre_list) {
        // Rebuilt from scratch with pre_list entries first, then the next_list entries not already
        // in it (unique by unitid, as in addCachingObjectToList).
        cachingList.clear();
        if (pre_list.size() < 1) {
            // When pre_list is empty, next_list is copied as is, so any duplicates in it are kept.
            cachingList.addAll(next_list);
        } else {
            cachingList.addAll(pre_list);
            for (DownloadBean obj : next_list) {
                addCachingObjectToList(obj);
            }
        }
    }

    // 往缓存列表添加对象
    public static void addCachingObjectToList(DownloadBean object) {
        boolean isExist = false;
        for (DownloadBean obj : cachingList) {
            // Compares by unitid with a linear scan, so each add costs one pass over the list.
            if (object.unitid.equals(obj.unitid)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            cachingList.add(object);
        }
    }

    // 从缓存列表删除对象
    public static void removeCachingObject(String object_id) {
        PublicMethods.Log("cache", "remove object id:=" + object_id);
        DownloadBean temp_object = null;
        for (DownloadBean obj : cachingList) {
            // An empty id never matches; only the first entry with a matching unitid is removed.
            if (object_id.length() > 0 && object_id.equals(obj.unitid)) {
                temp_object = obj;
                break;
            }
        }
        if (temp_object != null) {
            PublicMethods.Log("cache", "remove object success!");
            cachingList.remove(temp_object);
        }
    }

    // 清空资源列表
    public static void clearCachingDataList() {
        cachingList.clear();
    }

    // 获取缓存资源列表
    public static List<DownloadBean> getCachingDataList() {
        return cachingList;
    }

    // 获取下载资源到列表个数
    public static int getDownloadCount(List<DownloadBean> list) {
        return list.size();
    }

    // 获取下载资源列表的总长度（MB）
    public static int getDownloadLength(List<DownloadBean> list) {
        long totalLength = 0;
        if (list.size() < 1) {
            return (int) totalLength;
        }
        for (DownloadBean obj : list) {
            // Sizes are bytes held as decimal strings; parseInt throws on a null or non-numeric
            // one, unlike the length queries, which skip them.
            totalLength += Integer.parseInt(obj.size);
        }
        // Integer division truncates to whole MB: 3,000,000 bytes gives 2.
        return (int) (totalLength / 1024 / 1024);
    }

    public static void addDownloadUtils(DownloadUtil downloadUtil) {
        boolean isExist = false;
        for (DownloadUtil obj : downloadUtils) {
            String unitId =  obj.util_id;
            // Entries with a null util_id are never treated as duplicates.
            if (unitId != null) {
                if (unitId.equals(downloadUtil.util_id)) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            downloadUtils.add(downloadUtil);
        }
    }

    public static List<DownloadUtil> getDownloadUtils() {
        return downloadUtils;
    }

    public static DownloadUtil query_DluObj(long uid) {
        DownloadUtil download_object = null;
        for (DownloadUtil obj : downloadUtils) {
            // The long is cast to int before comparing, so only its low 32 bits count; uid 7
            // matches util_id "7".
            if (Integer.parseInt(obj.util_id) == (int)uid) {
                download_object = obj;
                break;
            }
        }
        return download_object;
    }

    public static void removeDownloadUtils(String unitId) {
        DownloadUtil object = null;
        for (DownloadUtil obj : downloadUtils) {
            // There is no break, so when several entries share the id, the last one is removed.
            // With no match, removing null leaves the list unchanged.
            if (Integer.parseInt(obj.util_id) == Integer.parseInt(unitId)) {
                object = obj;
            }
        }
        downloadUtils.remove(object);
    }

    public static void clearDownloadUtils() {
        downloadUtils.clear();
    }

    // 重置选中标志
    public static void resetCacheDatas() {
        List<VersionBean> list = CacheObjectUtils.getParentDatas();
        for (int i = 0; i < list.size(); i++) {
            VersionBean element = list.get(i);
            // A flagged parent is cleared without touching its children; children are reset only
            // under unflagged parents.
            if (element.flag == 1) {
                element.flag = 0;
            } else {
                List<VersionBean> childList = CacheObjectUtils.queryChildDatas(i);
                if (childList == null) {
                    // Stops the whole pass at the first unflagged parent without a child list, so
                    // later parents and children keep their flags.
                    break;
                }
                for (int ci = 0; ci < childList.size(); ci++) {
                    VersionBean child_element = childList.get(ci);
                    if (child_element.flag == 1) {
                        child_element.flag = 0;
                    }
                }
            }
        }
    }

    // 查询一级目录长度
    public static float queryParentsLength(int position, int type) {
        float totalLength = 0;
        List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
        if (res_list.size() < 1) {
            PublicMethods.Log("cache", "下载资源的路径数组为空!");
            return totalLength;
        }
        List<VersionBean> childList;
        if (type == 1) {
            // Type 1 reads the filtered "has" arrays, which addChildDataToList and
            // addUnitDataToList must have filled first; any other type reads the full catalogue.
            childList = queryHasChildDatas(position);
        } else {
            childList = queryChildDatas(position);
        }
        if (childList.size() > 0) {
            for (int ci = 0; ci < childList.size(); ci++) {
                List<VersionBean> unitList;
                if (type == 1) {
                    unitList = queryHasUnitDatas(position, ci);
                } else {
                    // A null context is fine here because type 0 never checks files.
                    unitList = queryUnitDatas(null, position, ci, 0);
                }
                for (VersionBean unit_obj : unitList) {
                    String unitId = unit_obj.id;
                    String unitNo = unit_obj.unitno;
                    DownloadBean data = DownloadHelper.getDownloadObiect(res_list, unitId, unitNo);
                    // Units with no matching resource or no size add nothing instead of failing.
                    if (data == null || data.size == null || data.size.length() < 1) {
                        continue;
                    }
                    int length = Integer.parseInt(data.size);
                    totalLength += length;
                }
            }
        }
        // Bytes to MB: 1,572,864 bytes gives 1.5.
        double d_totalLength = totalLength / 1024.0f / 1024.0f;
        // Rounds to two decimals: 1.23456 becomes 123 after Math.round, then 1.23 after float
        // division.
        totalLength = (float)Math.round(d_totalLength * 100) / 100;
        return totalLength;
    }

    // 查询子目录的总长度
    public static float queryChildsLength(int parentpos, int position, int type) {
        float totalLength = 0;
        List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
        if (res_list.size() < 1) {
            PublicMethods.Log("cache", "下载资源的路径数组为空!");
            return totalLength;
        }
        List<VersionBean> unitList;
        if (type == 1) {
            unitList = queryHasUnitDatas(parentpos, position);
        } else {
            unitList = queryUnitDatas(null, parentpos, position, 0);
        }
        // Only the type 1 lookup can return null; queryUnitDatas gives an empty list for a missing
        // key.
        if (unitList == null) {
            return totalLength;
        }
        for (VersionBean unit_obj : unitList) {
            String unitId = unit_obj.id;
            String unitNo = unit_obj.unitno;
            DownloadBean data = DownloadHelper.getDownloadObiect(res_list, unitId, unitNo);
            if (data == null || data.size == null || data.size.length() < 1) {
                continue;
            }
            int length = Integer.parseInt(data.size);
            totalLength += length;
        }
        double d_totalLength = totalLength / 1024.0f / 1024.0f;
        totalLength = (float)Math.round(d_totalLength * 100) / 100;
        return totalLength;
    }

    // 查询当前单元子目录的总长度
    public static float queryUnitLength(VersionBean unit_object) {
        float totalLength = 0;
        List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
        if (res_list.size() < 1) {
            PublicMethods.Log("cache", "下载资源的路径数组为空!");
            return totalLength;
        }
        String unitId = unit_object.id;
        String unitNo = unit_object.unitno;
        DownloadBean data = DownloadHelper.getDownloadObiect(res_list, unitId, unitNo);
        // An unmatched unit or one without a size yields 0.
        if (!(data == null || data.size == null || data.size.length() < 1)) {
            int length = Integer.parseInt(data.size);
            totalLength += length;
        }
        double d_totalLength = totalLength / 1024.0f / 1024.0f;
        totalLength = (float)Math.round(d_totalLength * 100) / 100;
        return totalLength;
    }

    // 判断子目录文件是否存在
    public static boolean IsExistChildFile(Context context, int pos, List<VersionBean> childList) {
        boolean isExist = false;
        for (int ci = 0; ci < childList.size(); ci++) {
            // True as soon as any child has at least one unit with an existing file; an empty
            // child list gives false.
            List<VersionBean> unitList = queryUnitDatas(context, pos, ci, 1);
            if (unitList.size() > 0) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    // 将存在一级目录数据添加到列表中
    public static void addParentDataToList(Context context) {
        // Cleared first, so an empty resource list leaves no parents marked as present.
        hasParentDatas.clear();
        List<VersionBean> fromList = CacheObjectUtils.getParentDatas();
        List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
        if (res_list.size() < 1) {
            PublicMethods.Log("cache", "下载资源的路径数组为空!");
            return;
        }
        for (int j = 0; j < fromList.size(); j++) {
            List<VersionBean> childList = queryChildDatas(j);
            // Parents with no stored child list are skipped and never added.
            if (childList != null) {
                if (IsExistChildFile(context, j, childList)) {
                    VersionBean object = fromList.get(j);
                    hasParentDatas.add(object);
                }
            }
        }
    }

    // 将存在子目录的数据添加到列表中
    public static void addChildDataToList(Context context) {
        hasChildArrays.clear();
        // The index restarts with the array, so keys run 0, 1, 2 … over the parents that kept any
        // child.
        parentIndex = 0;
        List<VersionBean> fromList = CacheObjectUtils.getParentDatas();
        for (int j = 0; j < fromList.size(); j++) {
            List<VersionBean> temp_list = new ArrayList<>();
            List<VersionBean> childList = queryChildDatas(j);
            if (childList != null && childList.size() > 0) {
                for (int ci = 0; ci < childList.size(); ci++) {
                    // A child is kept only when at least one of its units exists on disk, the same
                    // test addUnitDataToList applies unit by unit.
                    List<VersionBean> unitList = queryUnitDatas(context, j, ci, 1);
                    if (unitList.size() > 0) {
                        temp_list.add(childList.get(ci));
                    }
                }
            }
            if (temp_list.size() > 0) {
                hasChildArrays.put(parentIndex,temp_list);
                parentIndex++;
            }
        }
        PublicMethods.Log("cache","hasChildArrays--->size:=" + hasChildArrays.size());
    }

    // 将存在单元数据的数据添加到列表中
    public static void addUnitDataToList(Context context) {
        hasUnitArrays.clear();
        // The index increases only for children with existing units, in the same parent-then-child
        // order as addChildDataToList. The k-th kept child therefore lines up with the offsets
        // that queryHasUnitDatas computes.
        childIndex = 0;
        List<VersionBean> fromList = CacheObjectUtils.getParentDatas();
        for (int j = 0; j < fromList.size(); j++) {
            List<VersionBean> childList = queryChildDatas(j);
            for (int ci = 0; childList != null && ci < childList.size(); ci++) {
                // Type 0 returns the stored list, and the loop below filters it into a new list,
                // so the catalogue entries stay untouched.
                List<VersionBean> unitList = queryUnitDatas(context, j, ci, 0);
                List<VersionBean> temp_unit_list = new ArrayList<>();
                for (VersionBean obj : unitList) {
                    if (IsExistUnitFile(context, obj)) {
                        temp_unit_list.add(obj);
                    }
                }
                if (temp_unit_list.size() > 0) {
                    hasUnitArrays.put(childIndex,temp_unit_list);
                    childIndex++;
                }
            }
        }
        PublicMethods.Log("cache","hasUnitArrays--->size:=" + hasUnitArrays.size());
    }

    // 获取存在的一级目录数据
    public static List<VersionBean> getHasParentDatas() {
        return hasParentDatas;
    }

    // 根据位置查询存在数据的子目录
    public static List<VersionBean> queryHasChildDatas(int position) {
        List<VersionBean> datas = null;
        // Like queryChildDatas, returns null unless position is below the entry count and matches
        // a compacted key.
        if (hasChildArrays.size() > position) {
            for (int i = 0; i < hasChildArrays.size(); i++) {
                int key = hasChildArrays.keyAt(i);
                if (key == position) {
                    datas = hasChildArrays.get(key);
                    break;
                }
            }
        }
        return datas;
    }

    // 根据位置查询存在数据的单元目录
    public static List<VersionBean> queryHasUnitDatas(int parent_pos, int position) {
        int count = 0;
        for (int i = 0; i < parent_pos; i++) {
            // Each earlier compacted parent must have an entry in hasChildArrays, otherwise the
            // null lookup throws. Example: kept parents with 2 and 1 children put compacted parent
            // 2, child 0 at key 3.
            count += queryHasChildDatas(i).size();
        }
        List<VersionBean> datas = null;
        for (int ii = 0; ii < hasUnitArrays.size(); ii++) {
            int key_i = hasUnitArrays.keyAt(ii);
            if (key_i == (position + count)) {
                // Returns null when no compacted child sits at that key.
                datas = hasUnitArrays.get(key_i);
                break;
            }
        }
        return datas;
    }

}
