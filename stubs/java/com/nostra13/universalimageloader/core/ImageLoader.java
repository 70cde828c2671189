package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixneren.readerapi.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Universal-Image-Loader (the app's fork with six cache members), written from this
 * app's calls: loads http(s) and assets:// images (HttpURLConnection), keeps them on disk and in
 * memory, decodes them and shows them in ImageViews on the UI thread. A key such as "group_1" is
 * served only from what updateCacheToDisk stored. One file per key: the sizes passed are not used.
 */
public class ImageLoader {
	private static final ImageLoader sInstance = new ImageLoader();

	private ImageLoaderConfiguration mConfig;
	private File mDir;
	private Handler mHandler;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/** The key each view waits for; touched on the UI thread only. */
	private final Map<ImageView, String> mViews = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getRowBytes() * b.getHeight();
		}
	};

	public static ImageLoader getInstance() {
		return sInstance;
	}

	public void init(ImageLoaderConfiguration config) {
		mConfig = config;
		mDir = new File(config.context.getCacheDir(), "images");
		mDir.mkdirs();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
		displayImage(uri, view, options, null);
	}

	/** The listener is always null here. */
	public void displayImage(final String uri, final ImageView view, final DisplayImageOptions options, Object listener) {
		mViews.put(view, uri);
		// options must not be null here; Universal-Image-Loader falls back to its configured
		// defaults.
		if (uri == null || uri.length() == 0) {
			// With emptyRes 0 the old image stays; Universal-Image-Loader clears it for an empty
			// uri.
			setImage(view, options.emptyRes);
			return;
		}
		Bitmap bmp = mMemory.get(uri);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		setImage(view, options.loadingRes);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = load(uri, options.cacheOnDisk);
				if (bmp != null && options.cacheInMemory) {
					mMemory.put(uri, bmp);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(mViews.get(view))) {
							mViews.remove(view);
							if (bmp != null) {
								view.setImageBitmap(bmp);
							} else {
								setImage(view, options.failRes);
							}
						}
					}
				});
			}
		});
	}

	public void cancelDisplayTask(ImageView view) {
		mViews.remove(view);
	}

	private static void setImage(ImageView view, int resId) {
		if (resId != 0) {
			view.setImageResource(resId);
		}
	}

	private Bitmap load(String uri, boolean keepOnDisk) {
		File f = getDiskCachedFile(uri, 0, 0);
		boolean cached = f.exists();
		if (!cached && !download(uri, f)) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
		if (!cached && !keepOnDisk) {
			f.delete();
		}
		return bmp;
	}

	private boolean download(String uri, File f) {
		InputStream in = null;
		try {
			in = uri.startsWith("assets://") ? mConfig.context.getAssets().open(uri.substring(9)) : new URL(uri).openStream();
			File tmp = FileUtils.writeFromInput(mDir.getPath(), f.getName() + "." + Thread.currentThread().getId(), in);
			return tmp != null && tmp.renameTo(f);
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean isDiskCached(String uri, int width, int height) {
		return getDiskCachedFile(uri, width, height).exists();
	}

	public File getDiskCachedFile(String uri, int width, int height) {
		return new File(mDir, mConfig.fileNameGenerator.generate(uri));
	}

	/** From memory or disk only; null when the image is not cached. */
	public Bitmap getCacheBitmap(String uri, int width, int height) {
		Bitmap bmp = mMemory.get(uri);
		return bmp != null ? bmp : BitmapFactory.decodeFile(getDiskCachedFile(uri, width, height).getPath());
	}

	public void removeCache(String uri, int width, int height) {
		mMemory.remove(uri);
		getDiskCachedFile(uri, width, height).delete();
	}

	public void tryCacheImageToDisk(final String uri, final int width, final int height) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File f = getDiskCachedFile(uri, width, height);
				if (!f.exists()) {
					download(uri, f);
				}
			}
		});
	}

	public void updateCacheToDisk(String key, Bitmap bmp, int width, int height) {
		mMemory.put(key, bmp);
		OutputStream out = null;
		try {
			out = new FileOutputStream(getDiskCachedFile(key, width, height));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
