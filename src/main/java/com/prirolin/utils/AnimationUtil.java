/*
 * Two small static helpers: one plays an animation resource on a view and does nothing when the
 * view is null, the other mixes two colors channel by channel.
 */
package com.prirolin.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationUtil {

	/**
	 * Setting activity change animation
	 *
	 * @param context context
	 */
	public static void startAnimation(Context context, View view, int animType) {
		if (view != null) {
			Animation animation = AnimationUtils.loadAnimation(context, animType);
			view.startAnimation(animation);
		}
	}

	/**
	 * It will set transaction color like blending
	 */
	public static int blendColors(int color1, int color2, float ratio) {
		// ratio weights color1, so red 200 and 100 at ratio 0.25 gives 50 + 75 = 125; the int
		// casts truncate and the result is always opaque.
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}
}
