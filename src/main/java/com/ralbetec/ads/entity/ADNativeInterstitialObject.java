/*
 * Parcelable interstitial ad that adds a name, a description and icon and image URLs to the base
 * id, session id and rating. Its writeToParcel and readFromParcel handle the full field sequence
 * themselves rather than calling ADNativeObject's. Both must keep the same order: id, session id,
 * name, description, rating, icon URL, image URL. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralbetec.ads.advertiser.util.AdsLog;

public class ADNativeInterstitialObject extends ADNativeObject {

	private String name;
	private String description;
	private String imageUrl;
	private String iconUrl;

	public ADNativeInterstitialObject(int id, String sessionid, String name,
			String description, float rating, String iconUrl, String imageUrl) {
		super(id, sessionid, rating);
		// The base constructor has already set id, session id and rating, so these three
		// assignments change nothing.
		this.id = id;
		this.session_id = sessionid;
		this.name = name;
		this.description = description;
		this.rating = rating;
		this.iconUrl = iconUrl;
		this.imageUrl = imageUrl;
		AdsLog.debug("ADInterstitialObject init with sesssionID:" + session_id);
	}

	public static final Parcelable.Creator<ADNativeInterstitialObject> CREATOR = new Parcelable.Creator<ADNativeInterstitialObject>() {
		public ADNativeInterstitialObject createFromParcel(Parcel source) {
			return new ADNativeInterstitialObject(source);
		}

		public ADNativeInterstitialObject[] newArray(int size) {
			return new ADNativeInterstitialObject[size];
		}
	};

	public ADNativeInterstitialObject(Parcel in) {
		// The base Parcel constructor reads nothing, so every field, inherited ones included, is
		// filled by readFromParcel here.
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
		dest.writeString(imageUrl);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		session_id = in.readString();
		name = in.readString();
		description = in.readString();
		rating = in.readFloat();
		iconUrl = in.readString();
		imageUrl = in.readString();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

}
