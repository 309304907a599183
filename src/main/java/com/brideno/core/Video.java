/*
 * Video is the app's media item model, built on CoreVideo. It answers player, download and screen
 * questions from its file map, its resources, app properties read through LVATabUtilities and
 * purchase state from Utilities and BillingHandler. The URL getters sort files into buckets by
 * parsing each file's type string as a resolution number, and fall back to empty strings. Only
 * eight string fields travel through a Parcel, and the constructor must read them in the same
 * order that writeToParcel writes them.
 */
package com.brideno.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.event.Event;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.Config;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.exoPlayer.utilities.TrackUtilities;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Video extends CoreVideo implements Parcelable {
	/**
	 * Lazily built, filtered copy of the resources, kept after the first build that finds a
	 * non-null list.
	 */
	private List<Resource> resourcesWithoutZipType;
	/**
	 * Reused by getSubtitleFile, which clears and refills it on each call.
	 */
	private List<File> subtitleFiles;

	public Video() {
	}

	public boolean hasResource() {
		if (getResources() == null || getResources().size() <= 0) {
			return false;
		}
		return true;
	}
	/**
	 * Get lock video detail screen property.
	 * if property equals "1" then lock video detail screen.
	 * @return
	 */
	public static boolean isLockVideoDetailScreenProperty(){
		String appProperty=LVATabUtilities.getAppProperty("LockVideoDetailsScreen");
		
		// Only the exact string "1" locks the screen; an empty or missing property counts as
		// unlocked.
		if(!TextUtils.isEmpty(appProperty)&&appProperty.equals("1")){
			return true;
		}
		return false;
	}
	public List<Resource> getResourcesWithoutZipType(){
		// Once built, the list is not rebuilt, so later changes to the resources are not seen;
		// while the resources are null this stays null and is retried on the next call.
		if(resourcesWithoutZipType==null){
			List<Resource> resources = getResources();
			if(resources!=null){
				resourcesWithoutZipType = new ArrayList<Resource>(resources.size());
				for (Resource resource : resources) {
					if(!resource.getType().equals("zip")){
						resourcesWithoutZipType.add(resource);
					}
				}

			}
		}
		return resourcesWithoutZipType;
	}

	public Resource getResourceFromId(String resourceId) {
		List<Resource> resources = getResources();
		// Returns the first resource whose id is equal, or null if none matches.
		for (Resource resource : resources) {
			if (resource.getResourceId().equals(resourceId)) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * This function get video entry time text.
	 * 
	 * @return text on video entry
	 */
	public String getVideoEntryTimeText() {
		String duration = getDurationSeconds();
		String result = "";
		// The values "blank" and "0" are treated like an absent duration and give an empty string.
		if (!TextUtils.isEmpty(duration) && !duration.equals("blank")
				&& !duration.equals("0")) {	
			int total = (int) Long.parseLong(duration);
			// Splits seconds into parts: 3725 gives h=1, m=2, s=5, so "01:02:05"; 125 gives h=0,
			// so only "02:05".
			int h = total / 3600;
			int m = (total - (h * 3600)) / 60;
			int s = total - (h * 3600 + m * 60);
			if (h == 0) {
				result = String.format("%02d", m) + ":" + String.format("%02d", s);
			} else {
				result = String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
			}
		}
		return result;
	}

	/**
	 * This function check match regex pattern.
	 * 
	 * @param date
	 *            the date text
	 * @param regexPatterns
	 *            the list of all pattern
	 * @return regex if date match pattern, otherwise null
	 */
	private static String getRegex(String date,
			HashMap<String, String> regexPatterns) {
		for (String regex : regexPatterns.keySet()) {
			if (Pattern.matches(regex, date)) {
				return regex;
			}
		}
		return null;
	}

	public Product getProduct() {
		// Returns the product whose id matches this video's product id; otherwise falls back to
		// the first product in the map's iteration order, and returns null only when there are no
		// products.
		for(Product product:BillingHandler.getInstance().getVidAppProducts().values()){
			if (product.getProductId().equals(getProductId())) {
				return product;
			}
		}
		if(BillingHandler.getInstance().getVidAppProducts().size()>0){
			return BillingHandler.getInstance().getVidAppProducts().values().iterator().next();
		}
		return null;
	}
	public Video getPreviewVideo() {
		// Returns a new empty Video instead of null when the preview id is not in the loaded video
		// map.
		if (LVATabUtilities.vidAppVideos.get(getPreviewVideoId()) == null) {
			return new Video();
		}

		return LVATabUtilities.vidAppVideos.get(getPreviewVideoId());
	}
	public Boolean hasPreviewVideo() {
		// "0", "" and "-1" all mean no preview, and an id missing from the loaded map also counts
		// as none.
		if (getPreviewVideoId().equals("0")
				|| getPreviewVideoId().equals("")
				|| getPreviewVideoId().equals("-1")) {
			return false;
		}

		if (LVATabUtilities.vidAppVideos.get(getPreviewVideoId()) == null) {
			return false;
		}

		return true;
	}
	public String getDownloadFileUrl() {
		String url = "";
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return "";
		}
		Log.d("FILE DOWNLOAD", "" + files);
		// TreeMap keys are numeric resolutions in ascending order; types that do not parse, such
		// as "HLS", are skipped, and a later file with the same resolution replaces an earlier
		// one.
		Map<Integer, String> map = new TreeMap<Integer, String>();
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			int resolution = getResolutionVideo(entry.getValue().getType());
			if (resolution != -1) {
				map.put(resolution, entry.getValue().getUrl());
			}
		}
		// Prefers 360; otherwise takes the lowest resolution with a non-empty URL. Types "240",
		// "720" and "HLS" give the 240 URL.
		url = map.get(360);
		if (TextUtils.isEmpty(url)) {
			for (Map.Entry<Integer, String> entry : map.entrySet()) {
				url = entry.getValue();
				if (!TextUtils.isEmpty(url)) {
					break;
				}
			}
		}

		if (!TextUtils.isEmpty(url) && url.contains("vimeo.com")) {
			// For that host the URL gets a download flag and its scheme forced to https.
			url = (url + "&download=1").replace("http:", "https:");
		}
		return url;
	}
	public int getResolutionVideo(String quality) {
		try {
			// Non-numeric types print a stack trace and give -1, which callers treat as "not a
			// resolution".
			return Integer.parseInt(quality);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	public String getStreamUrl() {
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return "";
		}
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			// Returns the first HLS or MPD file in the map's iteration order.
			if (entry.getValue().getType().equals("HLS") || entry.getValue().getType().equals("MPD")) {
				return entry.getValue().getUrl();
			}
		}
		return "";
	}

	public String getHlsFileUrl() {
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return "";
		}
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			if (entry.getValue().getType().equals("HLS")) {
				return entry.getValue().getUrl();
			}
		}
		return "";
	}
	public String getLDFileUrl() {
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return "";
		}
		String result = "";
		// When several files fall below 360, the last one in iteration order wins; the SD and HD
		// getters behave the same way.
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			int resolution = getResolutionVideo(entry.getValue().getType());
			if (resolution != -1 && resolution < 360) {
				result = entry.getValue().getUrl();
			}
		}
		return result;
	}
	public String getSDFileUrl() {
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return "";
		}
		String result = "";
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			int resolution = getResolutionVideo(entry.getValue().getType());
			// Both bounds are inclusive, so 360 and 540 count as SD and anything above 540 as HD.
			if (360 <= resolution && resolution <= 540) {
				result = entry.getValue().getUrl();
			}
		}
		return result;
	}
	public String getHDFileUrl() {
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return "";
		}
		String result = "";
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			int resolution = getResolutionVideo(entry.getValue().getType());
			if (540 < resolution) {
				result = entry.getValue().getUrl();
			}
		}
		return result;
	}

	@Override
	public boolean isPurchased() {
		return Utilities.isItemPurchased("video", getVideoId());
	}
	public Boolean hasDescription() {
		// The literal text "null" counts as no description.
		if (getDescription().length() > 0 && !getDescription().equals("null"))
			return true;
		else
			return false;
	}
	/*
	 * Show list comment unless the app property disables it.
	 */
	@Override
	public boolean hasComments() {
		String showCommentForItems = LVATabUtilities.getAppProperty("ShowCommentsForItems");
		// Only "0" hides comments; any other value, empty included, shows them.
		if (showCommentForItems.equals("0")) {
			return false;
		}
		return true;
	}
	@Override
	public boolean canWriteComments() {
		// Writing needs comments to be shown, and either a data source other than the one named
		// or, for that source, the one named app id.
		return hasComments() 
				&& (!LVATabUtilities.getDataSource().equals(
						"Kajabi") || LVATabUtilities.getAppId().equals("OneCommune"));
	}
	@Override
	public boolean shouldShowMoreOptions() {
		if (LVATabUtilities.getDataSource().equalsIgnoreCase(
				"Pivotshare")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isLockScreen() {
		// Same app-wide property for every video, not a per-video setting.
		return isLockVideoDetailScreenProperty();
	}

	@Override
	public String getThumbnailURI(String thumbType) {
		// Falls back to the source thumbnail when there is no medium one; thumbType is not used.
		String thumbLink = getMediumThumbnail();
		if (TextUtils.isEmpty(thumbLink)) {
			thumbLink = getThumbnailSource();
		}
		return Config.getThumbnailURI(thumbLink);
	}


	/**
	 * Check if video only completed once or not
	 * 
	 * @return
	 */
	public boolean isVideosCanOnlyBeCompletedOnce() {
		if (LVATabUtilities.getAppProperty(
				"VideosCanOnlyBeCompletedOnce")
				.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Check if video is watched today
	 * 
	 * @return
	 */
	public boolean isWatchedToday() {
		for (Event event : LVATabUtilities.currentMonthEvents) {
			// The yyyy-MM-dd date is matched with contains, so event dates that carry a time of
			// day still match.
			String todayDate = DateFormat.format("yyyy-MM-dd", new Date())
					.toString();
			if (Integer.toString(event.getItemId()).equals(getVideoId())
					&& event.getItemType().equals("video")
					&& event.getDataSource().equals(getDataSource())
					&& event.getEventType().equals("watched")
					&& event.getEventDate().contains(todayDate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if a video is watched
	 * 
	 * @param events
	 *            - the events to search
	 * @return
	 */
	public boolean isWatchedAnytime(List<Event> events) {
		for (Event event : events) {
			String itemID = Integer.toString(event.getItemId());
			// Matches on either the video id or the source id, plus item type, data source and a
			// "watched" event type.
			if ((itemID.equals(getVideoId()) || itemID.equals(getSourceId()))
					&& event.getItemType().equals("video")
					&& event.getDataSource().equals(getDataSource())
					&& event.getEventType().equals("watched")) {
				// On the first match this also asks the schedule handler to refresh its
				// mark-as-complete button before returning.
				ScheduleAndTrackHandler.getInstance()
						.checkMarkAsCompleteButton();
				return true;
			}
		}
		return false;
	}

	/**
	 * Return bundle options
	 * 
	 * @return
	 */
	public ArrayList<String> getBundleOptions() {
		return Utilities.itemBundleOptions("video", getVideoId());
	}
	/**
	 * @return true if is audio, otherwise false
	 */
	public boolean isAudio() {
		// A substring check, so ".mp3" or ".wav" anywhere in the filename counts, and the check is
		// case-sensitive.
		return getOriginalFilename()!= null && ( getOriginalFilename().contains(".mp3") || getOriginalFilename().contains(".wav"));
	}
	@Override
	public int compareTo(Video another) {
		// Orders videos by title in String's case-sensitive natural order.
		return getTitle().compareTo(another.getTitle());
	}

	/**
	 * Check same video
	 * @param item
	 * @return
	 */
	public boolean matches(BrowseResponse item) {
		// Any one of the four id comparisons is enough; numeric ids from the response are compared
		// as strings.
		return getVideoId().equals(item.itemId)
				|| getVideoId().equals(String.valueOf(item.videoId))
				|| getSourceId().equals(
						String.valueOf(item.sourceVideoId))
				|| getSourceId().equals(
						String.valueOf(item.sourceItemId));
	}

	public List<File> getSubtitleFile() {
		if(subtitleFiles==null){
			subtitleFiles = new ArrayList<File>();
		}
		else{
			// The same list instance is cleared and refilled, so a list returned by an earlier
			// call changes too.
			subtitleFiles.clear();
		}
		Map<? extends String, ? extends File> files = getFiles();
		if (files == null || files.isEmpty()) {
			return subtitleFiles;
		}
		for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
			// A file counts as a subtitle when TrackUtilities finds a non-empty mime type for its
			// URL.
			String mimeType = TrackUtilities.getMimeTypes(entry.getValue().getUrl());
			if (!TextUtils.isEmpty(mimeType)) {
				subtitleFiles.add(entry.getValue());
			}
		}
		return subtitleFiles;
	}
	@Override
	public boolean isCollection() {
		return false;
	}
	@Override
	public boolean isSectionHeader() {
		return getType().equalsIgnoreCase("sectionheader");
	}
	@Override
	public boolean isMainTab() {
		return false;
	}

	@Override
	public String getDownloadId() {
		return getVideoId();
	}
	@Override
	public String getParentId() {
		return getVideoId();
	}

	@Override
	public String getUrlPlay() {
		// Only PDFs get a play URL, built from the original filename; everything else returns an
		// empty string.
		if (isPdfFile())
			return Config.getUrlPDF(getOriginalFilename());
		return "";
	}

	@Override
	public DataDownloadType getDataDownloadType() {
		return DataDownloadType.VIDEO;
	}
	/**
	 * @return true if is PdfFile, otherwise false
	 */
	public boolean isPdfFile() {
		return getOriginalFilename().toLowerCase().endsWith(".pdf");
	}
	/**
	 * @return true if is downloadable, otherwise false
	 */
	public boolean isDownloadable() {
		String lowerCaseFilename = getOriginalFilename().toLowerCase();
		// Downloadable needs a type other than "post", a filename that does not end in ".png" in
		// any case, and a download URL.
		return !getType().equals("post") && !lowerCaseFilename.endsWith(".png") && isDownloadUrlExisted();
	}
	/**
	 * @return true if a download url exists, otherwise false
	 */
	public boolean isDownloadUrlExisted() {
		// This one data source always counts as having a download URL, with no file check.
		if (getDataSource().equals("VHX")) {
			return true;
		}
		return existQualityFile();
	}
	/**
	 * @return true if any file has a resolution, otherwise false
	 */
	public boolean existQualityFile() {
		if (getFiles() != null && getFiles().size() > 0) {
			Map<? extends String, ? extends File> files = getFiles();
			for (Map.Entry<? extends String, ? extends File> entry : files.entrySet()) {
				// Uses each file's resolution field rather than parsing the type string as the URL
				// getters do.
				if (entry.getValue().getResolution() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	public boolean isPlayable() {
		return !getType().equals("post") && !getOriginalFilename().toLowerCase().endsWith(".png");
	}
	@Override
	public int getDuration() {
		try {
			// Non-numeric or null durations give -1 instead of throwing.
			return Integer.parseInt(getDurationSeconds());
		} catch (NumberFormatException e) {
		} 
		return -1;
	}

	public static boolean canActionDownload(Video video) {
		// Users who are not logged in see the premium dialog on locked screens, or the purchase
		// screen otherwise; logged-in users who have not bought the video see the purchase screen.
		// Only logged-in buyers get true.
		if (!CheckoutApp.loggedIn()) {
			if (video.isLockScreen()) {
				ShowDialogMessage.showConfirmPremium();
			} else {
				ShowPurchaseScreenOnTopForSearchPageHandler
				.purchaseButtonClicked(video);
			}
			return false;
		}
		if (!video.isPurchased()) {
			ShowPurchaseScreenOnTopForSearchPageHandler
			.purchaseButtonClicked(video);
			return false;
		}
		return true;
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Video createFromParcel(Parcel in) {
			// Delegates to the private Parcel constructor.
			return new Video(in);
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};

	private Video(Parcel in) {
		// Reads in exactly the order writeToParcel writes, and adding or reordering a field on one
		// side shifts every later value on the other.
		setVideoId(in.readString());
		setTabId(in.readString());
		setDataSource(in.readString());
		setSourceId(in.readString());
		setType(in.readString());
		setTitle(in.readString());
		setDescription(in.readString());
		setThumbnails(in.readString());

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getVideoId());
		dest.writeString(getTabId());
		dest.writeString(getDataSource());
		dest.writeString(getSourceId());
		dest.writeString(getType());
		dest.writeString(getTitle());
		dest.writeString(getDescription());
		// The thumbnails slot gets the resolved medium thumbnail URI, so a rebuilt Video holds
		// that URI as its thumbnails value.
		dest.writeString(getThumbnailURI("medium"));
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
