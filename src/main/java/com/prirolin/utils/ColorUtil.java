/*
 * Recolors drawables and puts them back on views. Each public method checks the drawable's
 * concrete class and calls mutate(), so the change does not spread to other holders of the same
 * resource. It then sets a color filter, a fill, a corner radius or a stroke, and writes the
 * result back as the view's background or image. Every background write goes through
 * setBackground, which picks the setter for the running API level. Methods that take a Context
 * treat their int as a color resource id and resolve it with getColor; the others take a ready
 * color value. When the drawable has another class nothing changes, and the two drawable-returning
 * methods return null.
 */
package com.prirolin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.prirolin.R;

public class ColorUtil {

	/**
	 * Created lazily on the first getInstance call; the class has no other fields, so every caller
	 * shares one helper with no state.
	 */
	private static ColorUtil colorUtil = null;

	public static ColorUtil getInstance() {
		if (colorUtil == null) {
			colorUtil = new ColorUtil();
		}
		return colorUtil;
	}

	public void applyBitmapBackgroundColor(View view, Drawable drawable,
			int color) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable = (BitmapDrawable) bitmapDrawable.mutate();
			// MULTIPLY scales each pixel channel by the filter color: a white pixel becomes
			// exactly the color, black stays black, and a mid-grey 0x80 pixel keeps about half of
			// each of the color's channels.
			bitmapDrawable.setColorFilter(new PorterDuffColorFilter(color,
					PorterDuff.Mode.MULTIPLY));
			setBackground(view, bitmapDrawable);
		}
	}

	/**
	 * Acts only on a nine-patch background; color is a color resource id, not a color value.
	 */
	public void applyBitmapColor(Context context, View view, int color) {
		if (view.getBackground() instanceof NinePatchDrawable) {
			NinePatchDrawable applyBackground = (NinePatchDrawable) view.getBackground().mutate();
			applyBackground.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.MULTIPLY));
			setBackground(view,applyBackground);
		}
	}
	
	/**
	 * Same filter as applyImageDrawableColor(ImageView, Drawable, int), but it reads the drawable
	 * from the view and resolves color as a resource id.
	 */
	public void applyImageDrawableColor(Context context, ImageView view, int color) {
		if (view.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable applyBackground = (BitmapDrawable) view.getDrawable();
			applyBackground = (BitmapDrawable) applyBackground.mutate();
			applyBackground.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.MULTIPLY));
			view.setImageDrawable(applyBackground);
		}
	}
	
	public void applyImageDrawableColor(ImageView view, Drawable drawable,
			int color) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable = (BitmapDrawable) bitmapDrawable.mutate();
			bitmapDrawable.setColorFilter(new PorterDuffColorFilter(color,
					PorterDuff.Mode.MULTIPLY));
			view.setImageDrawable(bitmapDrawable);
		}
	}
	
	public void applyDrawableRadiusAndColor(View view, Drawable drawable, float radius,
			int color) {
		if (drawable instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) drawable;
			gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
			gradientDrawable.setColor(color);
			gradientDrawable.setCornerRadius(radius);

			setBackground(view, gradientDrawable);
		}
	}

	/**
	 * Like applyDrawableRadiusAndColor, but it takes the view's current background and treats
	 * color as a resource id.
	 */
	public void applyDrawableRadiusColor(Context context, View view,
			float radius, int color) {
		if (view.getBackground() instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) view
					.getBackground();
			gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
			gradientDrawable
					.setColor(context.getResources().getColor(color));
			gradientDrawable.setCornerRadius(radius);
			setBackground(view, gradientDrawable);
		}
	}
	
	/**
	 * The GradientDrawable branch also forces a 12-pixel corner radius, whatever the shape had
	 * before; the ColorDrawable branch only changes the fill, and any other background is left
	 * alone.
	 */
	public void setDrawableSolidColor(View view, int color) {
		if (view.getBackground() instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) view
					.getBackground();
			gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
			gradientDrawable.setColor(color);
			gradientDrawable.setCornerRadius(12);
			setBackground(view, gradientDrawable);
		} else if (view.getBackground() instanceof ColorDrawable) {
			ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
			colorDrawable = (ColorDrawable) colorDrawable.mutate();
			colorDrawable.setColor(color);
			setBackground(view, colorDrawable);
		}
	}
	
	public void applyGradientDrawableColor(View view,int color){
		if(view.getBackground() instanceof GradientDrawable){
			GradientDrawable applyBackground = (GradientDrawable) view.getBackground().mutate();
			applyBackground.setColor(color);
			setBackground(view, applyBackground);
		}
	}
	
	/**
	 * strokeWidth is in dp and goes through dpToPx before setStroke, which expects pixels.
	 */
	public void applyGradientDrawableStrokeColor(View view, int strokeWidth, int color){
		if(view.getBackground() instanceof GradientDrawable){
			GradientDrawable applyBackground = (GradientDrawable) view.getBackground();
			applyBackground.mutate();
			applyBackground.setStroke(dpToPx(strokeWidth), color);
			setBackground(view, applyBackground);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setBackground(View view, Drawable drawable) {
		// setBackground(Drawable) exists only from API 16 (Jelly Bean), so older devices use the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	private int dpToPx(int dp) {
		// Uses the system display density, not the app's resources, and the cast truncates: 2 dp
		// at density 2.75 gives 5.5, stored as 5 pixels.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	/**
	 * Always loads panel_header_bg and fills it with the resolved colorId; returns null if that
	 * resource is not a GradientDrawable.
	 */
	public Drawable getPlainDrawable(Context context,int colorId){
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.panel_header_bg);
		Drawable coloredDrawable = null;
		if (drawable instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) drawable;
			gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
			gradientDrawable.setColor(context.getResources()
					.getColor(colorId));
			coloredDrawable = gradientDrawable;
		}
		return coloredDrawable;
	}
	
	/**
	 * Same steps as getPlainDrawable, but for a drawable the caller chooses; callers must handle
	 * null when drawableId is not a shape drawable.
	 */
	public Drawable applyDrawableSolidColor(Context context, int drawableId,
			int colorId) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		Drawable coloredDrawable = null;
		if (drawable instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) drawable;
			gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
			gradientDrawable.setColor(context.getResources()
					.getColor(colorId));
			coloredDrawable = gradientDrawable;
		}
		return coloredDrawable;
	}
}
