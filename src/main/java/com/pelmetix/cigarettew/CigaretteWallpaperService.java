/*
 * Shows one bitmap, scaled to the surface size, as a still live wallpaper. The engine loads the
 * scaled image under a lock once the surface size is known and draws one frame. After that it
 * redraws only when it turns visible. Destroying the surface drops the image so that the next size
 * change reloads it.
 */
package com.pelmetix.cigarettew;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CigaretteWallpaperService extends WallpaperService
{


    @Override
    public Engine onCreateEngine()
    {
        return new BitmapEngine();
    }

    private class BitmapEngine extends WallpaperService.Engine
    {

	    /**
	     * Null before the first load and after the surface is destroyed; drawFrame skips drawing
	     * while it is null.
	     */
	    private Bitmap bitmap;
	    private Paint paint = new Paint();
	    private Object lock = new Object();
	    private int width;
	    private int height;

        public BitmapEngine()
        {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            if (visible)
            {
	            drawFrame();
            }
        }

	    @Override
	    public void onSurfaceDestroyed(SurfaceHolder holder)
	    {
		    super.onSurfaceDestroyed(holder);
		    bitmap = null;
		    System.gc();
	    }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
	        this.width = width;
	        this.height = height;
	        // Loads only when no bitmap is held, so a later size change keeps the image scaled to
	        // the earlier size until the surface is destroyed.
	        if (bitmap == null) {
		        loadBitmap();
	        }
            super.onSurfaceChanged(holder, format, width, height);
        }


	    private void drawFrame() {
		    final SurfaceHolder holder = getSurfaceHolder();
		    Canvas c = null;
		    try {
			    // lockCanvas returns null when the surface is not ready, so both the draw and the
			    // unlock in finally check for it.
			    c = holder.lockCanvas();

			    synchronized (lock)
			    {
				    if (c != null && bitmap != null) {
					    c.drawBitmap(bitmap, 0, 0, paint);
				    }
			    }
		    } finally {
			    if (c != null) {
				    holder.unlockCanvasAndPost(c);
			    }
		    }
	    }

	    private void loadBitmap()
	    {
		    synchronized (lock)
		    {
			    AppLog.log("Loading bitmap w=" + width + " h=" + height);
			    // Scales to the width and height that onSurfaceChanged stores before calling this.
			    bitmap = BitmapLoader.loadScaled(getResources(), R.drawable.wallpaper, width, height);
		    }
		    drawFrame();
	    }
    }
}
