/*
 * Loads a drawable resource as a bitmap of an exact pixel size. It first decodes the image at a
 * power-of-two reduction, so the full-size image is not held in memory.
 */
package com.pelmetix.cigarettew;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader
{
	/** Decodes the drawable no larger than needed, then scales it to exactly width x height. */
	public static Bitmap loadScaled(Resources res, int resId, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = 1;
		// The loop doubles the sample size while the next halving still covers the target in both
		// directions. For example, a 1000x2000 source with a 180x320 target stops at 4, decoding
		// about 250x500 before scaling.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
		{
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap decoded = BitmapFactory.decodeResource(res, resId, options);
		return Bitmap.createScaledBitmap(decoded, width, height, true);
	}
}
