/*
 * A toolbar title view that inflates its own layout into itself and offers setters for the text
 * and for the station logo's image, description and visibility.
 */
package de.hr.hrradio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * The toolbar's title: the selected station's logo and a text.
 */
public class CustomToolbarStationTitleView extends LinearLayout {

    private final ImageView stationLogo;
    private final TextView stationTitle;

    public CustomToolbarStationTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this LinearLayout, which
        // is why the findViewById calls that follow can find them.
        LayoutInflater.from(context).inflate(R.layout.view_custom_toolbar_station_title, this, true);
        stationLogo = findViewById(R.id.stationLogo);
        stationTitle = findViewById(R.id.stationTitle);
    }

    public void setTitle(String title) {
        stationTitle.setText(title);
    }

    public void setStationLogoFor(Station station) {
        stationLogo.setImageResource(station.getLogo());
        // The station name becomes the logo's content description, so screen readers announce the
        // station.
        stationLogo.setContentDescription(station.getName());
    }

    public void setStationLogoVisibility(int visibility) {
        stationLogo.setVisibility(visibility);
    }
}
