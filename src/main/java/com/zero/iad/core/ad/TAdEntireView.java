/*
 * A RelativeLayout that fetches a single ad from the ad server, renders it through a
 * GeminiBannerSimpleAd and overlays an optional countdown. loadAd checks the network and the media
 * flags, cancels any earlier request, sends a new one and starts a timeout timer. Server callbacks
 * parse the response, filter out ads for packages that are already installed, and render the first
 * item. The private adListener passes events on to the listener held by the TAdRequest, and it
 * drops load and error results once the timer callback has set timedOut. Showing the ad starts the
 * countdown and sends impression trackers, and the end of the countdown reports the ad as closed.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.transsion.core.utils.NetUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.track.Tracker;
import com.zero.iad.core.track.TrackerImpl;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.compatible.TAdListenerAdapter;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.callback.ParsedResponseListener;
import com.zero.iad.core.http.request.AdServerRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.location.ScheduleTimer;
import com.zero.iad.core.platform.banner.GeminiBannerSimpleAd;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.NetworkAdUtil;
import com.zero.iad.core.utils.NetworkUtil;
import com.zero.iad.core.utils.PackageUtil;
import com.zero.iad.core.utils.PlatformUtil;
import com.zero.iad.core.widget.CountTimeView;

import java.util.HashMap;

public class TAdEntireView extends RelativeLayout implements Tracker, IAd, CountTimeView.CountTimeListener {

	private final String TAG = "TAdEntireView";

	/**
	 * Item most recently passed to renderAdItem; showAd reads its impression trackers.
	 */
	private AdItem adItem;

	private String placementId = "";

	private GeminiBannerSimpleAd platformAd;

	private CountTimeView countTimeView;

	/**
	 * Width and height are copied into the server request only when loadAd builds it, so changes
	 * after loadAd do not affect that request.
	 */
	private int adWidth = 0;

	private int adHeight = 0;

	/**
	 * 广告显示的时长
	 */
	private int showSeconds = 5;

	/**
	 * Read only in renderAdItem, so changing it after an ad has rendered does not add or remove
	 * the countdown.
	 */
	private boolean countTimeEnabled = true;

	/**
	 * Starts as a default request; setAdListener and setRequestTimeout change this object, and
	 * destroy sets it to null.
	 */
	private TAdRequest adRequest = new TAdRequest.TAdRequestBuild().build();

	private AdServerRequest httpRequest;

	/**
	 * Set just before the HTTP request runs; each tracking map reports the elapsed time since
	 * then, in milliseconds, as "during".
	 */
	private long startTime;
	/**
	 * Every track* method below delegates to this instance.
	 */
	private Tracker tracker = new TrackerImpl();

	private OnSkipListener skipListener;

	/**
	 * Set to null by destroy, after which runTimerTask returns at once.
	 */
	private ScheduleTimer scheduleTimer = new ScheduleTimer();

	/**
	 * Set to true by the timer callback and reset by runTimerTask; isTimeout returns it.
	 */
	private boolean timedOut = false;

	public interface OnSkipListener {
		void onClick();
	}

	public TAdEntireView(Context context) {
		this(context, null);
	}

	public TAdEntireView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The values given here overwrite any that the attribute constructor read.
	 */
	public TAdEntireView(Context context, String placementid, int adW, int adH) {
		this(context, null);
		placementId = placementid;
		adWidth = adW;
		adHeight = adH;
		AdLogger.getInstance().d(TAG, "placementId=" + placementId);
	}

	/**
	 * Call before loadAd, because the sizes are read when the request is built.
	 */
	public void setAdWandAdH(int adW, int adH){
		adWidth = adW;
		adHeight = adH;
		AdLogger.getInstance().d(TAG, "adW=" + adWidth + ",adH=" + adHeight);
	}

	public TAdEntireView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads the optional entireId, adw and adh attributes; a missing integer attribute
		// defaults to 0.
		TypedArray typep = context.obtainStyledAttributes(attrs, R.styleable.TAdEntireView);
		for (int i = 0; i < typep.getIndexCount(); i++) {
			int attr = typep.getIndex(i);
			if (attr == R.styleable.TAdEntireView_entireId) {
				placementId = typep.getString(attr);
			}

			if (attr == R.styleable.TAdEntireView_adw) {
				adWidth = typep.getInt(attr, 0);
			}

			if (attr == R.styleable.TAdEntireView_adh) {
				adHeight = typep.getInt(attr, 0);
			}
		}

		// Logs only when at least one attribute was set.
		if (typep.getIndexCount() > 0) {
			AdLogger.getInstance().d(TAG, "placementId=" + placementId);
		}

		// The TypedArray must be recycled once reading is done.
		typep.recycle();
	}

	@Override
	public void setAdRequest(@NonNull TAdRequest adRequest) {
		this.adRequest = adRequest;
	}

	@Override
	public TAdRequest getAdRequest() {
		return adRequest;
	}

	/**
	 * 设置显示时间，单位是秒，如果不设置默认5秒
	 */
	public void setShowSecondsTime(int time) {
		// Zero is accepted and only negative values throw. The value is passed to the countdown
		// view when an ad renders, so it has no effect on a countdown that is already running.
		if (time < 0) {
			throw new IllegalArgumentException("The show time must be > 0");
		}
		showSeconds = time;
	}

	/**
	 * 是否开启倒计时界面，默认打开
	 * @param countTime 设置为true开启，false关闭
     */
	public void enableCountTime(boolean countTime) {
		countTimeEnabled = countTime;
	}

	/**
	 * 设置"跳过"的监听事件
	 *
	 * @param listener OnSkipListener
     */
	public void setOnSkipListener(OnSkipListener listener) {
		skipListener = listener;
	}

	/**
	 * 广告唯一标识
	 * @param placementId 广告位标识
	 */
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	/**
	 * 设置广告回调
	 *
	 * @param adListener TAdListener
     */
	@Deprecated
	public void setAdListener(@NonNull TAdListener adListener) {
		// After destroy, adRequest is null, so a new request is built that carries only this
		// listener.
		if (adRequest != null) {
			adRequest.setmListener(new TAdListenerAdapter(adListener));
		} else {
			adRequest = new TAdRequest.TAdRequestBuild().setListener(new TAdListenerAdapter(adListener)).build();
		}
	}

	/**
	 * 设置请求超时时间
	 * 最好在调用loadAd() api前调用
	 * @param time 超时时间
     */
	public void setRequestTimeout(int time){
		// Only negative values throw. runTimerTask reads the value each time loadAd runs, so a
		// change takes effect from the next load.
		if (time < 0) {
			throw new IllegalArgumentException("The show time must be > 0");
		}
		if (adRequest != null) {
			adRequest.setScheduleTime(time);
		} else {
			adRequest = new TAdRequest.TAdRequestBuild().setScheduleTime(time).build();
		}
	}

	/**
	 * 获取唯一标识
     */
	@Override
	public String getPlacementId() {
		return placementId;
	}

	/**
	 * Internal listener used by loadAd, the timer and the platform ad. Each event is passed on to
	 * the TAdRequest's listener when one is set.
	 */
	private TAdListener adListener = new TAdListener() {
		@Override
		public void onAdLoaded() {
			// When the timer fires before the ad loads, the late load is dropped: it is neither
			// passed on nor shown.
			if (isTimeout()) {
				AdLogger.getInstance().e(TAG, "Request time out");
				return;
			}

			// Stops the timer so that a timeout cannot fire after a successful load.
			if (scheduleTimer != null) {
				scheduleTimer.stop();
			}

			if (adRequest != null && adRequest.getListener() != null) {
				AdLogger.getInstance().d(TAG, "onAdLoaded");
				adRequest.getListener().onAdLoaded();
			}

			// The ad is shown even when no outside listener is set.
			showAd();
		}

		@Override
		public void onError(TAdError error) {
			// Errors that arrive after a timeout are dropped in the same way as late loads.
			if (isTimeout()) {
				AdLogger.getInstance().e(TAG, "Request time out");
				return;
			}

			if (scheduleTimer != null) {
				scheduleTimer.stop();
			}

			if (adRequest != null && adRequest.getListener() != null) {
				AdLogger.getInstance().e(TAG, "onError");
				adRequest.getListener().onError(error);
			}
		}

		@Override
		public void onAdClicked() {

			if (adRequest != null && adRequest.getListener() != null) {
				AdLogger.getInstance().d(TAG, "onAdClicked");
				adRequest.getListener().onAdClicked();
			}

		}

		@Override
		public void onAdShow() {
			if (adRequest != null && adRequest.getListener() != null) {
				AdLogger.getInstance().d(TAG, "onAdShow");
				adRequest.getListener().onAdShow();
			}
		}

		@Override
		public void onAdClosed() {
			if (adRequest != null && adRequest.getListener() != null) {
				AdLogger.getInstance().d(TAG, "onAdClosed");
				adRequest.getListener().onAdClosed();
			}
		}

		@Override
		public void onTimeOut() {
			if (adRequest != null && adRequest.getListener() != null) {
				AdLogger.getInstance().e(TAG, "onTimeOut");
				adRequest.getListener().onTimeOut();
			}
		}
	};

	/**
	 * 显示广告，启动倒计时并上报展示
	 */
	private void showAd() {

		// The countdown exists only if it was enabled when the ad rendered. It was added hidden
		// and becomes visible here.
		if (countTimeView != null) {
			countTimeView.setVisibility(VISIBLE);
			countTimeView.start();
		}

		if (adListener != null) {
			adListener.onAdShow();
		}

		// Impressions are reported along with the item's cache count.
		if (adItem != null && adItem.getImptrackers() != null) {
			TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
		}
	}

	@Override
	public void loadAd() {
		// Failures found before the request is sent are reported through adListener, and no timer
		// is started for them.
		if (!NetUtil.checkNetworkState()) {
			if (adListener != null) {
				adListener.onError(TAdError.NETWORK_ERROR);
			}
			return;
		}

		// Media configuration is requested first; a pending ad-flag error then stops the load.
		MediaControl.requestMediaConfig();
		if (NetworkAdUtil.getAdFlagError() != null) {
			if (adListener != null) {
				adListener.onError(NetworkAdUtil.getAdFlagError());
			}
			return;
		}

		// Calling loadAd again cancels the request still in progress and starts a new one.
		if (httpRequest != null) {
			AdLogger.getInstance().d(TAG, "Called TAdNative.loadAd() more than once. Auto reset request.");
			httpRequest.cancelRequest();
			httpRequest = null;
		}

		// Clears the events tracked earlier, then records this slot id for the new load.
		trackClearEvent();
		trackSelfSlotId(placementId, false);
		httpRequest = new AdServerRequest().setListener(new ParsedResponseListener<AdBean>() {

			@Override
			public void onRequestStart(String url) {
				if (adRequest != null && adRequest.getListener() != null) {
					AdLogger.getInstance().d(TAG, "onServerRequestStart");
					adRequest.getListener().onStartLoad(url);
				}
			}

			@Override
			protected void onParsedSuccess(int httpCode, AdBean entity, RequestBase request, String url) {
				// Drops the response if the timer has already fired or the body is null.
				if (!isTimeout() && entity != null && !timedOut) {
					if (request != null && request instanceof AdServerRequest) {
						AdLogger.getInstance().toast(TAG, R.string.request_self_toast);
						Response response = JsonUtil.parseResponse(entity, (((AdServerRequest) request).getRequest()));
						AdLogger.getInstance().d(TAG, "response = " + response.toString());
						// Only the first item in the response is used.
						if (response.getAdItems() != null && response.getAdItems().size() > 0) {
							final AdItem adItem = response.getAdItems().get(0);
							HashMap<String,String> map = new HashMap<>();
							map.put("net_type", NetworkUtil.getNetType());
							map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
							map.put("tid", response.getResponse_id());
							map.put("status", "200");
							// data_type is "1" for a cached response and "2" otherwise.
							map.put("data_type", ((AdServerRequest) request).isCached() ? "1" : "2");
							trackSelfEvent(map, true);
							// Filters out the ad when package checking is on and the landing URL
							// is a predownload link for a package already installed at the item's
							// version. pkgver must parse as an int, because Integer.parseInt
							// throws otherwise.
							if (adRequest != null && adRequest.isCheckPkg()
									&& !TextUtils.isEmpty(adItem.getLanding_url())
									&& !TextUtils.isEmpty(adItem.getPkgname())
									&& !TextUtils.isEmpty(adItem.getPkgver())
									&& PlatformUtil.isPredownloadUrl(adItem.getLanding_url())
									&& PackageUtil.isInstalled(getContext(), adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {

								if (adRequest != null && adRequest.getListener() != null) {
									// status is set to -999 only after trackSelfEvent has been
									// called with "200".
									map.put("status", String.valueOf(-999));
									AdLogger.getInstance().e(TAG, adItem.getPkgname() + " " + adItem.getVer() + " is exist");
									adRequest.getListener().selfServeResponse(map);
								}

								if (adListener != null) {
									adListener.onError(TAdError.SELF_AD_BE_FILTER);
								}

								// For a filtered ad, the pu_url, if present, is sent as a click
								// tracker.
								if (!TextUtils.isEmpty(adItem.getPu_url())) {
									TrackingUtil.sendClickTrackers(adItem.getPu_url(), null, "");
								}
							} else {
								if (adRequest != null && adRequest.getListener() != null) {
									adRequest.getListener().selfServeResponse(map);
								}
								renderAdItem(adItem);
							}
						} else {

							// An empty item list is tracked with status "1001", and the error is
							// built from the response's nbr and customdata.
							HashMap<String,String> map = new HashMap<>();
							map.put("net_type", NetworkUtil.getNetType());
							map.put("during", String.valueOf((System.currentTimeMillis() - startTime)));
							map.put("status", "1001");
							trackSelfEvent(map, true);
							if (adRequest != null && adRequest.getListener() != null) {
								adRequest.getListener().selfServeResponse(map);
							}

							if (adListener != null) {
								adListener.onError(new TAdError(response.getNbr(), response.getCustomdata()));
							}
						}
					}
				}
			}

			@Override
			protected void onRequestError(TAdError error) {
				// Request errors after a timeout are ignored; otherwise status holds the error
				// code.
				if (!isTimeout()) {
					HashMap<String,String> map = new HashMap<>();
					map.put("net_type", NetworkUtil.getNetType());
					map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
					map.put("status", String.valueOf(error.getErrorCode()));
					trackSelfEvent(map, true);
					if (adRequest != null && adRequest.getListener() != null) {
						adRequest.getListener().selfServeResponse(map);
					}

					if (adListener != null) {
						adListener.onError(error);
					}
				}
			}
		}).setPlacementid(placementId)
				.setAdType(5)
				.setAdWidth(adWidth)
				.setAdHeight(adHeight);

		// The timer starts only after the request has been sent.
		startTime = System.currentTimeMillis();
		httpRequest.netRequestPreExecute();
		runTimerTask();
	}

	@Override
	public void runTimerTask() {
		// Returns without starting a timer after destroy or once adRequest is null.
		if (adRequest == null || scheduleTimer == null) {
			return;
		}
		// Clears the earlier timeout state and stops the old timer before scheduling a new one
		// with the request's current schedule time.
		timedOut = false;
		scheduleTimer.stop();
		scheduleTimer.setCallback(timerCallback);
		scheduleTimer.setScheduleTime(adRequest.getScheduleTime());
		scheduleTimer.runTimerTask();
	}

	@Override
	public boolean isTimeout() {
		return timedOut;
	}

	/**
	 * On timeout, records the scheduled time under the key "timeout" (or 0 with no request) and
	 * reports onTimeOut. After this, load and error results are ignored.
	 */
	private ScheduleTimer.TimerCallback timerCallback = new ScheduleTimer.TimerCallback() {
		@Override
		public void onTick() {
			timedOut = true;
			if (adRequest != null) {
				trackKeyValue("timeout",String.valueOf(adRequest.getScheduleTime()),true);
			} else {
				trackKeyValue("timeout",String.valueOf(0),true);
			}

			if (adListener != null) {
				adListener.onTimeOut();
			}
		}
	};

	/**
	 * 绑定数据，创建广告
	 */
	private void renderAdItem(AdItem adItem) {
		// Kept so that showAd can send this item's impression trackers.
		this.adItem = adItem;
		try {

			// Any earlier platform ad is destroyed before a new one is made.
			if (platformAd != null) {
				platformAd.destroy();
				platformAd = null;
			}

			// The listener is attached before binding and loading, so the platform ad's onAdLoaded
			// goes through adListener, which then calls showAd.
			platformAd = new GeminiBannerSimpleAd(this);
			platformAd.setAdListener(adListener);
			platformAd.bindAdItem(this.adItem);
			final View view = platformAd.createView(getContext());

			// The request's intercept applies only to ads from the AD_SELF source.
			if (adItem.getAdSource() == AdSource.AD_SELF) {

				if (adRequest != null && adRequest.getIntercept() != null) {
					platformAd.setIntercept(adRequest.getIntercept());
				}
			}

			platformAd.loadAd();

			AdLogger.getInstance().d(TAG, "start load ad");

			// With a view, all earlier children are replaced by the ad view, plus the countdown if
			// it is enabled.
			if (view != null) {
				this.removeAllViews();
				addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				setVisibility(VISIBLE);
				if (countTimeEnabled) {
					// The countdown sits at the top right with margins taken from resources, and
					// stays hidden until showAd.
					int attr = RelativeLayout.TRUE;
					final RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
							getContext().getResources().getDimensionPixelSize(R.dimen.count_time_view_width),
							getContext().getResources().getDimensionPixelSize(R.dimen.count_time_view_height));

					mLayoutParams.addRule(ALIGN_PARENT_TOP, attr);
					mLayoutParams.addRule(ALIGN_PARENT_RIGHT, attr);
					mLayoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.count_time_view_margin_top);
					mLayoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.count_time_view_margin_right);
					countTimeView = new CountTimeView(getContext());
					countTimeView.setStartTime(showSeconds);
					countTimeView.setCountDownTimerListener(TAdEntireView.this);
					countTimeView.setVisibility(GONE);
					addView(countTimeView, mLayoutParams);
				}
			} else {
				// A null view is reported as PLATFORM_IS_NOT_EXIT and the layout is hidden.
				AdLogger.getInstance().e(TAG, "no ad show, set visible gone");
				if (adListener != null) {
					adListener.onError(TAdError.PLATFORM_IS_NOT_EXIT);
				}
				setVisibility(GONE);
			}
		} catch (Exception e) {
			AdLogger.getInstance().e(TAG, e.getMessage());
		}
	}


	@Override
	public void onStart() {

	}

	/**
	 * The end of the countdown is reported as the ad closing.
	 */
	@Override
	public void onFinish() {
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}

	/**
	 * A click on the countdown view is passed to the skip listener, if one is set.
	 */
	@Override
	public void onClick() {
		if (skipListener != null) {
			skipListener.onClick();
		}
	}

	/**
	 * Stops the timer, countdown and request and removes every child view. Because scheduleTimer
	 * and adRequest become null, a later runTimerTask does nothing.
	 */
	@Override
	public void destroy() {
		timerCallback = null;
		if (platformAd != null) {
			platformAd.destroy();
		}

		if (scheduleTimer != null) {
			scheduleTimer.stop();
			scheduleTimer = null;
		}

		if (adRequest != null) {
			adRequest = null;
		}

		if (countTimeView != null) {
			countTimeView.cancel();
			countTimeView.setCountDownTimerListener(null);
			countTimeView = null;
		}

		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}

		this.removeAllViews();

		this.adListener = null;

        // The destroy event is tracked last, after every resource has been released.
        trackDestroyEvent();

		AdLogger.getInstance().d(TAG, "TAdEntireView destroy");
	}

	@Override
	public void trackSelfSlotId(String slotId, boolean flag) {
		tracker.trackSelfSlotId(slotId, flag);
	}

	@Override
	public void trackKeyValue(String key, String value, boolean flag) {
		tracker.trackKeyValue(key, value, flag);
	}

	@Override
	public void trackSelfEvent(HashMap<String, String> map, boolean flag) {
		tracker.trackSelfEvent(map, flag);
	}

	/**
	 * Besides tracking, the third-party event map is passed to the request listener's
	 * thirdServeResponse.
	 */
	@Override
	public void trackThirdEvent(HashMap<String, String> map, boolean flag) {
		tracker.trackThirdEvent(map, flag);
		if (adRequest != null && adRequest.getListener() != null) {
			adRequest.getListener().thirdServeResponse(map);
		}
	}

	@Override
	public void trackDestroyEvent() {
		tracker.trackDestroyEvent();
	}

	@Override
	public void trackClearEvent() {
		tracker.trackClearEvent();
	}
}
