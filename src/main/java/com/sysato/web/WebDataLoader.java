package com.sysato.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sysato.web.annotations.MemoryCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a request's reply into a model class with fastjson. Any network, HTTP or parse failure
 * gives null. Models marked @MemoryCache keep their result in memory for invalid_time seconds.
 */
public class WebDataLoader {

	private static final String TAG = "WebDataLoader";

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private static final Map<String, Object[]> sMemoryCache = new HashMap<String, Object[]>();

	/** Loads off the main thread, then hands (serviceId, params, model or null) to the listener on it. */
	public static void loadWebData(final HttpRequest request, final Class<?> model, final WebListener listener,
			final int serviceId, final Bundle params) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Object data = loadWebDataSync(request, model);
				if (listener != null) {
					sMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDataLoadFinished(serviceId, params, data);
						}
					});
				}
			}
		});
	}

	public static Object loadWebDataSync(HttpRequest request, Class<?> model) {
		MemoryCache cache = model.getAnnotation(MemoryCache.class);
		String key = model.getName() + " " + request.getUrl();
		if (cache != null) {
			synchronized (sMemoryCache) {
				Object[] entry = sMemoryCache.get(key);
				if (entry != null && System.currentTimeMillis() < (Long) entry[0]) {
					return entry[1];
				}
			}
		}
		Object data;
		try {
			data = JSON.parseObject(new String(request.execute(), "UTF-8"), model);
		} catch (Exception e) {
			Log.w(TAG, "load failed: " + request.getUrl(), e);
			return null;
		}
		if (cache != null && data != null) {
			synchronized (sMemoryCache) {
				sMemoryCache.put(key, new Object[] {System.currentTimeMillis() + cache.invalid_time() * 1000L, data});
			}
		}
		return data;
	}
}
