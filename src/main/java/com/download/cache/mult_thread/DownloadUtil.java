/*
 * Splits one download into threadCount byte ranges that parallel PartThreads fetch and write at
 * their own offsets in one preallocated file, counting bytes in a shared counter for getProgress.
 * The last part to finish posts the unzip to the main thread. Every failure path and the unzip
 * result go through end, which acts once and then cleans up the caching lists. startWaiting
 * registers instances in CacheObjectUtils and caps how many run at a time.
 */
package com.download.cache.mult_thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.download.DownloadHelper;
import com.download.UpdateHelper;
import com.download.cache.CacheObjectUtils;
import com.download.task.ZipExtractorTask;
import com.zalribex.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import module.PublicMethods.PublicMethods;
import module.user.DownloadBean;

/**
 * Downloads one unit pack with threadCount ranged requests into saveDir + fileName, unzips it there,
 * then drops it from the caching lists and starts the next waiting unit.
 */
public class DownloadUtil {

    /**
     * List changes and callbacks are posted here, so CacheObjectUtils' lists are changed on the
     * main thread and not from download threads.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public String util_id;
    private int threadCount;
    private String saveDir, fileName, url;
    private Context context;
    /**
     * Volatile because the starter thread writes total while the UI reads it, and because ended
     * tells running parts to stop.
     */
    private volatile long total;
    private final AtomicLong done = new AtomicLong();
    private int finished;
    private volatile boolean ended;

    public DownloadUtil(int threadCount, String saveDir, String fileName, String url,
                        String unitId, Context context) {
        this.threadCount = threadCount;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.url = url;
        this.util_id = unitId;
        this.context = context.getApplicationContext();
    }

    /**
     * 下载进度（0-100）
     */
    public int getProgress() {
        // Example: 1,500,000 of 3,000,000 bytes gives 50; until the length is known, total is 0
        // and the result is 0.
        return total > 0 ? (int) (done.get() * 100 / total) : 0;
    }

    public void start() {
        new Thread() {
            @Override
            public void run() {
                try {
                    new File(saveDir).mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength gives -1 when the length is unknown or larger than
                    // Integer.MAX_VALUE, and the check below turns that into a failure.
                    long length = conn.getContentLength();
                    conn.disconnect();
                    if (length <= 0) {
                        throw new IOException("No length: " + url);
                    }
                    RandomAccessFile raf = new RandomAccessFile(saveDir + fileName, "rw");
                    // Preallocating the full size lets each part seek to its own offset and write
                    // independently.
                    raf.setLength(length);
                    raf.close();
                    total = length;
                    // Example: 10 bytes over 3 threads gives block 3 and ranges 0-2, 3-5 and 6-9,
                    // so the last range takes the remainder; if the length is below threadCount,
                    // block is 0 and the earlier ranges are empty.
                    long block = length / threadCount;
                    for (int i = 0; i < threadCount; i++) {
                        long from = i * block;
                        long to = (i == threadCount - 1) ? length - 1 : from + block - 1;
                        new PartThread(from, to).start();
                    }
                } catch (IOException e) {
                    end(false, e);
                }
            }
        }.start();
    }

    private class PartThread extends Thread {
        private long from, to;

        PartThread(long from, long to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {
            try {
                // An empty range still reports completion, so partDone can reach threadCount.
                if (from <= to) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
                    InputStream in = conn.getInputStream();
                    // 服务器不支持断点时跳过前面的数据
                    for (long skip = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? 0 : from; skip > 0; ) {
                        long n = in.skip(skip);
                        if (n <= 0) {
                            if (in.read() < 0) throw new IOException("Short body: " + url);
                            n = 1;
                        }
                        skip -= n;
                    }
                    RandomAccessFile raf = new RandomAccessFile(saveDir + fileName, "rw");
                    raf.seek(from);
                    byte[] buf = new byte[8192];
                    long left = to - from + 1;
                    int n;
                    // Reads no more than the bytes left in this range, so a full-body reply is not
                    // written past to; ended stops the loop once another part has failed.
                    while (!ended && left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                        raf.write(buf, 0, n);
                        left -= n;
                        done.addAndGet(n);
                    }
                    raf.close();
                    in.close();
                    conn.disconnect();
                    if (ended) return;
                    if (left > 0) throw new IOException("Short body: " + url);
                }
                partDone();
            } catch (IOException e) {
                end(false, e);
            }
        }
    }

    private synchronized void partDone() {
        // Only the last of the threadCount calls goes on to unzip.
        if (++finished < threadCount) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.doZipExtractorWork(context, saveDir, fileName,
                        new ZipExtractorTask.OnZipUnpackListener() {
                            @Override
                            public void onZipUnpackFinish() {
                                end(true, null);
                            }

                            @Override
                            public void onZipUnpackError() {
                                end(false, null);
                            }
                        });
            }
        });
    }

    private synchronized void end(final boolean ok, Exception e) {
        // Several parts can fail; this flag makes only the first call report and clean up.
        if (ended) {
            return;
        }
        ended = true;
        PublicMethods.Log("download", util_id + (ok ? " done" : " failed: " + e));
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadBean obj : CacheObjectUtils.getCachingDataList()) {
                    // On success the matching caching entry is submitted to UpdateHelper before it
                    // is removed below.
                    if (ok && obj.unitid.equals(util_id)) {
                        UpdateHelper.getInstance(context).submit_object(obj); // 记录已安装的版本
                    }
                }
                CacheObjectUtils.removeDownloadUtils(util_id);
                CacheObjectUtils.removeCachingObject(util_id);
                if (!ok) {
                    DownloadHelper.deleteFile(saveDir + fileName);
                    PublicMethods.showToast(context, context.getString(R.string.cache_download_failed));
                }
                // With this unit removed, the next waiting unit may start.
                startWaiting(context);
            }
        });
    }

    /**
     * 开始等待中的下载（最多同时4个）
     */
    public static void startWaiting(Context context) {
        for (DownloadBean obj : CacheObjectUtils.getCachingDataList()) {
            // Stops once four utils are registered.
            if (CacheObjectUtils.getDownloadUtils().size() > 3) {
                break;
            }
            // Units that already have a registered DownloadUtil are skipped, so repeated calls
            // start no duplicates.
            if (CacheObjectUtils.query_DluObj(Long.parseLong(obj.unitid)) != null) {
                continue;
            }
            URL url = DownloadHelper.getNewUrl(obj.path);
            DownloadUtil util = new DownloadUtil(3, DownloadHelper.getSavePath(context, url),
                    new File(url.getFile()).getName(), obj.path, obj.unitid, context);
            CacheObjectUtils.addDownloadUtils(util);
            util.start();
        }
    }
}
