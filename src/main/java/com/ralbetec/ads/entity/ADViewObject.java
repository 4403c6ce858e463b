/*
 * Holds an ad view's image URL beside the id, session id and rating from ADObject. It moves these
 * four values through an Android Parcel in the order id, session_id, rating, imageUrl.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralbetec.ads.advertiser.util.AdsLog;

public class ADViewObject extends ADObject {
    private String imageUrl;

    /**
     * The super call stores id, session_id and rating, and the repeated assignments store the same
     * values, so only imageUrl is new.
     */
    public ADViewObject(int id, String session_id, float rating, String imageUrl) {
        super(id, session_id, rating);
        this.id = id;
        this.session_id = session_id;
        this.rating = rating;
        this.imageUrl = imageUrl;
        AdsLog.debug("ADViewObject init with sesssionID:" + this.session_id);
    }

    public static final Parcelable.Creator<ADViewObject> CREATOR = new Parcelable.Creator<ADViewObject>() {
        public ADViewObject createFromParcel(Parcel in) {
            return new ADViewObject(in);
        }

        public ADViewObject[] newArray(int size) {
            return new ADViewObject[size];
        }

        private ADViewObject[] createArray(int size) {
            return new ADViewObject[size];
        }

        private ADViewObject create(Parcel parcel) {
            return new ADViewObject(parcel);
        }
    };

    public ADViewObject(Parcel in) {
    	super (in);
        readFromParcel(in);
    }
    
    public int describeContents() {
        return 0;
    }

    /**
     * Four values in a fixed order, which readFromParcel must consume identically.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(id);
        dest.writeString(session_id);
        dest.writeFloat(rating);
        dest.writeString(imageUrl);
    }
    
    /**
     * Runs from the Parcel constructor after the base constructor, which reads nothing, so it must
     * read exactly what writeToParcel wrote, in the same order.
     */
    public void readFromParcel(Parcel in) {
    	id = in.readInt();
        session_id = in.readString();
    	rating = in.readFloat();
        imageUrl = in.readString();
    }

    public String getImageUrl() {
    	return this.imageUrl;
    }
}
