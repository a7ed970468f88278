package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * A program of a station's schedule, running from start up to (not including) end.
 */
public class RadioProgramTeaser extends TeaserBase {

private String id;
private Date start;
private Date end;
private boolean hasSongTitle;

@JsonIgnore
public boolean isLive () {
	long now = System.currentTimeMillis();
	return start.getTime() <= now && now < end.getTime();
}

/**
 * Whether the program's music titles are announced, so that the next one can be shown.
 */
public boolean hasSongTitle () {
	return hasSongTitle;
}

public void setHasSongTitle (boolean hasSongTitle) {
	this.hasSongTitle = hasSongTitle;
}

public String getId () {
	return id;
}

public void setId (String id) {
	this.id = id;
}

public Date getStart () {
	return start;
}

public void setStart (Date start) {
	this.start = start;
}

public Date getEnd () {
	return end;
}

public void setEnd (Date end) {
	this.end = end;
}

}
