/*
 * Parcelable base for native ad items, holding an id, a session id and a rating. Its writeToParcel
 * writes these three in that order and readFromParcel reads them back in the same order.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ADNativeObject implements Parcelable {

	protected int id;
	protected String session_id;
	protected float rating;

	public ADNativeObject(int id, String sessionID, float rating) {
		this.id = id;
		this.session_id = sessionID;
		this.rating = rating;
	}

	/**
	 * Reads nothing from the parcel; each subclass calls readFromParcel after it, and this class
	 * declares no CREATOR of its own.
	 */
	public ADNativeObject(Parcel in) {

	}
	
	public int getID() {
		return this.id;
	}

	public String getSessionID() {
		return this.session_id;
	}

	public float getRating() {
		return this.rating;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(session_id);
		dest.writeFloat(rating);
	}

	/**
	 * Must mirror the writeToParcel order, or every later value is read from the wrong slot.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readInt();
		session_id = in.readString();
		rating = in.readFloat();
	}

}
