/*
 * Holds one ad's display and tracking data as a mutable bean that can be passed between components
 * as a Parcel. The no-argument constructor leaves every field at its default, and the setters
 * assign values as given, with no checks. When written, the parcel starts with three ints, then
 * the strings, then official as an int, then the last three strings. AdsItem(Parcel) and
 * readFromParcel both read back that same sequence.
 */
package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel, readFromParcel and AdsItem(Parcel) must keep one field order. That order is not
 * the declaration order: official, storeId, sessionId and adType come last.
 */
public class AdsItem implements Parcelable {

	private int adId;

	private int point;

	/**
	 * adType, type and adsType are three separate fields, each stored and parceled on its own.
	 */
	private String adType;

	private int rate;

	private String name;

	private String sessionId;

	private String type;

	private String schemaUrl;

	private String identify;

	private String iconUrl;

	private String imageUrl;

	private String clickUrl;

	private String adsType;

	private String action;

	private String description;

	private String currency;

	private String storeId;
	
	private boolean official;

	/**
	 * Parcel unmarshalling looks up a public static field with exactly this name.
	 */
	public static final Parcelable.Creator<AdsItem> CREATOR = new Parcelable.Creator<AdsItem>() {
		// createFromParcel goes through AdsItem(Parcel), not readFromParcel, so any new field has
		// to be read in both places or unparceled items will come back wrong.
		public AdsItem createFromParcel(Parcel source) {
			return new AdsItem(source);
		}

		// Returns an array of nulls sized by the caller. The framework fills it item by item
		// through createFromParcel.
		public AdsItem[] newArray(int size) {
			return new AdsItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because no field is a file descriptor. All fields are plain ints, strings or a
		// boolean.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three ints come first as adId, point, rate. In the declarations adType sits between
		// point and rate, but it is written as the very last string.
		dest.writeInt(adId);
		dest.writeInt(point);
		dest.writeInt(rate);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(schemaUrl);
		dest.writeString(identify);
		dest.writeString(iconUrl);
		dest.writeString(imageUrl);
		dest.writeString(clickUrl);
		dest.writeString(adsType);
		dest.writeString(action);
		dest.writeString(description);
		dest.writeString(currency);
		// official is written as an int, and reads treat only 1 as true.
		dest.writeInt(official ? 1 : 0);
		// These strings come after the official int. Adding a field anywhere before them shifts
		// every later read by one slot.
		dest.writeString(storeId);
		dest.writeString(sessionId);
		dest.writeString(adType);
	}

	/**
	 * Same sequence as AdsItem(Parcel); change both together with writeToParcel.
	 */
	private void readFromParcel(Parcel in) {
		adId = in.readInt();
		point = in.readInt();
		rate = in.readInt();
		name = in.readString();
		type = in.readString();
		schemaUrl = in.readString();
		identify = in.readString();
		iconUrl = in.readString();
		imageUrl = in.readString();
		clickUrl = in.readString();
		adsType = in.readString();
		action = in.readString();
		description = in.readString();
		currency = in.readString();
		official = (in.readInt() == 1);
		storeId = in.readString();
		sessionId = in.readString();
		adType = in.readString();
	}

	/**
	 * Leaves strings null, numbers 0 and official false until the setters fill them.
	 */
	public AdsItem() {

	}

	/**
	 * Reads the layout directly instead of calling readFromParcel, so both must stay in step with
	 * writeToParcel.
	 */
	public AdsItem(Parcel in) {
		// Each read takes the next value in sequence. For example, reading currency where
		// description was written would put every later field one place off.
		adId = in.readInt();
		point = in.readInt();
		rate = in.readInt();
		name = in.readString();
		type = in.readString();
		schemaUrl = in.readString();
		identify = in.readString();
		iconUrl = in.readString();
		imageUrl = in.readString();
		clickUrl = in.readString();
		adsType = in.readString();
		action = in.readString();
		description = in.readString();
		currency = in.readString();
		official = (in.readInt() == 1);
		storeId = in.readString();
		sessionId = in.readString();
		adType = in.readString();
	}

	/**
	 * The accessors are final, so subclasses cannot override them. writeToParcel reads the fields
	 * directly in any case.
	 */
	public final int getAdId() {
		return adId;
	}

	public final void setAdId(int adId) {
		this.adId = adId;
	}

	public final int getPoint() {
		return point;
	}

	public final void setPoint(int point) {
		this.point = point;
	}
	
	
	public final String getAdType() {
		return adType;
	}
	
	public final void setAdType(String adType) {
		this.adType = adType;
	}

	public final int getRate() {
		return rate;
	}

	public final void setRate(int rate) {
		this.rate = rate;
	}

	public final String getName() {
		return name;
	}
	
	/**
	 * sessionId is a plain string set through setSessionId. In the parcel it is the second-to-last
	 * value.
	 */
	public final String getSessionId() {
		return sessionId;
	}
	

	public final void setName(String name) {
		this.name = name;
	}

	private String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	private String getSchemaUrl() {
		return schemaUrl;
	}

	public final void setSchemaUrl(String schemaUrl) {
		this.schemaUrl = schemaUrl;
	}

	public final String getIdentify() {
		return identify;
	}

	public final void setIdentify(String identify) {
		this.identify = identify;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	
	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	public final void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	private String getAdsType() {
		return adsType;
	}

	public final void setAdsType(String adsType) {
		this.adsType = adsType;
	}

	public final String getAction() {
		return action;
	}
	
	
	public final void setAction(String action) {
		this.action = action;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final String getCurrency() {
		return currency;
	}

	public final void setCurrency(String currency) {
		this.currency = currency;
	}

	public final String getStoreId() {
		return storeId;
	}

	public final void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	/**
	 * official is false unless setOfficial(true) is called, and it survives a round trip as 1 or
	 * 0.
	 */
	public final boolean isOfficial() {
		return official;
	}

	public final void setOfficial(boolean official) {
		this.official = official;
	}
}
