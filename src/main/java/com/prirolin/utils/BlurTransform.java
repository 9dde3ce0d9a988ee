package com.prirolin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Blurring bitmap above API 17
 */
public class BlurTransform implements Transformation {
	private Context context;

	public BlurTransform(Context context) {
		this.context = context;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return source;
		} else {
			RenderScript rs = RenderScript.create(context);
			Bitmap blurredBitmap = Bitmap.createBitmap(source);
			// Allocate memory for Renderscript to work with
			Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(rs, input.getType());
			// Load up an instance of the specific script that we want to use.
			ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			scriptIntrinsicBlur.setInput(input);
			// Set the blur radius
			scriptIntrinsicBlur.setRadius(4f);
			// Start the ScriptIntrinsicBlur
			scriptIntrinsicBlur.forEach(output);
			// Copy the output to the blurred bitmap
			output.copyTo(blurredBitmap);
			// Release the native script, allocations and context made for this image.
			scriptIntrinsicBlur.destroy();
			input.destroy();
			output.destroy();
			rs.destroy();
			// A mutable source is copied into a new bitmap; the image library expects the
			// replaced input to be recycled.
			if (blurredBitmap != source) {
				source.recycle();
			}
			return blurredBitmap;
		}
	}

	@Override
	public String key() {
		return "blur";
	}
}
