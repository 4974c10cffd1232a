package com.evvivex.elnevex.widget.weather;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The weather pages' swipe: the page leaving to the left slides as usual, while the page coming
 * from the right stays in place, fading in and growing from three quarters of its size.
 */
public class PageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= 0 || position >= 1) {
			// On screen, to the left of it, or wholly off to the right: drawn as laid out.
			page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			page.setAlpha(1 - position);
			// Cancels the pager's own slide, so the page waits behind the one leaving.
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
