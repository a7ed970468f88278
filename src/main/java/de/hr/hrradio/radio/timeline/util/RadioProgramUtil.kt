package de.hr.hrradio.radio.timeline.util

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser

object RadioProgramUtil {

    fun isLive(radioProgram: RadioProgramTeaser): Boolean = radioProgram.isLive()

    /**
     * A program is past once its end has come.
     */
    fun isPast(radioProgram: RadioProgramTeaser): Boolean = radioProgram.end.time <= System.currentTimeMillis()
}
