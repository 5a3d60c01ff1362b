/*
 * Drives the cloud backup screen: it shows a checklist of data types with their cloud state and
 * starts a backup or restore on the host tab activity. Cloud state arrives in onGetResult after
 * queryCloudData runs, which happens only when logged in. Each result is stored in
 * getCloudInfoResult, and transfers are refused until that holds success. A button click runs
 * onClick, then getExceptionState, then checkNetworkState. The confirmation comes back in
 * onConfirmOk, and jumpToTransfer then hands the checked types to the host and switches its pager
 * page. When the cloud holds only the old contacts format, the file is downloaded, imported and
 * counted, and the list is refreshed.
 */
package com.velsatec.xcloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.app.AppInfo;
import com.velsatec.misdk.app.AppStore;
import com.velsatec.misdk.app.Constants;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.provider.XContactsContentProvider;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.activity.SettingsActivity;
import com.velsatec.xcloud.activity.XCloudMainTabActivity;
import com.velsatec.xcloud.activity.XCloudVersionInformationActivity;
import com.velsatec.xcloud.adapter.CloudDataAdapter;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.NetworkInfo;
import com.velsatec.xcloud.datatransfer.utils.SDCardUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.CloudInfoUpdateListener;
import com.velsatec.xcloud.model.DownloadFile;
import com.velsatec.xcloud.model.GetApkInfo;
import com.velsatec.xcloud.model.NetworkState;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.XCloudCheckedListListener;
import com.velsatec.xcloud.model.XCloudInfo;
import com.velsatec.xcloud.presenter.XContactsFileToDb;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class XCloudFragment extends Fragment implements View.OnClickListener, CloudInfoUpdateListener, 
														DownloadFile.DownloadFileListener, GetApkInfo.GetUpdateInfoListener,
														NetworkState.OnConfirmDialogListener, XCloudCheckedListListener,
														XCloudInfo.GetCloudInfoListener, XContactsFileToDb.FileToDbListener{
	private final String CLASS_TAG = "DataTransfer/XCloudFragment";
	private TextView mXContactsLinkTv;
	private TextView mButtonRestore;
	private TextView mButtonBackup;
	private TextView mSettingsTv;
	/**
	 * Either "backup" or "restore", set by onClick; onConfirmOk reads it and it is passed on as
	 * the transfer type.
	 */
	private String mClickType;
	private ListView mCloudListView;
	private CloudDataAdapter mCloudDataListAdapter;
	private Activity mActivity;
	/**
	 * Refreshed on every click; jumpToTransfer does nothing while it is null.
	 */
	private String mStoragePath;
	private YunDataStore mYun;
	/**
	 * Snapshot of the adapter's checked types, taken on each click; null or empty stops
	 * getExceptionState before the network check.
	 */
	private ArrayList<String> mCheckedType;
	/** MD5 of the old contacts file this screen fetched or is fetching (the import deletes the local copy). */
	private String mOldContactsMd5;
	private static int CLOUD_RESULT_SUCCESS = 1;
	private static int CLOUD_RESULT_FAIL = 0;
	/**
	 * Starts at -1 (no answer yet), then becomes CLOUD_RESULT_FAIL (0) or CLOUD_RESULT_SUCCESS
	 * (1); getExceptionState needs at least 1 to start a transfer.
	 */
	private int getCloudInfoResult = -1;
	@SuppressLint ("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 60:
				deleteOldApk();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLogger.logI("XCloud", "XcloudFragment onCreateView");
		mActivity = getActivity();
		mYun = new YunDataStore(getActivity());
		View view = inflater.inflate(R.layout.cloud_main, container, false);
		initView(view);
		queryCloudData();
		// The list starts from the fixed defaults of getXCloudList; cloud answers later fill in
		// per-type data through updateData.
		mCloudDataListAdapter = new CloudDataAdapter(mActivity, 
				getXCloudList(), R.layout.backup_personal_data_item);
		mCloudListView.setAdapter(mCloudDataListAdapter);
		mCloudDataListAdapter.setXCloudCheckedListListener(this);
		checkAutoVersion();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is XCloudMainTabActivity. Registering here lets the transfer fragment
		// push fresh cloud info through onUpdateCloudInfo.
		if(mActivity != null && ((XCloudMainTabActivity)mActivity).getTransferFragment() != null){
			MyLogger.logI("XCloud", "setCloudInfoUpdateListener");
			((XCloudMainTabActivity)mActivity).getTransferFragment()
					.setCloudInfoUpdateListener(this);
		}
	}
	
	private void checkAutoVersion(){
		boolean autoVersion = Utils.getSettings(getActivity(), "xcloud_settings",
				"settings_auto_version");
		//提升体验 ：判断是否有网络，如果有网络，
		if (autoVersion && NetworkInfo.isNetworkAvailable(getActivity().getApplicationContext())) {
			GetApkInfo getApkInfo = new GetApkInfo(new AppStore(getActivity()));
			getApkInfo.setGetApkInfoListener(this);
			// Sends the current version code as text together with the package name; the answer
			// arrives in onGetInfoResult.
			getApkInfo.getApkInfo(Integer.toString(Util.getVersionCode(getActivity())), getActivity().getPackageName());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MyLogger.logI("XCloud", "XcloudFragment onResume isadd:"+isAdded());
		// When logged out, the list is cleared so stale cloud data is not shown; queryCloudData
		// then does nothing.
		if(!Utils.isLogin(getActivity())){
			mCloudDataListAdapter.updateData(null, false);
			mCloudDataListAdapter.notifyDataSetChanged();
		}
		queryCloudData();
	}

	public CloudDataAdapter getPersonalDataBackupAdapter(){
		return mCloudDataListAdapter;
	}
	private void queryCloudData(){
		MyLogger.logI("XCloud", "queryCloudData");
		// The answer comes back in onGetResult, which sets getCloudInfoResult.
		if(Utils.isLogin(getActivity())){
			XCloudInfo xCloudInfo = new XCloudInfo(mYun);
			xCloudInfo.setGetCloudInfoListener(this);
			xCloudInfo.getCloudInfo();
		}
		
	}

	private void initView(View view) {
		mCloudListView = (ListView) view.findViewById(R.id.cloud_main_list);
		mButtonRestore = (TextView) view.findViewById(R.id.backup_bt_restore);
		mButtonBackup = (TextView) view.findViewById(R.id.backup_bt_backcup);
		mXContactsLinkTv = (TextView) view.findViewById(R.id.xcontacts_link);
		mSettingsTv = (TextView) view.findViewById(R.id.xcloud_settings);
		mButtonRestore.setOnClickListener(this);
		mButtonBackup.setOnClickListener(this);
		mXContactsLinkTv.setOnClickListener(this);
		mSettingsTv.setOnClickListener(this);
	}
	
	/**
	 * 开始传输
	 * @param transferType
	 */
	private void jumpToFragment (String transferType){
		//判断fragment是否还存在
		if (isAdded()){
			XCloudMainTabActivity parentActivity = (XCloudMainTabActivity)this.getActivity();
			// The host must receive the list and type before the page switch and
			// updateTransferProgress, which follow.
			parentActivity.setTransferedList(mCheckedType);
			parentActivity.setTransferType(transferType);
			//判断阿拉伯语
			if(Utils.isRtl()){
				parentActivity.getViewPager().setCurrentItem(0);
			}else {
				parentActivity.getViewPager().setCurrentItem(1); 
			}
			MyLogger.logI("XCloud", "transferType:"+transferType+" jumpToFragment mCheckedType:"+mCheckedType.toString());
			((XCloudMainTabActivity)mActivity).updateTransferProgress();
		}else {
			MyLogger.logI("XCloud", "jumpToFragment is not added");
		}
	}

	private ArrayList<PersonalItemData> getXCloudList () {
		ArrayList<PersonalItemData> personalItemList = new ArrayList<PersonalItemData> (); 
		int[] backupItems = {1, 2, 1024, 8, 512, 4096};
		for (int i = 0; i < backupItems.length; i++) {
			PersonalItemData item = new PersonalItemData (backupItems[i]);
			// Of the six fixed item codes, the first three start checked and the other three
			// unchecked.
			if ((backupItems[i] == 1) || 
				(backupItems[i] == 2) || 
				(backupItems[i] == 1024)) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
			personalItemList.add(item);
		}
		return personalItemList;
	}
	
	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the previous one are dropped before any other check (see
		// isDoubleClick).
		if (isDoubleClick()) {
    		MyLogger.logI ("XCloud", "isDoubleClick");
    		return;
		}
		//判断SD卡和手机剩余空间是够够
		if (isAdded() && !SDCardUtils.hasEnoughSpace(getActivity())){  
			//余量不足弹出dialog提示
			SDCardUtils.showSpaceWarningDialog(getActivity()); 
			return;
		}
		mStoragePath = SDCardUtils.getStoragePath(mActivity);
		MyLogger.logI("XCloud", "mStoragePath:"+mStoragePath);
		// Taken on every click, including the settings and link buttons, though only backup and
		// restore use it.
		mCheckedType = mCloudDataListAdapter.getCheckedType();
		switch (v.getId()) {
		case R.id.backup_bt_backcup:
			MyLogger.logI("XCloud", "onclick backup");
			mClickType = "backup";
			getExceptionState();
			break;
		case R.id.backup_bt_restore:
			MyLogger.logI("XCloud", "onclick restore");
			mClickType = "restore";
			getExceptionState();
			break;
		case R.id.xcloud_settings:
			Intent settingsIntent = new Intent(mActivity,SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		case R.id.xcontacts_link:
			Intent linkIntent = new Intent();
			// Opens the other app by explicit component in a new task. Any exception, such as the
			// app not being installed, becomes a toast instead of a crash.
			linkIntent.setComponent(new ComponentName("com.velsatec.xcontacts",
					"com.velsatec.xcontacts.activity.LaunchActivity"));
			linkIntent.setAction(Intent.ACTION_MAIN);
			linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(linkIntent);
			} catch (Exception e) {
				Utils.showToast(mActivity, "XContacts not found");
			}
			break;
		default:
			break;
		}
		
	}
	
	private void jumpToBackupContactFragment(String transferType){
		//判断fragment是否还存在
		if (isAdded()){
			XCloudMainTabActivity parentActivity = (XCloudMainTabActivity)this.getActivity();
			// Unlike jumpToFragment, this ignores the user's checklist and always sends a single
			// "contacts_new" type.
			ArrayList<String> mCheckedItem = new ArrayList<String>();
			//统一加contacts_new类型,区分新版本的通讯录
			mCheckedItem.add("contacts_new");
			parentActivity.setTransferedList(mCheckedItem);
			parentActivity.setTransferType(transferType);
			//判断阿拉伯语
			if(Utils.isRtl()){
				parentActivity.getViewPager().setCurrentItem(0);
			}else {
				parentActivity.getViewPager().setCurrentItem(1); 
			}
			MyLogger.logI("XCloud", "transferType:"+transferType+" jumpToFragment mCheckedType:"+mCheckedType.toString());
			((XCloudMainTabActivity)mActivity).updateTransferProgress();
		}else {
			MyLogger.logI("XCloud", "jumpToFragment is not added");
		}
	}
	/**
	 * 获取网络状态
	 */
	private void checkNetworkState(){
		MyLogger.logI("XCloud", "checkNetworkState");
		NetworkState networkState = new NetworkState();
		networkState.setOnConfirmDialogListener(this);
		// The user's confirmation comes back through onConfirmOk.
		networkState.getNetwrokState(getActivity());
	}
	@Override
	public void onGetResult(HttpResult result) {
		if (result.mErrorNo == 0) {
			// On success the result object is a map keyed by data type, such as "contacts_new" or
			// "contacts_old".
			HashMap<String, CloudInfo> cloudMap = (HashMap<String, CloudInfo>) result.getResultObject();
			CloudInfo cloudInfo_contacts_new = cloudMap.get("contacts_new");
			CloudInfo cloudInfo_contatcs_old = cloudMap.get("contacts_old");
			MyLogger.logI("XCloud", "newInfo:"+cloudInfo_contacts_new+" oldinfo:"+cloudInfo_contatcs_old);
			// The old-format file is fetched only when the cloud has an old contacts entry and no
			// new one, and its MD5 differs from Util.toMd5 of the local file name. A file this screen
			// already fetched (both queries of its start answer) is imported once; its count stays.
			boolean fetched = false;
			if(cloudInfo_contacts_new == null && cloudInfo_contatcs_old != null){
				// Example: the cloud has only contacts_old with MD5 A, the local name hashes to B,
				// and mOldContactsMd5 is null, so the download starts and records A. A later
				// answer with A then takes the fetched branch.
				String localMd5 = Util.toMd5(Utils.getFilePath(mActivity, Utils.CLOUD_DATA_TYPE_CONTACTS_OLD));
				if(cloudInfo_contatcs_old.getMd5().equals(localMd5)){
					MyLogger.logI("XCloud", "two old contacts file is same");
				}else if(cloudInfo_contatcs_old.getMd5().equals(mOldContactsMd5)){
					fetched = true;
				}else{
					downloadOldContactsFile(cloudInfo_contatcs_old);
				}
			}
			mCloudDataListAdapter.updateData(cloudMap, true);
			mCloudDataListAdapter.notifyDataSetChanged();
			// Must come before onTransferFinished below, which reads this map back from
			// XCloudApplications to update the contacts_old count.
			XCloudApplications.setmCloudMap(cloudMap);
			getCloudInfoResult = CLOUD_RESULT_SUCCESS;
			if (fetched) {
				onTransferFinished(null);
			}
		}else if(result.mErrorNo == -1 || result.mErrorNo == -3 || result.mErrorNo == -8){
			getCloudInfoResult = CLOUD_RESULT_FAIL;
			//只有Xcloud主界面在前台的时候，才弹toast，否则不弹
			if (isAdded()&&(Utils.isCloudMainActivityFront(getActivity()))&&XCloudMainTabActivity.currentTab==0) {
				Utils.showToast(getActivity(), getString(R.string.update_cloud_info_error_toast));
			}
		}else if(result.mErrorNo == -5){
			// For -5, status 2 counts as success even though the adapter and the shared map are
			// not updated.
			if (result.getStatus() == 2) {
				getCloudInfoResult = CLOUD_RESULT_SUCCESS;
			}else {
				getCloudInfoResult = CLOUD_RESULT_FAIL;
				if (isAdded()&&Utils.isCloudMainActivityFront(getActivity())&&XCloudMainTabActivity.currentTab==0) {
					
					Utils.showToast(getActivity(), getString(R.string.update_cloud_info_error_toast));
				}
			}
			
		}
	}
	

	@Override
	public void onUpdateCloudInfo(HashMap<String, CloudInfo> cloudInfoMap) {
		// Replaces the list data and the shared map but leaves getCloudInfoResult as it was.
		mCloudDataListAdapter.updateData(cloudInfoMap, true);
		mCloudDataListAdapter.notifyDataSetChanged();
		XCloudApplications.setmCloudMap(cloudInfoMap);
	}

	@Override
	public void onGetInfoResult(HttpResult result) {
		//这里code为0说明有新版本，
		MyLogger.logI("XCloud", "onGetApkInfoResult result:"+result.mErrorNo);
		if (result.mErrorNo == 0) {
			// The flag is set on any 0 answer; the dialog appears only if mVersionCode, which must
			// be decimal integer text, is higher than the installed code.
			XCloudApplications.setHasNewVersion(true);
			AppInfo mAppInfo = (AppInfo) result.getResultObject();
			// apk中的version_code > 当前App的version_code，才有更新.提示用户是否下载最新版本
			if(isAdded() && Integer.parseInt(mAppInfo.mVersionCode) > Util.getVersionCode(getActivity())){
				showAutoCheckDialog(getActivity(),mAppInfo);
			}
			
		}else{
			XCloudApplications.setHasNewVersion(false);
		}
		mHandler.sendEmptyMessage(60);
	}
	
	/**
	 * 将之前下载的新版本的APK删掉
	 */
	private void deleteOldApk(){
		File file = new File(Constants.OLD_APK_PATH);
		// The file is deleted only if it exists and is writable; the delete result is ignored.
		if(file.exists() && file.canWrite()){
			file.delete();
		}
	}
	/**
	 * 弹出更新dialog
	 * @param context
	 * @param info
	 */
	private void showAutoCheckDialog(final Context context,final AppInfo info) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.gprs_warning_title))
				.setMessage(R.string.find_new_version)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//如果是强制更新，点击取消之后，退出应用
								if (info.getUpgradeStatus() ==1) {
									MyLogger.logI("XCloud", "your version is too old, you must update your version");
									getActivity().finish();
								}else {
									dialog.dismiss();
								}
							}
						})
				.setPositiveButton((android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Free space is checked first. Otherwise the AppInfo is stored in
								// the application holder before the version activity starts, so
								// that activity can reach it.
								if ( isAdded() && !SDCardUtils.hasEnoughSpace(getActivity())){  
									//余量不足弹出dialog提示
									SDCardUtils.showSpaceWarningDialog(getActivity()); 
								}else {
									Intent updateIntent = new Intent();
									updateIntent.setAction("com.velsatec.autocheck");
									XCloudApplications.setAppInfo(info);
									updateIntent.setClass(context, XCloudVersionInformationActivity.class);
									startActivity(updateIntent);
								}
							}
						}).create();
		// The dialog is shown only on a live, non-finishing Activity.
		if (context != null && (context instanceof Activity)
				&& !((Activity) context).isFinishing()) {
			alertDialog.show();
		}
		
	}
	/**
	 * Built once and reused for later backups, so it keeps the context it was first built with;
	 * onDestroy drops it.
	 */
	private AlertDialog mBackupWarningDialog = null;
	
	/**
	 * 备份前的提醒dialog，确认后开始传输
	 * @param context
	 */
	private void showBackupWarningDialog(final Context context) {
		MyLogger.logI("XCloud", "showBackupWarningDialog mBackupWarningDialog:"+mBackupWarningDialog);
		if (mBackupWarningDialog == null){
			mBackupWarningDialog = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.gprs_warning_title))
					.setMessage(R.string.backup_dialog_message)
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton((android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									jumpToTransfer();
								}
								
							}).create();
		}
		if (context != null && (context instanceof Activity)
				&& !((Activity) context).isFinishing() && !mBackupWarningDialog.isShowing()) {
			mBackupWarningDialog.show();
		}
	
	}
	
	@Override
	public void onConfirmOk() {
		MyLogger.logI("XCloud", "onConfirmOk");
		//如果是backup提示dialog，如果是restore直接开始传
		if("backup".equals(mClickType)){
			if (isAdded()) {
				showBackupWarningDialog(getActivity());
			}
		}else {
			jumpToTransfer();
		}
	} 
	
	private void jumpToTransfer (){
		if(mStoragePath != null){
			this.jumpToFragment(mClickType);
		}
	}
	 
	
	private void getExceptionState() {
		// Any non-zero code stops the click here.
		int errorNo = Utils.checkAndShowInfo(getActivity());
		if (errorNo == 0) {
			//点击传输按钮的时候，先判断是否在传输
			if (((XCloudMainTabActivity)getActivity()).getTransferFragment() != null && 
					((XCloudMainTabActivity)getActivity()).getTransferFragment().isRunningProcess()) {
				Utils.showToast(getActivity(), getString(R.string.is_processing));
				return;
			}
			// Covers both "no answer yet" (-1) and failure (0). It re-queries, and the user has to
			// tap again once the answer arrives.
			if (getCloudInfoResult < CLOUD_RESULT_SUCCESS) {
				
				Utils.showToast(getActivity(), getString(R.string.get_cloud_info_message));
				queryCloudData();
				return;
			}
			if (mCheckedType == null || mCheckedType.size() == 0) {
				MyLogger.logE(CLASS_TAG, "to List is null or empty");
			} else { 
				checkNetworkState();
			}
		}
	}
	@Override
	public void onUpdateView(int clickCount) {
		//传给fragment的clickCount !=0 正确
		if (clickCount == 0) {
			mButtonRestore.setEnabled(false);
			mButtonBackup.setEnabled(false);
		}else{
			mButtonRestore.setEnabled(true);
			mButtonBackup.setEnabled(true);	
		}
	}
	
	private long lastClickTime=0;
	/**
	 * 处理快速点击
	 * @return
	 */
	private boolean isDoubleClick(){  
        Calendar calendar =Calendar.getInstance();  
        //当前时间   
        long currentime =calendar.getTimeInMillis();    
        // The timestamp is updated in both branches, so steady taps stay rejected. Example: taps
        // at T, T+300 and T+600 return false, true and true, because each gap is 300 ms. Math.abs
        // also treats a clock moving backward as a gap.
        if(Math.abs(currentime - lastClickTime) > 500){    
             lastClickTime =currentime;    
             return false;  
        }  
        lastClickTime =currentime;    
        return true;  
   }  
	
	@Override
	public void onDestroy (){
		super.onDestroy();
		if (mBackupWarningDialog != null) {
			// Only the reference is dropped; the dialog is not dismissed here.
			mBackupWarningDialog = null;
		}
		MyLogger.logI("XCloud", "XcloudFragment onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyLogger.logI("XCloud", "XcloudFragment onDestroyView");
	}

	private void downloadOldContactsFile(CloudInfo cloudInfo) {
		MyLogger.logI("XCloud", "downloadOldContactsFile");
		String md5 = cloudInfo.getMd5();
		// Recorded before the download starts, so a later cloud answer with the same MD5 takes the
		// fetched branch instead of downloading again.
		mOldContactsMd5 = md5;
		long size = cloudInfo.getSize();
		TransferItem transferItem = new TransferItem();
		// The same path is read by onDownloadResult.
		transferItem.setFilePath(Utils.getFilePath(mActivity, Utils.CLOUD_DATA_TYPE_CONTACTS_OLD));
		transferItem.setItemType("contacts_old");
		DownloadFile downloadFile = new DownloadFile(mYun, transferItem);
		downloadFile.setDownloadFileListener(this);
		downloadFile.downloadFile(md5, size);
	}
	

	@Override
	public void onDownloadProcess(long percentage, TransferItem item,
			long transferedFilesNum) {
	}

	@Override
	public void onDownloadResult(HttpResult result, TransferItem item) {
		MyLogger.logI("XCloud", "onDownloadResult result:"+result.mErrorNo);
		if (result.mErrorNo == 0) {
			// The file is imported into the database first, then onTransferFinished recounts the
			// contacts from the provider.
			XContactsFileToDb.fileToDb(getActivity(), new File(item.getFilePath()));
			onTransferFinished(item.getFilePath());
		}else {
			Utils.showToast(getActivity(), "download old contacts fail");
			// Clearing the MD5 lets the next answer retry the download. Marking the cloud info as
			// failed makes the next transfer click re-query first.
			mOldContactsMd5 = null;
			getCloudInfoResult = CLOUD_RESULT_FAIL;
		}
	
	}
	@Override
	public void onTransferFinished(String result) {
		MyLogger.logI("XCloud", "onTransferFinished");
		//修改CloudInfo值
		HashMap<String, CloudInfo> cloudMap = XCloudApplications.getmCloudMap();
		CloudInfo mUpdataCloudInfo = cloudMap.get("contacts_old");
		//查询rawcontacts表获取个数
		Cursor cloudContactCursor = getActivity().getContentResolver().query(XContactsContentProvider.XCLOUD_RAWCONTACTS_URI, null, null, null, null);
		MyLogger.logI("XCloud", "cloudContactCursor count:"+cloudContactCursor.getCount());
		mUpdataCloudInfo.setCount(cloudContactCursor.getCount());
		cloudMap.put("contacts_old", mUpdataCloudInfo);
		XCloudApplications.setmCloudMap(cloudMap);
		mCloudDataListAdapter.updateData(cloudMap, true);
		mCloudDataListAdapter.notifyDataSetChanged();
		getCloudInfoResult = CLOUD_RESULT_SUCCESS;
		cloudContactCursor.close();
		
	}
	
	
}
