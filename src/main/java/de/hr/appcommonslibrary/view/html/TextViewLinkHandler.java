/*
 * Turns a finger lift over a URL span into a call to onLinkClick with that span's URL, and passes
 * other touches on to LinkMovementMethod.
 */
package de.hr.appcommonslibrary.view.html;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Reports a tap on a link of the text instead of opening it.
 */
public abstract class TextViewLinkHandler extends LinkMovementMethod {

public abstract void onLinkClick (String link);

@Override
public boolean onTouchEvent (TextView widget, Spannable buffer, MotionEvent event) {
	if (event.getAction() != MotionEvent.ACTION_UP) {
		return super.onTouchEvent(widget, buffer, event);
	}
	// Moves the touch point into text layout coordinates, e.g. a tap at y 120 with top padding 20
	// and scroll 300 lands at layout y 400.
	int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
	int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
	int line = widget.getLayout().getLineForVertical(y);
	int offset = widget.getLayout().getOffsetForHorizontal(line, x);
	URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
	if (links.length > 0) {
		onLinkClick(links[0].getURL());
		return true;
	}
	return super.onTouchEvent(widget, buffer, event);
}

}
