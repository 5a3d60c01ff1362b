/*
 * Backs an expandable recycle-bin list in which groupList supplies the headers and childList holds
 * one child list per group at the same index. The constructor and setDataList pad childList so
 * that each group has a non-null child list, which lets getChildrenCount and getChild index it
 * directly. getChildView casts each child by its group position: contacts at 0, SMS at 1, call
 * logs at 2. Both view methods reuse convertView and keep their holder in its tag.
 */
package com.velsatec.xcloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.RecycleBinGroup;
import com.velsatec.xcloud.model.XCloudCalllog;
import com.velsatec.xcloud.model.XCloudContact;
import com.velsatec.xcloud.model.XCloudSms;

import java.util.ArrayList;
import java.util.List;

public class RecyclebinAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<RecycleBinGroup> groupList;
	/**
	 * Element types are unchecked, so the caller must place XCloudContact, XCloudSms and
	 * XCloudCalllog lists at indexes 0, 1 and 2.
	 */
	private ArrayList<ArrayList<?>> childList;

	/**
	 * groupList must be non-null. Padding example: three groups with childList [a, null] becomes
	 * [a, empty, empty], and extra child lists beyond the group count are kept.
	 */
	public RecyclebinAdapter(Context context, List<RecycleBinGroup> groupList, ArrayList<ArrayList<?>> childList) {
		this.context = context;
		this.groupList = groupList;
		if (childList == null) {
			childList = new ArrayList<ArrayList<?>>();
			for (int i = 0, size = groupList.size(); i < size; i++) {
				childList.add(new ArrayList<Object>());
			}
		} else {
			for (int i = 0, size = groupList.size(), childSize = childList.size(); i < size; i++) {
				if (i < childSize) {
					if (childList.get(i) == null) {
						childList.set(i, new ArrayList<Object>());
					}
				} else {
					// i is always equal to the current size here, because earlier indexes already
					// exist, so this call appends.
					childList.add(i, new ArrayList<Object>());
				}
			}
		}
		this.childList = childList;
	}

	/**
	 * Applies the same padding as the constructor, then swaps in both lists and refreshes the
	 * view.
	 */
	public void setDataList(ArrayList<RecycleBinGroup> groupList, ArrayList<ArrayList<?>> childList) {
		if (childList == null) {
			childList = new ArrayList<ArrayList<?>>();
			for (int i = 0, size = groupList.size(); i < size; i++) {
				childList.add(new ArrayList<Object>());
			}
		} else {
			for (int i = 0, size = groupList.size(), childSize = childList.size(); i < size; i++) {
				if (i < childSize) {
					if (childList.get(i) == null) {
						childList.set(i, new ArrayList<Object>());
					}
				} else {
					childList.add(i, new ArrayList<Object>());
				}
			}
		}
		this.childList = childList;
		this.groupList = groupList;
		// Reads the child list at index 0, so groupList needs at least one group here.
		MyLogger.logI("XCloud", "childList size:" + childList.get(0).size());
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the child list, not from RecycleBinGroup.getNumber, which is only
		// shown in the header.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so a group's id changes when groups are reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.recycle_bin_group_item, null);
			groupHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_group_icon);
			groupHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			groupHolder.tvDataNumber = (TextView) convertView.findViewById(R.id.tv_group_data_number);
			groupHolder.ivIndicator = (ImageView) convertView.findViewById(R.id.iv_group_indicator);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		final String groupName = groupList.get(groupPosition).getName();
		final int groupDataNumber = groupList.get(groupPosition).getNumber();
		// A null or empty name shows as an empty title.
		groupHolder.tvTitle.setText(TextUtils.isEmpty(groupName) ? "" : groupName);
		groupHolder.tvDataNumber.setText("(" + groupDataNumber + ")");
		groupHolder.ivIcon.setImageResource(groupList.get(groupPosition).getIcon());
		// The open indicator appears only for an expanded group that reports at least one item.
		if (isExpanded && (groupDataNumber > 0)) {
			groupHolder.ivIndicator.setImageResource(R.drawable.ic_group_indicator_open);
		} else {
			groupHolder.ivIndicator.setImageResource(R.drawable.ic_group_indicator_normal);
		}
		return convertView;
	}

	public class GroupViewHolder {
		private ImageView ivIcon;
		private TextView tvTitle;
		private TextView tvDataNumber;
		private ImageView ivIndicator;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.recycle_bin_child_item, null);
			childViewHolder.ivChildIcon = (ImageView) convertView.findViewById(R.id.iv_child_icon);
			childViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			childViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_mobile);
			childViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_child_date);
			childViewHolder.cbRestore = (CheckBox) convertView.findViewById(R.id.cb_recycle);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// The default avatar is decoded on each call and set before the branches, so a recycled
		// row does not keep a previous contact's photo.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_recycle_avatar_default);
		childViewHolder.ivChildIcon.setImageBitmap(bm);

		// group 2: call log, group 1: sms, group 0: contacts
		if (groupPosition == 2) {
			// The cast relies on childList index 2 holding XCloudCalllog objects.
			XCloudCalllog calllog = (XCloudCalllog) childList.get(groupPosition).get(childPosition);
			// Appending "" turns the phone number into a String before it is passed to
			// getArabCharNumber.
			childViewHolder.tvName.setText(Utils.getArabCharNumber(calllog.getPhoneNum() + ""));
			childViewHolder.tvContent.setVisibility(View.GONE);
			childViewHolder.tvDate.setVisibility(View.VISIBLE);
			childViewHolder.tvDate.setText(Utils.getDateText(context, calllog.getDate()));
			childViewHolder.cbRestore.setChecked(calllog.getIsChecked());
		} else if (groupPosition == 1) {
			XCloudSms sms = (XCloudSms) childList.get(groupPosition).get(childPosition);
			childViewHolder.tvName.setText(Utils.getArabCharNumber(sms.getAddress()));
			// The content line is hidden for null or empty message text, so recycled rows do not
			// keep an older message.
			if (!TextUtils.isEmpty(sms.getContent())) {
				childViewHolder.tvContent.setVisibility(View.VISIBLE);
				childViewHolder.tvContent.setText(sms.getContent());
			} else {
				childViewHolder.tvContent.setVisibility(View.GONE);
			}
			childViewHolder.tvDate.setVisibility(View.VISIBLE);
			childViewHolder.tvDate.setText(Utils.getDateText(context, sms.getTime()));
			childViewHolder.cbRestore.setChecked(sms.getIsChecked());
		} else if (groupPosition == 0) {
			XCloudContact contact = (XCloudContact) childList.get(groupPosition).get(childPosition);
			childViewHolder.tvName.setText(contact.getName());
			if (!TextUtils.isEmpty(contact.getPhoneNum())) {
				childViewHolder.tvContent.setVisibility(View.VISIBLE);
				childViewHolder.tvContent.setText(Utils.getArabCharNumber(contact.getPhoneNum()));
			} else {
				childViewHolder.tvContent.setVisibility(View.GONE);
			}
			// Contacts have no date, so the date view is hidden.
			childViewHolder.tvDate.setVisibility(View.GONE);
			childViewHolder.cbRestore.setChecked(contact.getIsChecked());
			Bitmap bitmap = contact.getPhoneAvatar();
			MyLogger.logI("XCloud", "bm:" + bitmap);
			// A null photo leaves the default avatar set above; otherwise the photo is shown
			// through Util.toRoundBitmap.
			if (bitmap != null) {
				childViewHolder.ivChildIcon.setImageBitmap(Util.toRoundBitmap(bitmap));
			}
		}

		return convertView;
	}

	/**
	 * Holds one child row's views between getChildView calls; getChildView assigns its fields
	 * directly.
	 */
	public class ChildViewHolder {
		private ImageView ivChildIcon;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvDate;
		private CheckBox cbRestore;

		public ChildViewHolder() {

		}

		public TextView getTvName() {
			return tvName;
		}

		public void setTvName(TextView tvName) {
			this.tvName = tvName;
		}

		public TextView getTvContent() {
			return tvContent;
		}

		public void setTvContent(TextView tvContent) {
			this.tvContent = tvContent;
		}

		public CheckBox getCbRestore() {
			return cbRestore;
		}

		public void setCbRestore(CheckBox cbRestore) {
			this.cbRestore = cbRestore;
		}

	}
}
