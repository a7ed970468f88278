package de.hr.appcommonslibrary.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.hr.appcommonslibrary.networking.service.HttpUtil;

/**
 * Loads an image over HTTP and decodes it off the main thread, then shows it in the ImageView and
 * reports the result on the main thread.
 */
public class ImageLoader {

private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

public static void load (Context context, String url, ImageView imageView, ImageLoadCallback callback) {
	Handler mainHandler = new Handler(Looper.getMainLooper());
	EXECUTOR.execute(() -> {
		Bitmap bitmap = null;
		try {
			byte[] data = HttpUtil.get(url);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bitmap result = bitmap;
		mainHandler.post(() -> {
			if (result != null) {
				imageView.setImageBitmap(result);
				if (callback != null) callback.onSuccess();
			} else if (callback != null) {
				callback.onError();
			}
		});
	});
}

}
