/*
 * A teaser holding a gallery's image teasers; the list starts empty rather than null.
 */
package de.hr.appcommonslibrary.sophora.model.teaser;

import java.util.ArrayList;
import java.util.List;

public class GalleryTeaser extends TeaserBase {

private List<ImageTeaser> images = new ArrayList<>();

public List<ImageTeaser> getImages () {
	return images;
}

public void setImages (List<ImageTeaser> images) {
	this.images = images;
}

}
