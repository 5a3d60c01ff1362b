// Stand-in for the system side of the Wi-Fi backup/restore broadcasts (android.net.wifi.BACKUP / RESTORE).
package com.velsatec.stubs.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the saved networks (ssid, psk, info). A BACKUP broadcast is answered with BACKUP_RESULT
 * carrying them as a JSON list in BACKUP_RESULT_DATA; a RESTORE broadcast adds the networks of the
 * JSON list in RESTORE_RECOVER_DATA whose ssid is not saved yet and answers RESTORE_RESULT with
 * RESTORE_RESULT_DATA true, or false when the list cannot be read.
 */
public class WifiBackupAnswerer extends BroadcastReceiver {
    private final List<String[]> mNetworks = new ArrayList<String[]>();

    public static WifiBackupAnswerer register(Context context) {
        WifiBackupAnswerer answerer = new WifiBackupAnswerer();
        IntentFilter filter = new IntentFilter("android.net.wifi.BACKUP");
        filter.addAction("android.net.wifi.RESTORE");
        context.registerReceiver(answerer, filter);
        return answerer;
    }

    public synchronized void addNetwork(String ssid, String psk, String info) {
        mNetworks.add(new String[] {ssid, psk, info});
    }

    public synchronized List<String[]> getNetworks() {
        return new ArrayList<String[]>(mNetworks);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.BACKUP".equals(intent.getAction())) {
            JSONArray list = new JSONArray();
            try {
                for (String[] network : getNetworks()) {
                    list.put(new JSONObject().put("ssid", network[0]).put("psk", network[1]).put("info", network[2]));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            context.sendBroadcast(new Intent("android.net.wifi.BACKUP_RESULT")
                    .putExtra("BACKUP_RESULT_DATA", list.toString()));
        } else if ("android.net.wifi.RESTORE".equals(intent.getAction())) {
            boolean ok = true;
            try {
                JSONArray list = new JSONArray(intent.getStringExtra("RESTORE_RECOVER_DATA"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject network = list.getJSONObject(i);
                    String ssid = network.optString("ssid", null);
                    if (ssid != null && !isSaved(ssid)) {
                        addNetwork(ssid, network.optString("psk", null), network.optString("info", null));
                    }
                }
            } catch (JSONException | NullPointerException e) {
                ok = false;
            }
            context.sendBroadcast(new Intent("android.net.wifi.RESTORE_RESULT").putExtra("RESTORE_RESULT_DATA", ok));
        }
    }

    private synchronized boolean isSaved(String ssid) {
        for (String[] network : mNetworks) {
            if (ssid.equals(network[0])) {
                return true;
            }
        }
        return false;
    }
}
