/*
 * Backs a two-group expandable transfer list whose group titles come from the caller. Group 0
 * holds items that updateChildList moves into group 1 once they reach state 1, 3, 4 or 10; group 1
 * also holds any ads added by addAd. The constructor makes mMixChildList hold the very same inner
 * ArrayList objects as the caller's child list, so every move made through mMixChildList shows
 * through getChildList. getChildView draws each TransferItem from its numeric state and hands ad
 * items to the native ad view. A retry tap runs a network check and, once confirmed, marks the
 * item waiting and reports it through TryAgainListener; only addAd notifies observers, so callers
 * of the other mutators must refresh the list themselves.
 */
package com.velsatec.xcloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.ad.ADItem;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.ListItem;
import com.velsatec.xcloud.model.NetworkState;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.view.DonutProgress;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Expects at least two child lists, because updateChildList, addAd and getGroupView index
 * positions 0 and 1 directly.
 */
public class TransferExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> mGroupList;
    /**
     * The constructor always overwrites this with the caller's list, which may be null;
     * getChildList returns that same object.
     */
    private List<ArrayList<TransferItem>> mTransferChildList = Collections
            .synchronizedList(new ArrayList<ArrayList<TransferItem>>());
    /**
     * Holds the same inner list objects as mTransferChildList, typed as ListItem lists so ADItem
     * rows can sit beside TransferItem rows; indexes 0 and 1 are the two groups.
     */
    private List<ArrayList<ListItem>> mMixChildList = Collections
            .synchronizedList(new ArrayList<ArrayList<ListItem>>());

    private TryAgainListener mTryAgainListener;
    /**
     * A new checker is created on each retry tap, and only the most recent one is kept here.
     */
    NetworkState mNetworkState;

    /**
     * groupList supplies the titles and the group count. childList's inner lists are added by
     * reference, not copied, so both fields reach the same ArrayList objects; with a null
     * childList, mMixChildList stays empty.
     */
    public TransferExpandableAdapter(Context context, List<String> groupList,
            List<ArrayList<TransferItem>> childList) {
        this.context = context;
        mGroupList = groupList;
        mTransferChildList = childList;
        if (mTransferChildList != null) {
            for (ArrayList<TransferItem> list : mTransferChildList) {
                // The raw cast is needed because an ArrayList<TransferItem> is not an
                // ArrayList<ListItem> under generics; it lets the same object be stored without
                // copying it.
                mMixChildList.add((ArrayList) list);
            }
        }
    }

    /**
     * Moves ti from group 0 to the end of group 1, and on the way sweeps group 0 for other items
     * already in state 1, 3, 4 or 10 and moves those too. ti must not be null, since its type is
     * logged first. Nothing happens when group 0 is empty. Example: group 0 [A state 8, B state 1,
     * ti state 1] with group 1 [] ends as group 0 [A] and group 1 [B, ti].
     */
    public void updateChildList(TransferItem ti) {
        if (mTransferChildList != null) {
            // Locks the caller's outer list object, whereas removeChildList and the read methods
            // lock mMixChildList.
            synchronized (mTransferChildList) {
                ArrayList<ListItem> inprogressList = mMixChildList.get(0);
                ArrayList<ListItem> transferedList = mMixChildList.get(1);
                MyLogger.logI("XCloud", "transferItem:" + ti.getItemType()
                        + "inprogressList size:" + inprogressList.size()
                        + " transferedList size:" + transferedList.size());
                if (inprogressList.size() != 0) {
                    ListItem firstItem = inprogressList.get(0);
                    for (int i = 0; i < inprogressList.size(); i++) {
                        ListItem item = inprogressList.get(i);
                        // When ti is still the head of group 0, the loop stops at index 0 and
                        // sweeps no other item; ti alone is then moved by the steps after the
                        // loop.
                        if (ti == item && ti == firstItem) {
                            break;
                        }

                        if (item instanceof TransferItem) {
                            TransferItem tii = (TransferItem) item;
                            MyLogger.logI("XCloud", "ti state:" + tii.getState());
                            // finished states move to the transferred group
                            if (tii.getState() == 1
                                    || tii.getState() == 3
                                    || tii.getState() == 10
                                    || tii.getState() == 4) {
                                inprogressList.remove(tii);
                                transferedList.add(tii);
                                // Steps back so the element that shifted into index i is examined
                                // next; without this, the item right after each moved one would be
                                // skipped.
                                i--;
                            }
                        }
                    }
                    // These checks keep the move from repeating: if the sweep already moved ti, it
                    // is neither removed again nor added to group 1 a second time.
                    if (inprogressList.contains(ti)) {
                        MyLogger.logI("XCloud", "111 remove");
                        inprogressList.remove(ti);
                    }
                    if (!transferedList.contains(ti)) {
                        MyLogger.logI("XCloud", "222 add");
                        transferedList.add(ti);
                    }
                }
            }

        }

    }

    /**
     * Puts the ad at the top of group 1 and refreshes the list. Because the inner lists are
     * shared, the ad also becomes element 0 of getChildList().get(1).
     */
    public void addAd(ADItem item) {
        ArrayList<ListItem> transferedList = mMixChildList.get(1);
        transferedList.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Drops the first element equal to ti from group 0 only; group 1 is left as it is, and
     * observers are not notified.
     */
    public void removeChildList(TransferItem ti) {
        if (mMixChildList != null) {
            synchronized (mMixChildList) {
                ArrayList<ListItem> inprogressList = mMixChildList.get(0);
                if (inprogressList.contains(ti)) {
                    inprogressList.remove(ti);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        // A null title list reports no groups, which keeps the list empty even when child lists
        // exist.
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        // The guard tests the caller's list but the count is read from mMixChildList; since the
        // inner lists are the same objects, group 1's count includes ads.
        if (mTransferChildList != null) {
            synchronized (mMixChildList) {
                childCount = mMixChildList.get(groupPosition).size();
            }
        }

        return childCount;
    }

    @Override
    public String getGroup(int groupPosition) {
        String group = null;
        if (mGroupList != null) {
            synchronized (mGroupList) {
                group = mGroupList.get(groupPosition);
            }
        }
        return group;
    }

    @Override
    public ListItem getChild(int groupPosition, int childPosition) {
        ListItem child = null;
        if (mMixChildList != null) {
            synchronized (mMixChildList) {
                child = mMixChildList.get(groupPosition).get(childPosition);
            }
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child position, so children at the same index in the two groups
        // share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Reuses a recycled group view through its GroupViewHolder tag, then sets title, divider
        // and empty-message visibility from the sizes of both groups.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.transfer_group_item, null);
            groupViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            groupViewHolder.groupDivider =
                    convertView.findViewById(R.id.transfer_group_divider);
            groupViewHolder.mItemEmptyView =
                    (TextView) convertView.findViewById(R.id.item_empty_view);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String group = getGroup(groupPosition);
        groupViewHolder.tv_title.setText(TextUtils.isEmpty(group) ? "" : group);
        if (groupPosition == 0) {
            groupViewHolder.tv_title.setVisibility(View.VISIBLE);
            groupViewHolder.groupDivider.setVisibility(View.GONE);
        }
        // This tests group 0's size for every group, so both groups first show the empty message
        // when group 0 is empty; the group 1 block below then hides it, leaving it visible only
        // under group 0. The wording follows the title: a title equal to the in_processing_restore
        // string gets no_data_restore, and any other title gets no_data_backup.
        if (mTransferChildList.get(0).size() == 0) {
            groupViewHolder.mItemEmptyView.setVisibility(View.VISIBLE);
            if (context.getString(R.string.in_processing_restore).equals(group)) {
                groupViewHolder.mItemEmptyView.setText(R.string.no_data_restore);
            } else {
                groupViewHolder.mItemEmptyView.setText(R.string.no_data_backup);
            }
        } else {
            groupViewHolder.mItemEmptyView.setVisibility(View.GONE);
        }
        // Group 1's title shows only when the group has children; an ad inserted by addAd counts,
        // because this is the list addAd fills.
        if (groupPosition == 1) {
            if (mTransferChildList.get(1).size() == 0) {
                groupViewHolder.tv_title.setVisibility(View.GONE);
            } else {
                groupViewHolder.tv_title.setVisibility(View.VISIBLE);
            }
            groupViewHolder.mItemEmptyView.setVisibility(View.GONE);
        }
        // Set on every bind so that recycled views get the same fixed background.
        int groupViewColor = 0xfffafafa;
        convertView.setBackgroundColor(groupViewColor);
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // A recycled view is reused only if it carries a holder tag. Ad rows returned below are
        // inflated without a tag, so when one comes back as convertView a fresh child layout is
        // inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ChildViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.transfer_list_child_item, null);
            viewHolder.transferItemName =
                    (TextView) convertView.findViewById(R.id.tv_progress_name);
            viewHolder.transferProgressbar =
                    (DonutProgress) convertView.findViewById(R.id.pb_progress);
            viewHolder.recoveryProgressbar =
                    (DonutProgress) convertView
                            .findViewById(R.id.recovery_pb_progress);
            viewHolder.transferProgressDesc =
                    (TextView) convertView.findViewById(R.id.tv_progress);
            viewHolder.transferItemIcon =
                    (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.transferItemRetry =
                    (ImageView) convertView
                            .findViewById(R.id.tv_retry_progress);
            viewHolder.transferItemReady =
                    (ImageView) convertView.findViewById(R.id.iv_ready);
            viewHolder.transferListItem = convertView.findViewById(R.id.list_item);
            viewHolder.mItemStatus =
                    (TextView) convertView.findViewById(R.id.tv_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // If the group has shrunk below childPosition, the view is returned unbound rather than
        // indexing past the end.
        if (childPosition < mMixChildList.get(groupPosition).size()) {
            ListItem item = mMixChildList.get(groupPosition).get(childPosition);
            TransferItem ti = null;
            if (item instanceof TransferItem) {
                ti = (TransferItem) item;
            } else if (item instanceof ADItem) {
                // Ad rows get a new ad_item view on every bind, with small_native_ad_layout placed
                // inside the TAdNativeView; the holder built above is not used for them.
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false);
                TAdNativeView adNativeView =
                        (TAdNativeView) convertView.findViewById(R.id.ad_native_view);

                View adView =
                        LayoutInflater.from(context).inflate(R.layout.small_native_ad_layout, null,
                                false);
                GifImageView iconView = (GifImageView) adView.findViewById(R.id.ad_icon);
                TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
                TextView descView = (TextView) adView.findViewById(R.id.ad_desc);
                Button actionView = (Button) adView.findViewById(R.id.ad_action);
                TAdNativeInfo tAdNativeInfo =
                        ((ADItem) item).adEntity.tAdNativeInfo;
                TAdNative tAdNative = ((ADItem) item).adEntity.tAdNative;
                adNativeView.addNativeAdView(adView, tAdNativeInfo, tAdNative);
                adNativeView.setIconView(iconView, tAdNativeInfo);
                adNativeView.setHeadlineView(titleView);
                adNativeView.setBodyView(descView);
                adNativeView.setCallToActionView(actionView);
                titleView.setText(tAdNativeInfo.getTitle());
                descView.setText(tAdNativeInfo.getDescription());
                actionView.setText(tAdNativeInfo.getAdCallToAction());
                // The icon, title, description and action button are registered together, so a tap
                // on any of them is routed through tAdNative.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(iconView);
                clickViews.add(titleView);
                clickViews.add(descView);
                clickViews.add(actionView);
                tAdNative.registerViews(adNativeView, clickViews, tAdNativeInfo);
                // Returning here skips the TransferItem binding below, which would otherwise
                // dereference the null ti.
                return convertView;

            }
            // From here on, any child that is not an ADItem must be a TransferItem.
            viewHolder.transferItem = ti;
            viewHolder.transferItemName.setText(ti.getItemName());
            viewHolder.transferItemIcon.setBackgroundResource(Utils.getTransferIcon(context,
                    ti.getItemType()));

            // The status colour is reset to the default grey on every bind, so the red used for
            // state 2 does not stay on a recycled row.
            int textColor = Color.parseColor("#444444");
            viewHolder.mItemStatus.setTextColor(textColor);
            // States 1, 3, 10 and 4, the same set that updateChildList moves to group 1, hide both
            // progress rings, the retry and ready icons and the status line, and show only the
            // description line.
            if (ti.getState() == 1
                    || ti.getState() == 3
                    || ti.getState() == 10
                    || ti.getState() == 4) {
                viewHolder.transferProgressbar.setVisibility(View.GONE);
                viewHolder.recoveryProgressbar.setVisibility(View.GONE);
                viewHolder.transferItemRetry.setVisibility(View.GONE);
                viewHolder.mItemStatus.setVisibility(View.GONE);
                viewHolder.transferItemReady.setVisibility(View.GONE);
                viewHolder.transferProgressDesc.setVisibility(View.VISIBLE);
                // An item without a time is stamped with the current time here, so later binds
                // read back the time it was given. The pattern follows the device's 24-hour
                // setting: 14:05 renders as 14:05 with it, and as 02:05 PM without it in an
                // English locale.
                if (ti.getTransferTime() == null) {
                    Calendar.getInstance();
                    String type3 = "yyyy-MM-dd  HH:mm";
                    String type4 = "yyyy-MM-dd  hh:mm a";
                    String timeString = "";
                    if (TransferExpandableAdapter.get24HourMode(context)) {
                        timeString = new SimpleDateFormat(type3).format(new Date());
                    } else {
                        timeString = new SimpleDateFormat(type4).format(new Date());
                    }
                    ti.setTransferTime(timeString);
                }
                // Only state 1 shows size and time; states 3, 10 and 4 each show a fixed message
                // from their string resource.
                if (ti.getState() == 1) {
                    viewHolder.transferProgressDesc
                            .setText(Utils.getFileSize(context, ti.getFileSize())
                            + " | " + ti.getTransferTime());
                } else if (ti.getState() == 3) {
                    viewHolder.transferProgressDesc
                            .setText(context.getString(R.string.transfer_not_exist));
                } else if (ti.getState() == 10) {
                    viewHolder.transferProgressDesc
                            .setText(context.getString(R.string.transfer_not_exist_local_data));
                } else if (ti.getState() == 4) {
                    viewHolder.transferProgressDesc
                            .setText(context.getString(R.string.transfer_is_latest));
                }
            } else if (ti.getState() == 2) {
                viewHolder.mItemStatus.setVisibility(View.VISIBLE);
                viewHolder.transferItemRetry.setVisibility(View.VISIBLE);

                viewHolder.recoveryProgressbar.setVisibility(View.GONE);
                viewHolder.transferProgressbar.setVisibility(View.GONE);
                viewHolder.transferItemReady.setVisibility(View.GONE);
                viewHolder.transferProgressDesc.setVisibility(View.GONE);
                viewHolder.mItemStatus
                        .setText(context.getString(R.string.result_fail));
                viewHolder.mItemStatus.setTextColor(Color.parseColor("#ff3d1d"));
            } else if (ti.getState() == 8
                    || ti.getState() == 9) {
                viewHolder.mItemStatus.setVisibility(View.VISIBLE);
                viewHolder.transferProgressDesc.setVisibility(View.VISIBLE);
                viewHolder.transferProgressbar.setVisibility(View.VISIBLE);
                viewHolder.transferItemReady.setVisibility(View.GONE);
                viewHolder.transferItemRetry
                        .setVisibility(View.GONE);
                viewHolder.recoveryProgressbar.setVisibility(View.GONE);
                if (ti.getState() == 8) {
                    viewHolder.mItemStatus.setText(context.getString(R.string.data_uploading));
                } else if (ti.getState() == 9) {
                    viewHolder.mItemStatus.setText(context.getString(R.string.data_downloading));
                }
                viewHolder.transferProgressbar.setProgress(ti.getProcess());
                viewHolder.transferProgressDesc.setText(ti.getProcessDesc());
            } else if (ti.getState() == 5
                    || ti.getState() == 7) {
                if (ti.getProcess() > 0) {
                    viewHolder.mItemStatus.setVisibility(View.VISIBLE);
                    viewHolder.transferProgressDesc.setVisibility(View.VISIBLE);
                    viewHolder.recoveryProgressbar.setVisibility(View.VISIBLE);
                    viewHolder.transferProgressbar.setVisibility(View.GONE);
                    viewHolder.transferItemReady.setVisibility(View.GONE);
                    viewHolder.transferItemRetry
                            .setVisibility(View.GONE);
                    if (ti.getState() == 5) {
                        viewHolder.mItemStatus.setText(context.getString(R.string.recovering_hint));
                    } else if (ti.getState() == 7) {
                        viewHolder.mItemStatus.setText(context.getString(R.string.backing_up_hint));
                    }
                    viewHolder.transferProgressDesc.setText(ti.getProcessDesc());
                    viewHolder.recoveryProgressbar.setProgress(ti.getProcess());
                } else {
                    viewHolder.mItemStatus.setVisibility(View.VISIBLE);
                    viewHolder.transferProgressDesc.setVisibility(View.GONE);
                    viewHolder.recoveryProgressbar.setVisibility(View.GONE);
                    viewHolder.transferProgressbar.setVisibility(View.GONE);
                    viewHolder.transferItemReady.setVisibility(View.VISIBLE);
                    viewHolder.transferItemRetry.setVisibility(View.GONE);
                    viewHolder.mItemStatus.setText(context.getString(R.string.data_preparing));
                    viewHolder.recoveryProgressbar.setProgress(ti.getProcess());
                }
            } else if (ti.getState() == 6) {
                viewHolder.mItemStatus.setVisibility(View.VISIBLE);
                viewHolder.transferProgressbar.setVisibility(View.GONE);
                viewHolder.recoveryProgressbar.setVisibility(View.GONE);
                viewHolder.transferItemRetry
                        .setVisibility(View.GONE);
                viewHolder.transferItemReady.setVisibility(View.VISIBLE);
                viewHolder.transferProgressDesc.setVisibility(View.GONE);
                viewHolder.mItemStatus.setText(context.getString(R.string.waiting));
            }

            // Hides the description whenever a branch left it empty, for example state 8 with an
            // empty progress text.
            if (TextUtils.isEmpty(viewHolder.transferProgressDesc.getText())) {
                viewHolder.transferProgressDesc.setVisibility(View.GONE);
            }

            final TransferItem tItem = ti;
            final ChildViewHolder tHolder = viewHolder;
            // Each bind replaces the previous listener with one that captures this bind's item and
            // holder.
            viewHolder.transferItemRetry.setOnClickListener(new View.OnClickListener() {
                TransferItem retryItem = tItem;

                @Override
                public void onClick(View v) {
                    // The row changes only when NetworkState calls onConfirmOk; getNetwrokState
                    // starts the check after the listener is attached.
                    mNetworkState = new NetworkState();
                    mNetworkState
                            .setOnConfirmDialogListener(new NetworkState.OnConfirmDialogListener() {

                                @Override
                                public void onConfirmOk() {
                                    MyLogger.logI("XCloud",
                                            "trybutton item:" + retryItem.getItemType());
                                    tHolder.transferItemRetry
                                            .setVisibility(View.GONE);
                                    tHolder.transferItemReady
                                            .setVisibility(View.VISIBLE);
                                    tHolder.transferProgressbar
                                            .setVisibility(View.GONE);
                                    tHolder.recoveryProgressbar
                                            .setVisibility(View.GONE);
                                    tHolder.mItemStatus
                                            .setVisibility(View.VISIBLE);
                                    tHolder.transferProgressDesc
                                            .setVisibility(View.GONE);
                                    tHolder.mItemStatus
                                            .setText(R.string.waiting);
                                    tHolder.mItemStatus
                                            .setTextColor(Color.parseColor("#444444"));
                                    // Setting state 6 matches the waiting branch above, so a later
                                    // rebind shows the same look the holder was just given.
                                    // mTryAgainListener must be set through setTryAgainListener
                                    // before this runs, because it is called without a null check.
                                    retryItem
                                            .setState(6);
                                    mTryAgainListener.onTryAgainListener(retryItem);
                                }

                            });
                    mNetworkState.getNetwrokState(context);
                }
            });
        }

        return convertView;
    }

    /**
     * Reads the system's 24-hour preference for the given context; getChildView uses it to choose
     * the transfer time pattern.
     */
    public static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public void setTryAgainListener(TryAgainListener tryAgainListener) {
        mTryAgainListener = tryAgainListener;
    }

    /**
     * Receives the item after a confirmed retry, with its state already set to 6.
     */
    public interface TryAgainListener {
        public void onTryAgainListener(TransferItem item);
    }

    /**
     * Views of one group row, cached in the row's tag.
     */
    public class GroupViewHolder {
        TextView tv_title;
        TextView mItemEmptyView;
        View groupDivider;
    }

    /**
     * Views of one transfer row, cached in the row's tag; transferItem is the item the row was
     * last bound to, and ad rows never use a holder.
     */
    public class ChildViewHolder {
        TextView transferItemName;
        TextView transferProgressDesc;
        public DonutProgress transferProgressbar;
        public DonutProgress recoveryProgressbar;
        ImageView transferItemIcon;
        ImageView transferItemRetry;
        ImageView transferItemReady;
        TextView mItemStatus;
        View transferListItem;
        public TransferItem transferItem;
    }

    /**
     * Returns the list passed to the constructor, whose inner lists are the ones this adapter
     * edits.
     */
    public List<ArrayList<TransferItem>> getChildList() {
        return mTransferChildList;
    }
}
