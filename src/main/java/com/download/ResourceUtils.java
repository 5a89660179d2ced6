/*
 * Maps a remote image or sound URL to a local file under "quizii" in the external storage root, or
 * in the app cache when storage is not mounted. When only the ".enc" copy exists, it is read, its
 * first four bytes are dropped, the rest goes through the native ResDeocde decoder, and the result
 * is written beside it as the plain file so later calls find it directly. Images give null when
 * nothing usable exists, sounds fall back to the original URL, and getLocalBitmap turns the image
 * path into a Bitmap.
 */
package com.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lib.decode.ResDeocde;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import module.PublicMethods.PublicMethods;

/**
 *  描述：获取本地音频、图片资源的工具类
 *      同时解密下载的文件
 */
public class ResourceUtils {

    static {
        // Loads the native decoder when the class is first used; a load failure is only printed,
        // so the class still loads and the decode call fails later, which the catch blocks turn
        // into null or the original URL.
        try {
            System.loadLibrary("Decode");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     *  描述:获取本地图片文件的路径，必要时解密.enc文件
     * @param context
     * @param image_url
     * @return 本地图片的路径，不存在时为null
     */
    public static String getLocalImageUrl(Context context, String image_url){
        URL url = DownloadHelper.getNewUrl(image_url);
        if(url==null){
            return null;
        }
        String name = new File(url.getFile()).getName();//返回下载的文件名xxxx.jpg
        String new_url_file = new File(url.getFile()).getParent(); //返回文件的父路径

        String new_path;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { // 判断SDcard是否存在
            new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            new_path = context.getCacheDir().getAbsolutePath();
        }
        String save_path= new_path +"/quizii"+ new_url_file +"/"+name;
        // Rejects URLs whose ".." segments would resolve outside the quizii folder.
        if(!isInsideFolder(new_path + "/quizii", save_path)){
            return null;
        }
        try{
            File tmpFile=new File(save_path);
            File tmpFile_enc=new File(save_path+".enc");
            // An existing plain file is returned as is, without touching the .enc copy.
            if(!tmpFile.exists()){
                if(!tmpFile_enc.exists()){
                    return null;
                }else {
                    try {
                        FileInputStream fis = new FileInputStream(save_path + ".enc");
                        int len = fis.available();
                        byte[] src = new byte[len];
                        fis.read(src);
                        fis.close();
                        // An .enc file shorter than four bytes makes copyOfRange throw, which the
                        // catch below turns into null.
                        byte[] src_real_source = Arrays.copyOfRange(src, 4, src.length); // 文件的真实数据

                        byte[] dst = ResDeocde.decoceWithArray(src_real_source, src_real_source.length);
                        // Writing the decoded bytes to save_path makes the next call take the
                        // plain-file branch.
                        FileOutputStream fos = new FileOutputStream(save_path);
                        fos.write(dst);
                        fos.close();
                    } catch (Throwable ex) {
                        // A decode or write error (a missing decoder library too) drops the
                        // partial file and gives null.
                        ex.printStackTrace();
                        tmpFile.delete();
                        return null;
                    }
                }
            }
        }catch (Exception ex){
            return null;
        }
        PublicMethods.Log("chen","image-"+name+"  is exist!");
        return save_path;
    }

    /**
     * 描述:获取本地音频文件的路径，必要时解密.enc文件
     * @param context
     * @param sound_url
     * @return 本地音频的路径，不存在时为原始地址
     */
    public static String getLocalSoundFileUrl(Context context, String sound_url) {
        // Returned unchanged for a malformed URL, a path outside the quizii folder, a missing file
        // or a failed decode, so the result is never null unless the input was.
        String tmp_urls = sound_url; //返回值包括原始的音频地址和转换后的音频地址两种情况

        URL url = DownloadHelper.getNewUrl(tmp_urls);
        if(url!=null){
            String name = new File(url.getFile()).getName();//返回下载的文件名xxxx.mp3
            String new_url_file = new File(url.getFile()).getParent(); //返回文件的父路径

            String new_path;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) { // 判断SDcard是否存在
                new_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                new_path = context.getCacheDir().getAbsolutePath();
            }
            // Built the same way as the image path, with the same ".enc" fallback.
            String save_path = new_path + "/quizii" + new_url_file + "/" + name;
            if (!isInsideFolder(new_path + "/quizii", save_path)) {
                return tmp_urls;
            }

            try {
                File tmpFile = new File(save_path);
                File tmpFile_enc = new File(save_path + ".enc");
                if (!tmpFile.exists()) {
                    if (!tmpFile_enc.exists()) {
                        return tmp_urls;
                    } else {
                        try {
                            FileInputStream fis = new FileInputStream(save_path + ".enc");
                            int len = fis.available();
                            byte[] src = new byte[len];
                            fis.read(src);
                            fis.close();
                            byte[] src_real_source = Arrays.copyOfRange(src, 4, src.length); // 文件的真实数据

                            byte[] dst = ResDeocde.decoceWithArray(src_real_source, src_real_source.length);
                            FileOutputStream fos = new FileOutputStream(save_path); // 以路径来创建一个新的文件
                            fos.write(dst);
                            fos.close();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            tmpFile.delete();
                            return tmp_urls;
                        }
                    }
                }
            } catch (Exception ex) {
                return tmp_urls;
            }
            PublicMethods.Log("chen", "sound-" + name + "  is exist!");
            // Only reached when the plain file already existed or was just decoded.
            tmp_urls = save_path;
        }

        return tmp_urls;
    }

    /**
     * Same canonical-path check as in DownloadHelper: ".." and links are resolved, and the
     * separator keeps a sibling folder with a longer name from matching.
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
     *  描述：获取本地的图片
     * @param context
     * @param url
     * @return
     */
    public static Bitmap getLocalBitmap(Context context, String url){
        Bitmap bitmap=null;
        // May decode an .enc file as a side effect. A null path leaves the result null, as does
        // BitmapFactory on data it cannot decode; an IOException while reading is ignored the same
        // way.
        String local_url=getLocalImageUrl(context, url);
        if(local_url!=null){
            try {
                FileInputStream fis = new FileInputStream(local_url);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }
}
