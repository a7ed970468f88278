package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose refresh indicator stops by itself: a refresh only starts the reload.
 */
public class ExtendedSwipeRefreshLayout extends SwipeRefreshLayout {

public ExtendedSwipeRefreshLayout (Context context, AttributeSet attrs) {
	super(context, attrs);
}

@Override
public void setOnRefreshListener (OnRefreshListener listener) {
	super.setOnRefreshListener(() -> {
		setRefreshing(false);
		listener.onRefresh();
	});
}

}
