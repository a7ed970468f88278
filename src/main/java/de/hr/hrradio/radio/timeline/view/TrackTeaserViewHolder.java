/*
 * Binds one timeline track into a RecyclerView row and forwards row taps and jump-button taps to a
 * listener. The constructor looks up the child views once and attaches both click handlers. Each
 * handler reads the listener and track fields only when a tap arrives, so setOnClickListener must
 * be called before any tap, and a reused holder reports whatever track the latest binData stored.
 */
package de.hr.hrradio.radio.timeline.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * One track of the timeline: its start time and "artist – title". While audio plays, the active
 * track offers to play it again from its start.
 */
public class TrackTeaserViewHolder extends RecyclerView.ViewHolder {

    public interface OnClickListener {
        void onTrackClick(Track track);

        void onJumpToStartClick(Track track);
    }

    private final TextView timeTextView;
    private final TextView titleTextView;
    private final View jumpToStartButton;
    private final View divider;
    private OnClickListener onClickListener;
    private Track track;

    public TrackTeaserViewHolder(View itemView) {
        super(itemView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        jumpToStartButton = itemView.findViewById(R.id.jumpToStartButton);
        divider = itemView.findViewById(R.id.divider);
        itemView.setOnClickListener(v -> onClickListener.onTrackClick(track));
        jumpToStartButton.setOnClickListener(v -> onClickListener.onJumpToStartClick(track));
    }

    public void binData(Track track, Station station, boolean isLastTrack, boolean isPlaying) {
        this.track = track;
        // Formats the start in 24-hour time, so a track starting at 2:05 pm shows 14:05; a new
        // formatter is built on every bind.
        timeTextView.setText(new SimpleDateFormat("HH:mm", Locale.GERMANY).format(track.getStart()));
        String artist = track.getArtist();
        // An artist that is null or empty leaves only the title, without a dangling dash.
        titleTextView.setText(artist == null || artist.isEmpty() ? track.getTitle() : artist + " – " + track.getTitle());
        // getLinkColor is passed on as a colour resource id, like R.color.gray2; an active track
        // with no station falls back to gray2.
        int timeColor = track.isActive() && station != null ? station.getLinkColor() : R.color.gray2;
        timeTextView.setTextColor(itemView.getResources().getColor(timeColor));
        jumpToStartButton.setVisibility(track.isActive() && isPlaying ? View.VISIBLE : View.GONE);
        divider.setVisibility(isLastTrack ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
