/*
 * Shows a swipeable full-screen view of either every image of a gallery teaser or one single image
 * teaser, both passed in through the launching intent. onCreate reads the extras first and then
 * builds the views, because the pager, the page counter and the description all read the teaser
 * fields and startIndex. A ViewPager page change rebinds the title, the page counter and a styled
 * caption for the new position. Tapping an image toggles the toolbar, title and caption together
 * through one shared visibility flag. In landscape the caption starts hidden and the title stays
 * hidden.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.view.BaseDetailActivity;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Die Detailansicht für Bildergalerien.
 */
@SuppressWarnings("ConstantConditions")
public class ImageGalleryActivity extends BaseDetailActivity {

/**
 * Extra keys the caller puts into the launching intent; GALLERY_TEASER and SINGLE_IMAGE carry
 * Serializable teasers, START_INDEX an int page index.
 */
public class IntentParams {
	public static final String GALLERY_TEASER = "galleryTeaser";
	public static final String START_INDEX = "startIndex";
	public static final String SINGLE_IMAGE = "singleImage";
}

private Toolbar toolbar;
private ViewPager viewPager;
private ImageGalleryPagerAdapter pagerAdapter;

private TextView title;
private TextView imageDescription;
private TextView currentPageIndicator;
private View imageDescriptionContainer;

/**
 * Starts true because the toolbar, title and caption are visible after inflation;
 * toggleMetadataVisibility flips it.
 */
private boolean metadataVisibility = true;
private GalleryTeaser galleryTeaser;
private ImageTeaser singleImage;
/**
 * Zero-based page to open first; stays 0 when no gallery teaser or index was passed.
 */
private int startIndex;

@Override
protected void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Must run before init, which reads galleryTeaser, singleImage and startIndex.
	extractIntentParams();
	init();
}

private void extractIntentParams () {
	// The extras bundle is dereferenced without a check, so the activity expects to be started
	// with extras.
	Bundle extras = getIntent().getExtras();

	if (extras.getSerializable(IntentParams.GALLERY_TEASER) != null) {
		galleryTeaser = (GalleryTeaser) extras.getSerializable(IntentParams.GALLERY_TEASER);
		// An int extra comes back boxed as an Integer, which is Serializable, so this check
		// detects whether an index was passed at all.
		if (extras.getSerializable(IntentParams.START_INDEX) != null) {
			startIndex = extras.getInt(IntentParams.START_INDEX);
		} else {
			startIndex = 0;
		}
	}

	// Both teasers may be set, but getImageTeaser and getCount use the gallery first, so the
	// single image only counts without a gallery.
	if (extras.getSerializable(IntentParams.SINGLE_IMAGE) != null) {
		singleImage = (ImageTeaser) extras.getSerializable(IntentParams.SINGLE_IMAGE);
	}
}

@Override
protected Integer getLayoutRessourceId () {
	return R.layout.activity_image_gallery;
}

@Override
public boolean onCreateOptionsMenu (Menu menu) {
	// The share action is offered only for galleries, because sendShareIntent reads title and
	// sharing URL from galleryTeaser.
	if (galleryTeaser != null) {
		getMenuInflater().inflate(R.menu.menu_image_gallery_activity, menu);
	}

	return true;
}

@Override
public boolean onOptionsItemSelected (MenuItem item) {
	int id = item.getItemId();

	if (id == R.id.action_share) {
		sendShareIntent();
		return true;
	}

	return super.onOptionsItemSelected(item);
}

private void init () {
	setTitle("");
	// initLayout has to come first because every later step uses the views it looks up.
	initLayout();
	initViewPager();
	initStatusBar();
	initImageDescription();
	// Needed because setCurrentItem in initViewPager runs before the listener is added, so no
	// page-selected event binds the start page.
	bindData(startIndex);

	// Wenn die App im Querformat gestartet wird, werden automatisch die Metadaten ausgeblendet
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		setMetadataVisibility(false);
		// With metadata hidden at start in landscape, the toolbar background is cleared as well.
		toolbar.setBackgroundResource(android.R.color.transparent);
	}
}

private void initLayout () {
	toolbar = findViewById(R.id.toolbar);
	title = findViewById(R.id.title);
	viewPager = findViewById(R.id.viewPager);
	imageDescriptionContainer = findViewById(R.id.imageDescriptionContainer);
	imageDescription = findViewById(R.id.imageDescription);
	currentPageIndicator = findViewById(R.id.currentPositionIndicator);
}

private void initViewPager () {
	pagerAdapter = new ImageGalleryPagerAdapter();
	viewPager.setAdapter(pagerAdapter);
	// Set before the listener is attached; later swipes call bindData through onPageSelected.
	viewPager.setCurrentItem(startIndex);
	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged (int state) {
		}

		@Override
		public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected (int position) {
			bindData(position);
		}
	});
}

private void initStatusBar () {
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		// Im Querformat Statusbar ausblenden.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	} else {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
}

private void initImageDescription () {
	imageDescription.setMovementMethod(new TextViewLinkHandler() {
		@Override
		public void onLinkClick (String link) {
			BrowserUtil.openInBrowser(ImageGalleryActivity.this, link);
		}

	});
}

private void bindData (int position) {
	if (galleryTeaser != null) {
		title.setText(galleryTeaser.getCombinedTitle());
		// Turns the zero-based position into a one-based counter, e.g. position 2 in a gallery of
		// 5 images shows "3/5".
		currentPageIndicator.setText((position + 1) + "/" + galleryTeaser.getImages().size());
		currentPageIndicator.setVisibility(View.VISIBLE);
	} else {
		title.setText(null);
		currentPageIndicator.setVisibility(View.GONE);
	}

	bindImageDescription(position);
}

private void bindImageDescription (int position) {
	ImageTeaser imageTeaser = getImageTeaser(position);

	String imageTitle = "";
	String imageCaption = "";
	String imageCopyright = "";

	// Null or empty titles are skipped, so no lone line break is added ahead of the caption.
	if (imageTeaser.getTitle() != null && !imageTeaser.getTitle().isEmpty()) {
		imageTitle = imageTeaser.getTitle() + "<br>";
	}

	if (imageTeaser.getCaptionHtml() != null) {
		imageCaption = imageTeaser.getCaptionHtml();
	}

	if (imageTeaser.getCopyright() != null) {
		imageCopyright = "&nbsp;&nbsp;&nbsp;Bild © " + imageTeaser.getCopyright();
	}

	// Jeder Block bekommt eine eigene Schriftart, um Titel "fett", Beschreibung "normal" und den Quellen-Bereich "kursiv" darzustellen
	Spanned title = HtmlUtil.fromHtml(imageTitle);
	Spanned caption = HtmlUtil.fromHtml(imageCaption);
	Spanned source = HtmlUtil.fromHtml(imageCopyright);

	// Zusammensetzen des gesamten Textes
	String htmlText = imageTitle + imageCaption + imageCopyright;
	SpannableString spannableString = new SpannableString(HtmlUtil.fromHtml(htmlText));

	// Setzen des Schriftstils für "imageTitle"
	spannableString.setSpan(
			new TextAppearanceSpan(this, R.style.ImageGallery_ImageTitle),
			0,
			title.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	spannableString.setSpan(
			new CalligraphyTypefaceSpan(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")),
			0,
			title.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	// Setzen des Schriftstils für "imageCaption"
	int offset = title.length();
	spannableString.setSpan(
			new TextAppearanceSpan(this, R.style.ImageGallery_ImageDescription),
			offset,
			offset + caption.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	spannableString.setSpan(
			new CalligraphyTypefaceSpan(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf")),
			offset,
			offset + caption.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	// Setzen des Schriftstils für "imageCopyright"
	offset += caption.length();
	spannableString.setSpan(
			new TextAppearanceSpan(this, R.style.ImageGallery_ImageSource),
			offset,
			offset + source.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	spannableString.setSpan(
			new CalligraphyTypefaceSpan(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf")),
			offset,
			offset + source.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	imageDescription.setText(spannableString, TextView.BufferType.SPANNABLE);
}

/**
 * Ermittelt basierend auf Index das zu behandelnde Bild aus GalleryTeaser oder singleImage.
 */
private ImageTeaser getImageTeaser (int index) {
	if (galleryTeaser != null) {
		return galleryTeaser.getImages().get(index);
	} else {
		return singleImage;
	}
}

private void toggleMetadataVisibility () {
	setMetadataVisibility(!metadataVisibility);
}

private void setMetadataVisibility (boolean visibility) {
	// Stored first so the next tap through toggleMetadataVisibility flips from the current state.
	metadataVisibility = visibility;

	if (visibility) {
		getSupportActionBar().show();
		title.setVisibility(View.VISIBLE);
		imageDescriptionContainer.setVisibility(View.VISIBLE);
	} else {
		getSupportActionBar().hide();
		title.setVisibility(View.GONE);
		imageDescriptionContainer.setVisibility(View.GONE);
	}

	// Im Querformat wird nur die Description aber nicht der Title eingeblendet
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		// Applied after the branch so it overrides the visible case; in landscape only the caption
		// can be shown.
		title.setVisibility(View.GONE);
	}
}

private void sendShareIntent () {
	showShareProgress();
	Intent sharingIntent = new Intent();
	sharingIntent.setAction(Intent.ACTION_SEND);
	// Builds plain text as gallery title, a line with the "more at" label, then the sharing URL.
	sharingIntent.putExtra(Intent.EXTRA_TEXT, galleryTeaser.getTitle() + "\n" + "Mehr unter:\n" + galleryTeaser.getSharingUrl());
	sharingIntent.setType("text/plain");
	// A chooser is used, so the user picks the target app each time.
	startActivity(Intent.createChooser(sharingIntent, "Teilen \u00fcber"));
}

private class ImageGalleryPagerAdapter extends ExtendedPagerAdapter<View> {

	@Override
	protected View createView (int position, ViewGroup container) {
		ImageTeaser imageTeaser = getImageTeaser(position);

		LayoutInflater layoutInflater = LayoutInflater.from(ImageGalleryActivity.this);
		View rootView = layoutInflater.inflate(R.layout.view_image_gallery_item, container, false);

		ImageView imageView = rootView.findViewById(R.id.imageView);
		final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
		final TextView failureInfo = rootView.findViewById(R.id.failureInfo);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				toggleMetadataVisibility();
			}
		});

		loadImage(imageTeaser, imageView, progressBar, failureInfo);

		return rootView;
	}

	private void loadImage (ImageTeaser imageTeaser, ImageView imageView, final ProgressBar progressBar, final TextView failureInfo) {
		// With no teaser or no image, no load starts and neither callback runs, so the progress
		// bar and failure text keep their inflated state.
		if (imageTeaser != null && imageTeaser.hasImage()) {
			ImageLoader.load(ImageGalleryActivity.this, imageTeaser.getGalleryImageUrl(), imageView, new ImageLoadCallback() {
				@Override
				public void onSuccess () {
					// Progress bar is hidden both on success and on error; only an error also
					// reveals the failure text.
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError () {
					failureInfo.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public int getCount () {
		if (galleryTeaser != null) {
			return galleryTeaser.getImages().size();
		} else if (singleImage != null) {
			return 1;
		} else {
			return 0;
		}
	}
}

}
