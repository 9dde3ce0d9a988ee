/*
 * Decodes an image file on a background thread into a bitmap shrunk toward a requested size, then
 * shows it in an ImageView. loadImage stores the target view, path and size, then starts the task.
 * doInBackground reads the image bounds, picks a sample size with ImageUtils.calculateInSampleSize
 * and decodes. onPostExecute sets the result. An AsyncTask can be executed only once, so each
 * instance loads one image.
 */
package com.prirolin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageLoader extends AsyncTask<Void, Void, Bitmap> {

    private ImageView imgView;
    private int reqWidth = 100;
    private int reqHeight = 100;
    private String fileUrl;
    private Context context;

    public void loadImage(Context context, ImageView imgView, String filePath, int reqWidth, int reqHeight) {
        this.imgView = imgView;
        this.fileUrl = filePath;
        this.context = context;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.execute();
    }

    /**
     * Keeps the default 100x100 target size.
     */
    public void loadImage(Context context, ImageView imgView, String filePath) {
        this.imgView = imgView;
        this.fileUrl = filePath;
        this.context = context;
        this.execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap sourceImage = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. For
        // example, 1600x1200 with a 100x100 target gives an inSampleSize of 8, so the result is
        // decoded at about 200x150.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUrl, opts);
        opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        try {
            // A failed decode is swallowed and leaves null.
            sourceImage = BitmapFactory.decodeFile(fileUrl, opts);
        } catch (Exception e) {

        }

        return sourceImage;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result leaves the view unchanged.
        if (bitmap != null && imgView != null) {
            imgView.setImageBitmap(bitmap);
            imgView.invalidate();
        }
    }

    /**
     * Sets the same bitmap as both image and background, using the context given to loadImage.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // loadImage must run first, or imgView and context are null.
        imgView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        imgView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }
}
