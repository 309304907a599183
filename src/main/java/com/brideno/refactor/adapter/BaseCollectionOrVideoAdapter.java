/*
 * Binds list or grid rows for tab items, each a video or a collection, and sizes them from the
 * screen. The constructor fixes the column count and thumbnail width once from the screen size and
 * the tab's template, and the nested holder reads those shared fields when it lays out thumbnails.
 * Clicks on the row, root view, thumbnail and coming-soon view all reach one onClick, which plays
 * a preview, shows a not-available alert or hands the item to the tab item handler. Long clicks on
 * the thumbnail open a bottom sheet instead. Overrides of setupView choose which setup helpers run
 * for a row.
 */
package com.brideno.refactor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.config.TabConfig;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.DataProvider;
import com.brideno.helper.Device;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.customView.BaseActionMoreBottomSheet;
import com.brideno.refactor.customView.CollectionBottomSheet;
import com.brideno.refactor.customView.UpNextBottomSheet;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.tablet.UtilityTablet;

/**
 * The main purpose of this inheritance is to use this to display both collection and video
 */
public abstract class BaseCollectionOrVideoAdapter<T, BH extends BaseHolder> extends BaseAdapter<T, BH> {

	/**
	 * Receives item clicks, lock icon setup and the empty-video error. When the constructor is
	 * given null it falls back to SetupTabItemHandlerImpl, whose updateAdapter refreshes this
	 * adapter.
	 */
	protected FexiableSetupTabItemHandler setUpTabItem;

   /**
    * If a padding is available then it is added to each item
    */
	protected int padding = 0;

   /**
    * Width of a thumbnail image, computed from the screen size
    */
	protected int widthImage = 0;

   /**
    * Height of a thumbnail image
    */
	protected int heightImage = 0;

   /**
    * button tab width
    */
	protected int roundButtonWidth;

   /**
    * typeface case 1
    */
	protected Typeface customFont1;

   /**
    * typeface case 2
    */
	protected Typeface customFont2;

   /**
    * current layout which is used to display
    */
	protected int layout;

	/**
	 * Base label size. The constructor sets it to 18, and setupLabelRunningTime() draws the
	 * running time at half of it, 9 dip.
	 */
	protected int labelFontSize;

	protected int textColor = GetPropertiesApp.getTextNormal();

	/**
    * The tab on which the current item is displayed
    */
	protected Tab tab;

	/**
	 * Number of grid columns. It is fixed once by computeColumn() in the constructor and is at
	 * least 1, so it can safely divide the screen width for widthImage.
	 */
	protected int column;

	@Override
	public int getColumn() {

		return column;
	}

	/**
	 * Passes null for the handler so the default SetupTabItemHandlerImpl is used.
	 */
	public BaseCollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth) {
		this(inflater, tab, roundButtonWidth, null);
	}

	public BaseCollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, FexiableSetupTabItemHandler setUpTabItem) {
		super(inflater);
		this.tab = tab;
		if (setUpTabItem != null) {
			this.setUpTabItem = setUpTabItem;
		} else {
			this.setUpTabItem = new SetupTabItemHandlerImpl();
		}

		this.roundButtonWidth = roundButtonWidth;
		this.labelFontSize = 18;
		this.layout = getLayout();
		this.customFont1 = LVATabUtilities.getCustomFont1();
		this.customFont2 = LVATabUtilities.getCustomFont2();
		// column must be computed before the width below, because the width is divided by it.
		this.column = computeColumn();

		// The screen size array holds width first and height second. In portrait, the width minus
		// column + 1 gaps is shared by the columns: a 1080px width with 24px gaps and 2 columns
		// gives (1080 - 72) / 2 = 504. In landscape, each thumbnail is simply half the width.
		int screenSizeArr[] = LVATabUtilities.getScreenSize();
		if (screenSizeArr[0] < screenSizeArr[1]) {
			widthImage = (screenSizeArr[0] - LVATabUtilities.dpToPx(LVAConstants.PADDING_BETWEEN_THE_ITEMS) * (column + 1)) / column;
		} else {
			widthImage = screenSizeArr[0] / 2;
		}
	}

   /**
    * Compute column based on tab info
    * @return column size {@link Integer}
    */
	private int computeColumn() {
		// Starts from the column count the tablet helper derives from the resources, then widens
		// grid templates. 1 becomes 2 and 3 becomes 4, while 0 stays 0 and is raised to 1 below,
		// so the width division in the constructor never divides by zero.
		int column = UtilityTablet.calculateNumberOfColumns(LVATabUtilities.mainActivity.getResources());

		if (tab != null && tab.getTemplateName() != null && TabConfig.isGridLayoutDisplay(getTemplateName())) {
			if (column < 2) {
				column = column * 2;
			} else {
				column++;
			}
		}

		if (column == 0) {
			column = 1;
		}

		return column;
	}

	public void setTab(Tab tab) {
		this.tab = tab;
	}


	/**
	 * Refreshes through the base adapter's notifyDataChangedWithoutCrashing. The default handler's
	 * updateAdapter lands here.
	 */
	public void customNotifyDataSetChanged() {
		notifyDataChangedWithoutCrashing();
	}

	public FexiableSetupTabItemHandler getSetUpTabItem() {
		return setUpTabItem;
	}


	/**
	 * Row holder shared by video and collection rows. Any child view looked up here may be absent
	 * from a given layout, so each helper checks its view for null before use.
	 */
	public class BaseTabItemViewHolder extends BaseHolder<TabItem> implements RequestListener<Drawable>, View.OnClickListener, View.OnLongClickListener {

		/**
       * the main root view
       */
		ViewGroup mainRL;

      /**
       * view container which contains thumbnail image and its lock icon
       */
		ViewGroup thumbnailRL;
		RelativeLayout addGoButtonRL;
		TextView preview;
		TextView textView;
		TextView labelRunningTime;
		TextView labelSubTitle;
		ImageView thumbnailImage;
		ImageView symbolLock;
		ProgressBar loadingIcon;
		View comingSoon;



		public BaseTabItemViewHolder(View view) {
			super(view);

			this.mainRL = view.findViewById(com.brideno.core.R.id.mainRelativeLayout);
			// Margins are only touched when padding is positive. The top and bottom margins from
			// the layout are kept.
			if (padding > 0) { //add horizontal margins
				GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) mainRL.getLayoutParams();
				params.setMargins(padding, params.topMargin, padding, params.bottomMargin);
			}
			this.addGoButtonRL = view.findViewById(com.brideno.core.R.id.symbolImage);
			this.preview = view.findViewById(com.brideno.core.R.id.previewText);
			this.textView = view.findViewById(com.brideno.core.R.id.labelTextView);
			this.labelRunningTime = view.findViewById(com.brideno.core.R.id.labelRunningTime);
			this.labelSubTitle = view.findViewById(com.brideno.core.R.id.labelSubTitle);
			this.thumbnailImage = view.findViewById(com.brideno.core.R.id.thumbnailImage);
			this.symbolLock = view.findViewById(com.brideno.core.R.id.symbolLock);
			this.loadingIcon = view.findViewById(com.brideno.core.R.id.loadingIcon);
			this.thumbnailRL= view.findViewById(R.id.thumbnailRL);


			// Title font and colour are set once per holder, not on each bind.
			if (textView != null) {
				FontHandler.setupFont(textView, 5);
				textView.setTextColor(GetPropertiesApp.getTextNormal());
			}

         comingSoon = view.findViewById(com.brideno.core.R.id.coming_soon);
			if (comingSoon != null) {
            //The purpose here is clicking on this item will call the onClick() event
				comingSoon.setOnClickListener(this);
			}

         // The root layout, the item view, the coming-soon overlay and the thumbnail all feed the
         // same onClick. Long clicks are wired only on the thumbnail container, or on the image
         // itself when the layout has no container.
         if (this.mainRL != null) {
            this.mainRL.setOnClickListener(this);
         }

         //Monitor click or long click if it was clicked
         view.setOnClickListener(this);
			if (this.thumbnailRL != null) {
            this.thumbnailRL.setOnLongClickListener(this);
            this.thumbnailRL.setOnClickListener(this);
			}else if (this.thumbnailImage != null) {
				this.thumbnailImage.setOnLongClickListener(this);
				this.thumbnailImage.setOnClickListener(this);
			}
		}

		/**
		 * Older style: white text in the second custom font, at half of labelFontSize.
		 */
		public void setupLabelRunningTime() {
			if (labelRunningTime != null) {
				labelRunningTime.setTextColor(Color.WHITE);
				labelRunningTime.setTypeface(customFont2);
				labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (labelFontSize * .5));
			}
		}

		/**
		 * Newer style: uses the app's running-time colour and a fixed size of 12.
		 */
		public void setupNewDesignLabelRunningTime() {
			if (labelRunningTime != null) {
				labelRunningTime.setTextColor(GetPropertiesApp.getTextColorLabelRunningTime());
				FontHandler.setupFont(labelRunningTime, 7);
				labelRunningTime.setTextSize(12);
			}
		}

		@Override
		public void bind(final TabItem tabItem, int position) {
			// After the base bind stores the item, a video row reports the error through the
			// handler when the global video map is empty. The row is still laid out by setupView.
			super.bind(tabItem, position);

			if (tabItem.getType().equals("video")) {
				if (LVATabUtilities.vidAppVideos.size() == 0 && setUpTabItem != null) {
					setUpTabItem.onErrorNullVideo();
				}
			}

			setupView(tabItem);
		}

		/**
       * Logic of setup view should be declared here
       *
		 * @param tabItem {@link TabItem}
		 */
		protected void setupView(TabItem tabItem){
			// The default only sets the title. Overrides extend this to call the thumbnail, lock,
			// running time and other helpers.
			setupTitleText(tabItem);
		}

		protected void setupTitleText(TabItem tabItem) {
			if (textView == null) {
				return;
			}

			// An empty title hides the label. The VISIBLE call below is needed because a recycled
			// holder may have been hidden by an earlier item.
			if (tabItem.getItemNameOrTitle().equals("")) {
				textView.setVisibility(View.GONE);
				return;
			}

			textView.setVisibility(View.VISIBLE);
			textView.setText(tabItem.getItemNameOrTitle());
		}

		/**
       * Show or hide preview button after knowing this item {@link TabItem}
       *
		 * @param tabItem
		 */
		protected void setupPreviewButton(final TabItem tabItem) {
			if (preview != null) {
				// The button shows only for items whose child id is listed in previewItems. Its
				// click goes to onClick's previewText branch.
				if (LVATabUtilities.previewItems.size() > 0 && LVATabUtilities.previewItems.contains(tabItem.getChildId())) {
					preview.setVisibility(View.VISIBLE);

					GradientDrawable gd = new GradientDrawable(); //Note: the "CC" prefix sets the alpha of the drawn color.
					gd.setColor(Color.parseColor("#CC" + LVATabUtilities.appProperties.get("HighlightHEX")));
					gd.setCornerRadius(15);

					preview.setBackground(gd);
					preview.setOnClickListener(this);

					preview.setText(LVATabUtilities.getLocalizedString(preview.getResources().getString(R.string.preview)));
				} else {
					preview.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Preview click: first takes the preview video of a tab with this child id, then falls
			// back to the preview video of a video with the same id. With neither, a short toast
			// says the item cannot be previewed.
			if (v.getId() == R.id.previewText) { //For preview button
				if (LVATabUtilities.vidAppVideos.size() > 0) {
					Video video = null;

					if (getData() != null) {
						Tab tab = LVATabUtilities.vidAppTabs.get(getData().getChildId());
						video = tab == null ? null : tab.getPreviewVideo();
					}

					if (video == null && getData() != null) {//check again in case of its collection in "vidAppVideos"
						video = LVATabUtilities.vidAppVideos.get(getData().getChildId());
						video = video == null ? null : video.getPreviewVideo();
					}

					if (video != null) {
						Log.e("VIDAPP", "Preview VideoId is " + video.getVideoId());
						Utilities.playVideo(video, "0");
					} else {
						Toast.makeText(LVATabUtilities.context, LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.video_can_not_preview)), Toast.LENGTH_SHORT).show();
					}
				} else if (setUpTabItem != null) {
					setUpTabItem.onErrorNullVideo();
				}
			} else {
				// Any other click on a row whose coming-soon overlay is visible only shows an
				// alert whose single button dismisses it. Otherwise the item goes to
				// handleOnClickItem.
				if (comingSoon != null && comingSoon.getVisibility() == View.VISIBLE) {
					AlertDialog alert = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
					alert.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.easy_tiger)));
					alert.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.this_content_not_available)));
					alert.setButton(AlertDialog.BUTTON_NEGATIVE, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alert.show();
				} else {
					handleOnClickItem();
				}
			}
		}

		/**
		 * Passes the bound item and the adapter's tab to the handler, which decides what opening
		 * the item does.
		 */
		protected void handleOnClickItem() {
			if (setUpTabItem != null) {
				setUpTabItem.handleClickItem(getData(), tab);
			}
		}

		protected boolean hasSetUpLabelRunningTime(TabItem tabItem) {
			// Matches the whole string after lowercasing, so only the types tab and collection
			// return false. For example, Collection gives false, while collections gives true.
			return !tabItem.getType().toLowerCase().matches("tab|collection");
		}

		/**
       * This method is used to display duration if current tabItem is "Collection" or "Video"
       *
		 * @param tabItem {@link TabItem}
		 * @param runningTime {@link String}
		 */
		protected void setupLabelRunningTime(TabItem tabItem, String runningTime) {
			Log.d("VIDAPP", "setupLabelRunningTime: " + runningTime);
			if (labelRunningTime == null || tabItem == null) {
				return;
			}

			// Hide rules come first. Collections hide the stamp when stamps are off for
			// collections or when they are web-view collections. All other items hide it when
			// stamps are off for videos.
			if(tabItem.isCollection() && (GetPropertiesApp.isHideItemStampsForCollection() || tabItem.isWebViewCollection())) {
      		labelRunningTime.setVisibility(View.GONE);
				return;
			} else if(!tabItem.isCollection() && GetPropertiesApp.isHideItemStampsForVideo()) {
				labelRunningTime.setVisibility(View.GONE);
				return;
			}

			// After the hide rules, PDF and PNG items show their type label and other items show
			// runningTime in lower case. An empty or null runningTime hides the label, so a
			// recycled row drops the old value.
			if (tabItem.isPdfType()) {
				labelRunningTime.setVisibility(View.VISIBLE);
				labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
			} else if (tabItem.isPngType()) {
				labelRunningTime.setVisibility(View.VISIBLE);
				labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.png)));
			} else if (!TextUtils.isEmpty(runningTime)) {
				labelRunningTime.setText(runningTime.toLowerCase());
				labelRunningTime.setVisibility(View.VISIBLE);
			} else {
				labelRunningTime.setVisibility(View.GONE);
			}
		}


		protected void setupShowOrHideComingSoon(TabItem tabItem) {
			// The visibility set here is what onClick checks to choose between the alert and a
			// normal click.
			TextView comingSoon = itemView.findViewById(R.id.coming_soon);
			if (comingSoon == null || tabItem == null) {
				return;
			}

			// Items whose child id is in the provider's set are marked coming soon. All others
			// have the overlay hidden again.
			if (DataProvider.getProvider().isSetContainItemId(tabItem.getChildId())) {
				comingSoon.setVisibility(View.VISIBLE);
				comingSoon.setTypeface(LVATabUtilities.getCustomFont1());
				comingSoon.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.coming_soon)));
			} else {
				comingSoon.setVisibility(View.GONE);
			}
		}

		/**
		 * Lock icon state is left entirely to the handler, which receives the possibly null
		 * symbolLock view.
		 */
		protected void setupSymbolLock(TabItem tabItem) {
			if(setUpTabItem != null) {
				setUpTabItem.setupLockIcon(tabItem, symbolLock);
			}
		}

		/**
       * Shows the video subtitle, or hides the label when the subtitle is empty
       *
		 * @param tabItem {@link TabItem}
		 */
		protected void setupSubTitle(TabItem tabItem) {
			if (labelSubTitle == null) {
				return;
			}

			// The colour is applied on every bind, before the subtitle is shown or hidden.
			labelSubTitle.setTextColor(GetPropertiesApp.getColorText());

			// With no video the label is hidden, so a recycled row does not keep an earlier subtitle.
			Video video = tabItem.getVideo();
			if (video != null) {
				String subtitle = video.getSubtitle();
				if (!TextUtils.isEmpty(subtitle)) {
					labelSubTitle.setText(Html.fromHtml(subtitle));
					labelSubTitle.setVisibility(View.VISIBLE);
				} else {
					labelSubTitle.setVisibility(View.GONE);
				}
			} else {
				labelSubTitle.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
			// Only hides the spinner. Returning false lets Glide go on to set the error drawable
			// on the target as usual.
			if (loadingIcon != null) {
				loadingIcon.setVisibility(View.GONE);
			}
			return false;
		}

		@Override
		public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
			// Returning false lets Glide place the loaded drawable into the image view itself.
			if (loadingIcon != null) {
				loadingIcon.setVisibility(View.GONE);
			}
			return false;
		}

		/**
       * Show image item with large size. This method will be used with horizontal scroll preference.
       *
		 * @param context {@link Context}
		 * @param imageName {@link String}
		 * @param thumbnailImage {@link ImageView}
		 */
		protected void showImageItem(final Context context, String imageName, ImageView thumbnailImage) {
			// The spinner stays visible until one of the listener callbacks above hides it.
			if (loadingIcon != null) {
				loadingIcon.setVisibility(View.VISIBLE);
			}

			thumbnailImage.setBackground(context.getResources().getDrawable(R.drawable.bg_thumbnail_horizontal_scroll));
			//use calculating  for image view by screen mode and width of image by orientate of screen
			int heightImage = (widthImage * 9 / 16);
			thumbnailImage.getLayoutParams().height = heightImage;
			thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(LVATabUtilities.context).load(imageName)
				.transform(new CenterCrop(), new RoundedCorners((int)LVATabUtilities.context.getResources().getDimension(R.dimen.corner_image_thumbnail_horizontal)))
				.listener(this)
				.into(thumbnailImage);

		}

      /**
       * This method is for showing small image thumbnail.
       * The height is a fraction of the larger screen side (at least 100dp) and the width keeps a 16:9 ratio.
       *
       * @param context {@link Context}
       * @param imageName {@link String}
       * @param thumbnailImage {@link ImageView}
       * @param fatherThumbnails {@link ViewGroup} thumbnailRL
       */
      protected void showImageItemSmallThumbnail(final Context context, String imageName, ImageView thumbnailImage,final ProgressBar progressBar, ViewGroup fatherThumbnails){
      	if(progressBar != null){
      		progressBar.setVisibility(View.VISIBLE);
		   }
      	// The scale applies to the longer screen side. It is 0.15 on tablets in a non-grid list,
      	// 0.1 on tablets in a grid or with no recycler view, and 0.125 on phones.
      	float scale;
      	if(UtilityTablet.isTablet(context)){
				if(recyclerView != null && !(recyclerView.getLayoutManager() instanceof  GridLayoutManager)){
					scale = 0.15f;
				}else {
					scale = 0.1f;
				}
			}else {
      		scale = 0.125f;
			}
			// Height is at least 100dp and width keeps 16:9. For example, a 2400px phone gives
			// 2400 * 0.125 = 300, and round(300 * 16 / 9) = 533, when 100dp is below 300px. These
			// locals hide the fields of the same names.
			float heightImage = Math.max(Math.max(Device.getHeightDevice(context), Device.getWidthDevice(context)) * scale, LVATabUtilities.dpToPx(100f));
			int widthImage = Math.round(heightImage * (16f/9));
			thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The size goes on the container when one is given, so the lock icon inside it
			// follows. Otherwise it goes on the image itself.
			if(fatherThumbnails != null){
				ViewGroup.LayoutParams params = fatherThumbnails.getLayoutParams();
				params.width = widthImage;
				params.height = Math.round(heightImage);
			}else {
				ViewGroup.LayoutParams params = thumbnailImage.getLayoutParams();
				params.width = widthImage;
				params.height = Math.round(heightImage);
			}
			Glide.with(LVATabUtilities.context).load(imageName)
				.transform(new CenterCrop(), new RoundedCorners((int)LVATabUtilities.context.getResources().getDimension(R.dimen.corner_image_thumbnail_horizontal)))
				.listener(this)
				.into(thumbnailImage);
		}

		public void setupLinesForTextView(){
			if(textView == null){
				return;
			}
			// Grid rows get two title lines. Other layouts, or a missing recycler view, get one.
			if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
				textView.setLines(2);
			} else {
				textView.setLines(1);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Items with a video open the up-next sheet, and items with only a tab open the
			// collection sheet, each keyed by child id. A sheet is shown only when the activity
			// exists and the sheet is not already added.
			TabItem tabItem = getData();
			if(tabItem != null){
				if (tabItem.getVideo() != null) {//it is video
					BaseActionMoreBottomSheet bottomSheetDialogFragment = UpNextBottomSheet.instanceUpNextSheet(tabItem.getChildId());
					if (LVATabUtilities.mainActivity != null && !bottomSheetDialogFragment.isAdded()) {
						bottomSheetDialogFragment.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
					}
				} else if (tabItem.getTab() != null) {
					BaseActionMoreBottomSheet bottomSheetDialogFragment = CollectionBottomSheet.instanceUpNextSheet(tabItem.getChildId());
					if (LVATabUtilities.mainActivity != null && !bottomSheetDialogFragment.isAdded()) {
						bottomSheetDialogFragment.show(LVATabUtilities.mainActivity.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
					}
				}
			}
			// Returning true consumes the long click, so onClick does not also fire for the same
			// press.
			return true;
		}
	}

	/**
	 * Default handler used when none is passed. Only updateAdapter is overridden here, and it
	 * refreshes the outer adapter.
	 */
	public class SetupTabItemHandlerImpl extends FexiableSetupTabItemHandler {

		@Override
		public void updateAdapter() {
			customNotifyDataSetChanged();
		}
	}
}
