package de.hr.appcommonslibrary.toolbar;

import android.app.Activity;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Brings back the toolbar that scrolled out of sight with the content.
 */
public class ToolbarManager {

private final View toolbarContainer;

public ToolbarManager (Activity activity, View toolbarContainer) {
	this.toolbarContainer = toolbarContainer;
}

public void showToolbar () {
	if (toolbarContainer instanceof AppBarLayout) {
		((AppBarLayout) toolbarContainer).setExpanded(true, true);
	} else if (toolbarContainer != null) {
		toolbarContainer.setVisibility(View.VISIBLE);
	}
}

}
