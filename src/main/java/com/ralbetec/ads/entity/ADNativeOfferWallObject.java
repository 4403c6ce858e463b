/*
 * Parcelable offer-wall ad that adds a name, a description, an action, an icon URL and an integer
 * point value to the base id, session id and rating. Like the other subclasses, it writes and
 * reads its whole field sequence itself. The order is id, session id, name, description, rating,
 * icon URL, action, point. A new field must be added at the same position in both methods. CREATOR
 * rebuilds instances through the Parcel constructor, which relies on readFromParcel since the base
 * reads nothing.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralbetec.ads.advertiser.util.AdsLog;

public class ADNativeOfferWallObject extends ADNativeObject {

	private String name;
	private String description;
	private String action, iconUrl;
	private int point;

	public ADNativeOfferWallObject(int id, String sessionid, String name,
			String description, float rating, String iconUrl, String action,
			int point) {
		super(id, sessionid, rating);
		this.id = id;
		this.session_id = sessionid;
		this.name = name;
		this.description = description;
		this.rating = rating;
		this.iconUrl = iconUrl;
		this.action = action;
		this.point = point;
		
		AdsLog.debug("ADOfferWallObject init with sesssionID:" + session_id);
	}

	public static final Parcelable.Creator<ADNativeOfferWallObject> CREATOR = new Parcelable.Creator<ADNativeOfferWallObject>() {
		public ADNativeOfferWallObject createFromParcel(Parcel source) {
			return new ADNativeOfferWallObject(source);
		}

		public ADNativeOfferWallObject[] newArray(int size) {
			return new ADNativeOfferWallObject[size];
		}
	};

	public ADNativeOfferWallObject(Parcel in) {
		// The base Parcel constructor is empty, so readFromParcel supplies every field.
		super(in);
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(session_id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeFloat(rating);
		dest.writeString(iconUrl);
		dest.writeString(action);
		// Point goes last as an int and is read back last with readInt; moving it breaks every
		// parcel written by the other method.
		dest.writeInt(point);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		session_id = in.readString();
		name = in.readString();
		description = in.readString();
		rating = in.readFloat();
		iconUrl = in.readString();
		action = in.readString();
		point = in.readInt();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the point
	 */
	public int getPoint() {
		return point;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the action
	 */
	public String getImageUrl() {
		return action;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

}
