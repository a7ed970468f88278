package de.dradefen.audiothek.radio.migration.stories.app

import android.content.Context
import de.hr.appcommonslibrary.view.util.BrowserUtil

class StoryActivity {
    companion object {
        /**
         * Opens the URL in whichever app handles it, e.g. the browser.
         */
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            BrowserUtil.openInBrowser(context, url)
        }
    }
}
