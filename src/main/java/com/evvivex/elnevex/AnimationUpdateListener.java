package com.evvivex.elnevex;

import android.animation.ValueAnimator;

/**
 * Hands each animation frame on as the share still to go (value) and the share done (ratio), so
 * that value + ratio is 1.
 */
public abstract class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	public abstract void onUpdate(float value, float ratio);

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float ratio = (Float) animation.getAnimatedValue();
		onUpdate(1f - ratio, ratio);
	}
}
