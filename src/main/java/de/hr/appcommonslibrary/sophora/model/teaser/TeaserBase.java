package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * What every teaser of a document has: its title, the page it opens and the URL that is shared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeaserBase implements Serializable {

private String topline;
private String title;
private String url;
private String sharingUrl;

/**
 * The topline and the title in one line, or only the title when there is no topline.
 */
public String getCombinedTitle () {
	if (topline == null || topline.isEmpty()) {
		return title;
	}
	return topline + ": " + title;
}

public String getTopline () {
	return topline;
}

public void setTopline (String topline) {
	this.topline = topline;
}

public String getTitle () {
	return title;
}

public void setTitle (String title) {
	this.title = title;
}

public String getUrl () {
	return url;
}

public void setUrl (String url) {
	this.url = url;
}

public String getSharingUrl () {
	return sharingUrl;
}

public void setSharingUrl (String sharingUrl) {
	this.sharingUrl = sharingUrl;
}

}
