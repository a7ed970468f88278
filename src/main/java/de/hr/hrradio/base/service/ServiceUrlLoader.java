package de.hr.hrradio.base.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.hr.appcommonslibrary.networking.service.HttpUtil;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.hrradio.R;

/**
 * Loads the service configuration, which holds the URLs of every other request, off the main
 * thread and keeps the last one loaded in URL_CONFIG.
 */
public class ServiceUrlLoader {

    public static ServiceUrlConfig URL_CONFIG;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static ServiceUrlLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ServiceUrlLoader getInstance() {
        if (instance == null) {
            instance = new ServiceUrlLoader();
        }
        return instance;
    }

    /**
     * The manager, if any, shows progress while loading and its error when loading failed. On
     * success URL_CONFIG is set and onLoaded, if any, runs on the main thread.
     */
    public void loadServiceUrls(Activity activity, @Nullable Runnable onLoaded, @Nullable DataLoadingManager dataLoadingManager) {
        String url = activity.getString(R.string.service_url_config);
        if (dataLoadingManager != null) {
            dataLoadingManager.showProgress();
        }
        executor.execute(() -> {
            try {
                ServiceUrlConfig config = load(url);
                mainHandler.post(() -> {
                    URL_CONFIG = config;
                    if (dataLoadingManager != null) {
                        dataLoadingManager.showContent();
                    }
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                if (dataLoadingManager != null) {
                    mainHandler.post(dataLoadingManager::showError);
                }
            }
        });
    }

    /**
     * Reads the JSON at the URL into the type.
     */
    public static <T> T loadJson(String url, Class<T> type) throws IOException {
        return OBJECT_MAPPER.readValue(HttpUtil.get(url), type);
    }

    private ServiceUrlConfig load(String url) throws IOException {
        return loadJson(url, ServiceUrlConfig.class);
    }
}
