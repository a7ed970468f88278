/*
 * Base row for a program. bindData stores the teaser and writes its title and its start and end
 * times as hours and minutes, and a click on the row hands the last bound teaser to the
 * OnClickListener.
 */
package de.hr.hrradio.radio.epg.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * A program of the timeline: its title and "HH:mm – HH:mm". A click opens the program.
 */
public abstract class ProgramTeaserViewHolder extends RecyclerView.ViewHolder {

    public interface OnClickListener {
        void onClick(RadioProgramTeaser radioProgramTeaser);
    }

    private final TextView titleTextView;
    private final TextView timeTextView;
    private OnClickListener onClickListener;
    private RadioProgramTeaser radioProgramTeaser;

    protected ProgramTeaserViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.programTitleTextView);
        timeTextView = itemView.findViewById(R.id.programTimeTextView);
        // The lambda reads the fields at click time, so it reports the teaser of the latest bind.
        // setOnClickListener must be called first, because a click with no listener set throws
        // NullPointerException.
        itemView.setOnClickListener(v -> onClickListener.onClick(radioProgramTeaser));
    }

    public void bindData(RadioProgramTeaser radioProgramTeaser, Station station) {
        this.radioProgramTeaser = radioProgramTeaser;
        // No time zone is set on the format, so times show in the device's default zone; the
        // German locale only affects formatting, not the zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        titleTextView.setText(radioProgramTeaser.getTitle());
        timeTextView.setText(format.format(radioProgramTeaser.getStart()) + " – " + format.format(radioProgramTeaser.getEnd()));
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
