/*
 * Shows the signed-in employee's card: name, check button label and company logo, all read from
 * the session's employee store through the EmployeeServiceFactory singleton. The constructor finds
 * the views first and then binds, because both bind steps write into them. A cached logo is shown
 * at once. Otherwise a launcher-icon placeholder is shown while the logo downloads into the cache.
 * When the download finishes, two colors from the image's palette are saved to Preferences and the
 * logo is reloaded from the cache. Later label changes in the store replace the name text.
 */
package com.zennera.wheresmystaff.ui.cards;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.core.model.StaffModel;
import com.zennera.wheresmystaff.lib_external.ImageTransformation;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.ImageCache;
import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff.lib_zennera.common.text.StringUtils;
import com.zennera.wheresmystaff_realtime.R;

public class EmployeeCard {

	public final ImageView logoView;
	public final TextView nameText;
	public final CheckButtonView checkButton;

	/**
	 * Assigned only when the logo is not cached yet; it holds the download that the listener below
	 * completes.
	 */
	private ImageCache.DownloadTask logoRequest;

	public EmployeeCard(View rootView) {
		this.nameText = (TextView)rootView.findViewById(R.id.tv_emp_name);
		this.logoView = (ImageView)rootView.findViewById(R.id.iv_company_logo);
		// The check button's own ids are resolved inside the check_button_layout subview, not the
		// whole card.
		this.checkButton = new CheckButtonView(rootView.findViewById(R.id.check_button_layout));

		this.bindEmployee();
		this.bindName();
	}

	private void bindEmployee() {
		StaffModel staff = EmployeeServiceFactory.getInstance().getService().getAppState().getSession().getEmployeeStore();

		this.nameText.setText(staff.getEmployee().getName());
		// A status value of 1 shows "Check Out" and any other value shows "Check In", e.g. 0 gives
		// "Check In".
		this.checkButton.setLabel(
				staff.getObservables().getStatus().getValue() == 1 ? "Check Out" : "Check In"
		);

		this.loadLogo(staff.getEmployee().getLogoUrl());
	}

	private void applyPalette(Bitmap bitmap) {
		// A null or recycled bitmap is skipped, since Palette has to read its pixels.
		if(bitmap != null && !bitmap.isRecycled()) {
			// generate with a listener runs asynchronously, so the colors are stored some time
			// after the download callback returns.
			Palette.from(bitmap).generate(
					new Palette.PaletteAsyncListener() {
						@Override
						public void onGenerated(Palette palette) {
							// Each swatch falls back when it is absent. color1 tries DarkMuted,
							// then DarkVibrant, then LightMuted, then transparent. color2 tries
							// Muted, then LightVibrant, then transparent.
							int lightMuted = palette.getLightMutedSwatch() != null ?
									palette.getLightMutedSwatch().getRgb() :
									Color.TRANSPARENT;

							int darkVibrant = palette.getDarkVibrantSwatch() != null ?
									palette.getDarkVibrantSwatch().getRgb() :
									lightMuted;

							int color1 = palette.getDarkMutedSwatch() != null ?
									palette.getDarkMutedSwatch().getRgb() :
									darkVibrant;

							int lightVibrant = palette.getLightVibrantSwatch() != null ?
									palette.getLightVibrantSwatch().getRgb() :
									Color.TRANSPARENT;

							int color2 = palette.getMutedSwatch() != null ?
									palette.getMutedSwatch().getRgb() :
									lightVibrant;

							// Colors are stored as unpadded lowercase hex, e.g. opaque red
							// 0xFFFF0000 becomes "ffff0000" and TRANSPARENT (0) becomes "0".
							Preferences.getInstance().resetColors();
							Preferences.getInstance().setColor1(Integer.toHexString(color1));
							Preferences.getInstance().setColor2(Integer.toHexString(color2));
						}
					}
			);
		}
	}

	private void loadLogo(String logoUrl) {
		Logger.log("EmployeeCard", logoUrl);
		// The same URL always maps to the same cache file name, and this file name with the "jpg"
		// extension is the key for the exists check, the download and both loadInto calls.
		final String fileName = StringUtils.toFileName(logoUrl);

		if(ImageCache.exists(nameText.getContext(), fileName, "jpg")) {
			ImageCache.loadInto(nameText.getContext(), fileName, "jpg", logoView);
		} else {
			// The placeholder goes through the same ImageTransformation so the slot keeps one look
			// until the real logo replaces it.
			Picasso.with(nameText.getContext())
			 .load(R.mipmap.ic_launcher)
			 .transform(new ImageTransformation())
			 .into(logoView);

			this.logoRequest = ImageCache.download(nameText.getContext(), logoUrl, fileName, "jpg");
			// The listener is attached before start, so it is already in place when the download
			// completes.
			this.logoRequest.setListener(
					new BiConsumer<String, Bitmap>() {
						@Override
						public void accept(String key, Bitmap bitmap) {
							applyPalette(bitmap);
							// The shown image is read back from the cache, not from the downloaded
							// bitmap. The placeholder load is cancelled so it cannot land later.
							Picasso.with(nameText.getContext()).cancelRequest(logoView);
							ImageCache.loadInto(nameText.getContext(), fileName, "jpg", logoView);
						}
					}
			);
			this.logoRequest.start();
		}
	}

	/**
	 * The initial name comes from getName in bindEmployee. This listener only reacts to later
	 * label changes, passing the new value straight to the view.
	 */
	private void bindName() {
		StaffModel staff = EmployeeServiceFactory.getInstance().getService().getAppState().getSession().getEmployeeStore();

		staff.getObservables().getLabel().setListener(
				new ObservableValue.ChangeListener<String>() {
					@Override
					public void onChange(String oldValue, String newValue) {
						nameText.setText(newValue);
					}
				}
		);
	}
}
