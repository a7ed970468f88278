/*
 * Extends the program row with a live badge tinted in the station's link colour, or in gray2
 * without a station, after the base binding has set the title and times.
 */
package de.hr.hrradio.radio.epg.view;

import android.view.View;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * The live program, large and with a live badge in the station's colour.
 */
public class BigProgramTeaserViewHolder extends ProgramTeaserViewHolder {

    private final View liveBadge;

    public BigProgramTeaserViewHolder(View itemView) {
        super(itemView);
        // The layout must contain a view with the id liveBadge, or bindData fails on a null view.
        liveBadge = itemView.findViewById(R.id.liveBadge);
    }

    @Override
    public void bindData(RadioProgramTeaser radioProgramTeaser, Station station) {
        super.bindData(radioProgramTeaser, station);
        int color = station != null ? station.getLinkColor() : R.color.gray2;
        liveBadge.setBackgroundColor(itemView.getResources().getColor(color));
    }
}
