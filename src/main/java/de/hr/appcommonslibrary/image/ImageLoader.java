package de.hr.appcommonslibrary.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.hr.appcommonslibrary.networking.service.HttpException;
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
			HttpURLConnection connection = HttpUtil.createHttpURLConnection(url, "GET");
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpException("HTTP error", connection.getResponseCode());
				}
				try (InputStream inputStream = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
			} finally {
				connection.disconnect();
			}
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
