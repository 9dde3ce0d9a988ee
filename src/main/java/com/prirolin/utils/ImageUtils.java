package com.prirolin.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUtils {

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: 4000x3000 at 400x400 gives 4, so the decode is 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request on both sides decodes at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap getBitmapFromAssets(Context context, String fileImageName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            // Names are looked up under the images/ folder of the app assets.
            istr = assetManager.open("images/" + fileImageName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static String getPromoLogo(String promoName) {
        // Promo logos are requested at 300x300, while the other logo URLs use 150x150.
        return encodedImageURL(promoName, 300, 300);
    }

    /**
     * URL to get image of Store or Root Merchant from the server for Home Page
     * <p>You will only need to change the height and width values if you have changed it in Server
     * for Home Page</p>
     *
     * @param rootMerchName Root Merchant Name
     * @return URL to get image
     */
    public static String getHomePageLogo(String rootMerchName) {
        return encodedImageURL(rootMerchName, 150, 150);
    }

    /**
     * URL to get image of Store or Root Merchant from the server for MyPocket
     * <p>You will only need to change the height and width values if you have changed it in Server
     * for MyPocket</p>
     *
     * @param rootMerchName Root Merchant Name
     * @return URL to get image
     */

    public static String getMyPocketLogoURL(String rootMerchName) {
        return encodedImageURL(rootMerchName, 150, 150);
    }

    /**
     * URL to get a 250x250 product image from the server
     *
     * @param gtnNumber product number
     * @return URL to get image
     */

    public static String getProductImageURL(String gtnNumber) {
        // gtnNumber is appended without URL encoding, unlike the logo names.
        return imageHost() + "/img" + gtnNumber + "-250x250";

    }


    /**
     * URL to get image of Coupon from the server for searched coupon
     * <p>You will only need to change the height and width values if you have changed it in Server
     * for MyPocket</p>
     *
     * @param couponName coupon Name
     * @return URL to get image
     */
    public static String getCouponLogoURL(String couponName) {
        return encodedImageURL(couponName, 150, 150);
    }

    /**
     * URL to get image of Coupon from the server for edit Coupon
     * <p>You will only need to change the height and width values if you have changed it in Server
     * for EditCoupon</p>
     *
     * @param couponName coupon Name
     * @return URL to get image
     */
    public static String getCouponViewLogo(String couponName) {
        return encodedImageURL(couponName, 150, 150);
    }

    /** The image server's base URL (Constants.serviceHost). */
    private static String imageHost() {
        return Constants.serviceHost("http://api.imagehost.example:8080");
    }

    private static String encodedImageURL(String fileName, int width, int height) {

        String baseURL = imageHost() + "/logo/";
        try {
            // Encoding keeps spaces and symbols intact in the path, e.g. "A&B" becomes "A%26B" and
            // a space becomes "+". UTF-8 is always supported, so the empty-string return is not
            // reached in practice.
            fileName = URLEncoder.encode(fileName, "UTF-8");
            return baseURL + fileName + "-" + width + "x" + height + ".png";

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Decodes the image at the given path downsampled to about 400x400
     * and returns it compressed as JPEG
     *
     * @param filePath Path of selected image
     * @return JPEG bytes, or null if the image can't be read
     */
    public static byte[] getImageByte(String filePath) {
        byte[] byte_arr = null;
        // A null path returns null without touching the file system.
        if (filePath == null)
            return null;
        try {
            final Bitmap bitmap;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // Downsampled by powers of two, so the result can stay well above 400 on each side.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 400, 400);
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Exception e) {
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality 50 trades detail for a smaller byte array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte_arr = stream.toByteArray();

        } catch (NullPointerException npe) {
            System.out.println("####IOExcption " + npe.getMessage());
        } catch (OutOfMemoryError ome) {
            System.out.println("####OutOfMemoryError " + ome.getMessage());
        }

        return byte_arr;
    }


    /**
     * Method to Update Toolbar Dynamically
     *
     * <p>Add Custom title To Toolbar Side By Side
     * and Logo Using Picasso</p>
     *
     * @param context       Context of your activity
     * @param toolbar       Custom Tool Bar Object
     * @param rootName      Root name of Merchant/Store
     */
    public static void setCustomToolbar(Context context, Toolbar toolbar, String rootName){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The toolbar is passed as parent only to resolve layout params. addView attaches the view
        // with its own params.
        View titleLayout = inflater.inflate(R.layout.toolbar_image_title_layout, toolbar, false);
        TextView title = (TextView) titleLayout.findViewById(R.id.toolbar_title);
        ImageView logo = (ImageView) titleLayout.findViewById(R.id.store_icon);
        title.setText(rootName);
        // Picasso loads asynchronously, so the logo appears after the title.
        Picasso.with(context).load(ImageUtils.getMyPocketLogoURL(rootName)).into(logo);
        toolbar.addView(titleLayout,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
