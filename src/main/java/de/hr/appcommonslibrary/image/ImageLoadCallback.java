package de.hr.appcommonslibrary.image;

/**
 * Told on the main thread whether an image could be loaded.
 */
public interface ImageLoadCallback {

void onSuccess ();

void onError ();

}
