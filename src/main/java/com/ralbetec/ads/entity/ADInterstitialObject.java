/*
 * Holds one interstitial ad's name, description, icon URL and image URL beside the id, session id
 * and rating from ADObject, and moves them through an Android Parcel. writeToParcel and
 * readFromParcel use one fixed order of seven values, and the CREATOR rebuilds instances through
 * the Parcel constructor, which fills every field.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralbetec.ads.advertiser.util.AdsLog;

public class ADInterstitialObject extends ADObject {
	private String iconUrl;
    private String imageUrl;
	private String name;
    private String description;

    /**
     * The super call already stores id, session_id and rating, so the next lines set them again
     * with the same values.
     */
    public ADInterstitialObject(int id, String session_id, String name, String description, float rating, String iconUrl, String imageUrl) {
        super(id, session_id, rating);
        this.id = id;
        this.session_id = session_id;
        this.name = name;
        this.description = description;
        this.rating = rating;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        AdsLog.debug("ADInterstitialObject init with sesssionID:" + this.session_id);
    }

    public static final Parcelable.Creator<ADInterstitialObject> CREATOR = new Parcelable.Creator<ADInterstitialObject>() {
        public ADInterstitialObject createFromParcel(Parcel in) {
            return new ADInterstitialObject(in);
        }

        public ADInterstitialObject[] newArray(int size) {
            return new ADInterstitialObject[size];
        }

        private ADInterstitialObject[] createArray(int size) {
            return new ADInterstitialObject[size];
        }

        private ADInterstitialObject create(Parcel parcel) {
            return new ADInterstitialObject(parcel);
        }
    };

    public ADInterstitialObject(Parcel in) {
    	super (in);
        readFromParcel(in);
    }
    
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the parcel layout: id, session_id, name, description, rating, iconUrl,
     * imageUrl. readFromParcel must read in exactly this order, or values land in the wrong
     * fields.
     */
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
    
    public String getName() {
    	return this.name;
    }
    
    public String getDescription() {
    	return this.description;
    }
    
    public String getImageUrl() {
    	return this.imageUrl;
    }
    
    public String getIconUrl() {
    	return this.iconUrl;
    }
}
