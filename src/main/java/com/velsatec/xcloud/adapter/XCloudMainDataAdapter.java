/*
 * Shows each PersonalItemData as one row of the caller-given layout. getView binds the icon, name
 * and switch state, then updateView picks the visible parts of the row from the item's type and
 * sizes type 17 and 18 rows relative to the tallest row height measured so far. Tapping a switch
 * flips that item's flag, edits the shared checked list and reports the list's new size to the
 * registered XCloudCheckedListListener. Both lists are held by reference, so the caller sees every
 * change, and the row count follows the data list directly.
 */
package com.velsatec.xcloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.XCloudCheckedListListener;
import com.velsatec.xcloud.model.XCloudViewHolder;

import java.util.ArrayList;

/**
 * Flat list of PersonalItemData rows whose layout depends on each item's type. The switch rows
 * keep mCheckedType in step with each item's checked flag; the main screen's stored
 * "xcloud_selected" settings are not touched.
 */
public class XCloudMainDataAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PersonalItemData> mDataList;
    private LayoutInflater mInflater;
    /**
     * The caller's list, edited in place by switch taps and returned as it is by getCheckedType;
     * each entry is a type string from Utils.getItemTypeString.
     */
    private ArrayList<String> mCheckedType;
    /**
     * Tallest content height measured so far, in pixels; it is 0 until a laid-out row has been
     * measured, and it never shrinks.
     */
    private int mItemHeight;
    /**
     * Row layout; it must contain every id that getView looks up.
     */
    private int mLayoutId;
    private XCloudCheckedListListener mXCloudCheckedListListener;

    public XCloudMainDataAdapter(Context context, ArrayList<PersonalItemData> dataList,
            ArrayList<String> checkedList, int layoutId) {
        mItemHeight = 0;
        mContext = context;
        mDataList = dataList;
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(mContext);
        mCheckedType = checkedList;
    }

    public void setXCloudCheckedListListener(XCloudCheckedListListener xCloudCheckedListListener) {
        mXCloudCheckedListListener = xCloudCheckedListListener;
    }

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
        // Uses the item type as the id, so two items of the same type share one id.
        return mDataList.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XCloudViewHolder holder;
        // A new row is inflated, with its views cached in the tag, only when there is no recycled
        // view.
        if (convertView == null) {
            holder = new XCloudViewHolder();
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder.imgView = (TextView) convertView.findViewById(R.id.item_image);
            holder.textName = (TextView) convertView.findViewById(R.id.item_name);
            holder.textNameDesc = (TextView) convertView
                    .findViewById(R.id.item_desc);
            holder.itemSwitch = (Switch) convertView.findViewById(R.id.item_switch);
            holder.content = (LinearLayout) convertView.findViewById(R.id.item_content);
            holder.textArrow = (TextView) convertView.findViewById(R.id.item_arrow);
            holder.textTurnedon = (TextView) convertView.findViewById(R.id.item_turned_on);
            holder.itemDivider = convertView.findViewById(R.id.item_divider);
            holder.zeroSizeView = convertView.findViewById(R.id.zero_size_view);
            convertView.setTag(holder);
        } else {
            holder = (XCloudViewHolder) convertView.getTag();
        }
        final PersonalItemData item = mDataList.get(position);

        // Applied before updateView reads this row's measured height, so it uses the tallest
        // height known so far, or wraps its content while none is known. Types 17 and 18 replace
        // it inside updateView.
        holder.content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mItemHeight > 0 ? mItemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
        holder.content.setBackgroundColor(Color.parseColor("#f8f8f8"));

        // The switch is set from the item's flag on every bind, so a recycled row never keeps the
        // previous item's switch state.
        holder.itemSwitch.setChecked(item.isChecked());
        holder.imgView.setBackgroundResource(item.getIconId());
        holder.textName.setText(item.getTextId());
        holder.textName.setTextColor(Color.parseColor("#444444"));
        updateView(item, holder);

        final Switch xSwitch = holder.itemSwitch;
        // The listener is replaced on each bind, so it acts on the item at this position and not
        // on an item the recycled view showed before.
        holder.itemSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item flag is flipped first and the switch is set to match it. Example: with
                // two entries in mCheckedType, turning a switch on adds its type string and
                // reports 3; turning it off removes one matching string and reports 2.
                item.setChecked(!item.isChecked());
                xSwitch.setChecked(item.isChecked());
                if (item.isChecked()) {
                    mCheckedType.add(Utils.getItemTypeString(item.getType()));
                } else {
                    mCheckedType.remove(Utils.getItemTypeString(item.getType()));
                }
                if (mXCloudCheckedListListener != null) {
                    mXCloudCheckedListListener.onUpdateView(getCheckedType().size());
                }
            }
        });

        return convertView;
    }

    /**
     * Chooses the visible parts by type; a type outside the listed ones keeps whatever visibility
     * the recycled row had.
     */
    private void updateView(final PersonalItemData item, XCloudViewHolder holder) {
        // keep the tallest measured row height as the reference height
        int itemHeight = holder.content.getMeasuredHeight();
        // A newly inflated row reports 0 here until it has been laid out, so the reference height
        // grows only as laid-out rows come back for reuse.
        if (mItemHeight < itemHeight) {
            mItemHeight = itemHeight;
        }

        // Type 18 shows only its name, dimmed, plus the zero-size view, in a row two thirds of
        // mItemHeight tall. Example: mItemHeight 151 gives 302 / 3 = 100 pixels; while mItemHeight
        // is still 0, the row gets height 0.
        if (item.getType() == 18) {
            holder.textName.setVisibility(View.VISIBLE);
            holder.zeroSizeView.setVisibility(View.VISIBLE);
            holder.itemSwitch.setVisibility(View.GONE);
            holder.imgView.setVisibility(View.GONE);
            holder.textArrow.setVisibility(View.GONE);
            holder.textNameDesc.setVisibility(View.GONE);
            holder.textName.setTextColor(Color.parseColor("#b2444444"));
            holder.itemDivider.setVisibility(View.GONE);
            holder.textTurnedon.setVisibility(View.GONE);
            holder.content.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight * 2 / 3));
        } else if (item.getType() == 19
                || item.getType() == 20) {
            holder.itemSwitch.setVisibility(View.GONE);
            holder.textNameDesc.setVisibility(View.GONE);
            holder.textTurnedon.setVisibility(View.GONE);
            holder.zeroSizeView.setVisibility(View.GONE);
            holder.textArrow.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.VISIBLE);
            holder.textName.setVisibility(View.VISIBLE);
            holder.itemDivider.setVisibility(View.VISIBLE);
        } else if (item.getType() == 8
                || item.getType() == 512) {
            holder.itemSwitch.setVisibility(View.VISIBLE);
            holder.imgView.setVisibility(View.VISIBLE);
            holder.textName.setVisibility(View.VISIBLE);
            holder.itemDivider.setVisibility(View.VISIBLE);
            holder.textNameDesc.setVisibility(View.GONE);
            holder.textArrow.setVisibility(View.GONE);
            holder.textTurnedon.setVisibility(View.GONE);
            holder.zeroSizeView.setVisibility(View.GONE);
        } else if (item.getType() == 1
                || item.getType() == 2
                || item.getType() == 1024
                || item.getType() == 4096
                || item.getType() == 256
                || item.getType() == 8192) {
            holder.imgView.setVisibility(View.VISIBLE);
            holder.textName.setVisibility(View.VISIBLE);
            holder.textTurnedon.setVisibility(View.VISIBLE);
            holder.itemDivider.setVisibility(View.VISIBLE);
            holder.textNameDesc.setVisibility(View.GONE);
            holder.itemSwitch.setVisibility(View.GONE);
            holder.textArrow.setVisibility(View.GONE);
            holder.zeroSizeView.setVisibility(View.GONE);
        } else if (item.getType() == 17) {
            holder.imgView.setVisibility(View.GONE);
            holder.textName.setVisibility(View.GONE);
            holder.textTurnedon.setVisibility(View.GONE);
            holder.itemDivider.setVisibility(View.GONE);
            holder.textNameDesc.setVisibility(View.GONE);
            holder.itemSwitch.setVisibility(View.GONE);
            holder.textArrow.setVisibility(View.GONE);
            holder.zeroSizeView.setVisibility(View.GONE);
            holder.content.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight / 3));
            holder.content.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        // Runs after the type chain, so types 4096 and 512 also get a description line on top of
        // the visibility their branch set.
        if (item.getType() == 4096 || item.getType() == 512) {
            holder.textNameDesc.setVisibility(View.VISIBLE);
            if (item.getType() == 4096) {
                holder.textNameDesc.setText(mContext
                        .getString(R.string.item_fm_desc));
            } else if (item.getType() == 512) {
                holder.textNameDesc.setText(mContext
                        .getString(R.string.item_browser_desc));
            }
        }
    }
}
