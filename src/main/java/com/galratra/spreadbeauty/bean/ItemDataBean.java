package com.galratra.spreadbeauty.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A first-level item with its sub items. isChecked and isSelected are local flags (1 = set).
 * Serializable for the cache and Intent extras, Parcelable for TopicBodySecondListActivity.
 */
public class ItemDataBean implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String itemname;
	private String avatar;
	private List<ItemSecondDataBean> subitems = new ArrayList<ItemSecondDataBean>();
	private int isChecked;
	private int isSelected;

	public String getPid() {
		return pid;
	}

	public String getItemname() {
		return itemname;
	}

	public String getAvatar() {
		return avatar;
	}

	public List<ItemSecondDataBean> getSubitems() {
		return subitems;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public ItemDataBean() {
	}

	protected ItemDataBean(Parcel in) {
		pid = in.readString();
		itemname = in.readString();
		avatar = in.readString();
		in.readList(subitems, ItemSecondDataBean.class.getClassLoader());
		isChecked = in.readInt();
		isSelected = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pid);
		dest.writeString(itemname);
		dest.writeString(avatar);
		// ItemSecondDataBean is Serializable, so writeList stores each sub item that way
		dest.writeList(subitems);
		dest.writeInt(isChecked);
		dest.writeInt(isSelected);
	}

	public static final Parcelable.Creator<ItemDataBean> CREATOR = new Parcelable.Creator<ItemDataBean>() {
		@Override
		public ItemDataBean createFromParcel(Parcel in) {
			return new ItemDataBean(in);
		}

		@Override
		public ItemDataBean[] newArray(int size) {
			return new ItemDataBean[size];
		}
	};
}
