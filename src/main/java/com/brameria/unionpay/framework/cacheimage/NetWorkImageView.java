/*
 * ImageView that shows defaultResId at once, then fetches the image on a new thread through
 * getBitmap. getBitmap reads the BitmapFileCache file when caching is on and the file exists;
 * otherwise it downloads the bytes and, if they decode, stores them. The bitmap is posted back to
 * the UI thread and shown only if url still matches the latest loadBitmap call, with rounded
 * corners when setShowRoundCorner(true) was set.
 */
package com.brameria.unionpay.framework.cacheimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * 加载网络图片的ImageView：先显示默认图，在后台线程取图（有缓存时从文件缓存取），取到后显示
 */
public class NetWorkImageView extends ImageView {

	private static final float CORNER_RADIUS = 12f;
	private boolean showRoundCorner;
	/**
	 * Latest requested address, compared on the UI thread to drop the results of loads that have
	 * been replaced.
	 */
	private String url;

	public NetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowRoundCorner(boolean showRoundCorner) {
		this.showRoundCorner = showRoundCorner;
	}

	public void loadBitmap(final String url, int defaultResId, final boolean cache) {
		this.url = url;
		setImageResource(defaultResId);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, cache);
				// A failed download or data that will not decode gives null, which leaves the
				// default image in place.
				if (bitmap != null) {
					post(new Runnable() {
						@Override
						public void run() {
							// 期间又加载了别的地址时不再显示
							if (url.equals(NetWorkImageView.this.url)) {
								setImageBitmap(showRoundCorner ? toRoundCorner(bitmap) : bitmap);
							}
						}
					});
				}
			}
		}.start();
	}

	private static Bitmap getBitmap(String url, boolean cache) {
		File file = BitmapFileCache.getInstance().getCacheFile(url);
		if (cache && file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		try {
			byte[] data = HttpRequestAsyncTask.readStream(new URL(url).openStream());
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode to a bitmap are written, so a broken response never becomes a
			// cache hit.
			if (bitmap != null && cache) {
				// The cache folder may not exist yet on the first save.
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap toRoundCorner(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The clamped shader paints the source into a rounded rectangle of the same size, so the
		// corners outside the 12-pixel radius stay transparent in the ARGB_8888 output.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), CORNER_RADIUS, CORNER_RADIUS, paint);
		return output;
	}
}
