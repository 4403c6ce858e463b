package com.ralbetec.ads;

/**
 * For customized Ads views. <br/>
 *
 */
public class ADNativeRequest {
	public int adUnitID;
	public ADNative.ADType adType;
	/**
	 * Sent only for offer-wall requests.
	 */
	public String state = "";
	public String target = "";
	
	private ADNative.ADNativeRequestCallback callback;
	
	/**
	 * Sets ADNativeRequestCallback for current ADNativeRequest
	 */
	public void setRequestCallback(ADNative.ADNativeRequestCallback callback){
		this.callback = callback;
	}
	
	public ADNative.ADNativeRequestCallback getCallback(){
		return this.callback;
	}
}
