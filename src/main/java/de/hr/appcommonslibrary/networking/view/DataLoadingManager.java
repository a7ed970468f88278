/*
 * Lays an inflated loading view over the activity's content and switches it between three states
 * through one private show method, which keeps at most one of progress and error visible.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.hr.appcommonslibrary.R;

/**
 * Lays a loading view over the activity's content: a progress indicator while data loads, an error
 * with a retry button when loading failed, nothing once the content is there.
 */
public class DataLoadingManager {

private final View loadingView;
private final View progressBar;
private final View errorView;

public DataLoadingManager (Activity activity, int colorResId, Runnable retry) {
	ViewGroup content = activity.findViewById(android.R.id.content);
	// The view is inflated with the content view as parent for its layout params but attached only
	// by the next line, so it becomes the last child and is drawn after the existing content.
	loadingView = activity.getLayoutInflater().inflate(R.layout.view_data_loading, content, false);
	content.addView(loadingView);
	progressBar = loadingView.findViewById(R.id.dataLoadingProgressBar);
	((ProgressBar) progressBar).setIndeterminateTintList(ColorStateList.valueOf(activity.getResources().getColor(colorResId)));
	errorView = loadingView.findViewById(R.id.dataLoadingError);
	loadingView.findViewById(R.id.dataLoadingRetryButton).setOnClickListener(v -> retry.run());
	// Starts hidden, so the content shows until a caller asks for progress.
	showContent();
}

public void showProgress () {
	show(progressBar);
}

public void showError () {
	show(errorView);
}

public void showContent () {
	show(null);
}

/**
 * Null hides the whole overlay, and passing one of the two child views shows the overlay with only
 * that child, e.g. show(errorView) leaves progressBar GONE.
 */
private void show (View shown) {
	loadingView.setVisibility(shown == null ? View.GONE : View.VISIBLE);
	progressBar.setVisibility(shown == progressBar ? View.VISIBLE : View.GONE);
	errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
}

}
