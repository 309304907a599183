/*
 * Collects distinct subtitle language codes from File entries in setItems, then when the view is
 * created lists an "off" row followed by one row per code, labelled with the language's display
 * name. The row matching TrackConstant.displaySubtitleLanguageCode is drawn in the highlight
 * colour. A tap reports the row's code ("" for off) to the listener from setListener and closes
 * the sheet. Rows come from the codes held when the view is created, so setItems has to run before
 * that.
 */
package com.brideno.refactor.customView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.exoPlayer.data.TrackConstant;
import com.brideno.refactor.exoPlayer.utilities.TrackUtilities;
import com.brideno.refactor.font.FontHandler;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick the subtitle language of a video, or turn subtitles off
 */
public class BottomSheetShowTSubtitleFragment extends BottomSheetDialogFragment {

	public interface BottomSheetShowSubtitleListener {
		/**
		 * @param languageCode the chosen language, "" for subtitles off
		 */
		void onSelected(String languageCode);
	}

	/**
	 * Distinct, non-empty codes in first-seen order, copied out of the caller's list.
	 */
	private final List<String> languageCodes = new ArrayList<>();
	private BottomSheetShowSubtitleListener listener;

	/**
	 * Keeps one entry per language; the list passed in may be refilled by its owner later
	 */
	public void setItems(List<File> items) {
		// Cleared first so a second call replaces the codes instead of appending; a null list
		// leaves only the "off" row.
		languageCodes.clear();
		if (items == null) {
			return;
		}
		for (File file : items) {
			String code = TrackUtilities.getLanguageCode(file);
			// Example: files with codes en, fr, en and "" leave [en, fr]; the duplicate and the
			// empty code are skipped.
			if (!TextUtils.isEmpty(code) && !languageCodes.contains(code)) {
				languageCodes.add(code);
			}
		}
	}

	public void setListener(BottomSheetShowSubtitleListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout sheet = new LinearLayout(inflater.getContext());
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(GetPropertiesApp.getColorScheme());
		int padding = LVATabUtilities.dpToPx(16);
		sheet.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(inflater.getContext());
		title.setText(LVATabUtilities.getLocalizedString(getString(R.string.subtitles)));
		title.setTextColor(GetPropertiesApp.getTextNormal());
		title.setTextSize(18);
		title.setPadding(0, 0, 0, padding / 2);
		FontHandler.setupFont(title, 1);
		sheet.addView(title);

		addOption(sheet, LVATabUtilities.getLocalizedString(getString(R.string.subtitles_off)), "");
		for (String code : languageCodes) {
			// The display name is in the device's default locale, for example "French" for "fr" on
			// an English device; an empty name falls back to the raw code.
			String name = new Locale(code).getDisplayLanguage();
			addOption(sheet, TextUtils.isEmpty(name) ? code : name, code);
		}
		return sheet;
	}

	private void addOption(LinearLayout sheet, String label, final String languageCode) {
		TextView option = new TextView(sheet.getContext());
		option.setText(label);
		option.setTextSize(16);
		int padding = LVATabUtilities.dpToPx(14);
		option.setPadding(0, padding, 0, padding);
		FontHandler.setupFontForRest(option);
		// The current choice is shown in the highlight colour
		String current = TrackConstant.displaySubtitleLanguageCode;
		// A null current choice counts as "", so the "off" row is highlighted when no subtitle
		// language is set.
		boolean selected = languageCode.equals(current == null ? "" : current);
		option.setTextColor(selected ? GetPropertiesApp.getHighlightHEX() : GetPropertiesApp.getTextNormal());
		option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the tap still closes the sheet but reports nothing.
				if (listener != null) {
					listener.onSelected(languageCode);
				}
				dismissAllowingStateLoss();
			}
		});
		sheet.addView(option);
	}
}
