/*
 * Stores upload bodies as line-per-record files in a data_recorder folder and later posts them one
 * file at a time. setup must run first to set the folder, the app context and the size cap.
 * writeRecord trims old files when the folder exceeds the cap, then appends to the current file
 * for the tid, named with f_ for fixed records and r_ otherwise. uploadRecords walks files oldest
 * first and sends those of the requested kind under 900 KiB through DataUtils.requestByPost. It
 * deletes each file the server accepts and tells the listener the result. writeRecord and
 * uploadRecords are synchronized on the class, so writes and uploads do not interleave.
 */
package com.transsion.athena.upload;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.athena.data.Config;

import java.io.File;
import java.util.List;

public class UploadRecorder {

    private static long maxSize;
    private static String recordDir;
    private static Context appContext;

    public static void setup(Context context, long maxSize) {
        appContext = context.getApplicationContext();
        UploadRecorder.maxSize = maxSize;
        recordDir = context.getFilesDir() + File.separator + "data_recorder";
        ensureDirExists();
    }

    /**
     * 将提交数据保存到文件
     *
     * @param fixed 是否是固定点上报
     * @param tid   打点事件tid
     * @param data  json string
     */
    public static synchronized void writeRecord(boolean fixed, String tid, String data) {
        ensureDirExists();
        // Trimming runs before the append, so the folder can end above maxSize by this record's
        // length.
        long dirSize = getTotalSize();
        if (dirSize > maxSize) {
            DataUtils.deleteOldFiles(recordDir, dirSize - maxSize);
        }
        String prefix = fixed ? "f_" : "r_";
        DataUtils.appendToFile(recordDir + File.separator + buildFileName(prefix, tid), data);
    }

    /**
     * 文件名格式
     * <p>
     * 前缀 f_ 或 r_ + tid + "-"
     * <p>
     * 已有文件达到 921600 字节时, 在其文件名后再追加 "-"
     */
    private static synchronized String buildFileName(String prefix, String tid) {
        // The last matching file in listing order wins. A file of 921600 bytes (900 KiB) or more
        // has "-" added to its name, which starts a new file. For example, "r_105-" becomes
        // "r_105--".
        File[] array = new File(recordDir).listFiles();
        String errorName = "";//"f_logId-"
        for (File file : array) {
            String name = file.getName();
            if (name.startsWith(prefix + tid + "-")) {
                if (file.length() >= 921600L) {
                    name = name + "-";
                }
                errorName = name;
            }
        }
        if (TextUtils.isEmpty(errorName)) {
            errorName = prefix + tid + "-";
        }
        return errorName;
    }

    public static synchronized void uploadRecords(boolean fixed, UploadListener listener) {
        List<File> fileList = DataUtils.listFileSortByModifyTime(recordDir);
        // A null recordDir makes the listing null, so setup must have run before this call.
        if (fileList.size() == 0) {
            return;
        }
        int _step_id = 0;
        try {
            for (File fileRecord : fileList) {
                if (!fileRecord.isFile()) {
                    continue;
                }
                String fullPath = fileRecord.getName();
                String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
                // Keeps only f_ files when fixed is true and only r_ files otherwise.
                if (!(fixed && fileName.startsWith("f_") || !fixed && fileName.startsWith("r_"))) {
                    continue;
                }

                long fileSize = fileRecord.length();

                // Takes the text between the two-character prefix and the first "-", so "r_105--"
                // gives "105".
                String tid = fileName.substring(2, fileName.indexOf('-'));

                // A non-numeric tid throws here; the outer catch reports step 110 and ends the
                // whole loop.
                _step_id = Integer.parseInt(tid);
                Config.getStepCallBack().step(_step_id,105,"size:"+fileSize);

                if (fileSize < 921600L) {
                    // With no listener every file is sent; a listener can refuse a tid based on
                    // its line count, and a refused file stays for a later call.
                    if (listener == null || listener.canUpload(tid, DataUtils.readLineNumber(fileRecord))) {
                        Config.getStepCallBack().step(_step_id,106,"file:"+fileName + " Line:"+ DataUtils.readLineNumber(fileRecord));

                        // The whole file, with all its newline-separated records, goes as one
                        // request body.
                        boolean ret = DataUtils.requestByPost(fixed, tid, DataUtils.readFile(fileRecord));
                        Config.getStepCallBack().step(_step_id,109,"result:"+(ret ? "true":"false"));
                        if (ret)
                            Config.getStepCallBack().step(_step_id,111,"success f:"+fileName + " line:"+ DataUtils.readLineNumber(fileRecord));

                        // Only an accepted upload deletes the file; a failed one stays for the
                        // next call.
                        if (ret) {
                            fileRecord.delete();
                        }
                        if (listener != null) {
                            listener.uploadState(tid, ret);
                        }
                    }
                } else {
                    // A file of 921600 bytes or more is skipped, so newer files still go. Only the
                    // size trimming in writeRecord removes it, and only for tids above 10.
                    continue;
                }
            }
        }catch (Throwable r){
            // Any failure, including one rethrown from requestByPost, skips the remaining files,
            // reports step 110 and runs the network probe.
            r.printStackTrace();
            Config.getStepCallBack().step(_step_id,110,"UploadError:"+r.getMessage());
            DataUtils.isNetworkAvailable(appContext);
        }
    }

    public static long getTotalSize() {
        return DataUtils.getDirSize(recordDir);
    }


    private static void ensureDirExists() {
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Callbacks for uploadRecords: canUpload gates each file by tid and line count before it is
     * sent, and uploadState receives the result of each attempted post.
     */
    public interface UploadListener {
        boolean canUpload(String tid, int line);

        void uploadState(String tid, boolean ret);
    }
}
