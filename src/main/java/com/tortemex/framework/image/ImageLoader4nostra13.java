/*
 * Wraps the Universal Image Loader singleton. initImageLoaderConfig configures it once, with a
 * memory size bound and an unlimited disk cache in the app cache directory, and this must happen
 * before any displayImage call. displayImage then builds new display options on every call and
 * hands the URL and view to the library.
 */
package com.tortemex.framework.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader 的封装。磁盘缓存在应用的 cache 目录，文件名为 URL 的 hashCode。
 */
public class ImageLoader4nostra13 {
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first callers get the same
	 * object.
	 */
	private static ImageLoader4nostra13 instance;

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoader4nostra13() {
	}

	/**
	 * w、h 为屏幕宽高，内存缓存中的图片不超过这个尺寸。
	 */
	public static void initImageLoaderConfig(Context context, int w, int h) {
		// memoryCacheExtraOptions caps decoded bitmaps kept in memory at w by h pixels.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(w, h)
				.diskCache(new UnlimitedDiskCache(context.getCacheDir()))
				.build();
		// Configures the library's own singleton rather than this wrapper, so it can be called
		// before getInstance.
		ImageLoader.getInstance().init(config);
	}

	public static synchronized ImageLoader4nostra13 getInstance() {
		if (instance == null) {
			instance = new ImageLoader4nostra13();
		}
		return instance;
	}

	/**
	 * 加载中、地址为空和加载失败时都显示 defaultResId；cache 决定是否使用内存和磁盘缓存。
	 */
	public void displayImage(String url, ImageView imageView, int defaultResId, boolean cache) {
		// With cache false, the image is fetched again on each display and is stored neither in
		// memory nor on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(cache)
				.cacheOnDisk(cache)
				.build();
		imageLoader.displayImage(url, imageView, options);
	}
}
