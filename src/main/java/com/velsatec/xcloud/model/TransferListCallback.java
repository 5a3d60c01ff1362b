/*
 * Acts as a process-wide hub that starts backup, upload, download and restore work for transfer
 * items and relays progress and results to listeners registered by name. Backup and restore run on
 * new XCloudBackupThread and XCloudRestoreThread instances, whose callbacks feed the private
 * notify methods. Upload and download go through a lazily created YunDataStore with HttpCallback
 * adapters. Each notify method looks up a fixed key: a listener under CALLBACK_BACKUP receives
 * backup and upload events, CALLBACK_RESTORE receives restore events, and CALLBACK_DOWNLOAD
 * receives download events. Obtain the object through getInstance, and call clearTaskAndThread to
 * cancel running work.
 */
package com.velsatec.xcloud.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.NetworkInfo;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.presenter.XCloudBackupThread;
import com.velsatec.xcloud.presenter.XCloudRestoreThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferListCallback {

	/**
	 * These are the keys passed to addCallback, and each notify caller picks one of them per event
	 * kind.
	 */
	public static String CALLBACK_BACKUP = "backup";
	public static String CALLBACK_UPLOAD = "upload";
	public static String CALLBACK_DOWNLOAD = "download";
	public static String CALLBACK_RESTORE = "restore";

	/**
	 * The shared instance, created by getInstance and dropped by clearCallback.
	 */
	private static TransferListCallback mCallback;

	/**
	 * Holds one listener per name, wrapped with Collections.synchronizedMap so that single puts,
	 * gets and removals from different threads do not interleave inside the map.
	 */
	private Map<String, Callback> callbacks = Collections.synchronizedMap(new HashMap<String, Callback>());
	/**
	 * Download callbacks are added here after fileDownload starts, and each removes itself when
	 * its result arrives.
	 */
	private ArrayList<HttpCallback> httpCallbacks = new ArrayList<HttpCallback>();

	/**
	 * Every thread started by the single-item backupData and by restoreData is kept in these lists
	 * so that clearTaskAndThread can cancel each one.
	 */
	private ArrayList<XCloudBackupThread> mBackupThreadList = new ArrayList<XCloudBackupThread>();
	private ArrayList<XCloudRestoreThread> mRestoreThreadList = new ArrayList<XCloudRestoreThread>();
	
	/**
	 * Refers only to the latest multi-item backup thread, so starting another multi-item backup
	 * replaces this reference.
	 */
	private XCloudBackupThread mBackupThread;
	/**
	 * Created on the first upload or download and reused afterwards. clearTaskAndThread cancels
	 * all of its tasks.
	 */
	private YunDataStore mYun;

    /**
     * Private, so instances come only from getInstance.
     */
    private TransferListCallback() {

    }

    /**
     * Builds composers for the names in list under the backup storage path and runs them all on
     * one XCloudBackupThread. That thread reports per-item progress and results to the listener
     * under CALLBACK_BACKUP. The context is handed to the thread unchanged.
     */
    public void backupData(final Context context, ArrayList<String> list, ArrayList<TransferItem> itemList) {
        List<Composer> listComposer = Utils.getBackUpComposerList(context,
                Utils.getBackupStoragePath(context),list);

        BackupCallback entityBackupCallback = new BackupCallback() {
            @Override
            public void backupResult(TransferItem backupItem,
                                     boolean result) {

                notifyBackupResult(CALLBACK_BACKUP, backupItem, result);
            }

            @Override
            public void backupProcess(TransferItem backupItem,
                                      int proceess) {
                notifyBackupProcess(CALLBACK_BACKUP, backupItem, proceess);

            }

        };

        mBackupThread = new XCloudBackupThread(
        		context, Utils.getBackupStoragePath(context), listComposer,
                itemList, entityBackupCallback);
        mBackupThread.start();
    }
    
    /**
     * Backs up a single item on its own thread. Repeated calls run concurrently, and each thread
     * is recorded in mBackupThreadList.
     */
    public void backupData(final Context context, final TransferItem item) {
    	BackupCallback entityBackupCallback = new BackupCallback() {
    		@Override
    		public void backupResult(TransferItem backupItem,
    				boolean result) {
    			notifyBackupResult(CALLBACK_BACKUP, backupItem, result);
    		}

    		@Override
    		public void backupProcess(TransferItem backupItem,
    				int proceess) {
    			notifyBackupProcess(CALLBACK_BACKUP, backupItem, proceess);

    		}
    	};
    	// An Activity is swapped for its application context before the thread keeps it, so a long
    	// backup does not hold on to the Activity.
    	Context applicationApplicaiton = null;
		if (context instanceof Activity) {
			applicationApplicaiton = context.getApplicationContext();
		} else {
			applicationApplicaiton = context;
		}
    	XCloudBackupThread thread = new XCloudBackupThread(applicationApplicaiton, item, entityBackupCallback);
    	thread.start();
    	mBackupThreadList.add(thread);
    }

    /**
     * Uploads the item's file under its type and number. Progress and result go to the listener
     * under CALLBACK_BACKUP.
     */
    public void uploadData(final Context context, final TransferItem item) {
    	MyLogger.logI("XCloud", "uploadData item:" + item.getItemName() + " mYun:" + mYun);
        if (mYun == null) {
            if (context instanceof Activity) {
                mYun = new YunDataStore(context.getApplicationContext());
            } else {
                mYun = new YunDataStore(context);
            }
        }
    	HttpCallback callback = new HttpCallback() {
            @Override
            public void httpDownloadProcess(long size) {
            }

            @Override
            public void httpUploadProcess(long size) {
                notifyhttpUploadProcess(CALLBACK_BACKUP, item, size);

            }

            @Override
            public void httpResult(HttpResult result) {
                notifyhttpUploadResult(CALLBACK_BACKUP, item, result);
                httpCallbacks.remove(this);
            }
        };
		// When the Wi-Fi-only setting is on and the device is not on Wi-Fi, nothing is sent. A
		// result with error number -7 is reported at once on the caller's thread instead.
		if (!NetworkInfo.isNetworkWifi(context)
				&& Utils.getSettings(context,
						"xcloud_settings",
						"settings_wifi_only")) {
			HttpResult errorResult = new HttpResult();
			errorResult.mErrorNo = -7;
			notifyhttpUploadResult(CALLBACK_BACKUP, item, errorResult);
		} else {
			mYun.upload(item.getItemType(), item.getFilePath(),
					item.getNumber(), callback);
		}
    }

    /**
     * Downloads the cloud copy for the item's type into the item's file path, using the md5 and
     * size from the application's cloud map.
     */
    public void downloadData(final Context context, final TransferItem item) {
    	
        if (mYun == null) {
            if (context instanceof Activity) {
                mYun = new YunDataStore(context.getApplicationContext());
            } else {
                mYun = new YunDataStore(context);
            }
        }
        // If the cloud map is missing, or has no entry for the item type, the method logs and
        // returns, and no listener hears about this item.
        if(null == XCloudApplications.getmCloudMap()) {
        	MyLogger.logI("XCloud", "getmCloudMap is empty");
        	return;
        }
        CloudInfo ci = XCloudApplications.getmCloudMap().get(
            item.getItemType());
        if(null == ci) {
        	MyLogger.logI("XCloud", "getci is empty");
        	return;
        }
        final String md5 = ci.getMd5();
        // This size is passed as max with every progress event. For example, 2048 bytes received
        // of an 8192-byte file reach the listener as size 2048 and max 8192.
        final long fileSize = ci.getSize();
        HttpCallback callback = new HttpCallback() {
        	@Override
            public void httpDownloadProcess(long size) {
                notifyhttpDownloadProcess(CALLBACK_DOWNLOAD,
                        item, size, fileSize);
            }

            @Override
            public void httpUploadProcess(long size) {

            }

            @Override
            public void httpResult(HttpResult result) {
                notifyhttpDownloadResult(CALLBACK_DOWNLOAD,
                        item, result);
                httpCallbacks.remove(this);
            }
        };
		// Applies the same Wi-Fi-only check as uploadData, but reports error number -7 through the
		// download result.
		if (!NetworkInfo.isNetworkWifi(context)
        	&& Utils.getSettings(context,
			"xcloud_settings",
			"settings_wifi_only")) {
        	HttpResult errorResult = new HttpResult();
			errorResult.mErrorNo = -7;
			notifyhttpDownloadResult(CALLBACK_DOWNLOAD, item, errorResult);
		} else {
			mYun.fileDownload(item.getItemType(), md5,
					item.getFilePath(), callback);
			httpCallbacks.add(callback);
		}
    }

    /**
     * Restores the item on its own XCloudRestoreThread and reports to the listener under
     * CALLBACK_RESTORE, using the same Activity-to-application context swap as the single-item
     * backupData.
     */
    public void restoreData(final Context context, final TransferItem item) {
        RestoreCallback entityRestoreCallback = new RestoreCallback() {
            @Override
            public void restoreResult(
                    TransferItem restoreItem,
                    boolean result) {
                notifyRestoreResult(CALLBACK_RESTORE, restoreItem,
                        result);
            }

            @Override
            public void restoreProcess(
                    TransferItem restoreItem,
                    int process) {
                notifyRestoreProcess(CALLBACK_RESTORE, restoreItem,
                        process);
            }
        };
        Context applicationApplicaiton = null;
		if (context instanceof Activity) {
			applicationApplicaiton = context.getApplicationContext();
		} else {
			applicationApplicaiton = context;
		}
		XCloudRestoreThread thread = new XCloudRestoreThread(applicationApplicaiton, item, entityRestoreCallback);
    	thread.start();
    	mRestoreThreadList.add(thread);
    }

    /**
     * Creates the instance on first call and registers it with XCloudApplications. Later calls
     * return the same object until clearCallback resets it.
     */
    public static TransferListCallback getInstance() {
    	Log.i("scl", "mCallback:" + mCallback);
    	if (mCallback == null) {
    		mCallback = new TransferListCallback();
    		XCloudApplications.getInstance().setmCallback(mCallback);
    	}

    	return mCallback;
    }

    /**
     * A null callback is ignored, and a second listener under the same name replaces the first.
     */
    public void addCallback(String name, Callback callback) {
        if (callback != null) {
            callbacks.put(name, callback);
        }

    }

    public void removeCallback(Callback callback) {
        // callbacks are keyed by name, so remove every entry holding this callback
        callbacks.values().removeAll(Collections.singleton(callback));

    }

    /**
     * This and the other notify methods drop the event when no listener is registered under name.
     */
    private void notifyhttpDownloadProcess(String name,
                                           TransferItem item, long size, long max) {
    	if (callbacks.get(name) != null) {
            callbacks.get(name).httpDownloadProcess(item, size, max);
        }
    }

    private void notifyhttpDownloadResult(String name,
                                          TransferItem item, HttpResult result) {
        if (callbacks.get(name) != null) {
            callbacks.get(name).httpDownloadResult(item, result);
        }
    }

    private void notifyhttpUploadResult(String name,
                                        TransferItem item, HttpResult result) {
        if (callbacks.get(name) != null) {
            callbacks.get(name).httpUploadResult(item, result);
        }
    }

    private void notifyhttpUploadProcess(String name,
                                         TransferItem item, long size) {
        if (callbacks.get(name) != null) {
            callbacks.get(name).httpUploadProcess(item, size);
        }
    }

    private void notifyBackupProcess(String name,
                                     TransferItem item, int progress) {
        Callback callback = callbacks.get(name);
        if (callback != null) {
            callback.backupProcess(item, progress);
        }
    }

    private void notifyBackupResult(String name,
                                    TransferItem item, boolean result) {
        Callback callback = callbacks.get(name);
        if (callback != null) {
            callback.backupResult(item, result);
        }
    }

    private void notifyRestoreProcess(String name,
                                      TransferItem item, int progress) {
        Callback callback = callbacks.get(name);
        if (callback != null) {
            callback.restoreProcess(item, progress);
        }
    }

    private void notifyRestoreResult(String name,
                                     TransferItem item, boolean result) {
        Callback callback = callbacks.get(name);
        if (callback != null) {
            callback.restoreResult(item, result);
        }
    }

    /**
     * Sets the cancel flag on the last multi-item backup thread and on every listed backup and
     * restore thread. It then sets the global XCloudApplications cancel flag and asks the shared
     * YunDataStore to cancel all of its tasks.
     */
    public void clearTaskAndThread() {
    	MyLogger.logI("XCloud", "clearTaskAndThread");
        if (mBackupThread != null) {
            mBackupThread.setCancel(true);
        }
        if (mBackupThreadList != null) {
        	for (XCloudBackupThread thread : mBackupThreadList) {
        		thread.setCancel(true);
        	}
        }
        if (mRestoreThreadList != null) {
        	for (XCloudRestoreThread thread : mRestoreThreadList) {
        		thread.setCancle(true);
        	}
        }
        XCloudApplications.mIsCancel = true;
        if (mYun != null) {
        	mYun.cancelAllTask();
        }
    }

    /**
     * Only drops the static reference; running threads and the old instance's listeners are left
     * untouched. The next getInstance builds a fresh instance with no listeners and registers it
     * again.
     */
    public static void clearCallback() {
        mCallback = null;
        return;
    }

    /**
     * Implemented by listeners. Which methods fire depends on the key the listener was added
     * under.
     */
    public interface Callback {
        void backupResult(TransferItem item, boolean result);

        void backupProcess(TransferItem item, int process);

        void restoreResult(TransferItem item, boolean result);

        void restoreProcess(TransferItem item, int process);

        void httpDownloadProcess(TransferItem item, long size, long max);

        void httpDownloadResult(TransferItem item, HttpResult result);

        void httpUploadProcess(TransferItem item, long size);

        void httpUploadResult(TransferItem item, HttpResult result);

    }
}
