/*
 * Adapts PagerAdapter to pages that are plain views: the subclass creates each page's view, and
 * that view is added to the container and used as the page's key, so identity comparison finds it.
 */
package de.hr.appcommonslibrary.paging;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter whose pages are plain views: subclasses only create the view for a position.
 */
public abstract class ExtendedPagerAdapter<V extends View> extends PagerAdapter {

protected abstract V createView (int position, ViewGroup container);

@NonNull
@Override
public Object instantiateItem (@NonNull ViewGroup container, int position) {
	V view = createView(position, container);
	container.addView(view);
	return view;
}

@Override
public void destroyItem (@NonNull ViewGroup container, int position, @NonNull Object object) {
	// The object is the view that instantiateItem returned, so it can be removed directly.
	container.removeView((View) object);
}

@Override
public boolean isViewFromObject (@NonNull View view, @NonNull Object object) {
	return view == object;
}

}
