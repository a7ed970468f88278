package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One entry of a station's playlist: a music title, a program item from the EPG, or a dummy that
 * fills a gap. Whether it is past, present or future follows from its times.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track {

    public enum Type {
        MUSIC, DUMMY, EPG
    }

    public enum State {
        PAST, PRESENT, FUTURE
    }

    private String id;
    private String title;
    private String artist;
    private Date start;
    private Date end;
    private Type type;

    @JsonIgnore
    public State getState() {
        long now = System.currentTimeMillis();
        if (now < start.getTime()) {
            return State.FUTURE;
        }
        return now < end.getTime() ? State.PRESENT : State.PAST;
    }

    @JsonIgnore
    public boolean isActive() {
        return getState() == State.PRESENT;
    }

    /**
     * Only past tracks that are no music title can be played again from their start.
     */
    @JsonIgnore
    public boolean isJumpable() {
        return getState() == State.PAST && type != Type.MUSIC;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
