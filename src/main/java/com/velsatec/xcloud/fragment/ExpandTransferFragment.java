/*
 * Drives the backup or restore screen of a cloud transfer: it builds an expandable list of the
 * selected data types, runs each one through local backup, upload, download or on-device restore,
 * and shows per-item progress. updateSelectedState reads the selected types and direction from the
 * host activity. For a restore it starts processing at once; for a backup it posts a message that
 * runs a local backup thread, and that thread's completion leads to startTransfer filling in sizes
 * and counts. startTransferProcess then picks upload, download, direct restore or a finished state
 * for each item by comparing MD5s with the application-wide cloud map. Network and restore
 * callbacks update the shared TransferItem objects and refresh the list through mHandler, while a
 * long press can drop a pending item and a user change or destruction clears every task.
 */
package com.velsatec.xcloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.data.DataStore;
import com.velsatec.misdk.data.FileInfo;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.activity.XCloudMainTabActivity;
import com.velsatec.xcloud.adapter.TransferExpandableAdapter;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.DeleteFolderTask;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.CloudInfoUpdateListener;
import com.velsatec.xcloud.model.DownloadContactFile;
import com.velsatec.xcloud.model.DownloadFile;
import com.velsatec.xcloud.model.GetContactFileInfo;
import com.velsatec.xcloud.model.OnBackupDoneListener;
import com.velsatec.xcloud.model.OnRestoreDoneListener;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.UploadFile;
import com.velsatec.xcloud.model.XCloudInfo;
import com.velsatec.xcloud.presenter.XCloudBackupThread;
import com.velsatec.xcloud.presenter.XCloudRestoreThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExpandTransferFragment extends Fragment implements TransferExpandableAdapter.TryAgainListener,
	DeleteFolderTask.onDeleteFolderDoneListener, DownloadContactFile.DownloadContactFileListener,
	DownloadFile.DownloadFileListener, GetContactFileInfo.GetContactFileInfoListener, OnBackupDoneListener,
	OnRestoreDoneListener, UploadFile.UploadFileListener, XCloudInfo.GetCloudInfoListener {

    private final String CLASS_TAG = "DataTransfer/ExpandTransferActivity";
    /**
     * Type names chosen in the host activity; updateSelectedState replaces this list while the
     * fragment is added.
     */
    ArrayList<String> selectedArrayList = new ArrayList<String>();
    /**
     * Either "backup" or "restore"; every branch below compares against these two strings, so any
     * other value starts no transfer.
     */
    String mTransferType = null;
    /**
     * Folder handed to the local backup thread, read in onCreateView from
     * Utils.getBackupStoragePath.
     */
    private String mBackupFolderPath = null;

    private View mFragmentView;
    private ExpandableListView mExpandablelistview;
    /**
     * Children per group: index 0 starts as the list of items to process, and index 1 starts empty
     * and is what the long-click handler treats as already transferred.
     */
    private ArrayList<ArrayList<TransferItem>> mChildList;
    private ArrayList<String> mGroupList;
    /**
     * mTransferItemList and mwaitProcessItemList are two lists holding the same TransferItem
     * objects, so a state set through one is seen through the other; the first becomes group 0 of
     * the adapter, the second is what startTransfer, isRunningProcess and clearTaskAndView walk.
     */
    private ArrayList<TransferItem> mTransferItemList;
    private ArrayList<TransferItem> mwaitProcessItemList;
    /**
     * Selected types that match one of the six known names, in selection order; index i here pairs
     * with index i of mwaitProcessItemList in startTransfer.
     */
    private ArrayList<String> mTransferTypeList;
    private TransferExpandableAdapter mTransferExpandableAdapter;
    private TextView mTransferEmptyTv;
    private YunDataStore mYunDataStore;
    private UserAccount mUserAccount;
    private DataStore mDataStore;
    private CloudInfoUpdateListener mCloudInfoUpdateListener;
    /**
     * One restore thread reference per data type; starting a restore for a type replaces the
     * reference, and pause, resume and cancel are routed by type name to whichever thread it
     * holds.
     */
    XCloudRestoreThread contactRestoreThread;
    XCloudRestoreThread smsRestoreThread;
    XCloudRestoreThread calllogRestoreThread;
    XCloudRestoreThread calendarRestoreThread;
    XCloudRestoreThread bookmarkRestoreThread;
    XCloudRestoreThread fmradioRestoreThread;

    /**
     * Local backup thread; clearTaskAndView asks it to cancel.
     */
    private XCloudBackupThread xcloudBackupThread;

    // 30 refreshes the list view, 50 starts the local backup
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);

	    // A Handler built with no arguments runs on the looper of the thread that created the
	    // fragment, so callbacks from the restore and transfer threads reach notifyDataSetChanged
	    // here instead of calling it themselves.
	    switch (msg.what) {
	    case 30:
		mTransferExpandableAdapter.notifyDataSetChanged();
		break;
	    case 50:
		directStartBackup();
		break;
	    default:
	    }
	};
    };

    // Not attached to the list view
    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	    MyLogger.logI("XCloud", "onChildClick");
	    parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    parent.setFocusable(true);
	    return false;
	}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	MyLogger.logI("XCloud", "ExpandTransferActivity onCreateView isadd:" + isAdded());
	// The inflated view is kept across calls, while the data stores, account and type list are
	// rebuilt each time.
	if (mFragmentView == null) {
	    mFragmentView = inflater.inflate(R.layout.xcloud_transfer, container, false);
	}
	// mUserAccount is what onResume reads to detect a user change, so it must exist before the
	// first resume.
	mYunDataStore = new YunDataStore(getActivity());
	mDataStore = new DataStore(getActivity());
	mUserAccount = new UserAccount(getActivity());
	mTransferTypeList = new ArrayList<String>();
	mBackupFolderPath = Utils.getBackupStoragePath(getActivity());
	mTransferEmptyTv = (TextView) mFragmentView.findViewById(R.id.empty_view);
	mExpandablelistview = (ExpandableListView) mFragmentView.findViewById(R.id.expandablelistview);
	mExpandablelistview.setOnItemLongClickListener(mOnItemLongClickListener);
	mExpandablelistview.setGroupIndicator(null);
	// Group clicks are consumed, so the two headers can't be collapsed after updateSelectedState
	// expands them.
	mExpandablelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

	    @Override
	    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	    }

	});

	// Clears the application-wide record of an open cancel dialog and its item, which
	// showCancelTaskDialog sets.
	XCloudApplications.setDeleteDialogShow(false);
	XCloudApplications.setDeleteItem(null);

	return mFragmentView;
    }

    /**
     * Returns the live list, not a copy; it is null until updateSelectedState has run with a
     * non-empty selection.
     */
    public ArrayList<TransferItem> getProcessingList() {
	return mwaitProcessItemList;
    }

    @Override
    public void onStart() {
	super.onStart();
	MyLogger.logI("XCloud", "ExpandTransferActivity onStart isadd:" + isAdded());
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	MyLogger.logI("XCloud", "ExpandTransferActivity onAttach isadd:" + isAdded());
    }

    @Override
    public void onCreate(Bundle onCreate) {
	super.onCreate(onCreate);
	MyLogger.logI("XCloud", "ExpandTransferActivity onCreate isadd:" + isAdded());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	MyLogger.logI("XCloud", "ExpandTransferActivity onActivityCreated isadd:" + isAdded());
    }

    @Override
    public void onResume() {
	super.onResume();
	MyLogger.logI("XCloud", "fragment:" + this + "ExpandTransferActivity onResume isadd:" + isAdded());
	// A changed user id, or no credential at all, drops every task and the list; the new id is
	// stored first, so a later resume with the same user keeps the list.
	if(null != mUserAccount && null != mUserAccount.getUserCredential()){
	    String userId = mUserAccount.getUserCredential().mUserId;
	    if (!userId.equals(Utils.getLastUserId(getActivity()))) {
	    	Utils.setLastUserId(getActivity(), userId);
	    	clearTaskAndView();
	    }
	} else {
	    clearTaskAndView();
	}
    }

    @Override
    public void onPause() {
	super.onPause();
	MyLogger.logI("XCloud", "ExpandTransferActivity onPause isadd:" + isAdded());
    }

    @Override
    public void onStop() {
	super.onStop();
	MyLogger.logI("XCloud", "ExpandTransferActivity onStop isadd:" + isAdded());
    }

    public void setCloudInfoUpdateListener(CloudInfoUpdateListener cloudInfoUpdateListener) {
	this.mCloudInfoUpdateListener = cloudInfoUpdateListener;
    }

    /**
     * Rebuilds the whole screen from the activity's current selection and starts it; a second call
     * replaces the old items, groups and adapter.
     */
    public void updateSelectedState() {
	MyLogger.logI("XCloud", "mExpandablelistview:" + mExpandablelistview);
	if (null != mExpandablelistview) {
	    mExpandablelistview.setVisibility(View.VISIBLE);
	}
	MyLogger.logI("XCloud", "mTransferEmptyTv:" + mTransferEmptyTv);
	if (null != mTransferEmptyTv) {
	    mTransferEmptyTv.setVisibility(View.GONE);
	}
	
	if (isAdded()) {
	    XCloudMainTabActivity activity = (XCloudMainTabActivity) getActivity();
	    selectedArrayList = activity.getTransferedList();
	    mTransferType = activity.getTransferType();
	} else {
	    MyLogger.logI("XCloud", "is not Added");
	}
	if (null != selectedArrayList) {
	    MyLogger.logI("XCloud", "selectedArrayList:" + selectedArrayList.toString() + " mTransferType:" + mTransferType);
	} else {
	    MyLogger.logI("XCloud", "selectedArrayList is null");
	}
	// On a null or empty selection nothing is rebuilt or started, though the list view has already
	// been made visible; type names outside the six below are dropped.
	if (null != selectedArrayList && selectedArrayList.size() > 0) {
	    mTransferTypeList.clear();
	    for (String type : selectedArrayList) {
		if ("contacts_new".equals(type)) {
		    mTransferTypeList.add("contacts_new");
		} else if ("message_new".equals(type)) {
		    mTransferTypeList.add("message_new");
		} else if ("callRecording_new".equals(type)) {
		    mTransferTypeList.add("callRecording_new");
		} else if ("calendar".equals(type)) {
		    mTransferTypeList.add("calendar");
		} else if ("browser_new".equals(type)) {
		    mTransferTypeList.add("browser_new");
		} else if ("fmradio".equals(type)) {
		    mTransferTypeList.add("fmradio");
		}
	    }
	    // Each item starts in state 6, the same state the upload and download progress callbacks
	    // set, with its local file path taken from Utils.getTransferFilePath for that type.
	    mTransferItemList = new ArrayList<TransferItem>();
	    mwaitProcessItemList = new ArrayList<TransferItem>();
	    MyLogger.logI("XCloud", "mTransferTypeList size:" + mTransferTypeList.size());
	    for (int k = 0; k < mTransferTypeList.size(); k++) {
		String type = mTransferTypeList.get(k);
		String name = Utils.getTransferName(getActivity(), mTransferTypeList.get(k));
		String path = Utils.getTransferFilePath(getActivity(), mTransferTypeList.get(k));
		TransferItem item = new TransferItem();
		item.setItemType(type);
		item.setItemName(name);
		item.setFilePath(path);
		item.setState(6);
		mTransferItemList.add(item);
		mwaitProcessItemList.add(item);
	    }

	    // Group headers depend on direction; with neither direction mGroupList stays empty.
	    mGroupList = new ArrayList<String>();
	    if ("restore".equals(mTransferType)) {
		mGroupList.add(getString(R.string.in_processing_restore));
		mGroupList.add(getString(R.string.processed_restore));
	    } else if ("backup".equals(mTransferType)) {
		mGroupList.add(getString(R.string.in_processing_backup));
		mGroupList.add(getString(R.string.processed_backup));
	    }

	    // Group 0 is the same list object as mTransferItemList; group 1 starts empty.
	    mChildList = new ArrayList<ArrayList<TransferItem>>();
	    mChildList.add(mTransferItemList);
	    mChildList.add(new ArrayList<TransferItem>());
	    mTransferExpandableAdapter = new TransferExpandableAdapter(getActivity(), mGroupList, mChildList);
	    mTransferExpandableAdapter.setTryAgainListener(this);
	    mExpandablelistview.setAdapter(mTransferExpandableAdapter);

	    // Both groups are expanded once here and the group click handler keeps them open.
	    for (int x = 0; x < mTransferExpandableAdapter.getGroupCount(); x++) {
		mExpandablelistview.expandGroup(x);
	    }
	    // Restore goes straight to startTransferProcess without sizes or counts; backup first runs
	    // the local backup thread via message 50, and onFinishBackup then calls startTransfer.
	    if ("restore".equals(mTransferType)) {
		startTransferProcess(mwaitProcessItemList);
	    } else if ("backup".equals(mTransferType)) {
		mHandler.sendEmptyMessage(50);
	    }
	} else {
	    MyLogger.logI("XCloud", "selectedArrayList is empty");
	}

    }

    /**
     * Fills in each item's local file size and item count before processing, so the progress
     * callbacks have totals to divide by. Example: for "message_new" the composer gives a module
     * type key, and the count stored under that key in the shared SparseIntArray becomes the item
     * number; a missing key gives 0, and an exception from the composer lookup leaves key and
     * number at 0.
     */
    public void startTransfer() {
	if (null == mwaitProcessItemList || mwaitProcessItemList.size() == 0) {
	    MyLogger.logI("XCloud", "startTransfer mwaitProcessItemList is empty");
	    return;
	}
	for (int i = 0; i < mTransferTypeList.size(); i++) {
	    String type = mTransferTypeList.get(i);
	    SparseIntArray itemCountMap = XCloudApplications.getItemCountMap();
	    Composer composer = Utils.getCurrentComposer(getActivity(), type);
	    int key = 0;
	    int number = 0;
	    try {
		key = composer.getModuleType();
		number = itemCountMap.get(key);
	    } catch (Exception e) {
	    }
	    MyLogger.logI("XCloud", "type:" + type + " number:" + number);
	    if (null != mwaitProcessItemList && mwaitProcessItemList.size() > 0) {
		TransferItem item = mwaitProcessItemList.get(i);
		if (null != item) {
		    // File.length gives 0 for a file that doesn't exist, so a missing backup file gets
		    // size 0 here and is then finished with state 3 in startTransferProcess.
		    long fileSize = new File(item.getFilePath()).length();
		    item.setFileSize(fileSize);
		    item.setNumber(number);
		}
	    } else {
		break;
	    }
	}
	startTransferProcess(mwaitProcessItemList);
    }

    /**
     * Decides per item what happens next from direction, local file and cloud map. Items already
     * in state 5 are left alone, so this can be rerun on group 0 after a cancel without restarting
     * running restores.
     */
    private void startTransferProcess(ArrayList<TransferItem> processList) {
	MyLogger.logI("XCloud", "startTransferProcess");
	if (null == processList || processList.size() == 0) {
	    MyLogger.logI("XCloud", "startTransferProcess processList is null");
	    return;
	}
	for (int j = 0; j < processList.size(); j++) {
	    TransferItem item = processList.get(j);
	    File localFile = new File(item.getFilePath());
	    // A backup with no local file can't be uploaded, so it is handed to the finished path with
	    // state 3.
	    if ("backup".equals(mTransferType) && !localFile.exists()) {
		item.setState(3);
		updateListForFinished(item);
		continue;
	    }
	    if (item.getState() == 5) {
		MyLogger.logI("XCloud", item.getItemName() + " is recoverying");
		continue;
	    }
	    // The cloud map is application-wide and keyed by type name; clearTaskAndView sets it to
	    // null.
	    if (null != XCloudApplications.getmCloudMap()) {
		MyLogger.logI("XCloud", "XCloudApplications.getmCloudMap is not empty");
		CloudInfo ci = (CloudInfo) XCloudApplications.getmCloudMap().get(item.getItemType());
		MyLogger.logI("XCloud", "ci:" + ci);
		if (null != ci) {
		    MyLogger.logI("XCloud", "ci count:" + ci.getCount());
		    String md5 = ci.getMd5();
		    // Matching MD5s of the cloud entry and the local file: a backup needs no upload and
		    // finishes with state 4, and a restore reads the local file directly as kind 3, with
		    // the cloud count as the total for onRestoreProcess.
		    if (md5.equals(Utils.getFileMd5(item.getFilePath()))) {
			MyLogger.logI("XCloud", "file is the latest");
			if ("backup".equals(mTransferType)) {
			    item.setState(4);
			    updateListForFinished(item);
			} else if ("restore".equals(mTransferType)) {
			    item.setNumber(ci.getCount());
			    item.setKind(3);
			    item.setState(5);
			    startSingleItemRestore(item);
			}
		    } else {
			// Differing MD5s start a transfer; kind records which one so onTryAgainListener can
			// repeat it, 1 for upload and 2 for download.
			if ("backup".equals(mTransferType)) {
			    item.setKind(1);
			    item.setState(6);
			    Utils.xCloudUploadFile(this, mYunDataStore, item);
			} else if ("restore".equals(mTransferType)) {
			    item.setNumber(ci.getCount());
			    item.setKind(2);
			    item.setState(6);
			    Utils.xCloudDownloadFile(this, mYunDataStore, item);
			}
		    }
		} else {
		    if ("backup".equals(mTransferType)) {
			item.setKind(1);
			item.setState(6);
			Utils.xCloudUploadFile(this, mYunDataStore, item);
		    } else if ("restore".equals(mTransferType)) {
			// Without a cloud entry, "fmradio" is still restored from the local file; the return
			// ends the loop, so items after it in the list are not started by this call. Other
			// restore types finish with state 3.
			if ("fmradio".equals(item.getItemType())) {
			    startSingleItemRestore(item);
			    return;
			} else {
			    item.setState(3);
			    updateListForFinished(item);
			}		
		    }
		}
	    } else {
		// With no cloud map, backups upload anyway and keep their current state, while restores
		// finish with state 3.
		if ("backup".equals(mTransferType)) {
		    item.setKind(1);
		    Utils.xCloudUploadFile(this, mYunDataStore, item);
		} else if ("restore".equals(mTransferType)) {
		    item.setState(3);
		    updateListForFinished(item);
		}
	    }
	}
    }

    /**
     * Starts a restore thread for one item, stored by type so the pause, resume and stop methods
     * can find it; an unknown type starts nothing and leaves the state unchanged. State 5 is what
     * startTransferProcess skips and what the long-click handler pauses.
     */
    private void startSingleItemRestore(TransferItem item) {
	String type = item.getItemType();
	MyLogger.logI("XCloud", "startSingleItemRestore type:" + type);
	if ("contacts_new".equals(type)) {
	    contactRestoreThread = new XCloudRestoreThread(getActivity(), item);
	    contactRestoreThread.start();
	    contactRestoreThread.setOnRestoreDoneListener(this);
	    item.setState(5);
	} else if ("message_new".equals(type)) {
	    smsRestoreThread = new XCloudRestoreThread(getActivity(), item);
	    smsRestoreThread.start();
	    smsRestoreThread.setOnRestoreDoneListener(this);
	    item.setState(5);
	} else if ("callRecording_new".equals(type)) {
	    calllogRestoreThread = new XCloudRestoreThread(getActivity(), item);
	    calllogRestoreThread.start();
	    calllogRestoreThread.setOnRestoreDoneListener(this);
	    item.setState(5);
	} else if ("calendar".equals(type)) {
	    calendarRestoreThread = new XCloudRestoreThread(getActivity(), item);
	    calendarRestoreThread.start();
	    calendarRestoreThread.setOnRestoreDoneListener(this);
	    item.setState(5);
	} else if ("browser_new".equals(type)) {
	    bookmarkRestoreThread = new XCloudRestoreThread(getActivity(), item);
	    bookmarkRestoreThread.start();
	    bookmarkRestoreThread.setOnRestoreDoneListener(this);
	    item.setState(5);
	} else if ("fmradio".equals(type)) {
	    fmradioRestoreThread = new XCloudRestoreThread(getActivity(), item);
	    fmradioRestoreThread.start();
	    fmradioRestoreThread.setOnRestoreDoneListener(this);
	    item.setState(5);
	}

    }

    @Override
    public void onFinishRestore(boolean result, TransferItem item) {
	MyLogger.logI("XCloud", "onfinishrestore");
	if (item.getCancleRecovery()) {
	    item.setState(2);
	} else {
	    item.setState(1);
	    updateListForFinished(item);
	}

    }

    /**
     * Progress is the share of restored records against the item number. Example: 30 of 120 gives
     * 0.25, so progress 25 and description "30/120"; the number comes from the cloud count set in
     * startTransferProcess.
     */
    @Override
    public void onRestoreProcess(int number, TransferItem item) {
	double d_number = number;
	double d_totalnumber = item.getNumber();
	double temp = d_number / d_totalnumber;
	int process = (int) (temp * 100);
	item.setProcess(process);
	item.setProcessDesc(number + "/" + item.getNumber());
	item.setState(5);
	updateListForInprocess();
    }

    @Override
    public void onUploadResult(HttpResult result, TransferItem item) {
	MyLogger.logI("XCloud", item.getItemType() + " xcloud upload result:" + result.mErrorNo + "number:"
		+ item.getNumber());
	// A successful upload finishes the item and asks the cloud for fresh info; onGetResult passes
	// the returned map to the registered CloudInfoUpdateListener.
	if (result.mErrorNo == 0) {
	    item.setState(1);
	    updateListForFinished(item);
	    XCloudInfo xcloudInfo = new XCloudInfo(mYunDataStore);
	    xcloudInfo.setGetCloudInfoListener(this);
	    xcloudInfo.getCloudInfo();
	} else {
	    item.setState(2);
	    updateListForInprocess();
	    // Error -5 with status 23 shows the version_code_too_low toast, only while the fragment is
	    // added, since getString needs an attached activity.
	    if (result.mErrorNo == -5 && result.getStatus() == 23) {
		if (isAdded()) {
		    Utils.showToast(getActivity(), getString(R.string.version_code_too_low));
		}
	    }
	}
	// The empty view shows only when both groups are empty; the same check appears in
	// updateListForItemRemoved and updateDownloadResult.
	if (((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0)).size() == 0
		&& ((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(1)).size() == 0) {
	    mTransferEmptyTv.setVisibility(View.VISIBLE);
	} else {
	    mTransferEmptyTv.setVisibility(View.GONE);
	}
    }

    @Override
    public void onUploadProcess(long wroteSize, TransferItem item) {
	long localFileSize = item.getFileSize();
	MyLogger.logI("XCloud", "localfilesize:" + localFileSize + " process:" + wroteSize);
	double d_wroteSize = wroteSize;
	double d_localFileSize = localFileSize;
	double temp = d_wroteSize / d_localFileSize;
	int process = (int) (temp * 100);
	if (process > 99) {
	    process = 99;
	}
	// Reaching the total never shows as complete, because the shown size is cut to 95 percent of
	// the file.
	if (wroteSize >= localFileSize) {
	    wroteSize = localFileSize * 95 / 100;
	}
	String wroteSizeDesc = null;
	String totalSizeDesc = null;
	if (wroteSize >= 1000) {
	    long kb_wroteSize = wroteSize / 1000;
	    long kb_fileSize = localFileSize / 1000;
	    // When both sizes give the same kilo count, the shown one is lowered by one, floored at 0.
	    // Example: 1500 of 1500 bytes is first cut to 1425, both give 1, so the shown count
	    // becomes 0 and the check below sets progress 0.
	    if (kb_wroteSize == kb_fileSize) {
		kb_wroteSize = kb_wroteSize - 1;
		if (kb_wroteSize <= 0) {
		    kb_wroteSize = 0;
		}
	    }
	    // the progress check below uses the shown size
	    wroteSize = kb_wroteSize;
	    // When the fragment is not added both texts stay null, and the description is built from
	    // them as "null/null".
	    if (isAdded()) {
		wroteSizeDesc = kb_wroteSize + this.getString(R.string.kilo_bytes);
		totalSizeDesc = kb_fileSize + this.getString(R.string.kilo_bytes);
	    }
	} else {
	    if (isAdded()) {
		wroteSizeDesc = wroteSize + this.getString(R.string.bytes);
		totalSizeDesc = localFileSize + this.getString(R.string.bytes);
	    }
	}
	// With a file size of 0 the division gives Infinity or NaN, cast to the int maximum (capped at
	// 99) or 0, but the shown size has been cut to 0, so progress ends at 0.
	if (wroteSize == 0) {
	    item.setProcess(0);
	} else {
	    item.setProcess(process);
	}

	item.setProcessDesc(wroteSizeDesc + "/" + totalSizeDesc);
	// State 6 marks a running transfer, which isRunningProcess counts as running.
	item.setState(6);
	updateListForInprocess();
    }

    @Override
    public void onDownloadResult(HttpResult result, TransferItem item) {
        MyLogger.logI("XCloud", item.getItemType() + " xcloud download result:" + result.mErrorNo);
        updateDownloadResult(result, item);
    }

    @Override
    public void onDownloadProcess(long readCount, TransferItem item, long fileSize) {
      MyLogger.logI("XCloud", "cloudFileSize:" + fileSize + " process:" + readCount);
      updateDownloadProcess(readCount, fileSize, item);
    }

    @Override
    public void onGetResult(HttpResult result) {
	if (result.mErrorNo == 0) {
	    HashMap<String, CloudInfo> resultObj = (HashMap<String, CloudInfo>) result.getResultObject();
	    if (null != resultObj && null != mCloudInfoUpdateListener) {
		mCloudInfoUpdateListener.onUpdateCloudInfo(resultObj);
	    }
	}

    }

    @Override
    public void onTryAgainListener(TransferItem item) {
	if (item.getKind() == 1) {
	    Utils.xCloudUploadFile(this, mYunDataStore, item);
	} else if (item.getKind() == 2) {
	    Utils.xCloudDownloadFile(this, mYunDataStore, item);
	} else if (item.getKind() == 3) {
	    startSingleItemRestore(item);
	}

    }

    /**
     * Shows the drop dialog for an item the long-click handler has already paused or stopped.
     * Application-wide flags record the open dialog and its item, and each way out of the dialog
     * resets them. No dialog appears when group 0 is empty or the activity is finishing.
     */
    private void showCancelTaskDialog(final TransferItem currentClickItem) {
	MyLogger.logI("XCloud", "showCancelTaskDialog");
	XCloudApplications.setDeleteDialogShow(true);
	XCloudApplications.setDeleteItem(currentClickItem);
	ArrayList<TransferItem> inprocess = (ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList()
		.get(0);
	if (null == inprocess || inprocess.size() == 0) {
	    MyLogger.logI("XCloud", "inprocessList is empty");
	    return;
	}
	AlertDialog deleteTaskDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_task_title)
		.setMessage(R.string.delete_task_message).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			XCloudApplications.setDeleteDialogShow(false);
			XCloudApplications.setDeleteItem(null);
			MyLogger.logI("XCloud", "cancel inprogresslist size:"
				+ ((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0)).size());

			// Keeping the item: unless it is in state 2, group 0 is processed again, restarting
			// the network tasks cancelAllTask stopped, and a restore in state 5, skipped by that
			// pass, is resumed.
			if(currentClickItem.getState()!=2){
			    startTransferProcess((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0));
			    if(currentClickItem.getState() == 5){
				continueRestore(currentClickItem.getItemType());
			    }
			}else{
			    MyLogger.logI("XCloud", "cancle currentClickItem state is failed");
			}
		    }
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			XCloudApplications.setDeleteDialogShow(false);
			XCloudApplications.setDeleteItem(null);
			// A running restore is resumed and then flagged cancelled, so onFinishRestore sets
			// state 2 instead of finishing it.
			if(currentClickItem.getState() == 5){
			    continueRestore(currentClickItem.getItemType());
			    currentClickItem.setCancleRecovery(true);
			    stopRecovery(currentClickItem.getItemType());
			}
			// The dropped item gets state 1 and is removed from the adapter, then the rest of
			// group 0 is processed again.
			currentClickItem.setState(1);
			updateListForItemRemoved(currentClickItem);
			startTransferProcess((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0));
			MyLogger.logI("XCloud", currentClickItem.getItemName() + " ok inprogresslist size:"
				+ ((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0)).size());
		    }
		}).create();
	// Only the buttons or back can close the dialog; back runs the same path as the cancel button.
	deleteTaskDialog.setCanceledOnTouchOutside(false);
	deleteTaskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	    @Override
	    public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		XCloudApplications.setDeleteDialogShow(false);
		XCloudApplications.setDeleteItem(null);
		if(currentClickItem.getState()!=2){
		    startTransferProcess((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0));
		    if(currentClickItem.getState() == 5){
			continueRestore(currentClickItem.getItemType());
		    }
		}else{
		    MyLogger.logI("XCloud", "back cancle currentClickItem state is failed");
		}
	    }
	});
	if(!getActivity().isFinishing()){
	    deleteTaskDialog.show();
	}    
    }

    /**
     * Pauses or unpauses the restore thread for a type; a type whose thread was never started is
     * ignored.
     */
    private void setRestorePauseState(String type, boolean state) {
	if ("contacts_new".equals(type)) {
	    if (null != contactRestoreThread) {
		contactRestoreThread.setPause(state);
	    }
	} else if ("message_new".equals(type)) {
	    if (null != smsRestoreThread) {
		smsRestoreThread.setPause(state);
	    }
	} else if ("callRecording_new".equals(type)) {
	    if (null != calllogRestoreThread) {
		calllogRestoreThread.setPause(state);
	    }
	} else if ("calendar".equals(type)) {
	    if (null != calendarRestoreThread) {
		calendarRestoreThread.setPause(state);
	    }
	} else if ("browser_new".equals(type)) {
	    if (null != bookmarkRestoreThread) {
		bookmarkRestoreThread.setPause(state);
	    }
	} else if ("fmradio".equals(type)) {
	    if (null != fmradioRestoreThread) {
		fmradioRestoreThread.setPause(state);
	    }
	}
    }

    /**
     * Resumes the restore thread for a type after setRestorePauseState paused it; a missing thread
     * is ignored.
     */
    private void continueRestore(String type) {
	if ("contacts_new".equals(type)) {
	    if (null != contactRestoreThread) {
		contactRestoreThread.continueRestore();
	    }
	} else if ("message_new".equals(type)) {
	    if (null != smsRestoreThread) {
		smsRestoreThread.continueRestore();
	    }
	} else if ("callRecording_new".equals(type)) {
	    if (null != calllogRestoreThread) {
		calllogRestoreThread.continueRestore();
	    }
	} else if ("calendar".equals(type)) {
	    if (null != calendarRestoreThread) {
		calendarRestoreThread.continueRestore();
	    }
	} else if ("browser_new".equals(type)) {
	    if (null != bookmarkRestoreThread) {
		bookmarkRestoreThread.continueRestore();
	    }
	} else if ("fmradio".equals(type)) {
	    if (null != fmradioRestoreThread) {
		fmradioRestoreThread.continueRestore();
	    }
	}
    }

    /**
     * Flags the restore thread for a type as cancelled; clearTaskAndView calls this for every
     * waiting item's type.
     */
    private void stopRecovery(String type) {
	MyLogger.logI("XCloud", "stopRecovery");
	if ("contacts_new".equals(type)) {
	    if (null != contactRestoreThread) {
		contactRestoreThread.setCancle(true);
	    }
	} else if ("message_new".equals(type)) {
	    if (null != smsRestoreThread) {
		smsRestoreThread.setCancle(true);
	    }
	} else if ("callRecording_new".equals(type)) {
	    if (null != calllogRestoreThread) {
		calllogRestoreThread.setCancle(true);
	    }
	} else if ("calendar".equals(type)) {
	    if (null != calendarRestoreThread) {
		calendarRestoreThread.setCancle(true);
	    }
	} else if ("browser_new".equals(type)) {
	    if (null != bookmarkRestoreThread) {
		bookmarkRestoreThread.setCancle(true);
	    }
	} else if ("fmradio".equals(type)) {
	    if (null != fmradioRestoreThread) {
		fmradioRestoreThread.setCancle(true);
	    }
	}
    }

    /**
     * Long press on a row: finished items and items in state 7, set while the local backup runs,
     * are left alone. Otherwise every network task is cancelled unless the item is in state 2, and
     * a restoring item in state 5 is paused before the dialog asks whether to drop it.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    MyLogger.logI("XCloud", "onItemLongClick");
	    Object objTag = view.getTag();
	    // A row whose tag is not a ChildViewHolder does nothing, but the press is still consumed
	    // by returning true.
	    if (objTag instanceof TransferExpandableAdapter.ChildViewHolder) {
		TransferExpandableAdapter.ChildViewHolder currentClickHolder = (TransferExpandableAdapter.ChildViewHolder) objTag;
		final TransferItem currentClickItem = currentClickHolder.transferItem;
		String type = currentClickItem.getItemType();
		ArrayList<TransferItem> successList = (ArrayList<TransferItem>) mTransferExpandableAdapter
			.getChildList().get(1);
		if (successList.contains(currentClickItem)) {
		    MyLogger.logI("XCloud", "item is transfered");
		} else {
		    if (currentClickItem.getState() == 7) {
			MyLogger.logI("XCloud", "item is TRANSFER_BACKING_UP");
		    } else {
			if(currentClickItem.getState()!=2){
			    MyLogger.logI("XCloud", "cacelalltask");
			    mYunDataStore.cancelAllTask();
			}			
			if (currentClickItem.getState() == 5) {
			    setRestorePauseState(type, true);
			}
			showCancelTaskDialog(currentClickItem);
		    }
		}
	    }

	    return true;
	}
    };

    /**
     * Reports whether a transfer or restore is under way: the loop stops at the first item in
     * state 6 or 5, and the answer is true only if group 0 is then non-empty. A null or empty list
     * gives false, as does the list emptied by clearTaskAndView.
     */
    public boolean isRunningProcess(){
	boolean isRunning = false;
	if (null == mwaitProcessItemList || mwaitProcessItemList.size() == 0) {
	    MyLogger.logI("XCloud", "----------isRunning:"+isRunning);
	    return isRunning;
	}
	for(int k=0;k<mwaitProcessItemList.size();k++){
	    TransferItem item = mwaitProcessItemList.get(k);
	    MyLogger.logI("XCloud", "-------item name:"+item.getItemName()+"item state:"+item.getState());
	    if (item.getState() == 6
			|| item.getState() == 5) {
		    if(null!=mChildList.get(0)&&mChildList.get(0).size()!=0){
			isRunning = true;	
		    }
		    break;
	    }
	    
	}
	MyLogger.logI("XCloud", "----------isRunning:"+isRunning);
	return isRunning;
    }

    @Override
    public void onFinishBackup(boolean result) {
	if (null != mwaitProcessItemList) {
	    for (TransferItem item : mwaitProcessItemList) {
		item.setState(-1);
	    }
	}
	startTransfer();
    }

    private void directStartBackup() {
	startPersonalDataBackup(mBackupFolderPath);
    }

    /**
     * A null or blank folder path starts nothing. Items switch to state 7 so the long-click
     * handler ignores them while the local backup runs.
     */
    private void startPersonalDataBackup(String backupFolderPath) {
	if (null != backupFolderPath && !backupFolderPath.trim().equals("")) {
	    xcloudBackupThread = new XCloudBackupThread(getActivity(), mBackupFolderPath, Utils.getBackUpComposerList(getActivity(),
		    mBackupFolderPath, mTransferTypeList));
	    xcloudBackupThread.start();
	    xcloudBackupThread.setOnBackupDoneListner(this);
	    if (null != mwaitProcessItemList) {
		for (TransferItem item : mwaitProcessItemList) {
		    item.setState(7);
		}
	    }
	}
    }

    @Override
    public void onDeleteFolderDone() {
	MyLogger.logI("XCloud", "onDeleteFolderDone");
	if (null != mBackupFolderPath) {
	    startPersonalDataBackup(mBackupFolderPath);
	}
    }

    /**
     * Hands the item to the adapter's updateChildList, then refreshes through the handler.
     */
    private void updateListForFinished(TransferItem item) {
	mTransferExpandableAdapter.updateChildList(item);
	updateListView();
    }

    private void updateListForInprocess() {
	updateListView();
    }

    private void updateListForItemRemoved(TransferItem item) {
	mTransferExpandableAdapter.removeChildList(item);
	if (((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0)).size() == 0
		&& ((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(1)).size() == 0) {
	    mTransferEmptyTv.setVisibility(View.VISIBLE);
	} else {
	    mTransferEmptyTv.setVisibility(View.GONE);
	}
	updateListView();
    }

    /**
     * Every refresh path ends here; updateListForInprocess adds nothing else, because progress is
     * already written into the TransferItem objects the adapter shows.
     */
    private void updateListView() {
	mHandler.sendEmptyMessage(30);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	MyLogger.logI("XCloud", "ExpandTransferActivity onDestroy");
	// Destruction runs the same teardown as a user change in onResume.
	clearTaskAndView();
    }

    /**
     * Stops everything this screen started: restore threads by type, the backup thread and all
     * cloud tasks, then drops the application-wide cloud map, shows the empty view and empties the
     * waiting list. With the map gone, the next startTransferProcess takes the no-map branch until
     * it is set again.
     */
    private void clearTaskAndView(){
	XCloudApplications.setDeleteDialogShow(false);
	XCloudApplications.setDeleteItem(null);
	if(null != XCloudApplications.getmCloudMap()){
	    XCloudApplications.setmCloudMap(null);
	}
	if (null != mwaitProcessItemList) {
	    for (TransferItem item : mwaitProcessItemList) {
		stopRecovery(item.getItemType());
	    }
	}
	if (null != xcloudBackupThread) {
	    xcloudBackupThread.setCancel(true);
	}
	if(null != mYunDataStore){
	    mYunDataStore.cancelAllTask();
	}
	showEmptyView();
	if(null != mwaitProcessItemList){
	    mwaitProcessItemList.clear();
	}
    }
    
    @Override
    public void onDestroyView() {
	super.onDestroyView();
	MyLogger.logI("XCloud", "ExpandTransferActivity onDestroyView isadd:" + isAdded());
    }

    @Override
    public void onDetach() {
	super.onDetach();
	MyLogger.logI("XCloud", "ExpandTransferActivity onDetach isadd:" + isAdded());
    }

    /**
     * Only switches views when both were found in onCreateView; the adapter and its groups are
     * kept.
     */
    public void showEmptyView() {
	MyLogger.logI("XCloud", "showEmptyView");
	if (null != mExpandablelistview && null != mTransferEmptyTv) {
	    mExpandablelistview.setVisibility(View.GONE);
	    mTransferEmptyTv.setVisibility(View.VISIBLE);
	}
    }

    @Override
    public void onGetContactFileInfoResult(HttpResult result, TransferItem item) {
	MyLogger.logI("XCloud", "onGetContactFileInfoResult result:" + result.mErrorNo);
	if (result.mErrorNo == 0) {
	    FileInfo fileInfo = (FileInfo) result.getResultObject();
	    DownloadContactFile downloadContactFile = new DownloadContactFile(getActivity(), mDataStore, fileInfo,
		    item);
	    downloadContactFile.setDownloadContactFileListener(this);
	    downloadContactFile.downloadContactFile();
	} else {
	    if(result.mErrorNo == -5){
		if(result.getStatus() == 2){
		    
		}
		item.setState(3);
		updateListForFinished(item);
	    }else{
		item.setState(2);
		updateListForInprocess();
	    }
	}

    }

    @Override
    public void onDownloadContactResult(HttpResult result, TransferItem item) {
        updateDownloadResult(result, item);
    }

    @Override
    public void onDownloadContactProcess(long readCount, long fileSize, final TransferItem item) {
	updateDownloadProcess(readCount, fileSize, item);
    }
    
    /**
     * Same arithmetic as onUploadProcess, with the cloud size from the callback as total. Example:
     * 40000 of 160000 bytes gives 25 and 40/160 kilo.
     */
    private void updateDownloadProcess(long readCount, long fileSize, final TransferItem item) {
	long cloudFileSize = fileSize;
	long downloadedSize = readCount;
	double d_downloadedSize = downloadedSize;
	double d_totalSize = cloudFileSize;
	double temp = d_downloadedSize / d_totalSize;
	int process = (int) (temp * 100);
	if (process > 99) {
	    process = 99;
	}
	String downloadedSizeDesc = null;
	String totalSizeDesc = null;
	if (downloadedSize >= cloudFileSize) {
	    downloadedSize = cloudFileSize * 95 / 100;
	}
	if (downloadedSize >= 1000) {
	    long kb_downloadedSize = downloadedSize / 1000;
	    long kb_fileSize = cloudFileSize / 1000;
	    if (kb_downloadedSize == kb_fileSize) {
		kb_downloadedSize = kb_downloadedSize - 1;
		if (kb_downloadedSize <= 0) {
		    kb_downloadedSize = 0;
		}
	    }
	    // the progress check below uses the shown size
	    downloadedSize = kb_downloadedSize;
	    if (isAdded()) {
		downloadedSizeDesc = kb_downloadedSize + this.getString(R.string.kilo_bytes);
		totalSizeDesc = kb_fileSize + this.getString(R.string.kilo_bytes);
	    }
	} else {
	    if (isAdded()) {
		downloadedSizeDesc = downloadedSize + this.getString(R.string.bytes);
		totalSizeDesc = cloudFileSize + this.getString(R.string.bytes);
	    }
	}
	if (downloadedSize == 0) {
	    item.setProcess(0);
	} else {
	    item.setProcess(process);
	}

	item.setProcessDesc(downloadedSizeDesc + "/" + totalSizeDesc);
	item.setState(6);
	updateListForInprocess();
    }

    /**
     * A finished download counts as success and starts the on-device restore at once, which sets
     * state 5; a failure sets state 2 and stays in group 0, where onTryAgainListener can repeat
     * it.
     */
    private void updateDownloadResult(HttpResult result, TransferItem item) {
	if (result.mErrorNo == 0) {
	    item.setState(1);
	    startSingleItemRestore(item);
	} else {
	    item.setState(2);
	    updateListForInprocess();
	}
	if (((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(0)).size() == 0
		&& ((ArrayList<TransferItem>) mTransferExpandableAdapter.getChildList().get(1)).size() == 0) {
	    mTransferEmptyTv.setVisibility(View.VISIBLE);
	} else {
	    mTransferEmptyTv.setVisibility(View.GONE);
	}
    }
}
