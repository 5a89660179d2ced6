/*
 * Extracts a zip into an output directory on a worker thread and reports the result to a listener
 * that may be set before or after execute. The instance lock guards state and listener together.
 * Whichever of the worker or setOnZipUnpackListener finds both a result and a listener takes the
 * listener and clears it, so each listener is called at most once.
 */
package com.download.task;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *  描述:在自己的线程里解压zip文件(不需要Looper)。监听可在execute()之后设置,解压结束后回调(在解压线程或设置监听的线程)。
 */
public class ZipExtractorTask {

    private final File mInput;
    private final File mOutput;
    private final boolean mReplaceAll;
    private OnZipUnpackListener mListener;
    private int mState; // 0 解压中, 1 完成, 2 失败

    public interface OnZipUnpackListener {
        void onZipUnpackFinish();

        void onZipUnpackError();
    }

    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
        mInput = new File(in);
        mOutput = new File(out);
        mReplaceAll = replaceAll;
    }

    public void execute() {
        new Thread() {
            @Override
            public void run() {
                // Counts as finished unless unzip throws an IOException.
                int state = 1;
                try {
                    unzip();
                } catch (IOException e) {
                    e.printStackTrace();
                    state = 2;
                }
                synchronized (ZipExtractorTask.this) {
                    mState = state;
                }
                notifyListener();
            }
        }.start();
    }

    public void setOnZipUnpackListener(OnZipUnpackListener listener) {
        synchronized (this) {
            mListener = listener;
        }
        notifyListener();
    }

    private void notifyListener() {
        OnZipUnpackListener listener;
        int state;
        synchronized (this) {
            // Without a listener, or while extraction is still running, nothing is sent; the later
            // of the two callers delivers it.
            if (mListener == null || mState == 0) {
                return;
            }
            listener = mListener;
            state = mState;
            // Clearing under the lock keeps the worker and a concurrent setter from both firing
            // the same listener.
            mListener = null;
        }
        if (state == 1) {
            listener.onZipUnpackFinish();
        } else {
            listener.onZipUnpackError();
        }
    }

    private void unzip() throws IOException {
        // The trailing separator makes the prefix check exact, so a sibling directory such as out2
        // does not pass as out.
        String root = mOutput.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(mInput);
        try {
            byte[] buffer = new byte[1024 * 8];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(mOutput, entry.getName());
                // An entry whose name uses .. to resolve outside the output directory fails the
                // whole extraction.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Existing files are kept unless replaceAll is set.
                if (file.exists() && !mReplaceAll) {
                    continue;
                }
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
