package com.prirolin.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.prirolin.R;
import com.prirolin.activity.BaseActivity;
import com.prirolin.model.Card;
import com.prirolin.model.Coupon;
import com.prirolin.uihelper.BarcodeViewUIHelper;
import com.prirolin.uihelper.CardViewUIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareUtil {
    /**
     * Pixel size of every shared image. The card layout is measured EXACTLY to it, and the coupon
     * layout is laid out and drawn at it.
     */
    private static final int CARD_IMAGE_HEIGHT = 600;
    private static final int CARD_IMAGE_WIDTH = 800;
    /**
     * Accepted values for component_type in shareCoupon. They choose whether the coupon's title or
     * its description goes into the description view. Any other value leaves that view as
     * inflated.
     */
    public static final String HOT_DEALS = "hot_deals";
    public static final String COUPON = "coupons";

    /**
     * Renders the card with its barcode and attaches it, followed by the front and back pictures
     * when both a picture URI and image bytes exist. The card's notes become the message body.
     */
    public static void shareCardAsImage(Context ctx, Card card) {
        // The permission check lives on BaseActivity, so any other Context makes this a silent
        // no-op.
        if (!(ctx instanceof BaseActivity)) return;

        BaseActivity ba = (BaseActivity) ctx;
        if (!ba.isStoragePermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage Permission is needed to share image", BaseActivity.REQ_STORAGE_PERMISSION))
            return;
        // Logs the analytics event only after the permission gate passes, so blocked attempts are
        // not counted.
        FlurryAgent.logEvent("ShareCard");

        Bitmap finalBtmp, barcodeImg = null;
        BarcodeViewUIHelper barcodeHelperUI = new BarcodeViewUIHelper(ctx);
        try {
            // The stored format name must match a BarcodeFormat constant exactly for valueOf to
            // succeed. An encoding failure only leaves barcodeImg null, and the card image is then
            // drawn with an empty barcode view.
            barcodeImg = barcodeHelperUI.encodeAsBitmap(card.getCardNumber(),
                    BarcodeFormat.valueOf(card.getScanedBcFormat()), 440, 200);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        finalBtmp = createBitmapFromLayout(ctx, card, barcodeImg);
        String img_path = saveBitmapAsImage(finalBtmp, "Share");
        // Null covers a null bitmap, a directory that can't be created and a write error. No
        // attachments are collected in that case.
        if (img_path == null) {
            ToastUtil.makeToast(ctx, "Failed to share, Try Again");
            return;
        }
        //Store th URI for all images to send
        ArrayList<Uri> uris = new ArrayList<>();
        Uri uri;
        if (img_path != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // For Android N
                uri = FileProvider.getUriForFile(ctx, "com.prirolin.authority", new File(img_path));
                uris.add(uri);
            } else {
                uri = Uri.parse("file://" + img_path);
                uris.add(uri);
            }
        }

        //Get front image path and add to array to send
        String frontImagePath;
        if (card.getCardFrontPictureURI() != null && card.getFrontCardImage() != null) {
            // insertImage writes a copy of the decoded front picture into the shared gallery and
            // returns its content URI, or null when the insert fails.
            frontImagePath = MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
                    BitmapFactory.decodeByteArray(card.getFrontCardImage(), 0, card.getFrontCardImage().length),
                    "front_card_img", null);
            if (frontImagePath != null) {
                // insertImage already returns a content URI
                uri = Uri.parse(frontImagePath);
                uris.add(uri);
            }
        }

        //Get back image path and add to array to send
        String backImagePath;
        if (card.getCardBackPictureURI() != null && card.getBackCardImage() != null) {
            // Same as the front picture. The attachment order is always rendered card, front
            // picture, back picture.
            backImagePath = MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
                    BitmapFactory.decodeByteArray(card.getBackCardImage(), 0, card.getBackCardImage().length),
                    "back_card_img", null);
            if (backImagePath != null) {
                // insertImage already returns a content URI
                uri = Uri.parse(backImagePath);
                uris.add(uri);
            }
        }

        String subject = card.getCardName() + " - Shared Using Prirolin";
        StringBuilder body = new StringBuilder();
        // Empty notes give an empty body.
        if (card.getNotes().length() > 0){
            body.append(card.getNotes());
        }

        sendMail(ctx, subject, body.toString(), uris, "image/*");
    }


    /**
     * Same flow as shareCardAsImage but with one attachment and no barcode. component_type must be
     * HOT_DEALS or COUPON to fill the description.
     */
    public static void shareCoupon(Context ctx, final Coupon coupon, String component_type) {
        if (!(ctx instanceof BaseActivity)) return;

        BaseActivity ba = (BaseActivity) ctx;
        if (!ba.isStoragePermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage Permission is needed to share image", BaseActivity.REQ_STORAGE_PERMISSION))
            return;

        FlurryAgent.logEvent("ShareCoupon");

        Bitmap finalBtmp;
        // Null barcode: the coupon renderer takes the parameter but never reads it.
        finalBtmp = createBitmapFromLayout(ctx, coupon, null, component_type);
        String img_path = saveBitmapAsImage(finalBtmp, "Share");
        if (img_path == null) {
            ToastUtil.makeToast(ctx, "Failed to share, Try Again");
            return;
        }
        //Store th URI for all images to send
        ArrayList<Uri> uris = new ArrayList<>();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // For Android N
            uri = FileProvider.getUriForFile(ctx, "com.prirolin.authority", new File(img_path));
            uris.add(uri);
        } else {
            uri = Uri.parse("file://" + img_path);
            uris.add(uri);
        }

        String subject = coupon.getCouponName() + " (Coupon) - Shared Using Prirolin";
        StringBuilder body = new StringBuilder();
        // The link text is added only for a non-null, non-empty URL; otherwise the body is empty.
        if (coupon.getCouponUrl() != null && coupon.getCouponUrl().length() > 0){
            body.append("Please follow the link below, to shop and save \n");
            body.append(coupon.getCouponUrl());
        }

        sendMail(ctx, subject, body.toString(), uris, "image/*");
    }


    /*
     *Save the given bitmap image to external storage
     */
    private static String saveBitmapAsImage(Bitmap bitmap, String name) {
        // A null bitmap gives null. If the directory can't be made, getOutputMediaFile returns
        // null and the FileOutputStream constructor throws NullPointerException, which also gives
        // null. An IOException (the file can't be opened or closed) gives null too.
        if (bitmap == null) return null;

        // The fixed name "Share" means every share writes IMG_Share.jpg, replacing the previous
        // image.
        File finalImgFile = getOutputMediaFile(name);
        try {
            FileOutputStream out = new FileOutputStream(finalImgFile);
            // JPEG at quality 90 of 100. The ARGB alpha is dropped by the format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }

        return finalImgFile.getAbsolutePath();
    }



    /*
     *Create the image of the card to send and return the bitmap
     */
    private static Bitmap createBitmapFromLayout(final Context ctx, Card card, Bitmap barcodeBtmp) {
        Bitmap finalBtmp;

        int final_width = CARD_IMAGE_WIDTH;   //Width of the shared image
        int final_height = CARD_IMAGE_HEIGHT;  //Height of the shared image
        // The layout is inflated into a new LinearLayout with attach set to true, so the XML
        // root's layout attributes resolve against a real parent.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout frontView = new LinearLayout(ctx);  //Create the default linear layout view
        inflater.inflate(R.layout.share_card_layout, frontView, true);  //Inflate the sharing layout
        CardViewUIHelper help = new CardViewUIHelper(ctx);
        ImageView logo_img = frontView.findViewById(R.id.img_logo);
        logo_img.setImageBitmap(card.getStoreImage());
        TextView card_name = frontView.findViewById(R.id.storeName);
        card_name.setText(card.getCardName());
        TextView card_type_txt = frontView.findViewById(R.id.card_type);
        // The one-letter type code becomes a label through getCardTypeString.
        card_type_txt.setText(getCardTypeString(card.getCardType()));
        TextView barcodedata_txt = frontView.findViewById(R.id.barcode_value);
        barcodedata_txt.setText(card.getCardNumber());
        ImageView barcode_img = frontView.findViewById(R.id.barcodeImg);
        barcode_img.setImageBitmap(barcodeBtmp);

        //Set Expiry Date Text
        if (card.getValidFrom() != null && card.getExpiryDate() != null &&
                !card.getValidFrom().isEmpty() && !card.getExpiryDate().isEmpty()) {
            // Date text rules: both dates give "Valid From A to B", only an expiry gives "Expires
            // On B", and only a start gives "Valid From A". Neither leaves the view as inflated.
            TextView expiry_txt = frontView.findViewById(R.id.expiry_date);
            expiry_txt.setText("Valid From " + card.getValidFrom() + " to " + card.getExpiryDate());
        } else if (card.getExpiryDate() != null && !card.getExpiryDate().isEmpty()) {
            TextView expiry_txt = frontView.findViewById(R.id.expiry_date);
            expiry_txt.setText("Expires On " + card.getExpiryDate());

        } else if (card.getValidFrom() != null && !card.getValidFrom().isEmpty()) {//Only start date
            TextView expiry_txt = frontView.findViewById(R.id.expiry_date);
            expiry_txt.setText("Valid From " + card.getValidFrom());
        }

        String cardAmtText = "";
        //Amount Text
        if (card.getCardType().equals("C")) {
            // Coupon-type cards use the helper's formatting, which depends on the amount type.
            cardAmtText = help.getAmountTypeValue(card.getAmount(), card.getAmountType());
        } else if (card.getCardType().equals("G") && card.getAmount() != 0.0) {
            // Gift cards with a nonzero amount get two decimals, e.g. 25.5 becomes "$25.50".
            // String.format uses the default locale, so the separator can be a comma. Other types,
            // or a zero gift amount, keep the empty string.
            cardAmtText = "$" + String.format("%.2f", Double.valueOf(card.getAmount()));
        }

        TextView amountTxt = frontView.findViewById(R.id.amount);
        amountTxt.setTypeface(MyTypeface.getOpenSansLightTypeface(ctx));
        amountTxt.setText(cardAmtText);

        TextView tv = frontView.findViewById(R.id.text_watermark);
        // The watermark is set as SPANNABLE so any spans from applyWaterMark are kept.
        tv.setText(Common.applyWaterMark(ctx), TextView.BufferType.SPANNABLE);

        frontView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // EXACTLY pins the measured size to 800x600 whatever the content asks for. layout must
        // follow before draw, or the view has no bounds and draws nothing.
        frontView.measure(View.MeasureSpec.makeMeasureSpec(final_width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(final_height, View.MeasureSpec.EXACTLY));
        frontView.layout(0, 0, frontView.getMeasuredWidth(), frontView.getMeasuredHeight());

        // Under EXACTLY specs the measured size is 800x600. ARGB_8888 uses 4 bytes per pixel, so
        // this is 800*600*4 = 1,920,000 bytes.
        finalBtmp = Bitmap.createBitmap(frontView.getMeasuredWidth(), frontView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas frontCanvas = new Canvas(finalBtmp);
        // Draws the view tree directly onto the bitmap without attaching it to a window.
        frontView.draw(frontCanvas);

        return finalBtmp;
    }



    /**
     * Renders a coupon into an 800x600 bitmap. It shows the store logo, name, code, a description
     * chosen by component_type, the validity dates and a faded watermark.
     */
    private static Bitmap createBitmapFromLayout(final Context ctx, final Coupon coupon, Bitmap barcodeBtmp, String component_type) {
        Bitmap finalBtmp;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final RelativeLayout view = new RelativeLayout(ctx);
        inflater.inflate(R.layout.share_coupon_layout, view, true);

        ImageView logo_img = view.findViewById(R.id.img_logo);
        logo_img.setImageBitmap(coupon.getStoreImage());

        TextView couponName = view.findViewById(R.id.storeName);
        couponName.setText(coupon.getCouponName());

        // A null or empty code clears the view instead of keeping the layout's default text.
        if (coupon.getCouponCode() != null && coupon.getCouponCode().length() > 0){
            TextView couponCode = view.findViewById(R.id.text_coupon_code);
            couponCode.setText(coupon.getCouponCode());
        } else {
            TextView couponCode = view.findViewById(R.id.text_coupon_code);
            couponCode.setText("");
        }


        // For hot deals the coupon title is shown, gated on the description being non-empty. For
        // coupons the description itself is shown.
        if (component_type.equals(HOT_DEALS)){
            if (coupon.getCouponDescription().length() > 0){
                TextView description = view.findViewById(R.id.description);
                description.setText(coupon.getCouponTitle());
            } else {
                TextView description = view.findViewById(R.id.description);
                description.setText("");
            }
        }else if (component_type.equals(COUPON)){
            if (coupon.getCouponDescription().length() > 0){
                TextView description = view.findViewById(R.id.description);
                description.setText(coupon.getCouponDescription());
            } else {
                TextView description = view.findViewById(R.id.description);
                description.setText("");
            } 
        }

        // The same three date cases as for cards, but the literal string "null" also counts as a
        // missing date.
        if (coupon.getCouponStartDate() != null && !coupon.getCouponStartDate().isEmpty() &&
                coupon.getCouponExpiry() != null && !coupon.getCouponExpiry().isEmpty() &&
                !coupon.getCouponStartDate().equals("null") && !coupon.getCouponExpiry().equals("null")) {
            TextView expiry_txt = view.findViewById(R.id.valid_expiry_date);
            expiry_txt.setText("Valid From " + coupon.getCouponStartDate() + " to " +
                    coupon.getCouponExpiry());
        } else if (coupon.getCouponExpiry() != null && !coupon.getCouponExpiry().isEmpty()
                && !coupon.getCouponExpiry().equals("null")) {
            TextView expiry_txt = view.findViewById(R.id.valid_expiry_date);
            expiry_txt.setText("Expires On " + coupon.getCouponExpiry());
        } else if (coupon.getCouponStartDate() != null && !coupon.getCouponStartDate().isEmpty() &&
                !coupon.getCouponStartDate().equals("null")) {//Only start date
            TextView expiry_txt = view.findViewById(R.id.valid_expiry_date);
            expiry_txt.setText("Valid From " + coupon.getCouponStartDate());
        }

        TextView tv = view.findViewById(R.id.text_watermark);
        tv.setText(Common.applyWaterMark(ctx), TextView.BufferType.SPANNABLE);
        // Alpha 0.2 draws the watermark at 20% opacity.
        tv.setAlpha(0.2F);

        view.setLayoutParams(new ViewGroup.LayoutParams(CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT));
        view.measure(CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT);
        // The view is given fixed bounds of 0,0 to 800,600, matching the bitmap created next, so
        // the drawing fills it exactly.
        view.layout(0, 0, CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT);

        finalBtmp = Bitmap.createBitmap(CARD_IMAGE_WIDTH, CARD_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(finalBtmp);
        view.draw(c);


        return finalBtmp;
    }

    /*
     * Get the output image path
     */
    protected static File getOutputMediaFile(String type) {
        // Builds Pictures/PriroLin on shared external storage and returns null if the directory
        // can't be created. The file name is IMG_<type>.jpg, e.g. "Share" gives IMG_Share.jpg.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "PriroLin");
        // mkdirs returns false when nothing was created, including a directory made by another
        // caller in between, and null is returned then.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + type + ".jpg");
    }


    /*
     * Share the given subject, body and files with the given type
     */

    private static void sendMail(Context ctx, String subject, String body, ArrayList<Uri> uris, String type) {
        try {
            // SEND_MULTIPLE is used even for a single attachment so one code path serves cards and
            // coupons.
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (uris != null) {
                // The URI list goes under EXTRA_STREAM. With null, only the subject and text are
                // sent.
                i.putExtra(Intent.EXTRA_STREAM, uris);
            }
            i.putExtra(Intent.EXTRA_TEXT, body);
            i.setType(type);
            // The chooser shows the app picker every time. Starting an activity from ctx works
            // here because callers pass a BaseActivity.
            ctx.startActivity(Intent.createChooser(i, "Share"));
        } catch (Throwable t) {
            // Any failure, including no app to handle the intent, ends here.
            Toast.makeText(ctx,
                    "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Maps the one-letter card type to its label, with an empty string for unknown codes.
     * Switching on a String throws NullPointerException when type is null.
     */
    private static String getCardTypeString(String type){
        switch (type) {
            case "L":
                return "Loyalty";
            case "G":
                return "Gift Card";
            case "C":
                return "Coupon";
            default:
                return "";
        }
    }

    /**
     * Sends a fixed plain-text recommendation with two store links. It has no permission check
     * because no file is written.
     */
    public static void shareRecommend(Context ctx){
        FlurryAgent.logEvent("RecommendUs");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Prirolin mobile app iOS and Android");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I would like to recommend Prirolin mobile app to store Gift and Loyalty cards and ongoing Hot Deals. Available on both iOS and Android. \niOS:( https://itunes.apple.com/us/app/prirolin/id933114847?mt=8 )\nAndroid: ( https://play.google.com/store/apps/details?id=com.prirolin&hl=en )");
        ctx.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }




}
