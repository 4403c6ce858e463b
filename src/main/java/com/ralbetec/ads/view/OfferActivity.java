/*
 * Builds a full-screen offer list entirely in code and sends taps on its rows either to the
 * device's store app or to a browser. onCreate reads a title, an id and a parcelable list of
 * AdsItem from the starting Intent. It then lays out a blue header holding the title and a close
 * button, a grey footer holding a logo and a "Missing Points?" label, and a ListView filling the
 * space between them. The same offers list backs the adapter and is indexed by row position in
 * onItemClick, which reports each click to the SDK under offerId. onDestroy uses that same id to
 * remove the SDK listener.
 */
package com.ralbetec.ads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralbetec.ads.RalbetecAdsSDK;
import com.ralbetec.ads.device.AdsUtil;
import com.ralbetec.ads.entity.AdsItem;

import java.util.ArrayList;

/**
 * Handles clicks for its own views and for list rows itself, so the views built in onCreate
 * register this activity as their listener rather than separate listener objects.
 */
public class OfferActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Created and filled in onCreate; its rows come from the offers list through an OfferAdapter.
	 */
	private ListView offerList;
	/**
	 * Row positions from the ListView are used directly as indexes into this list in onItemClick,
	 * so it has to stay the same list object that was handed to the adapter.
	 */
	private ArrayList<AdsItem> offers;

	/**
	 * Kept as a field because onClick tells the close tap apart by comparing the clicked view with
	 * this reference.
	 */
	private ImageView closeButton;
	private TextView titleView;
	private TextView missingPointsView;
	private ImageView logoView;
	/**
	 * Default title, shown when the Intent carries no "title" extra or an empty one.
	 */
	private String title = "Adsota offerwall";
	/**
	 * Id from the Intent's "id" extra. It keys the dispatchClick reports and the listener removal
	 * in onDestroy, and it may be null when the extra is absent.
	 */
	private String offerId = null;

	@SuppressLint({ "SetJavaScriptEnabled", "RtlHardcoded" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this runs first, ahead of
		// building any view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every size in this method is given in dp and converted to pixels once, so the layout
		// keeps the same physical size across screen densities.
		final int buttonSize = (int) AdsUtil.dpToPx(48, OfferActivity.this);
		final int buttonPadding = (int) AdsUtil.dpToPx(8, OfferActivity.this);
		String titleExtra = getIntent().getStringExtra("title");
		// TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
		// leave the default title in place.
		if (!TextUtils.isEmpty(titleExtra)) {
			this.title = titleExtra;
		}
		
		offerId = getIntent().getStringExtra("id");

		RelativeLayout container = new RelativeLayout(this);
		RelativeLayout header = new RelativeLayout(this);
		RelativeLayout footer = new RelativeLayout(this);
		// The list is later positioned with BELOW and ABOVE rules that refer to these two layouts
		// by getId(), so both need their ids set before those rules are built.
		AdsUtil.generateViewId(header);
		AdsUtil.generateViewId(footer);
		// container
		ViewGroup.LayoutParams paramContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(paramContainer);

		// header bar
		LayoutParams paramBack = new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
		// The header gets no vertical rule, so RelativeLayout puts it at the parent's top edge by
		// default.
		header.setLayoutParams(paramBack);

		// close button
		closeButton = new ImageView(this);
		AdsUtil.generateViewId(closeButton);
		LayoutParams paramClose = new LayoutParams(buttonSize, buttonSize);
		// The close button sits at the header's right edge, and the title's LEFT_OF rule below
		// refers to its id, which is why its id is set first.
		paramClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Padding shrinks the image inside the square touch target, so the tappable area stays
		// buttonSize square while the icon is buttonPadding smaller on each side.
		closeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		closeButton.setLayoutParams(paramClose);
		closeButton.setOnClickListener(this);

		logoView = new ImageView(this);
		AdsUtil.generateViewId(logoView);
		// FIT_XY stretches the decoded bitmap to fill the fixed 110 by 50 dp frame, ignoring its
		// own aspect ratio.
		logoView.setScaleType(ScaleType.FIT_XY);
		int logoWidth = (int) AdsUtil.dpToPx(110, OfferActivity.this);
		int logoHeight = (int) AdsUtil.dpToPx(50, OfferActivity.this);
		LayoutParams paramLogo = new LayoutParams(logoWidth, logoHeight);
		paramLogo.addRule(RelativeLayout.CENTER_VERTICAL);
		// Integer division of the pixel value, so an odd size rounds down. For example, a
		// buttonPadding of 17 px gives a logoPadding of 8 px, which is used for both the padding
		// and the left margin.
		int logoPadding = buttonPadding / 2;
		logoView.setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
		paramLogo.leftMargin = logoPadding;
		logoView.setLayoutParams(paramLogo);

		// title
		titleView = new TextView(this);
		AdsUtil.generateViewId(titleView);

		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
		titleView.setBackgroundColor(Color.parseColor("#0070c4"));
		LayoutParams paramTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonSize);
		paramTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// ALIGN_PARENT_LEFT together with LEFT_OF the close button stretches the title from the
		// header's left edge up to the button, and Gravity.CENTER then centres the text within
		// that span.
		paramTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramTitle.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
		titleView.setLayoutParams(paramTitle);
		// A repeat limit of -1 makes the marquee scroll without end. It only starts moving while
		// the view is selected, which is why setSelected(true) follows.
		titleView.setMarqueeRepeatLimit(-1);
		titleView.setSelected(true);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		missingPointsView = new TextView(this);
		AdsUtil.generateViewId(missingPointsView);

		// Right gravity together with ALIGN_PARENT_RIGHT keeps the label at the footer's right
		// end, opposite the logo on the left.
		missingPointsView.setGravity(Gravity.RIGHT);
		missingPointsView.setText("Missing Points?");
		missingPointsView.setTextColor(Color.WHITE);
		missingPointsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		missingPointsView.setTypeface(missingPointsView.getTypeface(), Typeface.BOLD);
		missingPointsView.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		// The label's height matches the footer's 40 dp height, so it fills the footer vertically.
		LayoutParams paramMissingPointsView = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AdsUtil.dpToPx(40, OfferActivity.this));
		LayoutParams paramFooter = new LayoutParams(LayoutParams.MATCH_PARENT, (int) AdsUtil.dpToPx(40, OfferActivity.this));
		// Pins the footer to the bottom of the container, which gives the list its lower bound.
		paramFooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.setBackgroundColor(Color.parseColor("#959595"));
		footer.setLayoutParams(paramFooter);
		paramMissingPointsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		missingPointsView.setLayoutParams(paramMissingPointsView);
		missingPointsView.setClickable(true);
		// The label is registered with this activity as its click listener, but onClick only acts
		// when the clicked view is closeButton.
		missingPointsView.setOnClickListener(this);

		offers = new ArrayList<AdsItem>();
		// The list read from the "ARRAY_ADS" extra replaces the one created on the line above, so
		// the adapter and onItemClick both work on the list the caller put into the Intent.
		offers = getIntent().getParcelableArrayListExtra("ARRAY_ADS");
		offerList = new ListView(this);
		AdsUtil.generateViewId(offerList);
		offerList.setHorizontalScrollBarEnabled(false);
		offerList.setDivider(new ColorDrawable(Color.parseColor("#f3f3f3")));
		offerList.setDividerHeight((int) AdsUtil.dpToPx(2, OfferActivity.this));
		offerList.setBackgroundColor(Color.WHITE);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// BELOW the header and ABOVE the footer, together with MATCH_PARENT, make the list take
		// exactly the height left between the two bars and scroll within it.
		params.addRule(RelativeLayout.BELOW, header.getId());
		params.addRule(RelativeLayout.ABOVE, footer.getId());
		offerList.setLayoutParams(params);
		// The adapter gets the application context and the same offers reference that onItemClick
		// indexes, so row n shows offers.get(n).
		offerList.setAdapter(new OfferAdapter(this.getApplicationContext(), offers));
		offerList.setOnItemClickListener(this);

		// Same blue as the title's background, so the title blends into the header bar.
		header.setBackgroundColor(Color.parseColor("#0070c4"));

		// logo and back button images are embedded as Base64-encoded PNGs
		final String encodedImage1 = "iVBORw0KGgoAAAANSUhEUgAAAIEAAAAqCAYAAACUezh9AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAEgxpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpwaG90b3Nob3A9Imh0dHA6Ly9ucy5hZG9iZS5jb20vcGhvdG9zaG9wLzEuMC8iIHhtbG5zOmRjPSJodHRwOi8vcHVybC5vcmcvZGMvZWxlbWVudHMvMS4xLyIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0RXZ0PSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VFdmVudCMiIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bXA6Q3JlYXRvclRvb2w9IkFkb2JlIFBob3Rvc2hvcCBDQyAoTWFjaW50b3NoKSIgeG1wOkNyZWF0ZURhdGU9IjIwMTQtMDUtMTZUMTQ6MzA6MDErMDc6MDAiIHhtcDpNZXRhZGF0YURhdGU9IjIwMTUtMDYtMTdUMTA6NTQ6NTkrMDc6MDAiIHhtcDpNb2RpZnlEYXRlPSIyMDE1LTA2LTE3VDEwOjU0OjU5KzA3OjAwIiBkYzpmb3JtYXQ9ImltYWdlL3BuZyIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpBMzhFOTUyODBEMDMxMUU1OUExMzk0MTY2MzJBRUNFRiIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpBMzhFOTUyOTBEMDMxMUU1OUExMzk0MTY2MzJBRUNFRiIgeG1wTU06T3JpZ2luYWxEb2N1bWVudElEPSJ4bXAuZGlkOjI0ZGNhZjBiLTIzNjctNDljNy04MDY0LTFiMzdiMjVjZDIzNSI+IDxwaG90b3Nob3A6VGV4dExheWVycz4gPHJkZjpCYWc+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iRWFybiBHb2xkIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJFYXJuIEdvbGQiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJD4budIFRo4bunIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJD4budIFRo4bunIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iVOG6o2kgdsOgIGPDoGkgxJHhurd0IOG7qW5nIGThu6VuZyIgcGhvdG9zaG9wOkxheWVyVGV4dD0iVOG6o2kgdsOgIGPDoGkgxJHhurd0IOG7qW5nIGThu6VuZyIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9IjEyMDAiIHBob3Rvc2hvcDpMYXllclRleHQ9IjEyMDAiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJHT0xEIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJHT0xEIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iQXVkaXRpb24gTW9iaWxlIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJBdWRpdGlvbiBNb2JpbGUiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJU4bqhbyB0w6BpIGtob+G6o24gdHJvbmcgZ2FtZSIgcGhvdG9zaG9wOkxheWVyVGV4dD0iVOG6oW8gdMOgaSBraG/huqNuIHRyb25nIGdhbWUiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSI1MDAwIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSI1MDAwIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iR09MRCIgcGhvdG9zaG9wOkxheWVyVGV4dD0iR09MRCIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9IkZyZWFraW5nIE1hdGgiIHBob3Rvc2hvcDpMYXllclRleHQ9IkZyZWFraW5nIE1hdGgiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJIb8OgbiB0aMOgbmggbeG7mXQgdsOgaSB0aGFvIHTDoWMiIHBob3Rvc2hvcDpMYXllclRleHQ9Ikhvw6BuIHRow6BuaCBt4buZdCB2w6BpIHRoYW8gdMOhYyIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9IjUwMCIgcGhvdG9zaG9wOkxheWVyVGV4dD0iNTAwIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iR09MRCIgcGhvdG9zaG9wOkxheWVyVGV4dD0iR09MRCIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9Ik1vbnN0ZXIgRHVuZ2VvbnMiIHBob3Rvc2hvcDpMYXllclRleHQ9Ik1vbnN0ZXIgRHVuZ2VvbnMiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJU4bqjaSB2w6AgY8OgaSDEkeG6t3Qg4bupbmcgZOG7pW5nIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJU4bqjaSB2w6AgY8OgaSDEkeG6t3Qg4bupbmcgZOG7pW5nIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iMzAwIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSIzMDAiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJHT0xEIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJHT0xEIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iVmlldCBNb2JpIFRWNCIgcGhvdG9zaG9wOkxheWVyVGV4dD0iVmlldCBNb2JpIFRWNCIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9IlThuqNpIHbDoCBjw6BpIMSR4bq3dCDhu6luZyBk4bulbmciIHBob3Rvc2hvcDpMYXllclRleHQ9IlThuqNpIHbDoCBjw6BpIMSR4bq3dCDhu6luZyBk4bulbmciLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSIxMDAwIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSIxMDAwIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iR09MRCIgcGhvdG9zaG9wOkxheWVyVGV4dD0iR09MRCIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9IlNjaG9vbCBDaGVhdGVyIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJTY2hvb2wgQ2hlYXRlciIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9Ikhvw6BuIHRow6BuaCBt4buZdCB2w6BpIHRoYW8gdMOhYyIgcGhvdG9zaG9wOkxheWVyVGV4dD0iSG/DoG4gdGjDoG5oIG3hu5l0IHbDoGkgdGhhbyB0w6FjIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iNTAwIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSI1MDAiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJHT0xEIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJHT0xEIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iR3VuYm91bmQgMjAxNCIgcGhvdG9zaG9wOkxheWVyVGV4dD0iR3VuYm91bmQgMjAxNCIvPiA8cmRmOmxpIHBob3Rvc2hvcDpMYXllck5hbWU9Ikhvw6BuIHRow6BuaCBt4buZdCB2w6BpIHRoYW8gdMOhYyIgcGhvdG9zaG9wOkxheWVyVGV4dD0iSG/DoG4gdGjDoG5oIG3hu5l0IHbDoGkgdGhhbyB0w6FjIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iNTAwIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSI1MDAiLz4gPHJkZjpsaSBwaG90b3Nob3A6TGF5ZXJOYW1lPSJHT0xEIiBwaG90b3Nob3A6TGF5ZXJUZXh0PSJHT0xEIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iQURWRVJUSVNJTkciIHBob3Rvc2hvcDpMYXllclRleHQ9IkFEVkVSVElTSU5HIi8+IDxyZGY6bGkgcGhvdG9zaG9wOkxheWVyTmFtZT0iRUFSTiIgcGhvdG9zaG9wOkxheWVyVGV4dD0iRUFSTiIvPiA8L3JkZjpCYWc+IDwvcGhvdG9zaG9wOlRleHRMYXllcnM+IDxwaG90b3Nob3A6RG9jdW1lbnRBbmNlc3RvcnM+IDxyZGY6QmFnPiA8cmRmOmxpPjI3MzM0NzY2MjJBRjBEQjY2RkRCNTYzMDBDREM1ODRBPC9yZGY6bGk+IDxyZGY6bGk+eG1wLmRpZDoyM2JjMDQzOC0zZTNjLTQ5MTYtOTMzNy1iZDlmMzMxYWYzMzg8L3JkZjpsaT4gPHJkZjpsaT54bXAuZGlkOjc0NGIzZDIwLWM4YjItNGI1OC05YTYzLWVlNmFkYWMyNDgyNDwvcmRmOmxpPiA8cmRmOmxpPnhtcC5kaWQ6OTQyNTU2QjUzQUNGMTFFM0JGMkRDRUQ3MkI3OTY4M0U8L3JkZjpsaT4gPHJkZjpsaT54bXAuZGlkOkRENzY5NEZBMTJCQTExRTNCOTkxRUNBN0M5MTEyNkIyPC9yZGY6bGk+IDwvcmRmOkJhZz4gPC9waG90b3Nob3A6RG9jdW1lbnRBbmNlc3RvcnM+IDx4bXBNTTpIaXN0b3J5PiA8cmRmOlNlcT4gPHJkZjpsaSBzdEV2dDphY3Rpb249ImNyZWF0ZWQiIHN0RXZ0Omluc3RhbmNlSUQ9InhtcC5paWQ6MjRkY2FmMGItMjM2Ny00OWM3LTgwNjQtMWIzN2IyNWNkMjM1IiBzdEV2dDp3aGVuPSIyMDE0LTA1LTE2VDE0OjMwOjAxKzA3OjAwIiBzdEV2dDpzb2Z0d2FyZUFnZW50PSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiLz4gPHJkZjpsaSBzdEV2dDphY3Rpb249InNhdmVkIiBzdEV2dDppbnN0YW5jZUlEPSJ4bXAuaWlkOmIzNmU4NThhLWQxZWItNGNhYi04OThhLTE2ZTc0ZmIzNTA0YyIgc3RFdnQ6d2hlbj0iMjAxNC0wNS0xNlQxNDo0MDoyOCswNzowMCIgc3RFdnQ6c29mdHdhcmVBZ2VudD0iQWRvYmUgUGhvdG9zaG9wIENDIChNYWNpbnRvc2gpIiBzdEV2dDpjaGFuZ2VkPSIvIi8+IDwvcmRmOlNlcT4gPC94bXBNTTpIaXN0b3J5PiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpiMzZlODU4YS1kMWViLTRjYWItODk4YS0xNmU3NGZiMzUwNGMiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6MjRkY2FmMGItMjM2Ny00OWM3LTgwNjQtMWIzN2IyNWNkMjM1Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+gPxuvgAACLxJREFUeNrsnHdsVVUcx+97tQNLKSogIqigRmQ4QRSNImrcYiJu4sKFo4IjomhcaKwiIn9IXCEC2rgVUCOKOFgqQlAEZ1XKKiBYCqXlvb7n75f3eXq43vVoSwf3l3zTcse55/zO9/zWOTSSTCatUHZtiYYqCGU3n/unCkYLlgu+FiwV/CYoE2wTxEMVNn+JeLiDfMFzgsuNazrxpYJFEGIePzcLqgS1oUpbFgnOE7wXoI3Vgs8EcwSz+ffaULXNnwR7CF4TnJZhe1sFXwjeFXyF1agI1dz8SBARnC94u45trxe8L5gm+Ia4IpRmQoK9BB8Jjq7H78wSvC74mMAylCZMAk0ZL2DCGkLmCqYIXg3dRNMlQWvB54KjGvCbCSzCWMGMcAqaHgkGCmbupG+vFEwSPEaKGUojiVkxzBFcuxO/va9gJAHoQeFUNA1L0FWwTJDbCP1YILhBsDCcksa1BKc3EgFU+hAwDginZOeLuXdwqZXaC6gR/CT4WbBE8IdgnZUqC2+DOEqWNoJOmPIegm4gCwSVmJUqKmks8nc4JY1LgsWsRi3/Lt2BtrIFhwuOEZwh6CsoFLRyeV6DwfmCZwUfCqrD6Wga2YGT6CTmMcm6wiNGqleLdYgxiQnjvXaCcwUXC44Q7M31OL5fdyenhVPQ9EnQU3A1Zr4DLiCXya7BfK8RlOM+vrNSG0jqPsxikFqFYYL+VqqU/ECYFjYPEuxupbaSh2TY5q+4lC8F3wp+EWzhXmfBCpf32gtOwfIokb4gDnEStUwnQMqY29gEOjjd1Koktim3PXMwBM/j2aRL8FxNXWOJ7Z5utB0q6IilTPjoJou+rKYttaL96EOmZzNyyap+tI25F5Y3yaL8zrclJYELBgo2JesmZYJJguM9vqPIFTxlvFcruNTj+S6CjRn0o0IwVXCS0UZ/wYIM2vhFMNh4v61grKBqB/SyWnAx7cyvg35HC3YXZNNWZ8EPxv3Fgm4+unc9WaQr40xBQR0tja78ywTTfZ7rT53AXH0jsSYrPFZ6UGlDfKIr5FRcl+6RZLJJplnQCCt1xiLGCr4ay7UVCxiznE9rJVn1ajkOxHIMJSZawHjXG9Yri4yrM++vwHLEjfazyagGYG31+7fyXloOE9wiuAf37Zsd2Kt5F9aDu1Gl3C14x+MZ3a+430qdZPoKpVzHAG4SPOQwgARmtRAFTRZswIUlDcXrc/sIBqP4LrR9F99L97EE11VgI1cNRbRhRrCbxTu625rDdT1hNYoYyS091raOFTxJX9IYRbvd6W8cUhRBAv3WOCtVYj+SOUvws5rFMwJ9FUG2Evp3juAKK7Ur/FGmJOgt2L8eSFBCXBHzKFYp2U4mmCwWfIByLoAE7xNjuFmCUheimDKf9Dcd7FrG85tR8iKP99PH6pbxu7nCLQi5JECw29767whekvFXgO4Gcc34YgsE7wOJf4No1ViVqcQYk7HgSsjbIEUfdHk341sblAS6mgbWAwGWo9wqj2c0bXyU3xcSDNZQNziDlT4aU77ZI9gq8CHBLCYvx3BxcSMFvguTGnUgWhxT/YO1/eZawqaz/AAkaM0Ep99PGqZ9jhGcalt/GmTpRD+UaN8b/YxgfYYQVFez4itwD7MoAqrL0INCzwclQVv8nZvoiv2aqHQtnfib1Z6FottRdVzsU6gaiblOp5GfMOhCo4Q9AKsw2SX6jlr+p6ZbGSTINsaRjn8uoe2IAwlqWY1K5rfxsU4+P4i4ZSAxW7U0ZliMdJxQiUWodCBWsUGmawSD0EkHow1Ny3UL//egJOhlu1aG2ZmOSaxEKTUug8r2cAFp6WcLBvcETlLMAFbtoFVK2lIri/HoGcrjIEmWB1kLwcmsylVWw0qWbW6SDtfS8hh9Sr+3H7CLPjNccK+RsruSoCfmTSPeTwUvW6nTxJtsJrcNq7QH/qwrH1Ir8ILgPo9B5uAqcrEmj+DX8hlwLSTTTp+E23iQVbjNob1EAMXmGavMgsxDiX82YkKjDsFce3TQlWv5TajO05/AT0VPbT3DnKYru1XobjjZzTBirBleJMjFPGs0/zB+MG4wsQuTMpigowOKixqmdDP+1Utu4n2dvNfZP7Cb4yQW6E3BAUxYCX7OlDjv5noEn5cYYy3jmkbpV+GLb7fcD8JuNEywac4jRn+3urgTuzWKBbCQQUXHMwYLVUl6uMjhm1GeeQQL/QRuutyNBKrQiYLxDuTQ4OkO3IVfxfBzj/udSAktgp+HjJVsdy3fkpcXMZhxkCdprNperNQqh/EkWcnH82+1MLNJvS7C/aiJn4C/zXGwMHmGFYja7qX7qxW/s7GWOS7jriBFLKgnEhRR97BYSG5nMRIEhGehh8OJG4r/1btfNQkMEmwIWMX6xKOdVoK3jGfvCPDtPW1VsDsF+2XQn7QkqM5ppa+jYOYOVOhm87726wRBaR2qfW8K2ruMuUDwEs9VCx4QnC/oyf1DBOu4v4kKqp8ehwpqjO/386sY2qUH1S4/qfapVR9FzFFKvjsuQJu6Qp+mIKIW6VoqiYtYgbUeZjidd1dhAcYYUfhYxlRoROBulckEaeJ4431t7yn60zpglhClv2sY0zqP1buGSH498VKOEbzeiNutwJWWBdDjS1RL+9KP6ynOBdpKjuAirvTxd1qQecNKHScvd3nuACpZtfjgDRmYv0PwaXmGUtoRvEU8Ji9GNO90xD2fTaSo5f7/KLNwk6UudYDWROORgBtINQFipigBXTf62BbT/wbk78mCiAfaINp+w6uLEQosDEoCzRReodjgJDqgF/HL5VYo9Sm7EYj3xgLpXsNfDfERP8nxeG4Gqdu8cL4aRJKY7LlkIA3GND9xS2smUgtYFc5Vg0mttRMO3wT5SyVbrf+f/3tccHNIgJbjc/wkYW2/+zSG3D48GNpCJOjfLFrJzylUnkIC7IIkyCYqnUBVLJQWJJGAf8LuRCu1YaTZwLZQbbsmCUIJ3UEoLVn+EWAA0yzVU4GZUTsAAAAASUVORK5CYII=";

		// The decoded bitmap is wrapped with this activity's Resources, so the drawable is scaled
		// for the screen's density.
		logoView.setImageDrawable(new BitmapDrawable(this.getResources(), EncodedImages.decodeImage(encodedImage1)));
		final String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAADYAAAA2CAYAAACMRWrdAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA+hpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iIHhtbG5zOnhtcE1NPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvbW0vIiB4bWxuczpzdFJlZj0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL3NUeXBlL1Jlc291cmNlUmVmIyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgKE1hY2ludG9zaCkiIHhtcDpDcmVhdGVEYXRlPSIyMDE1LTA1LTExVDE2OjA0OjEzKzA3OjAwIiB4bXA6TW9kaWZ5RGF0ZT0iMjAxNS0wNS0xMVQwOTowNDoyMSswNzowMCIgeG1wOk1ldGFkYXRhRGF0ZT0iMjAxNS0wNS0xMVQwOTowNDoyMSswNzowMCIgZGM6Zm9ybWF0PSJpbWFnZS9wbmciIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RjNFQTcxMjhFRjVGMTFFNEE3NTlDQzlEQTBFMjc2NzgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RjNFQTcxMjlFRjVGMTFFNEE3NTlDQzlEQTBFMjc2NzgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGM0VBNzEyNkVGNUYxMUU0QTc1OUNDOURBMEUyNzY3OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGM0VBNzEyN0VGNUYxMUU0QTc1OUNDOURBMEUyNzY3OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PmMxsz0AAAbkSURBVHja7FptTFNXGG4LSAKKVkAcsCwRRSajAmWLG1NgopBFjXNbXLI4YSZLBOEXmIzEXyZmcfthYIhZDI7Ajy1bwOAH1YkDHZuZFBjYgR8s2VZqUbCCQoJ8dO9Tz3U3TW97bntbGdlJnva29L73fXjPOe/XUdvtdtVCHGpfianV6udKQEp/xYmRvGB6e5WQRXiFsJYQSwgnLCWMESYIFsJNwg1CO+E6yZpRipjjD76AydAQcgmnCGN278YYux9yNHKIuYKvFoN1dhM+JSQLXw4NDdmMRqOlu7v7fm9v78OBgYGJBw8eTFut1icrV65ctHz58pCkpKRwnU63LC0tLVqv18fGxcVpRXJNhM8I33iyoj+mYiahmrAeH0ZGRh41NzffrKmpudPZ2TkuV1hGRkbE/v37V+/YsWNtVFTUEvZ1L6GIyHUEglgo4XPCAdw/PDw8Xl1dbTx69Ojg1NTUnK+bQWhoqObgwYMJxcXF+piYmAjoTviSUE4Ep/xF7EVCI/7B09PTsw0NDd0lJSW/TUxMzCq924WHhwdVVlau37NnT1pISEgQfdVJeJfI/aU0Mexw50GOrDS2d+/eSxcuXBj193ael5cXWVdXl0vWw446RMgncjeUIpbCtmRtT0+PmR526d69e08C5atWrFixyGAwbKaNBjPGBldC5Pp8JRZP+AXvHR0df2zduvXy5OTknCrAIywsTHPx4sW3MjMzV9FHM+F1Imf2ltgiws8EfV9fn2XDhg3nnwcpMblr1669nZKSAodvJLxBeOINsUpCCdZUampqE/zQ844B4QfJP75D71hzVYRSV79z5+EREh3A7ldQUNA6H0hhQI/CwsJW6MVcTo4cYsHMd6ixpdPCHZlPkTv0qa+v74Z+bFYF807FAsIpON+EhITv/OGnlPBzg4OD7zMnXkj42pPF8F0FLo4dO9Yph1RFRcWalpaWLHKosnMZ3HPu3LksyOD5PfSCfsKjnbm4sthmAvzUeHx8/Lc0l+28pA4dOpSt0WjUbW1tt7Zt29bOey9InTlzJisnJydxbm7Ofvjw4fYjR47c8nRfUFCQ2mKx7CY/B6vlElrdWewjvDQ1NQ3IIJUokMLn7OzsxLNnz3JZTkzKoRDJIFmwXKKne2dnZ+2NjY0DYr2liGER7sTFiRMn7vBOo40bN74gkBIGDzlnUs+UIlkkM5bn2cgm2OVO8SbiTOw1QoTZbLZR6PSYlxilGlcw/Zy/d0dOihQGybpNMtt5nk353mPoC72Z/i6JZeOFHKBFzsLHlMWa4iXniRTJauNdBhhdXV0Wsf6uiKWyH96Xu6vxklOaFDPEfbH+KheOzbHVUlw45o1vEcgRCQcZF+Qc0biSpJz0XS213VsJMevWrWvo7++f9NZ5wiqwkDM5qeELKQzSN9xkMn1Il8MIJ11NxWV4GR0dnVH5MNxNS6VJsXrLNLvUSlnMzmqFXykR9niynBKkRJn0JwInVxabEjLWQBVylRASHR0dwi4fSe2KD/ESGRkZ7G9ryY1Q3I2oqCiB2LgUMTNbjEv8TUpJciJ970oRc8RdlHov9QcprCm5EQpXpelffW9KEUNpWYWysz9IYaOQE6HwDpG+JilijvgsPT091h+ksPtxRCjZcsmJ9G2XIvYrFiDlYVqdTrdYaVKc4dcaOeSgJ2toYEe8LkUMjvk0LtAg4CXW3Ny8iZcULzmSmcXzbOjJenTQe9pdolmPl127diUhQ+URfvXq1bvIfOU6XylykEUyPWYY0A96so91nmoelwl3kG6Xl5cn8BBDGo90XiAnJ6JwJienNFBWVraKlQWQbP7IU6VC1adWbpUK6TwyXySJcsMkrClMaVifhxSrUr3HmhUfo6rGQwyRRw8huba2tnPfvn1d8638dvLkyXTSK4Muf1c9bT7O8BATqlU/0H9+bvv27acD0TLiHWgtUbK6k6yMpbRFXJ3iIYaBVmyR1WodIyc4H2v3NdDP1e88EQsjoP+bOg+7LVgq6INPekMMY0H2x57FmSxc0dI0+Ds/P781kB1N5FsGgyGXQidFO5rCQA/aQIhbSD1oYbxE+F7FTg2glVNaWuqXUwOYelVVVamiUwPoYOLUwJ9OJQFFiGHgnMcXhGJV4M55YHcu8+c5D/F4kz1QxypFjpM5x48fv200Gh/JFabX65cUFRWtcTqZg3WEkzk/uSniKE5MiFA+UD3tT738rL5gNttQdhbOUplMpsc2m20GGw4KRVqtNjg5OXmxcJYK+RRSJZHcfoSgKh/OUil9+q2OMO7l6bdxdv+8OP0mdV4RXY9NzE0gT4NDReIawSpJ6OQgLbnFptsVJLlKnlf8/4Tpf20sWGL/CDAAg6x6QqIau+oAAAAASUVORK5CYII=";

		closeButton.setImageDrawable(new BitmapDrawable(this.getResources(), EncodedImages.decodeImage(encodedImage)));

		// Child order counts here: within the header and footer it sets the drawing order, and the
		// list is added last so it is drawn over both bars wherever they might overlap.
		header.addView(closeButton);
		header.addView(titleView);
		footer.addView(logoView);
		footer.addView(missingPointsView);
		container.addView(header);
		container.addView(footer);
		container.addView(offerList);
		// Setting the finished tree as the content view has to come after requestWindowFeature
		// above.
		setContentView(container);
	}

	@Override
	protected void onResume() {
		// Called on every resume, including returning from the store or browser opened by a row
		// tap, and it runs before the superclass's onResume.
		RalbetecAdsSDK.active(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Listener removal is skipped when the activity was started without an "id" extra, since
		// there is then no key to remove it by.
		if (!TextUtils.isEmpty(offerId)) {
			RalbetecAdsSDK.removeListener(offerId);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Taps on any other view fall through this check and do nothing here.
		if (v == closeButton) {
			// Closing is routed through the back action rather than a direct finish, so it behaves
			// like the system back key.
			this.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// This bare VIEW intent is used as is by the unofficial branch, which only adds the click
		// URL as its data. The official branch replaces it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// Offers marked official open a store listing by store id, while all other offers open
		// their click URL directly.
		if (offers.get(position).isOfficial()) {
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + offers.get(position).getStoreId()));
			// NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
			// NEW_TASK and MULTIPLE_TASK launch it in a new task of its own.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				// Reached when no installed app handles market: URIs. The offer's click URL is
				// then opened with a plain VIEW intent instead.
				Log.e("", "Google Play Application not found..");
				browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(offers.get(position).getClickUrl()));
				// This fallback start is not wrapped in a try, so an exception from it leaves
				// onItemClick before the click is dispatched.
				startActivity(browserIntent);
			}
			// Reported after the store or fallback view has been started, with the click URL
			// attached. The unofficial branch below reports with a null URL, and does so before
			// opening the view.
			RalbetecAdsSDK.dispatchClick(offerId, offers.get(position).getClickUrl());
		} else {
			RalbetecAdsSDK.dispatchClick(offerId, null);
			// Uri.parse is given the click URL as is, so the item's getClickUrl() value decides
			// which app opens it.
			browserIntent.setData(Uri.parse(offers.get(position).getClickUrl()));
			startActivity(browserIntent);
		}
	}
}
