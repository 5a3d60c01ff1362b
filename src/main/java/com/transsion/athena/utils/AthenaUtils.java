/*
 * Static helpers for the Athena code: a shared logger, MD5 hex hashing, the short time-zone name,
 * a blocking UTF-8 HTTP POST that returns the response body, a clock-derived value from 0 to 99,
 * and two connectivity checks. The methods keep no state besides LOG, which other classes such as
 * AthenaService also log through. doPost runs network I/O on the calling thread and reports each
 * answered request to Config.getStepCallBack().
 */
package com.transsion.athena.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.transsion.athena.data.Config;
import com.transsion.athena.upload.SslConfig;
import com.transsion.core.log.ObjectLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AthenaUtils {
    /**
     * Shared logger with the tag "Athena", head information on and borders off.
     */
    public static ObjectLogUtils LOG = new ObjectLogUtils.Builder()
            .setGlobalTag("Athena")                      //  Set the log tag of the global
            .setLogHeadSwitch(true)                     //  Show the log header information
            .setBorderSwitch(false)
            .create();

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes of str, or null if the
     * algorithm or charset lookup throws; a null str throws NullPointerException from getBytes.
     */
    public static String stringToMD5(String str) {
        MessageDigest md5 = null;   //指定为MD5加密算法
        String deststr = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] results = md5.digest(str.getBytes("UTF-8")); // 指定将字符串中字节使用 UTF-8 字符集的进行转化
            StringBuilder sb = new StringBuilder(2 * results.length);   // 16 进制字符
            for (byte b : results) {
                // Pads bytes below 0x10 with a leading zero so each byte gives two hex digits; for
                // example 0x0a becomes "0a", not "a".
                if ((b & 0xff) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xff));
            }
            deststr = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return deststr;
    }

    /**
     * Short name of the default time zone in its standard-time form, because the daylight flag is
     * false even while daylight saving is in effect.
     */
    static public String getCurrentTimeZone() {
        return  TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Posts json to url as UTF-8 and returns the response body with line breaks removed. It
     * returns an empty string when the status isn't 200 or the request fails before reading. A
     * failure partway through reading returns the lines read so far.
     */
    static public String doPost(String url,String json){
        // A null body is sent as an empty one, giving a Content-Length of 0.
        if (json == null) {
            json = "";
        }
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        try {
            // Create the object of URL, to access the specified address
            URL requestUrl = new URL(url);
            // Create a HttpURLConnection object
            conn = (HttpURLConnection) requestUrl.openConnection();
            //set connection https
            if (conn instanceof HttpsURLConnection) {
                // The socket factory and hostname verifier from SslConfig are installed only on
                // HTTPS connections and only when it supplies a context; otherwise the platform
                // defaults apply.
                SSLContext sc = SslConfig.getSslContext();
                if (sc != null) {
                    SSLSocketFactory sf = sc.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sf);
                    ((HttpsURLConnection) conn).setHostnameVerifier(SslConfig.hostnameVerifier);
                }
            }
            // Set a "Accept" request parameters
            conn.setRequestProperty("accept", "*/*");
            // Set a request parameters "Connection", said the long connection
            conn.setRequestProperty("connection", "Keep-Alive");
            // Set a request parameters "Content-Length"
            conn.setRequestProperty("Content-Length", String.valueOf(json.getBytes("UTF-8").length));
            // Sets the access method is POST
            conn.setRequestMethod("POST");
            // Set timeout
            conn.setConnectTimeout(2 * 1000);
            // Content-Length above counts UTF-8 bytes, not chars, so multi-byte text is declared
            // at its real size; the request gives up after 2 s to connect and 3 s waiting on a
            // read.
            conn.setReadTimeout(3 * 1000);
            // If you need from the conn input content, please set the conn. SetDoInput (true)
            conn.setDoInput(true);
            // If you need to use conn for the output operation, please set the conn. SetDoOutput (true)
            conn.setDoOutput(true);
            // The Conn set the reference to the PrintWriter object
            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            // Output required parameters to save
            out.write(json);
            // Flush out the buffer
            out.flush();
            // Close the output stream
            out.close();

            int code = conn.getResponseCode();
            LOG.i("url:"+url+" code:"+code);
            Config.getStepCallBack().step(0, 161, "url:" + url + " code:" + code);
            // Only a 200 response is read; any other code, including other 2xx codes, leaves sb
            // empty.
            if (code == 200) {
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String str = null;
                // readLine strips line terminators, so a multi-line body comes back joined into
                // one line.
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                LOG.i("config:"+sb);
                Config.getStepCallBack().step(0, 164, "config:" + sb);
                br.close();
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // I/O errors, timeouts included, are logged and swallowed; the caller sees them only
            // as an empty or partial result.
            LOG.i("url:"+url+" exception:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Current epoch milliseconds modulo 100, so 0 to 99; for example 123456 gives 56.
     */
    public static long getHashCode(){
        return System.currentTimeMillis()%100;
    }

    /**
     * True only if Wi-Fi info exists and reports connected; getNetworkInfo returns null on a
     * device without Wi-Fi.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isDataConnected(Context context) {
        int count = 0;
        boolean status;
        // Below API 21, true when Wi-Fi, mobile or both are connected, and false only when neither
        // is.
        if (Build.VERSION.SDK_INT < 21) {
            LOG.i("API level 小于21");
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiConnected = networkInfo != null && networkInfo.isConnected();
            boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
            if (wifiConnected && mobConnected) {
                LOG.i("WIFI已连接,移动数据已连接");
                status = true;
            } else if (wifiConnected && !mobConnected) {
                LOG.i("WIFI已连接,移动数据已断开");
                status = true;
            } else if (!wifiConnected && mobConnected) {
                LOG.i("WIFI已断开,移动数据已连接");
                status = true;
            } else {
                LOG.i("WIFI已断开,移动数据已断开");
                status = false;
            }
        } else {
            LOG.i("API level 大于21");
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = mConnectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            // Tallies networks into count: +1 for a mobile network that isn't connected, +2 for a
            // connected mobile network, +4 for any Wi-Fi network whether connected or not; null
            // infos are skipped.
            for (int i = 0; i < networks.length; i++) {
                networkInfo = mConnectivityManager.getNetworkInfo(networks[i]);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected()) {
                        count++;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                        count += 2;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        count += 4;
                    }
                }
            }
            // Only a total of 0 returns false; all other totals return true. For example, Wi-Fi
            // plus a disconnected mobile network gives 4 + 1 = 5, and a lone disconnected mobile
            // network gives 1, which reaches default.
            switch (count) {
                case 0:
                    LOG.i("WIFI已断开,移动数据已断开");
                    status = false;
                    break;
                case 2:
                    LOG.i("WIFI已断开,移动数据已连接");
                    status = true;

                    break;
                case 4:
                    LOG.i("WIFI已连接,移动数据已断开");
                    status = true;

                    break;
                case 5:
                    LOG.i("WIFI已连接,移动数据已连接");
                    status = true;

                    break;
                default:
                    status = true;
                    break;
            }
        }
        return status;
    }

}
