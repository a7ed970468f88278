package de.hr.appcommonslibrary.sophora.model.teaser;

public class ImageTeaser extends TeaserBase {

private String captionHtml;
private String copyright;
private String galleryImageUrl;

/**
 * False for both a null and an empty URL, so either case counts as having no image.
 */
public boolean hasImage () {
	return galleryImageUrl != null && !galleryImageUrl.isEmpty();
}

public String getCaptionHtml () {
	return captionHtml;
}

public void setCaptionHtml (String captionHtml) {
	this.captionHtml = captionHtml;
}

public String getCopyright () {
	return copyright;
}

public void setCopyright (String copyright) {
	this.copyright = copyright;
}

public String getGalleryImageUrl () {
	return galleryImageUrl;
}

public void setGalleryImageUrl (String galleryImageUrl) {
	this.galleryImageUrl = galleryImageUrl;
}

}
