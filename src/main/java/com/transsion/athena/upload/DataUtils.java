/*
 * Static helpers for the upload path: writing and reading record files, measuring and trimming a
 * folder, and sending one record body by HTTP POST. Records are appended one per line with
 * appendToFile, listed oldest first by modification time, and deleteOldFiles removes older files
 * until a requested byte count is freed. requestByPost takes its URL from Config, gzips bodies at
 * or above the GlobalConfig threshold and reports steps to Config's step callback. It returns true
 * only for HTTP 200 with a JSON body whose code is 0. The file readers and writers catch
 * IOException and fall back to a default instead of throwing.
 */
package com.transsion.athena.upload;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.athena.data.Config;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.athena.utils.AthenaUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class DataUtils {

    /**
     * 追加到文件
     *
     * @param filePath
     * @param data
     */
    static void appendToFile(String filePath, String data) {
        // A file longer than 10 bytes gets a newline before the new data so records stay one per
        // line, and CRLF pairs in the data are removed so a record with CRLF line endings stays on
        // one line.
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, true));
            if (new File(filePath).length() > 10) {
                bw.newLine();
            }
            data = data.replace("\r\n", "");
            bw.append(data);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void bufferSave(String filePath, String data) {
        try {
            // Replaces the whole file content; an IOException is only printed, so callers get no
            // failure signal.
            BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, false));
            bw.append(data);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDir(String dir) {
        deleteRecursively(new File(dir));
    }

    private static void deleteRecursively(File dir) {
        // Deletes regular files at every depth but leaves the directories themselves in place.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * 获取目录大小
     *
     * @param dir
     * @return
     */
    static long getDirSize(String dir) {
        return computeDirSize(new File(dir));
    }

    private static long computeDirSize(File dir) {
        long count = 0;
        // Sums file lengths through all subdirectories; a missing path or a plain file gives 0.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (child.isFile()) {
                    count = count + child.length();
                } else if (child.isDirectory()) {
                    count = count + computeDirSize(child);
                }
            }
        }
        return count;
    }

    /**
     * Finds the first run of digits in a file name, which for record names such as "r_105-" is the
     * tid.
     */
    private static Pattern digitPattern = Pattern.compile("\\d+");

    /**
     * Walks files oldest first and, while toDeleteSize is still positive, deletes each whose first
     * digit run is above 10, subtracting its length. For example, with 300 bytes to free and files
     * of 200 and 150 bytes, both go and the count ends at -50. A name with no digits gets -1 and
     * is kept.
     */
    public static void deleteOldFiles(String dir, long toDeleteSize) {
        for (File file : listFileSortByModifyTime(dir)) {
            if (file.isFile()) {
                Matcher matcher = digitPattern.matcher(file.getName());
                int indexNum = -1;
                if (matcher.find()) {
                    indexNum = Integer.valueOf(matcher.group());
                }
                if (toDeleteSize > 0 && indexNum > 10) {
                    toDeleteSize = toDeleteSize - file.length();
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns null for a null directory, otherwise every file beneath it sorted by ascending
     * lastModified, oldest first.
     */
    public static List<File> listFileSortByModifyTime(String directory) {
        List<File> files = collectFiles(directory, new ArrayList<File>());
        if (files != null && files.size() > 0) {
            Collections.sort(files, new Comparator<File>() {
                public int compare(File file, File file2) {
                    return compareModifyTime(file, file2);
                }

                // Compares explicitly rather than subtracting the long times, so the sign is never
                // lost to int overflow.
                public int compareModifyTime(File file, File file2) {
                    if (file.lastModified() < file2.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == file2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return files;
    }

    /**
     * Adds files from every subdirectory to the same list that is passed in and returned; a path
     * that is not a directory leaves the list unchanged.
     */
    private static List<File> collectFiles(String directory, List<File> fileList) {
        if (directory == null) {
            return null;
        } else {
            File fileOrDirectory = new File(directory);
            if (fileOrDirectory.isDirectory()) {
                for (File file : fileOrDirectory.listFiles()) {
                    if (file.isDirectory()) {
                        collectFiles(file.getAbsolutePath(), fileList);
                    } else {
                        fileList.add(file);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Reads as many bytes as available() reports, in one call, decoded with the platform default
     * charset; a missing or unreadable file gives an empty string, which AppData turns into "{}".
     */
    public static String readFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            return new String(buffer);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return "";
    }

    /**
     * Returns false for any other status or code; any Throwable, checked or not, is rethrown
     * unchanged through sneakyThrow after the connection is released.
     */
    public static boolean requestByPost(boolean fixed, String tid, String data) {
        HttpURLConnection connection = null;
        try {
            AthenaUtils.LOG.i(String.format(Locale.ENGLISH, "post tid: %s data: %s", tid, data));
            AthenaUtils.LOG.json(data);
            byte[] myData = data.getBytes();
            URL url = new URL(Config.getUploadUrl());
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                // When SslConfig supplies a context, HTTPS connections use its socket factory and
                // host name verifier; otherwise the platform defaults stay.
                SSLContext context = SslConfig.createSslContext();
                if (context != null) {
                    SSLSocketFactory sslSocketFactory = context.getSocketFactory();
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) connection).setHostnameVerifier(SslConfig.hostnameVerifier);
                }
            }
            connection.setConnectTimeout(9000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            // The body is gzipped once it reaches the threshold, which GlobalConfig keeps in bytes
            // (a server threshold of 50 is stored as 51200).
            boolean isZip = GlobalConfig.getInstance().getThreshold() <= myData.length;
            if (isZip) {
                connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                AthenaUtils.LOG.i("Upload zip data");
            } else {
                connection.setRequestProperty("Accept-Encoding", "text/example");
                AthenaUtils.LOG.i("Upload normal data");
            }

            if (fixed) {
                connection.setRequestProperty("fixed", "1");
            } else {
                connection.setRequestProperty("fixed", "0");
            }

            connection.setRequestProperty("record-id", tid);

            connection.connect();

            // Either stream is closed in finally, so the request body is ended even when a write
            // fails.
            if (isZip) {
                GZIPOutputStream wr = new GZIPOutputStream(connection.getOutputStream());
                try {
                    wr.write(myData);
                    wr.flush();
                } finally {
                    wr.close();
                }
            } else {
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                try {
                    wr.write(myData);
                    wr.flush();
                } finally {
                    wr.close();
                }
            }
            // Reports the response code before the outcome is judged; tid must parse as an int or
            // NumberFormatException reaches the caller.
            Config.getStepCallBack().step(Integer.parseInt(tid),107,"ResponseCode:"+connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
                String result = readStream(connection.getInputStream());
                if (result != null && !TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt also gives 0 when the code field is missing, so such a body counts as
                    // success.
                    if (jsonObject.optInt("code") == 0) {
                        AthenaUtils.LOG.i(String.format(Locale.ENGLISH, "post tid: %s success!", tid));
                        Config.getStepCallBack().step(Integer.parseInt(tid),108,"success");

                        return true;
                    } else {
                        AthenaUtils.LOG.i(result);
                    }
                }
            } else {
                AthenaUtils.LOG.i(String.format(Locale.ENGLISH, "tid: %s response code: %d", tid, connection.getResponseCode()));
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Sends a GET probe and reports only its response code or error message to the step callback
     * as step 166 with tid 0; nothing is returned.
     */
    public static void isNetworkAvailable(Context context) {
        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
            connection.setConnectTimeout(6000);
            connection.setRequestMethod("GET");
            connection.connect();
            Config.getStepCallBack().step(0,166,"google code:" + connection.getResponseCode());
            connection.getResponseCode();

        }catch (Throwable r){
            r.printStackTrace();
            Config.getStepCallBack().step(0,166,"google error:" + r.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins lines without their line breaks; an IOException gives an empty string rather than
     * partial text.
     */
    private static String readStream(InputStream is) {
        String str = "";
        StringBuilder strBuilder = new StringBuilder();
        String line = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }
            reader.close();
            is.close();
            str = strBuilder.toString();
        } catch (IOException e) {
        }
        return str;
    }

    /**
     * 一个文件中有几行数据
     */
    public static int readLineNumber(File mFile) {
        // Counts lines as readLine sees them, so a trailing newline adds no extra line; a missing
        // file or a read error gives 0.
        try {
            if (mFile.exists()) {
                FileReader fileReader = new FileReader(mFile);
                LineNumberReader lineNumberReader = new LineNumberReader(fileReader);
                int lines = 0;
                while (lineNumberReader.readLine() != null) {
                    lines++;
                }
                lineNumberReader.close();
                return lines;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    // 重新抛出原异常, 不需要声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
