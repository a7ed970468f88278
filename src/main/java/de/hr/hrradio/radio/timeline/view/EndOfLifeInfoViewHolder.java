/*
 * Shows an end-of-life message in a list row. The constructor finds the message text and the
 * button once. The bind method fills in the text from the model, and taps on the button go to
 * whichever listener was set last.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.radio.timeline.model.EndOfLifeInfo;

public class EndOfLifeInfoViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private TextView messageTextView;
    private Button btnMoreInfos;
    private View.OnClickListener onClickListener;


    public EndOfLifeInfoViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        init();
    }



    private void init() {
        initLayout(itemView);
    }

    // init basic layout
    private void initLayout(View view) {
        // find views
        messageTextView = view.findViewById(R.id.message);
        btnMoreInfos = view.findViewById(R.id.btnMoreInfos);

        // The lambda reads the field on each tap, so a listener set or replaced after construction
        // still receives clicks.
        btnMoreInfos.setOnClickListener(v ->onClickListener.onClick(v));



    }

    public void binData(EndOfLifeInfo model) {
        messageTextView.setText(model.getMessage());

    }

    /**
     * Setting a new listener replaces the old one.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
