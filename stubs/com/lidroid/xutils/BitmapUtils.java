/*
 * Stand-in for the xUtils 2 image loader (com.lidroid.xutils.BitmapUtils), which no registry serves.
 * Only the members the app calls: it shows the default image, then loads the picture from a file
 * path or an http(s) URL on a worker thread and puts it into the ImageView, unless the view has been
 * asked for another picture meanwhile. Loaded pictures are kept in a small memory cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService s_executor = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> s_cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/** The picture each view was last asked to show. */
	private final Map<ImageView, String> m_mapRequests = new WeakHashMap<ImageView, String>();
	private int m_s32DefaultImage;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int s32ResId) {
		m_s32DefaultImage = s32ResId;
		return this;
	}

	public void display(final ImageView imageView, final String strUri) {
		synchronized (m_mapRequests) {
			m_mapRequests.put(imageView, strUri);
		}
		Bitmap bitmap = strUri == null ? null : s_cache.get(strUri);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (m_s32DefaultImage != 0) {
			imageView.setImageResource(m_s32DefaultImage);
		}
		if (strUri == null || strUri.length() == 0) {
			return;
		}
		s_executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(strUri);
				if (loaded == null) {
					return;
				}
				s_cache.put(strUri, loaded);
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						String strLatest;
						synchronized (m_mapRequests) {
							strLatest = m_mapRequests.get(imageView);
						}
						if (strUri.equals(strLatest)) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String strUri) {
		if (!strUri.startsWith("http://") && !strUri.startsWith("https://")) {
			return BitmapFactory.decodeFile(strUri.startsWith("file://") ? strUri.substring(7) : strUri);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(strUri).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
