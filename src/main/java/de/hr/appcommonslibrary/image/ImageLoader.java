package de.hr.appcommonslibrary.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.hr.appcommonslibrary.networking.service.HttpUtil;

/**
 * Loads an image over HTTP and decodes it off the main thread, then shows it in the ImageView and
 * reports the result on the main thread.
 */
public class ImageLoader {

public static void load (Context context, String url, ImageView imageView, ImageLoadCallback callback) {
	HttpUtil.getAsync(url, data -> BitmapFactory.decodeByteArray(data, 0, data.length), bitmap -> {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (callback != null) callback.onSuccess();
		} else if (callback != null) {
			callback.onError();
		}
	});
}

}
