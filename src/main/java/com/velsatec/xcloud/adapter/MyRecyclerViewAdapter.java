/*
 * Shows personal data rows and native ads in one RecyclerView, backed by the synchronized list
 * mMixedDataList, which starts as a copy of the data list and gains ads through addAd.
 * getItemViewType picks the row type by whether an entry is an ADItem. onCreateViewHolder and
 * onBindViewHolder then inflate and fill the matching layout. Each bound data row is tagged with
 * its PersonalItemData so that onClick can read it back. Clicking a switch-type row flips its
 * checked state, updates mCheckedType and the stored setting, and reports the new count. Clicks on
 * other data rows go to the registered MyItemClickListener.
 */
package com.velsatec.xcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.ad.ADItem;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.ListItem;
import com.velsatec.xcloud.model.XCloudCheckedListListener;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private ArrayList<PersonalItemData> mDataList;
	/**
	 * Indexes here are adapter positions, so inserting an ad shifts every later data row down by
	 * one.
	 */
	private List<ListItem> mMixedDataList = Collections.synchronizedList(new ArrayList<ListItem>());
	/**
	 * The caller's list is stored by reference and handed back by getCheckedType, so the type
	 * strings that onClick adds or removes are visible to the caller.
	 */
	private ArrayList<String> mCheckedType;
	private MyItemClickListener mItemClickListener;
	private XCloudCheckedListListener mXCloudCheckedListListener;
	private Context mContext;
	@SuppressWarnings("unused")
	private int mItemHeight = 0;

	interface ViewType {
		int DATA = 0;
		int AD = 1;
	}

	/**
	 * dataList must be non-null, because addAll throws NullPointerException on a null collection.
	 */
	public MyRecyclerViewAdapter(Context context, ArrayList<PersonalItemData> dataList, ArrayList<String> checkedType) {
		mContext = context;
		mDataList = dataList;
		mMixedDataList.addAll(mDataList);
		mCheckedType = checkedType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == ViewType.AD) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
			holder = new ADViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xcloud_main_list_item, parent, false);
			holder = new DataViewHolder(view);
			// set onclick listener here
			view.setOnClickListener(this);
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		return mMixedDataList.get(position) instanceof ADItem ? ViewType.AD : ViewType.DATA;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder == null) {
			return;
		}

		if (holder instanceof DataViewHolder) {
			DataViewHolder dataHolder = (DataViewHolder) holder;
			// The cast holds because this holder was created for the view type that
			// getItemViewType derived from the same entry.
			PersonalItemData data = (PersonalItemData) mMixedDataList.get(position);
			dataHolder.itemSwitch.setChecked(data.isChecked());
			dataHolder.imgView.setBackgroundResource(data.getIconId());
			dataHolder.textName.setText(data.getTextId());
			dataHolder.textName.setTextColor(Color.parseColor("#444444"));
			// updateView runs after the default text color is set, so the type 18 branch there can
			// override that color.
			updateView(data, dataHolder);
			// Every bind writes the row's checked state under "xcloud_selected", keyed by
			// getSelectedName, so scrolling re-persists whatever state the data objects hold.
			Utils.setSettings(mContext, "xcloud_selected", Utils.getSelectedName(data), data.isChecked());
			// onClick reads this tag to find the data behind the clicked row.
			holder.itemView.setTag(data);
		} else {
			final ADItem item = (ADItem) mMixedDataList.get(position);
			ADViewHolder nativeAdHolder = (ADViewHolder) holder;
			loadRegularAd(item, nativeAdHolder);
		}
	}

	/**
	 * Inflates a fresh small ad layout on each bind and attaches it to the holder's ad view
	 * together with the ad info and ad object. It then assigns the icon, headline, body and action
	 * roles and registers the clickable views.
	 */
	private void loadRegularAd(ADItem item, ADViewHolder holder) {
		TAdNativeView nativeAdView = holder.adView;
		View view = LayoutInflater.from(nativeAdView.getContext()).inflate(R.layout.small_native_ad_layout, null, false);
		GifImageView iconView = (GifImageView) view.findViewById(R.id.ad_icon);
		TextView titleView = (TextView) view.findViewById(R.id.ad_title);
		TextView descView = (TextView) view.findViewById(R.id.ad_desc);
		Button callToActionView = (Button) view.findViewById(R.id.ad_action);

		TAdNativeInfo tAdNativeInfo = item.adEntity.tAdNativeInfo;
		TAdNative tAdNative = item.adEntity.tAdNative;
		nativeAdView.addNativeAdView(view, tAdNativeInfo, tAdNative);
		nativeAdView.setIconView(iconView, tAdNativeInfo);
		nativeAdView.setHeadlineView(titleView);
		nativeAdView.setBodyView(descView);
		nativeAdView.setCallToActionView(callToActionView);

		// Populate the view with native ad data
		titleView.setText(tAdNativeInfo.getTitle());
		descView.setText(tAdNativeInfo.getDescription());
		callToActionView.setText(tAdNativeInfo.getAdCallToAction());
		// All four parts are registered as clickable here, while loadSimpleAd registers only the
		// icon and the button.
		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(iconView);
		clickableViews.add(titleView);
		clickableViews.add(descView);
		clickableViews.add(callToActionView);

		tAdNative.registerViews(nativeAdView, clickableViews, tAdNativeInfo);
	}

	@Override
	public int getItemCount() {
		return mMixedDataList != null ? mMixedDataList.size() : 0;
	}

	/**
	 * Works like loadRegularAd but uses the larger layout with a cover image and a background
	 * drawable; Context.getDrawable(int) needs API level 21 or later.
	 */
	private void loadSimpleAd(ADItem item, ADViewHolder nativeAdHolder) {
		TAdNativeView nativeAdView = nativeAdHolder.adView;
		nativeAdView.setBackground(nativeAdView.getContext().getDrawable(R.drawable.ad_bg));
		View view = LayoutInflater.from(nativeAdView.getContext()).inflate(R.layout.native_ad_layout, null, false);
		GifImageView iconView = (GifImageView) view.findViewById(R.id.ad_icon);
		TextView titleView = (TextView) view.findViewById(R.id.ad_title);
		TextView descView = (TextView) view.findViewById(R.id.ad_desc);
		Button callToActionView = (Button) view.findViewById(R.id.ad_action);
		GifImageView coverView = (GifImageView) view.findViewById(R.id.cover_view);

		TAdNativeInfo tAdNativeInfo = item.adEntity.tAdNativeInfo;
		TAdNative tAdNative = item.adEntity.tAdNative;
		nativeAdView.addNativeAdView(view, tAdNativeInfo, tAdNative);
		nativeAdView.setIconView(iconView, tAdNativeInfo);
		nativeAdView.setHeadlineView(titleView);
		nativeAdView.setBodyView(descView);
		nativeAdView.setCallToActionView(callToActionView);
		nativeAdView.setImageView(coverView, tAdNativeInfo);

		// Populate the view with native ad data
		titleView.setText(tAdNativeInfo.getTitle());
		descView.setText(tAdNativeInfo.getDescription());
		callToActionView.setText(tAdNativeInfo.getAdCallToAction());

		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(iconView);
		clickableViews.add(callToActionView);

		tAdNative.registerViews(nativeAdView, clickableViews, tAdNativeInfo);
	}

	static class ADViewHolder extends RecyclerView.ViewHolder {
		TAdNativeView adView;

		public ADViewHolder(View itemView) {
			super(itemView);
			adView = (TAdNativeView) itemView.findViewById(R.id.ad_native_view);
		}
	}

	/**
	 * Looks its views up by id. onClick also builds one from the clicked row to reach that row's
	 * switch.
	 */
	public static class DataViewHolder extends RecyclerView.ViewHolder {
		TextView imgView, textName, textNameDesc;
		View itemDivider, zeroSizeView;
		Switch itemSwitch;
		LinearLayout content;
		TextView textArrow;

		public DataViewHolder(View itemView) {
			super(itemView);
			textName = (TextView) itemView.findViewById(R.id.item_name);
			imgView = (TextView) itemView.findViewById(R.id.item_image);
			textNameDesc = (TextView) itemView.findViewById(R.id.item_desc);
			itemSwitch = (Switch) itemView.findViewById(R.id.item_switch);
			content = (LinearLayout) itemView.findViewById(R.id.item_content);
			textArrow = (TextView) itemView.findViewById(R.id.item_arrow);
			itemDivider = (View) itemView.findViewById(R.id.item_divider);
			zeroSizeView = itemView.findViewById(R.id.zero_size_view);
		}

		public TextView getTextName() {
			return textName;
		}

	}

	/**
	 * position must lie between 0 and the current size inclusive, or the list throws
	 * IndexOutOfBoundsException. notifyDataSetChanged rebinds every row because all later
	 * positions shift.
	 */
	public void addAd(int position, ADItem item) {
		mMixedDataList.add(position, item);
		notifyDataSetChanged();
	}

	public ArrayList<String> getCheckedType() {
		return mCheckedType;
	}

	public void setXCloudCheckedListListener(XCloudCheckedListListener mXCloudCheckedListListener) {
		this.mXCloudCheckedListListener = mXCloudCheckedListListener;
	}

	public interface MyItemClickListener {
		public void onItemClick(View view, PersonalItemData dataObj);
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	/**
	 * Visibilities are reset first because holders are recycled, so a row would otherwise keep the
	 * switch, arrow or description of the row it last showed. For example, type 4096 ends with the
	 * switch and the item_fm_desc description visible. Type 18 hides the icon and divider, shows
	 * zeroSizeView and uses the alpha-prefixed text color.
	 */
	private void updateView(PersonalItemData dataObj, DataViewHolder dataHolder) {
		dataHolder.textName.setVisibility(View.VISIBLE);
		dataHolder.imgView.setVisibility(View.VISIBLE);
		dataHolder.itemDivider.setVisibility(View.VISIBLE);
		dataHolder.zeroSizeView.setVisibility(View.GONE);
		dataHolder.itemSwitch.setVisibility(View.GONE);
		dataHolder.textNameDesc.setVisibility(View.GONE);
		dataHolder.textArrow.setVisibility(View.GONE);

		if (dataObj.getType() == 18) {
			dataHolder.zeroSizeView.setVisibility(View.VISIBLE);
			dataHolder.imgView.setVisibility(View.GONE);
			dataHolder.textName.setTextColor(Color.parseColor("#b2444444"));
			dataHolder.itemDivider.setVisibility(View.GONE);
		} else if (dataObj.getType() == 19 || dataObj.getType() == 20) {
			dataHolder.textArrow.setVisibility(View.VISIBLE);
		} else if (dataObj.getType() == 8 || dataObj.getType() == 512 || dataObj.getType() == 1 || dataObj.getType() == 2 || dataObj.getType() == 1024 || dataObj.getType() == 4096
				|| dataObj.getType() == 256 || dataObj.getType() == 8192) {
			dataHolder.itemSwitch.setVisibility(View.VISIBLE);
		}

		// Only types 4096 and 512 get a description line, and both also fall in the switch branch
		// above.
		if (dataObj.getType() == 4096 || dataObj.getType() == 512) {
			dataHolder.textNameDesc.setVisibility(View.VISIBLE);
			if (dataObj.getType() == 4096) {
				dataHolder.textNameDesc.setText(mContext.getString(R.string.item_fm_desc));
			} else if (dataObj.getType() == 512) {
				dataHolder.textNameDesc.setText(mContext.getString(R.string.item_browser_desc));
			}
		}
	}

	@Override
	public void onClick(View v) {
		PersonalItemData data = (PersonalItemData) v.getTag();
		// With no item listener set, clicks do nothing, including the switch toggling below.
		if (mItemClickListener != null) {
			boolean isItemValue = true;
			// switch-type items toggle their checked state instead of opening
			if ((data.getType() == 1) || (data.getType() == 2) || (data.getType() == 1024) || (data.getType() == 4096) || (data.getType() == 256) || (data.getType() == 8192)) {
				isItemValue = data.isChecked() ? false : true;
				data.setChecked(isItemValue);
				// The new holder only looks up views inside the clicked row, so the visible switch
				// updates at once without a rebind.
				DataViewHolder holder = new DataViewHolder(v);
				holder.itemSwitch.setChecked(data.isChecked());
				if (data.isChecked()) {
					mCheckedType.add(Utils.getItemTypeString(data.getType()));
				} else {
					// remove drops only the first equal string.
					mCheckedType.remove(Utils.getItemTypeString(data.getType()));
				}
				// The listener receives the number of checked types after this change.
				if (mXCloudCheckedListListener != null && mCheckedType != null) {
					mXCloudCheckedListListener.onUpdateView(mCheckedType.size());
				}
				// Uses the same key as onBindViewHolder, so the toggled state survives a later
				// bind.
				Utils.setSettings(mContext, "xcloud_selected", Utils.getSelectedName(data), data.isChecked());
			} else {
				mItemClickListener.onItemClick(v, data);
			}
		}
	}

}
