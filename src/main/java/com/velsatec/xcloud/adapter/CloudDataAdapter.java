/*
 * Backs a list of personal data types. Each row shows an icon, a label and a switch, plus the
 * cloud item count and last update date when available. getView binds a PersonalItemData to a
 * recycled XCloudViewHolder and adds checked types to mCheckedType. It also wires the switch to
 * toggle the item and tell the listener how many types are checked. updateData only stores the
 * cloud info map and a flag, and rows read them when they are next bound. setItemNumberAndDate
 * maps item type codes to map keys and shows the count and date only for a logged-in user whose
 * entry exists.
 */
package com.velsatec.xcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.XCloudCheckedListListener;
import com.velsatec.xcloud.model.XCloudViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudDataAdapter extends BaseAdapter {

    private final String CLASS_TAG = "DataTransfer/PersonalDataBackupAdapter";

    private Context mContext;

    private ArrayList<PersonalItemData> mDataList;

    private HashMap<String, CloudInfo> xInfoMap;

    private int mLayoutId;

    private LayoutInflater mInflater;

    /**
     * Type strings from Utils.getItemTypeString. Rows add to it as they are bound, and switch
     * clicks add to or remove from it.
     */
    private ArrayList<String> mCheckedType = new ArrayList<String>();

    /**
     * Set only through updateData and read when a row is bound.
     */
    private boolean updateCloudInfoFinish = false;

    private XCloudCheckedListListener mXCloudCheckedListListener;

    public CloudDataAdapter(Context context, ArrayList<PersonalItemData> dataList, int layoutId) {
        super();
        this.mContext = context;
        this.mDataList = dataList;
        this.mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
    }

    public void setXCloudCheckedListListener(XCloudCheckedListListener xCloudCheckedListListener) {
        mXCloudCheckedListListener = xCloudCheckedListListener;
    }

    /**
     * Returns the live list rather than a copy, so callers see later switch changes.
     */
    public ArrayList<String> getCheckedType() {
        return mCheckedType;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item type serves as the row id, so rows with the same type share an id.
        return mDataList.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XCloudViewHolder mViewHolder;
        // Views are looked up only when a row is inflated. Recycled rows take their holder back
        // from the tag.
        if (convertView == null) {
            mViewHolder = new XCloudViewHolder();
            convertView = mInflater.inflate(mLayoutId, parent, false);
            // The icon is drawn as this view's background, as set further down.
            mViewHolder.imgView = (TextView) convertView.findViewById(R.id.item_image);
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
            mViewHolder.textNumber = (TextView) convertView.findViewById(R.id.item_number);
            mViewHolder.textDate = (TextView) convertView.findViewById(R.id.item_date);
            mViewHolder.itemSwitch = (Switch) convertView.findViewById(R.id.item_switch);
            mViewHolder.content = (LinearLayout) convertView.findViewById(R.id.item_content);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (XCloudViewHolder) convertView.getTag();
        }

        final PersonalItemData item = mDataList.get(position);
        mViewHolder.itemSwitch.setChecked(item.isChecked());
        String type = Utils.getItemTypeString(item.getType());
        // Only adds the type, never removes it. Checked items enter the list as their rows are
        // bound, so an item whose row was never shown is not counted.
        if (item.isChecked() && !mCheckedType.contains(type)) {
            mCheckedType.add(Utils.getItemTypeString(item.getType()));
        }

        mViewHolder.imgView.setBackgroundResource(item.getIconId());
        mViewHolder.textView.setText(item.getTextId());
        if (updateCloudInfoFinish) {
            mViewHolder.textNumber.setVisibility(View.VISIBLE);
            mViewHolder.textDate.setVisibility(View.VISIBLE);

        } else {
            mViewHolder.textNumber.setVisibility(View.GONE);
            mViewHolder.textDate.setVisibility(View.GONE);
        }

        setItemNumberAndDate(mViewHolder, item, xInfoMap);

        final Switch xSwitch = mViewHolder.itemSwitch;
        // The listener is set again on each bind, so a recycled switch acts on the item of the
        // current row, not the row it first showed.
        mViewHolder.itemSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item's state changes first, and the switch is then set to match it.
                item.setChecked(!item.isChecked());
                xSwitch.setChecked(item.isChecked());
                if (item.isChecked()) {
                    mCheckedType.add(Utils.getItemTypeString(item.getType()));
                } else {
                    // Removes a single occurrence of the type string.
                    mCheckedType.remove(Utils.getItemTypeString(item.getType()));
                }
                if (mXCloudCheckedListListener != null) {
                    // The listener receives the number of entries in the checked list, not a count
                    // of items.
                    mXCloudCheckedListListener.onUpdateView(getCheckedType().size());
                }
            }
        });


        return convertView;
    }

    /**
     * Reads the xInfoMap field; the map parameter is not used.
     */
    private void setItemNumberAndDate(XCloudViewHolder viewHolder, PersonalItemData item, HashMap<String, CloudInfo> xInofs) {
        CloudInfo tInfo = null;

        // If no info has been stored yet or the user is not logged in, both views are hidden.
        if (xInfoMap != null && Utils.isLogin(mContext)) {
            // Each type code selects one map key. For example, type 2 reads "message_new" and type
            // 512 reads "browser_new". A code not listed leaves tInfo null, so the views are
            // hidden.
            if (item.getType() == 2) {
                tInfo = xInfoMap.get("message_new");
            } else if (item.getType() == 1024) {
                tInfo = xInfoMap.get("callRecording_new");
            } else if (item.getType() == 8) {
                tInfo = xInfoMap.get("calendar");
            } else if (item.getType() == 512) {
                tInfo = xInfoMap.get("browser_new");
            } else if (item.getType() == 4096) {
                tInfo = xInfoMap.get("fmradio");
            } else if (item.getType() == 1) {
                // For contacts, "contacts_old" takes precedence, and "contacts_new" is used only
                // when the old key has no entry.
                tInfo = xInfoMap.get("contacts_old");
                if (tInfo == null) {
                    tInfo = xInfoMap.get("contacts_new");
                }

            }
            if (tInfo != null) {
                viewHolder.textNumber.setVisibility(View.VISIBLE);
                viewHolder.textDate.setVisibility(View.VISIBLE);
                MyLogger.logI("XCloud", "tcloudinfo:" + tInfo + " number:" + tInfo.getCount() + " date:" + tInfo.getUpdateTime());
                // A count of -1 keeps the views visible but clears their text. Otherwise a
                // count of 12 shows as "(12)".
                if (tInfo.getCount() == -1) {
                    viewHolder.textNumber.setText("");
                    viewHolder.textDate.setText("");
                } else {
                    viewHolder.textNumber.setText("(" + Integer.toString(tInfo.getCount()) + ")");
                    // The update time must be a numeric string of epoch milliseconds. A
                    // non-numeric value makes Long.parseLong throw NumberFormatException.
                    viewHolder.textDate.setText(Utils.formatTimeStampString(mContext, Long.parseLong(tInfo.getUpdateTime())));
                }
            } else {
                viewHolder.textNumber.setVisibility(View.GONE);
                viewHolder.textDate.setVisibility(View.GONE);
            }


        } else {
            viewHolder.textNumber.setVisibility(View.GONE);
            viewHolder.textDate.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the map and the flag. Rows already on screen keep their old text until they are
     * bound again, for example after the caller calls notifyDataSetChanged.
     */
    public void updateData(HashMap<String, CloudInfo> xInofs, boolean finish) {
        xInfoMap = xInofs;
        updateCloudInfoFinish = finish;
    }

}
