package com.velsatec.xcloud.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.modules.WlanBackupComposer;
import com.velsatec.xcloud.datatransfer.utils.FileUtils;
import com.velsatec.xcloud.datatransfer.utils.ModuleType;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.OnBackupDoneListener;

import java.io.File;
import java.util.List;

/**
 * Runs the given composers one after another on this thread. For the module with type 8192 the
 * thread first blocks until its composer has received the list or a 30 s timeout fires.
 */
public class AutoBackupThread extends Thread implements WlanBackupComposer.OnBackupWlanListener{
	private static final int WLAN_NOTIFY = 10;
	private Context mContext;
	private List<Composer> mComposerList;
	private String mBackupFolder;
	private Object mWlanbackupLock = new Object();
	private OnBackupDoneListener mOnBackupDoneListner ;
	private boolean isWlanBackupSuccess = false;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this object. Its
	 * timeout message wakes the waiting backup thread; only a reply sets the WLAN step successful.
	 */
	private Handler mHandlerWlan = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WLAN_NOTIFY:
				synchronized (mWlanbackupLock) {
					mWlanbackupLock.notify();
				}
				break;
			default:
				break;
			}
		};
	};

	private Object mLock = new Object();
	private boolean mIsPause = false;
	private boolean mIsCancle = false;

	public AutoBackupThread(Context context, String backupFolder,
			List<Composer> composerList) {
		mComposerList = composerList;
		this.mContext = context;
		mBackupFolder = backupFolder;
	}

	public void setPause(boolean isPause) {
		mIsPause = isPause;
	}

	public final boolean isPaused() {
		return mIsPause;
	}

	public void setCancel(boolean isCancle) {
		mIsCancle = isCancle;
	}

	public final boolean isCanceled() {
		return mIsCancle;
	}

	/**
	 * Clears the pause flag and wakes one thread waiting on mLock. It does nothing when not
	 * paused.
	 */
	public final void continueRestore() {
		if (mIsPause) {
			synchronized (mLock) {
				mIsPause = false;
				mLock.notify();
			}
		}
	}

	@Override
	public void run() {
		MyLogger.logD("XCloud", "begin AutoBackupThread");
		boolean result = true;
		if (mComposerList != null) {
			for (Composer composer : mComposerList) {
				// The wlan listener is set before init sends the backup broadcast, so an early
				// reply is not lost.
				isWlanBackupSuccess = false;
				if (composer.getModuleType() == 8192) {
					((WlanBackupComposer) composer)
							.setOnBackupWlanListener(this);
				}
				result = composer.init();
				XCloudApplications.setItemCountMap(composer.getModuleType(),
						composer.getCount());
				MyLogger.logI("XCloud",
						"auto composer:" + composer.getModuleType());

				// Starts the 30000 ms fallback. Whichever of onFinishBackupWlan or the timeout
				// message comes first releases the wait; only the former sets the flag. On success
				// the received list is composed like any other module.
				if (composer.getModuleType() == 8192) {
					// 等待wlan备份完成
					mHandlerWlan.sendEmptyMessageDelayed(WLAN_NOTIFY, 30000);
					synchronized (mWlanbackupLock) {
						try {
							MyLogger.logI("XCloud", "wlanbackup lock");
							if (!isWlanBackupSuccess) {
								mWlanbackupLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mHandlerWlan.removeMessages(WLAN_NOTIFY);
					MyLogger.logI("XCloud",
							"isWlanBackupSuccess:" + isWlanBackupSuccess);
					if (!isWlanBackupSuccess) {
						composer.onEnd();
						continue;
					}
				}

				composer.onStart();
				// Entities are composed one at a time, 200 ms apart. A false result ends this
				// module early, and the loop still goes on to the next composer.
				while (!composer.isAfterLast()) {
					result = composer.composeOneEntity();
					if (!result) {
						break;
					}
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// The media scan runs after each non-WLAN module, including one that stopped
				// early.
				sendScanFileRequests(composer.getModuleType(), mContext);
				composer.onEnd();

			}
			// Only the last result assigned reaches the listener. With a null composer list, the
			// listener is never called.
			if (mOnBackupDoneListner != null)
				mOnBackupDoneListner.onFinishBackup(result);
		}

	}

	/**
	 * 根据当前模块类型，扫描此模块生成的文件
	 * 
	 * @param type
	 */
	private void sendScanFileRequests(int type, Context context) {
		String moduleBackupFolder = ModuleType.sModuleTpyeFolderInfo.get(type);
		if (type == 16) {
			FileUtils.scanPathforMediaStore(mBackupFolder, context);
		} else if (moduleBackupFolder != null) {
			FileUtils.scanPathforMediaStore(mBackupFolder + File.separator
					+ moduleBackupFolder, context);

		}
	}

	public void setOnBackupDoneListner(OnBackupDoneListener listner) {
		this.mOnBackupDoneListner = listner;
	}

	@Override
	public void onFinishBackupWlan() {
		synchronized (mWlanbackupLock) {
			MyLogger.logI("XCloud", "wlanbackup lock notify");
			mWlanbackupLock.notify();
			isWlanBackupSuccess = true;
		}
	}

}
