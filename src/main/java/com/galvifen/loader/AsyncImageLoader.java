/*
 * Loads images for views in two ways. loadImage first tries image bytes cached in the app
 * database. Failing that, it downloads them on the activity's shared executor, stores them in the
 * database and delivers a downsampled bitmap to a callback on the calling thread. The Picasso
 * helpers instead hand a url straight to Picasso with fixed placeholder and error images. A url
 * that does not start with "http" is made absolute by prefixing a fixed server base address.
 */
package com.galvifen.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncImageLoader {

	/**
	 * Shared instance created by loader(); the context from the first call is kept and later ones
	 * are ignored.
	 */
	private static AsyncImageLoader instance;

	public interface ImageCallback {

		public void imageLoaded(Bitmap bitmap, String arg);
	}

	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public AsyncImageLoader() {
	}

	/**
	 * Returns a bitmap only on a database hit. Otherwise it returns null at once, and the bitmap
	 * arrives later through imageCallback if the download succeeds. A null callback skips the
	 * cache shortcut: the download still runs and fills the cache but decodes nothing.
	 */
	public Bitmap loadImage(String imageUrl, final int imageView_width, final int imageView_height, final ImageCallback imageCallback) {

		// Empty urls and the literal text "null" are rejected without any callback.
		if (TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl))
			return null;

		byte[] imageByte = ReaderActivity.getDB().getImage(imageUrl);
		if (imageByte != null && imageCallback != null) {
			Bitmap cacheImageBitmap = byteToBitmap(imageByte, imageView_width, imageView_height);
			if (cacheImageBitmap != null)
				return cacheImageBitmap;
		}

		// The handler binds to the calling thread's looper, so this method must be called on a
		// thread that has one, such as the main thread.
		final Handler handler = new MyHandler(imageCallback, imageUrl);

		final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				Bitmap bitmap = loadImageFromUrl(imageUrl, imageView_width, imageView_height, imageCallback);
				if (bitmap != null && imageCallback != null) {
					Message msg = handler.obtainMessage(0, bitmap);
					handler.sendMessage(msg);
				}

				return null;
			}
		};

		task.executeOnExecutor(ReaderActivity.loadDataExecutorService);
		return null;
	}

	/**
	 * Holds the callback weakly; if nothing else keeps the callback alive, the loaded bitmap is
	 * dropped without notice.
	 */
	static class MyHandler extends Handler {

		WeakReference<ImageCallback> mCallback;
		String mArg;

		MyHandler(ImageCallback callback, String arg) {
			mCallback = new WeakReference<ImageCallback>(callback);
			mArg = arg;
		}

		@Override
		public void handleMessage(Message msg) {
			ImageCallback theCallback = (ImageCallback) mCallback.get();
			if (theCallback != null) {
				theCallback.imageLoaded((Bitmap) msg.obj, mArg);
			}
		}
	}

	/**
	 * URL and IO errors are printed and give null, as does an empty response.
	 */
	private static Bitmap loadImageFromUrl(String imageUrl, int imageView_width, int imageView_height, ImageCallback imageCallback) {

		Bitmap bitmap = null;
		try {
			Pattern p = Pattern.compile("^http.*");
			Matcher m = p.matcher(imageUrl);
			String requestUrl = imageUrl;
			if (!m.matches()) {
				requestUrl = "https://app-server.example/" + imageUrl;
			}
			URL playUrl = new URL(requestUrl);
			InputStream in = playUrl.openStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			byte[] buffer = new byte[64 * 1024];
			int n = 0;
			try {
				while ((n = in.read(buffer)) >= 0) {
					output.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}

			byte[] imageByte = output.toByteArray();
			output.close();
			if (imageByte != null && imageByte.length > 0) {
				if (imageCallback != null)
					bitmap = byteToBitmap(imageByte, imageView_width, imageView_height);

				// cache the downloaded image under the original url
				ReaderActivity.getDB().saveImage(imageUrl, imageByte);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Picks a power-of-two sample size from how much larger the image is than the view, using the
	 * larger of the two axis ratios. A 1200x800 image for a 300x200 view has ratio 4 and gets size
	 * 4. A 400x300 image for a 100x100 view also has ratio 4, but it is under 500 on both sides,
	 * so the size is capped at 2. Images under 200 on both sides are never downsampled, and a zero
	 * or negative view size keeps the default of 2.
	 */
	public static Bitmap byteToBitmap(byte[] imageByte, int imageView_width, int imageView_height) {

		InputStream tempInputStream = new ByteArrayInputStream(imageByte);

		int SampleSize = 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (imageView_width > 0 && imageView_height > 0) {
			// This first pass reads only the image dimensions.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(tempInputStream, null, options);

			int width = options.outWidth;
			int height = options.outHeight;

			float scaleY = height * 1.0f / imageView_height;
			float scaleX = width * 1.0f / imageView_width;

			float scale = scaleY > scaleX ? scaleY : scaleX;
			// compute the sample size

			if (scale <= 0.5f) {
				SampleSize = 1;
			} else if (scale > 0.5f && scale <= 1.5f) {
				SampleSize = 2;
			} else if (scale > 1.5f && scale <= 4.0f) {
				SampleSize = 4;
			} else if (scale > 4.0f) {
				SampleSize = 8;
			}

			if (width < 500 && height < 500) {
				if (SampleSize > 2)
					SampleSize = 2;
			}
			
			if(width < 200 && height < 200)
				SampleSize = 1;
		}

		options.inSampleSize = SampleSize;
		options.inJustDecodeBounds = false;
		// A new stream is needed because the bounds pass consumed the first one.
		tempInputStream = new ByteArrayInputStream(imageByte);
		SoftReference<Bitmap> imageViewBackground = new SoftReference<Bitmap>(BitmapFactory.decodeStream(tempInputStream, null, options));
		Bitmap bitmap = imageViewBackground.get();
		try {
			tempInputStream.close();
			tempInputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the bytes cannot be decoded.
		return bitmap;
	}

	public static AsyncImageLoader loader(Context context) {
		if (instance == null)
			instance = new AsyncImageLoader(context);
		return instance;
	}

	public void loadImageToShortVidoeList(String imageUrl, ImageView imageView) {
		imageUrl = url(imageUrl);

		Picasso.get().load(imageUrl).tag(imageUrl).placeholder(R.drawable.blank).error(R.drawable.noimage).fit().centerCrop().into(imageView);
	}

	public void loadImageToGridImageList(String imageUrl, ImageView imageView) {
		imageUrl = url(imageUrl);

		Picasso.get().load(imageUrl).tag(imageUrl).placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerCrop().into(imageView);
	}

	public void loadImageToSmallList(String imageUrl, ImageView imageView) {
		imageUrl = url(imageUrl);

		Picasso.get().load(imageUrl).tag(imageUrl).placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerCrop().into(imageView);
	}

	/**
	 * Same prefix rule as loadImageFromUrl.
	 */
	private String url(String imageUrl) {
		Pattern p = Pattern.compile("^http.*");
		Matcher m = p.matcher(imageUrl);
		if (!m.matches())
			imageUrl = "https://app-server.example/" + imageUrl;
		return imageUrl;
	}
}
