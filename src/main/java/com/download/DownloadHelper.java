/*
 * Works out where a downloaded resource lives on the device and manages its files. The directory
 * part of a remote URL is appended to the external storage root, or to the app cache directory
 * when storage is not mounted, and the result must resolve inside that root. doDownLoadWork starts
 * a DownloadUtil into that folder, doZipExtractorWork unpacks the zip there, and the exists checks
 * test the zip, the unpacked folder or the size the server reports. A static list holds
 * DownloadBean entries shared by every caller, and the delete methods remove files or whole folder
 * trees.
 */
package com.download;

import android.content.Context;
import android.os.Environment;

import com.download.cache.CacheObjectUtils;
import com.download.cache.mult_thread.DownloadUtil;
import com.download.task.ZipExtractorTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.PublicMethods.PublicMethods;
import module.user.DownloadBean;

/**
 *  描述:下载类
 */
public class DownloadHelper {

    /**
     * Shared by all callers; copyDownloadResoucesDatas appends without clearing, so copying the
     * same list twice keeps both copies until clearDownloadResoucesDatas empties it.
     */
    private static List<DownloadBean> downloadResoucesDatas = new ArrayList<>();

    public static void clearDownloadResoucesDatas() {
        downloadResoucesDatas.clear();
    }

    public static void copyDownloadResoucesDatas(List<DownloadBean> list) {
        downloadResoucesDatas.addAll(list);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the shared state.
     */
    public static List<DownloadBean> getDownloadResoucesDatas() {
        return downloadResoucesDatas;
    }

    /**
     *  描述：获取下载依据的参数
     * @param list
     * @param unitID
     * @param unitNo
     * @return
     */
    public static DownloadBean getDownloadObiect(List<DownloadBean> list, String unitID, String unitNo) {
        boolean is_exist_path = false;
        DownloadBean object = null;
        // The number is compared with a "unit" prefix added, so unitNo "3" only matches a bean
        // whose unitNo is "unit3".
        String new_unitNo = "unit" + unitNo;

        PublicMethods.Log("chen", "unitId:=" + unitID);
        PublicMethods.Log("chen", "unitNo:=" + new_unitNo);

        // Stops at the first bean matching both unit id and prefixed number; the result is null
        // when none matches or the list is empty, and a bean with a null unitid throws
        // NullPointerException.
        for (DownloadBean obj : list) {
            if (obj.unitid.equals(unitID) && obj.unitNo.equals(new_unitNo)) {
                is_exist_path = true;
                object = obj;
                break;
            }
        }

        object = is_exist_path ? object : null;
        return object;
    }


    /**
     *  描述：获取URL
     * @param url
     * @return
     */
    public static URL getNewUrl(String url) {
        // Gives null for a malformed string, which the methods below treat as nothing to download
        // or as not existing.
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     *  描述：获取解压文件的存放到地址
     */
    public static String getSavePath(Context context, URL url) {
        String new_url_file = new File(url.getFile()).getParent(); //返回文件的父路径
        PublicMethods.Log("TAG", "result:=" + new_url_file);

        String new_path;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { // 判断SDcard是否存在
            new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            new_path = context.getCacheDir().getAbsolutePath();
        }

        // The root has no trailing slash and the parent starts with one, so plain concatenation
        // forms the path; the trailing slash lets callers append a file name directly.
        String path = new_path + new_url_file + "/";
        // A URL path with ".." segments could resolve outside the root; such paths throw instead
        // of being returned, and the exception reaches the callers of this method, none of which
        // catch it.
        if (!isInsideFolder(new_path, path)) {
            throw new IllegalArgumentException("Invalid download path: " + url);
        }
        PublicMethods.Log("TAG", "new_path:=" + path);
        return path;
    }

    /**
     * Compares canonical paths so ".." and symbolic links are resolved first; adding the separator
     * keeps "/root2/x" from counting as inside "/root". An IOException while resolving counts as
     * outside.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     *  描述：下载资源文件
     * @param context
     * @param _object，DownloadBean的对象
     */
    public static void doDownLoadWork(Context context, DownloadBean _object) {
        String downloadPath=_object.path;
        String unitid = _object.unitid;
        String name; //文件名

        URL url = getNewUrl(downloadPath);
        if (url == null) {
            return;
        }
        // The file name is the last segment of the URL path, for example "b.zip".
        name=new File(url.getFile()).getName();

        String path = getSavePath(context, url); //返回保存的路径
        PublicMethods.Log("chen", "start:=" + path + ",name:=" + name);

        // The download is started first, then the helper and the bean are added to the
        // CacheObjectUtils lists.
        DownloadUtil downloadUtil = new DownloadUtil(3, path, name, downloadPath, unitid, context);
        downloadUtil.start();
        CacheObjectUtils.addDownloadUtils(downloadUtil);
        CacheObjectUtils.addCachingObjectToList(_object);
    }

    /**
     *  描述：解压文件
     *  @param context
     *  @param save_path 解压文件存放的路径
     *  @param zip_path 即将进行解压的压缩文件的名称
     *  @param listener 解压的监听类
     */
    public static void doZipExtractorWork(Context context,String save_path,String zip_path,
                                          ZipExtractorTask.OnZipUnpackListener listener) {
        // save_path must end with a separator, as getSavePath's result does, since the zip name is
        // appended without one; the archive is unpacked into the same folder.
        String input = save_path + zip_path;
        String output = save_path;

        PublicMethods.Log("chen", "input:=" + input);
        PublicMethods.Log("chen", "output:=" + output);

        ZipExtractorTask task = new ZipExtractorTask(input, output, context, true);
        task.execute();
        // The listener is attached after execute; a null listener leaves none set.
        if (listener != null) {
            task.setOnZipUnpackListener(listener);
        }
    }


    /**
     *  描述:根据服务器返回的数据，判断文件是否存在
     * @param object
     * @return
     */
    public static boolean ServerFileIsExists(DownloadBean object) {
        // A null or empty size counts as missing; "0" gives false and "12" true, while a
        // non-numeric size throws NumberFormatException.
        if (object.size != null && !object.size.equals("")) {
            int _size=Integer.parseInt(object.size);
            if(_size>=1){ //大小不小于1
                return true;
            }
        }

        return false;
    }


    /**
     *  描述:根据下载的路径，判断下载的文件是否存在
     * @param context
     * @param downloadPath,下载的路径
     * @return
     */
    public static boolean DownloadFileIsExists(Context context, String downloadPath){
        boolean isExist = false;
        URL url = getNewUrl(downloadPath);
        if (url == null) {
            return isExist;
        }
        String save_path = getSavePath(context, url);
        String name = new File(url.getFile()).getName(); //获取下载的文件名，即Xxx.zip

        // The same path the download writes to: the save folder plus the URL's file name.
        String zipFile = save_path + name;// 旧的文件路径，下载的压缩文件

        try{
            File newFile=new File(zipFile);
            if(newFile.exists()){
                isExist=true;
            }
        }catch (Exception ex){
            isExist=false;
        }
        return isExist;
    }


    /**
     *  描述:根据下载的路径和unitNO来判断解压文件夹是否存在
     * @param context
     * @param downloadPath,下载的路径
     * @param unitNo
     * @return
     */
    public static boolean UpZipFileIsExists(Context context, String downloadPath, String unitNo){
        boolean isExist = false;
        URL url = getNewUrl(downloadPath);
        if (url == null) {
            return isExist;
        }
        String save_path = getSavePath(context, url);

        // The unpacked folder is looked for under the save folder with the unit number as its
        // name; a plain file of that name gives false.
        String upzipfolder = save_path + unitNo;// 解压的文件夹路径路径

        try{
            File newFile=new File(upzipfolder);
            if(newFile.exists() && newFile.isDirectory()){
                isExist=true;
            }
        }catch (Exception ex){
            isExist=false;
        }
        return isExist;
    }


    /**
     * 删除单个文件或文件夹
     *
     * @param filePath
     *            被删除文件的路径
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFolder(String filePath) {
        // A missing path gives false; files go to deleteFile and folders to the recursive
        // deleteDirectory.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) { // 如果是文件,删除文件
                PublicMethods.Log("chen", "delete file!");
                return deleteFile(filePath);
            } else {
                // 如果是目录,删除目录
                PublicMethods.Log("chen", "delete directory!");
                return deleteDirectory(filePath);
            }
        }
    }

    /**
     * 删除目录
     *
     * @param dirPath
     *            目录路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dirPath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath); // 可以是文件夹，也可以是文件
        // A missing path or a plain file gives false without deleting anything.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Children are removed first because File.delete fails on a folder that still has entries;
        // the first failure stops the loop, leaves the remaining entries in place and makes the
        // method return false.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else {
                flag = DownloadHelper.deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath
     *            被删除文件的路径
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // False for a folder or a missing path, otherwise the result of File.delete.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

}
