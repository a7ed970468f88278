package de.dradefen.audiothek.radio.migration.stories.app

import android.content.Context
import android.content.Intent
import android.net.Uri

class StoryActivity {
    companion object {
        /**
         * Opens the URL in whichever app handles it, e.g. the browser.
         */
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
