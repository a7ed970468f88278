/*
 * Shows a section's title text and applies the pixel margins passed by the caller to it once, at
 * construction, so the same header layout can be spaced differently; bindData only swaps the text.
 */
package de.hr.hrradio.traffic.view.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class TransportMessageSectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;


    public TransportMessageSectionHeaderViewHolder(View view, int startMarginPx, int endMarginPx, int topMarginPx, int bottomMarginPx) {
        super(view);
        initLayout(view, startMarginPx, endMarginPx, topMarginPx, bottomMarginPx);
    }

    private void initLayout(View view, int startMarginPx, int endMarginPx, int topMarginPx, int bottomMarginPx) {
        titleTextView = view.findViewById(R.id.titleTextView);

        // The cast needs the title's parent to be a FrameLayout; the start and end values go into
        // the left and right margins, and since this runs before the view is first laid out, the
        // changed params take effect then.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleTextView.getLayoutParams();
        layoutParams.leftMargin = startMarginPx;
        layoutParams.rightMargin = endMarginPx;
        layoutParams.topMargin = topMarginPx;
        layoutParams.bottomMargin = bottomMarginPx;
    }

    public void bindData(String title) {
        titleTextView.setText(title);
    }

}
