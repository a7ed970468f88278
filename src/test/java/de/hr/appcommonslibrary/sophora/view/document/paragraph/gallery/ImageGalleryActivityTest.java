/*
 * Drives ImageGalleryActivity through the extra that carries either a whole GalleryTeaser or a
 * single ImageTeaser, with the image files served by a local HTTP stub. The stub and its base URL
 * are static: they start once before the class and stop after it, so every test builds image URLs
 * from the same server. Each test starts the activity through start, which idles the main looper.
 * The tests then check paging, the composed description, sharing, a failed load, tap toggling, the
 * landscape start, and the description's spans and link.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.hrradio.Await;
import stubs.ServiceStub;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryActivityTest {

private static HttpServer stub;
private static String baseUrl;

@BeforeClass
public static void startStub () throws Exception {
	// The port is read back from the running server rather than assumed, so the URLs match
	// whatever port it bound.
	stub = ServiceStub.start(0);
	baseUrl = "http://localhost:" + stub.getAddress().getPort() + "/images/";
}

@AfterClass
public static void stopStub () {
	stub.stop(0);
}

private static ImageTeaser image (String title, String file) {
	ImageTeaser image = new ImageTeaser();
	image.setTitle(title);
	image.setCaptionHtml("Mehr <a href=\"https://example.org/" + file + "\">hier</a>");
	image.setCopyright("hr/" + title);
	image.setGalleryImageUrl(baseUrl + file);
	return image;
}

/**
 * The key picks whether the activity reads a gallery or a single image; idling afterwards runs the
 * work posted during setup before any assertion.
 */
private static ImageGalleryActivity start (String key, java.io.Serializable teaser) {
	Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
	intent.putExtra(key, teaser);
	ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	return activity;
}

private static GalleryTeaser gallery () {
	GalleryTeaser gallery = new GalleryTeaser();
	gallery.setTopline("Bilder");
	gallery.setTitle("Sommerfest");
	gallery.setSharingUrl("https://example.org/sommerfest");
	gallery.setImages(Arrays.asList(image("Bühne", "gallery-1.png"), image("Publikum", "gallery-2.png"), image("Abend", "gallery-3.png")));
	return gallery;
}

private static String text (ImageGalleryActivity activity, int id) {
	return ((TextView) activity.findViewById(id)).getText().toString();
}

@Test
public void pagesThroughTheGalleryAndShares () throws Exception {
	ImageGalleryActivity activity = start(ImageGalleryActivity.IntentParams.GALLERY_TEASER, gallery());
	assertEquals("Bilder: Sommerfest", text(activity, R.id.title));
	assertEquals("1/3", text(activity, R.id.currentPositionIndicator));
	assertEquals("Bühne\nMehr hier\u00a0\u00a0\u00a0Bild © hr/Bühne", text(activity, R.id.imageDescription));

	View page = ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
	// The image loads off the main thread, so the test waits until the page's progress bar leaves
	// the visible state before checking that it is gone and that a drawable arrived.
	Await.until(() -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
	assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
	assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());

	((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
	// The indicator and the description follow the page change with no idling in between.
	assertEquals("2/3", text(activity, R.id.currentPositionIndicator));
	assertTrue(text(activity, R.id.imageDescription).startsWith("Publikum\n"));

	Toolbar toolbar = activity.findViewById(R.id.toolbar);
	assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_share, 0));
	Intent chooser = shadowOf(activity).getNextStartedActivity();
	assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	// The shared text is the gallery title, a line reading Mehr unter: and the sharing URL,
	// wrapped in a chooser.
	assertEquals("Sommerfest\nMehr unter:\nhttps://example.org/sommerfest", share.getStringExtra(Intent.EXTRA_TEXT));
}

@Test
public void aSingleImageHasNoIndicatorNoShareAndShowsAFailedLoad () throws Exception {
	// missing.png is expected to fail to load, so the page shows its failure info once loading
	// ends.
	ImageGalleryActivity activity = start(ImageGalleryActivity.IntentParams.SINGLE_IMAGE, image("Fehlt", "missing.png"));
	assertEquals(View.GONE, activity.findViewById(R.id.currentPositionIndicator).getVisibility());
	// A single image gets neither a position indicator nor a share action.
	assertEquals(0, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());

	View page = ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
	Await.until(() -> page.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
	assertEquals(View.VISIBLE, page.findViewById(R.id.failureInfo).getVisibility());
	assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
}

@Test
public void aTapOnTheImageTogglesTheMetadata () {
	ImageGalleryActivity activity = start(ImageGalleryActivity.IntentParams.GALLERY_TEASER, gallery());
	View image = ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.imageView);

	// The first tap hides the action bar, the title and the description; the second tap shows all
	// three again.
	image.performClick();
	assertFalse(activity.getSupportActionBar().isShowing());
	assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
	assertEquals(View.GONE, activity.findViewById(R.id.imageDescriptionContainer).getVisibility());

	image.performClick();
	assertTrue(activity.getSupportActionBar().isShowing());
	assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
	assertEquals(View.VISIBLE, activity.findViewById(R.id.imageDescriptionContainer).getVisibility());
}

@Test
public void inLandscapeTheMetadataStartHidden () {
	// The landscape qualifier is set before start so the activity is created in landscape.
	RuntimeEnvironment.setQualifiers("+land");
	ImageGalleryActivity activity = start(ImageGalleryActivity.IntentParams.GALLERY_TEASER, gallery());
	assertFalse(activity.getSupportActionBar().isShowing());
	assertEquals(View.GONE, activity.findViewById(R.id.imageDescriptionContainer).getVisibility());
}

@Test
public void theDescriptionIsStyledPerBlockAndItsLinkOpensTheBrowser () {
	ImageGalleryActivity activity = start(ImageGalleryActivity.IntentParams.GALLERY_TEASER, gallery());
	TextView description = activity.findViewById(R.id.imageDescription);
	Spanned text = (Spanned) description.getText();
	int source = text.toString().indexOf("Bild ©");

	assertEquals(Typeface.BOLD, text.getSpans(0, 1, TextAppearanceSpan.class)[0].getTextStyle());
	assertEquals(1, text.getSpans(0, 1, CalligraphyTypefaceSpan.class).length);
	assertEquals(Typeface.ITALIC, text.getSpans(source, source + 1, TextAppearanceSpan.class)[0].getTextStyle());

	// One past the start of hier lands inside the link rather than on its edge.
	int link = text.toString().indexOf("hier") + 1;
	assertEquals("https://example.org/gallery-1.png", text.getSpans(link, link, URLSpan.class)[0].getURL());
	Layout layout = description.getLayout();
	// Converts the character offset into view coordinates: the horizontal position plus the left
	// padding, and one pixel below the line's top plus the top padding.
	float x = layout.getPrimaryHorizontal(link) + description.getTotalPaddingLeft();
	float y = layout.getLineTop(layout.getLineForOffset(link)) + description.getTotalPaddingTop() + 1;
	long now = SystemClock.uptimeMillis();
	// A down and an up at the same point make a tap on the link, which should start a browser view
	// of its URL.
	description.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	description.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	Intent browser = shadowOf(activity).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW, browser.getAction());
	assertEquals("https://example.org/gallery-1.png", browser.getDataString());
}

}
