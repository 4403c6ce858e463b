/*
 * Base record for an ad, holding an integer id, a session id and a float rating. It offers getters
 * and Parcelable support that writes and reads these three values in the order id, session_id,
 * rating.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ADObject implements Parcelable {
	protected int id;
	protected String session_id;
	protected float rating;
    
    public ADObject(int id, String session_id, float rating) {
    	this.id = id;
    	this.session_id = session_id;
    	this.rating = rating;
    }

    // Reads nothing; subclasses read their own fields from the parcel.
    public ADObject(Parcel in) {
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

    public int describeContents() {
        return 0;
    }

    /**
     * The subclasses override this with their own full layout instead of calling it.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(id);
        dest.writeString(session_id);
        dest.writeFloat(rating);
    }
    
    public void readFromParcel(Parcel in) {
    	id = in.readInt();
        session_id = in.readString();
        rating = in.readFloat();
    }
}
