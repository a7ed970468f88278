package de.hr.hrradio.radio.epg.view;

import android.view.View;

/**
 * A past program, in one line.
 */
public class SmallProgramTeaserViewHolder extends ProgramTeaserViewHolder {

    public SmallProgramTeaserViewHolder(View itemView) {
        super(itemView);
    }
}
