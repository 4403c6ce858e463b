package com.ralbetec.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel, readFromParcel and AdsItem(Parcel) must keep one field order. That order is not
 * the declaration order: enabled, extra, subtitle and action come last.
 */
public class AdsItem implements Parcelable {

	private int adId;

	private int type;

	private String action;

	private int priority;

	private String title;

	private String subtitle;

	private String description;

	private String imageUrl;

	private String iconUrl;

	private String actionUrl;

	private String trackingUrl;

	private String category;

	private String sponsor;

	private String label;

	private String badge;

	private String buttonText;

	private String extra;
	
	private boolean enabled;

	/**
	 * Parcel unmarshalling looks up a public static field with exactly this name.
	 */
	public static final Parcelable.Creator<AdsItem> CREATOR = new Parcelable.Creator<AdsItem>() {
		public AdsItem createFromParcel(Parcel source) {
			return new AdsItem(source);
		}

		public AdsItem[] newArray(int size) {
			return new AdsItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(adId);
		dest.writeInt(type);
		dest.writeInt(priority);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(imageUrl);
		dest.writeString(iconUrl);
		dest.writeString(actionUrl);
		dest.writeString(trackingUrl);
		dest.writeString(category);
		dest.writeString(sponsor);
		dest.writeString(label);
		dest.writeString(badge);
		dest.writeString(buttonText);
		// enabled is written as an int, and reads treat only 1 as true.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(extra);
		dest.writeString(subtitle);
		dest.writeString(action);
	}

	/**
	 * Same sequence as AdsItem(Parcel); change both together with writeToParcel.
	 */
	private void readFromParcel(Parcel in) {
		adId = in.readInt();
		type = in.readInt();
		priority = in.readInt();
		title = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		iconUrl = in.readString();
		actionUrl = in.readString();
		trackingUrl = in.readString();
		category = in.readString();
		sponsor = in.readString();
		label = in.readString();
		badge = in.readString();
		buttonText = in.readString();
		enabled = (in.readInt() == 1);
		extra = in.readString();
		subtitle = in.readString();
		action = in.readString();
	}

	/**
	 * Leaves strings null, numbers 0 and enabled false until the setters fill them.
	 */
	public AdsItem() {

	}

	/**
	 * Reads the layout directly instead of calling readFromParcel, so both must stay in step with
	 * writeToParcel.
	 */
	public AdsItem(Parcel in) {
		adId = in.readInt();
		type = in.readInt();
		priority = in.readInt();
		title = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		iconUrl = in.readString();
		actionUrl = in.readString();
		trackingUrl = in.readString();
		category = in.readString();
		sponsor = in.readString();
		label = in.readString();
		badge = in.readString();
		buttonText = in.readString();
		enabled = (in.readInt() == 1);
		extra = in.readString();
		subtitle = in.readString();
		action = in.readString();
	}

	public final int getAdId() {
		return adId;
	}

	public final void setAdId(int adId) {
		this.adId = adId;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}
	
	
	public final String getAction() {
		return action;
	}
	
	public final void setAction(String action) {
		this.action = action;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final String getTitle() {
		return title;
	}
	
	public final String getSubtitle() {
		return subtitle;
	}
	

	public final void setTitle(String title) {
		this.title = title;
	}

	private String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	private String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getActionUrl() {
		return actionUrl;
	}

	public final void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public final String getTrackingUrl() {
		return trackingUrl;
	}

	public final void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}
	
	
	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	private String getSponsor() {
		return sponsor;
	}

	public final void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public final String getLabel() {
		return label;
	}
	
	
	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getBadge() {
		return badge;
	}

	public final void setBadge(String badge) {
		this.badge = badge;
	}
	
	public final String getButtonText() {
		return buttonText;
	}

	public final void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
