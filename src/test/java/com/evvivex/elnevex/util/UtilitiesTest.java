/*
 * Checks that Utilities.scaleBitmap, given an immutable 8×8 bitmap and the same 8×8 target,
 * returns a bitmap that is not recycled.
 */
package com.evvivex.elnevex.util;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void anImmutableBitmapAlreadyAtTheSizeStaysUsable() {
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(Utilities.scaleBitmap(icon, 8, 8).isRecycled());
	}
}
