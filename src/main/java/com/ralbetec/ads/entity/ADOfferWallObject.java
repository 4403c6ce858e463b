/*
 * Holds one offer-wall entry, with a name, description, rating, icon URL, action string and
 * integer point value beside the id and session id from ADObject. Its Parcelable pair writes and
 * reads eight values in one fixed order. The CREATOR rebuilds entries through the Parcel
 * constructor: the base reads nothing there, and readFromParcel fills every field.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralbetec.ads.advertiser.util.AdsLog;

public class ADOfferWallObject extends ADObject {
	private String iconUrl;
    private String action;
	private String name;
    private String description;
    private int point;

    /**
     * id, session_id and rating are stored by the super call and then assigned again with the same
     * values.
     */
    public ADOfferWallObject(int id, String session_id, String name, String description, float rating, String iconUrl, String action, int point) {
        super(id, session_id, rating);
        this.id = id;
        this.session_id = session_id;
        this.name = name;
        this.description = description;
        this.rating = rating;
        this.iconUrl = iconUrl;
        this.action = action;
        this.point = point;
        AdsLog.debug("ADOfferWallObject init with sesssionID:" + this.session_id);
    }

    /**
     * Android uses this CREATOR to rebuild entries and typed arrays from a parcel. newArray only
     * allocates, so every slot starts null.
     */
    public static final Parcelable.Creator<ADOfferWallObject> CREATOR = new Parcelable.Creator<ADOfferWallObject>() {
        public ADOfferWallObject createFromParcel(Parcel in) {
            return new ADOfferWallObject(in);
        }

        public ADOfferWallObject[] newArray(int size) {
            return new ADOfferWallObject[size];
        }

        private ADOfferWallObject[] createArray(int size) {
            return new ADOfferWallObject[size];
        }

        private ADOfferWallObject create(Parcel parcel) {
            return new ADOfferWallObject(parcel);
        }
    };

    public ADOfferWallObject(Parcel in) {
    	super (in);
        readFromParcel(in);
    }
    
    public int describeContents() {
        return 0;
    }

    /**
     * Eight values in order: id, session_id, name, description, rating, iconUrl, action, point.
     * readFromParcel mirrors this sequence, so any change must be made in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(id);
        dest.writeString(session_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(rating);
        dest.writeString(iconUrl);
        dest.writeString(action);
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
    
    public String getName() {
    	return this.name;
    }
    
    public int getPoint() {
    	return this.point;
    }
    
    public String getDescription() {
    	return this.description;
    }
    
    // Returns the offer's action value.
    public String getImageUrl() {
    	return this.action;
    }
    
    public String getIconUrl() {
    	return this.iconUrl;
    }
}
