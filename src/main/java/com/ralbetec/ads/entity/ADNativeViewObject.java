/*
 * Parcelable image ad that adds a single image URL to the base id, session id and rating. Its
 * parcel order is id, session id, rating, image URL: the base order with the image URL appended.
 * So writeToParcel and readFromParcel stay matched only if new fields go in the same place in
 * both.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ADNativeViewObject extends ADNativeObject {

	private String imageUrl;

	public ADNativeViewObject(int id, String sessionid, float rating,
			String imageUrl) {
		super(id, sessionid, rating);
		// The base constructor has already set id, session id and rating, so these assignments
		// repeat it.
		this.id = id;
		this.session_id = sessionid;
		this.rating = rating;
		this.imageUrl = imageUrl;
	}

	public static final Parcelable.Creator<ADNativeViewObject> CREATOR = new Parcelable.Creator<ADNativeViewObject>() {
		public ADNativeViewObject createFromParcel(Parcel source) {
			return new ADNativeViewObject(source);
		}

		public ADNativeViewObject[] newArray(int size) {
			return new ADNativeViewObject[size];
		}
	};

	public ADNativeViewObject(Parcel in) {
		// The base Parcel constructor reads nothing, so all four fields come from readFromParcel.
		super(in);
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(session_id);
		dest.writeFloat(rating);
		dest.writeString(imageUrl);
	}

	public void readFromParcel(Parcel in) {
		id = in.readInt();
		session_id = in.readString();
		rating = in.readFloat();
		imageUrl = in.readString();
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

}
