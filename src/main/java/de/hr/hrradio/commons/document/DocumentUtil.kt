package de.hr.hrradio.commons.document

import android.content.Context
import android.content.Intent
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity
import de.hr.appcommonslibrary.view.util.BrowserUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.commons.tracking.WandaLevel2

object DocumentUtil {

    /**
     * A gallery opens in the image gallery, any other teaser's page in the browser. With track set,
     * the opened document is tracked under level2.
     */
    @JvmStatic
    fun openSophoraDocument(context: Context, teaser: TeaserBase, track: Boolean, level2: WandaLevel2) {
        if (teaser is GalleryTeaser) {
            val intent = Intent(context, ImageGalleryActivity::class.java)
                .putExtra(ImageGalleryActivity.IntentParams.GALLERY_TEASER, teaser)
            context.startActivity(intent)
        } else {
            teaser.url?.let { BrowserUtil.openInBrowser(context, it) }
        }
        if (track) {
            (context.applicationContext as? MyApplication)?.tracking?.track(level2, teaser.title)
        }
    }
}
