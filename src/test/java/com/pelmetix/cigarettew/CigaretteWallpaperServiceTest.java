/*
 * Checks that the wallpaper engine creates its bitmap at the surface size on the first surface
 * change. It keeps the same bitmap when the surface is only resized, and makes a new one at the
 * new size once the surface has been destroyed. The engine's private bitmap field is read by
 * reflection, so renaming that field breaks this test.
 */
package com.pelmetix.cigarettew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CigaretteWallpaperServiceTest
{
	@Test
	public void engineLoadsWallpaperAtSurfaceSizeAgainAfterSurfaceLoss()
	{
		WallpaperService.Engine engine = Robolectric.buildService(CigaretteWallpaperService.class).create().get().onCreateEngine();
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();

		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 180, 320);
		Bitmap first = ReflectionHelpers.getField(engine, "bitmap");
		assertEquals(180, first.getWidth());
		assertEquals(320, first.getHeight());
		// The placeholder: a light bar in the middle of a dark background.
		assertEquals(0xFF1E283C, first.getPixel(5, 5));
		assertEquals(0xFFF5F0E1, first.getPixel(90, 160));

		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 180);
		// Width and height have swapped, yet the object is the same: a size change alone does not
		// reload the bitmap.
		assertSame(first, ReflectionHelpers.getField(engine, "bitmap"));

		engine.onSurfaceDestroyed(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 180);
		// After the surface is lost, the next change loads again at 320x180.
		Bitmap second = ReflectionHelpers.getField(engine, "bitmap");
		assertEquals(320, second.getWidth());
		assertEquals(180, second.getHeight());
	}
}
