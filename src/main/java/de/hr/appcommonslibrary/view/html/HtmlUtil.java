/*
 * Turns an HTML string into styled text with the legacy parsing mode.
 */
package de.hr.appcommonslibrary.view.html;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtil {

public static Spanned fromHtml (String html) {
	return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
}

}
