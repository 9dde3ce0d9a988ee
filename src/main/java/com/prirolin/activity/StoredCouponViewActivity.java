/*
 * Shows one stored coupon or gift card, found by the id string in the launching intent, with its
 * store logo, number and barcode, PIN, notes, validity text, amount and card photos. onCreate
 * reads the intent, loads the Card through CardViewUIHelper and binds the views, and bindValue
 * then fills them, hiding the number, PIN and notes sections when their values are empty. Barcode
 * taps open a full-screen barcode activity, photo taps open a full-view dialog, and the PIN toggle
 * switches the PIN between masked and visible. The share action renders the card as an image once
 * storage permission is held.
 */
package com.prirolin.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirolin.R;
import com.prirolin.dialog.FullViewDialog;
import com.prirolin.model.Card;
import com.prirolin.uihelper.BarcodeViewUIHelper;
import com.prirolin.uihelper.CardViewUIHelper;
import com.prirolin.utils.Common;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.ShareUtil;
import com.prirolin.utils.ToastUtil;
import com.prirolin.utils.VersionUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StoredCouponViewActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = StoredCouponViewActivity.class.getSimpleName();
    /**
     * Intent extra keys; the id extra is sent as a string and parsed into an int.
     */
    public static final String COUPON_NAME_KEY = "CouponName";
    public static final String COUPON_ID_KEY = "CouponId";

    private ImageView imgStore;
    private ImageView frontImg, backImg;
    private ImageView barcode;
    private ImageView fullviewBarcode;
    /**
     * Loaded once from the id; bindValue, the click handlers and sharing all read it, so it is set
     * before findViewById runs.
     */
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_view_layout);
        getIntentData();
    }

    /**
     * Without an intent the title stays "" and id -1 is looked up. The id extra must hold a
     * decimal integer string, or Integer.valueOf throws NumberFormatException.
     */
    private void getIntentData() {
        String couponName = "";
        int couponId = -1;
        if (getIntent() != null) {
            couponName = getIntent().getStringExtra(COUPON_NAME_KEY);
            couponId = Integer.valueOf(getIntent().getStringExtra(COUPON_ID_KEY));
        }

        getSupportActionBar().setTitle(couponName);
        CardViewUIHelper cvHelper= new CardViewUIHelper(this);
        card = cvHelper.getCardDetailById(couponId);
        findViewById();
    }

    /**
     * The barcode, full-view barcode, PIN toggle and both photos are hooked to onClick before
     * bindValue fills them.
     */
    private void findViewById() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Common.applyStatusBarTheme(this, R.color.action_bar_color);

        imgStore  = (ImageView) findViewById(R.id.img_store);
        frontImg = (ImageView) findViewById(R.id.img_front);
        backImg = (ImageView) findViewById(R.id.img_back);
        barcode = (ImageView) findViewById(R.id.img_barcode);
        fullviewBarcode = (ImageView) findViewById(R.id.fullview_barcode);

        barcode.setOnClickListener(this);
        findViewById(R.id.show_pin).setOnClickListener(this);
        frontImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        fullviewBarcode.setOnClickListener(this);

        bindValue();
    }

    /**
     * The card number, PIN and card type are used without null checks, so the loaded card must
     * carry non-null values for them.
     */
    private void bindValue() {
        CardViewUIHelper cvHelper= new CardViewUIHelper(this);
        String logoURL = ImageUtils.getCouponLogoURL(card.getCardName());

        // When the logo loads, its bitmap is stored on card as the store image. A load error
        // leaves both the image view and card unchanged.
        Picasso.with(this).load(logoURL).into(imgStore, new Callback() {
            @Override
            public void onSuccess() {
                Bitmap bmp = ((BitmapDrawable) imgStore.getDrawable()).getBitmap();
                card.setStoreImage(bmp);
            }
            @Override
            public void onError() {

            }
        });

        TextView textStore = (TextView) findViewById(R.id.text_store_name);
        textStore.setText(card.getCardName());

        // number
        String cardNum = card.getCardNumber();
        // An empty number hides the whole barcode panel. Otherwise the barcode bitmap is drawn
        // from the number in the card's scanned barcode format.
        if (cardNum.length() > 0) {
            TextView textNum = (TextView) findViewById(R.id.text_card_num);
            textNum.setText(cardNum);
            findViewById(R.id.barcode_cardview).setVisibility(View.VISIBLE);

            BarcodeViewUIHelper uiHelper = new BarcodeViewUIHelper(this);
            Bitmap imgFont = uiHelper.setBarcodeFont(this, card.getCardNumber(), card.getScanedBcFormat());
            barcode.setImageBitmap(imgFont);

        }else {
            findViewById(R.id.barcode_cardview).setVisibility(View.GONE);
        }

        // pin
        String pincode = card.getPin();
        if (pincode.length() > 0) {
            findViewById(R.id.pincode_row).setVisibility(View.VISIBLE);

            TextView pin = (TextView) findViewById(R.id.text_pin);
            pin.setText(pincode);
        } else {
            findViewById(R.id.pincode_row).setVisibility(View.GONE);
        }

        // notes
        TextView textNote = (TextView) findViewById(R.id.text_notes);
        String notes = card.getNotes().trim();
        if (notes != null && notes.length() > 0) {
            textNote.setVisibility(View.VISIBLE);
            textNote.setText(notes);

        } else {
            textNote.setVisibility(View.GONE);
        }


        // expiry date
        TextView textExp = (TextView) findViewById(R.id.expiry_date);
        String expDate = card.getExpiryDate();
        String startDate = card.getValidFrom();

        // Both dates give "Valid From A to B". Otherwise an expiry date on a coupon ("C") is
        // checked by DateUtils, and a gift card ("G") shows its expiry plain. Otherwise a start
        // date alone gives "Valid From A". Example: an empty start date and a set expiry date on a
        // "G" card give "Expires On: <date>". If no case applies, the text stays empty and the
        // view is hidden.
        String formatExpDate = "";
        if(startDate != null && expDate != null &&!startDate.isEmpty() && !expDate.isEmpty()) {
            formatExpDate = "Valid From " + startDate + " to " + expDate;

        }else if(expDate != null && !expDate.isEmpty() && card.getCardType().equals("C")) {
            int expiryStatus = DateUtils.getInstance().checkExpiryDate(expDate);

            // A result of DATE_EXPIRED means expired, and the date turns red.
            if (expiryStatus == DateUtils.DATE_EXPIRED) {
                formatExpDate = "Expired On: " + expDate;
                textExp.setTextColor(Color.RED);
            } else {
                formatExpDate = "Expires On: " + expDate;
            }
        }else if(expDate != null && !expDate.isEmpty() && card.getCardType().equals("G")) {
            formatExpDate = "Expires On: " + expDate;

        } else if(startDate != null && !startDate.isEmpty()){
            formatExpDate = "Valid From " + startDate;
        }

        textExp.setText(formatExpDate);

        if(formatExpDate.isEmpty())
            textExp.setVisibility(View.GONE);


        // amount
        TextView textAmount = (TextView) findViewById(R.id.text_amount);
        double amount = card.getAmount();

        // Coupons format the amount through the helper with its amount type. Gift cards show "$0"
        // for zero and two decimals otherwise, for example 12.5 gives "$12.50", with String.format
        // using the default locale's decimal separator. Other types leave the amount text as laid
        // out.
        if(card.getCardType().equals("C")) {
            textAmount.setText(cvHelper.getAmountTypeValue(amount, card.getAmountType()));
        }else if(card.getCardType().equals("G")){
            if(amount == 0)
                textAmount.setText("$" + 0);
            else
                textAmount.setText("$" + String.format("%.2f", amount));
        }

        // Front image
        if(card.getFrontCardImage() != null)
            frontImg.setImageBitmap(BitmapFactory.decodeByteArray(card.getFrontCardImage(), 0, card.getFrontCardImage().length));

        // back image
        if(card.getBackCardImage() != null)
            backImg.setImageBitmap(BitmapFactory.decodeByteArray(card.getBackCardImage(), 0, card.getBackCardImage().length));

    }

    private void addImage(String imgUrl, ImageView imgView) {
        CardViewUIHelper cvHelper = new CardViewUIHelper(this);

        if (imgUrl == null)
            imgView.setVisibility(View.GONE);
        else
            cvHelper.updateCardPictures(this, imgView, imgUrl);
    }

    private void configureLayout() {
        Resources res = getResources();
        CardViewUIHelper cvHelper = new CardViewUIHelper(this);
        String cardType = cvHelper.getCardTypeString(String.valueOf(card.getCardType()));
        TextView tIcon = (TextView) findViewById(R.id.card_icon);

        if (cardType.equals("Coupon")) {
            findViewById(R.id.expiry_date).setVisibility(View.VISIBLE);
            findViewById(R.id.text_amount).setVisibility(View.VISIBLE);
            findViewById(R.id.text_pin).setVisibility(View.VISIBLE);

            tIcon.setBackground(getResources().getDrawable(R.drawable.ic_coupon_white));
        }
    }

    /**
     * Home goes through onBackPressed, which finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_share:
                // The request code is handled in onRequestPermissionsResult. A grant only shows
                // a toast, so sharing happens on the next tap of share.
                boolean permissionGranted = VersionUtils.isStoragePermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "Storage Permission is needed to share images", REQ_STORAGE_PERMISSION);
                if(permissionGranted) {
                    ShareUtil.shareCardAsImage(this, card);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Both barcode views open BarcodeViewActivity, and photo taps show the stored image bytes in a
     * dialog tagged "fullview". For the PIN button, the selected state means the PIN is visible: a
     * tap while selected masks it, otherwise it is revealed, and the state is then flipped. Views
     * start unselected, so the first tap reveals the PIN.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_barcode:
            case R.id.fullview_barcode:
                gotoFullView();
                break;

            case R.id.img_front:
                FullViewDialog frontDialog = FullViewDialog.getInstance(card.getFrontCardImage());
                frontDialog.show(getSupportFragmentManager(), "fullview");
                break;

            case R.id.img_back:
                FullViewDialog backDialog = FullViewDialog.getInstance(card.getBackCardImage());
                backDialog.show(getSupportFragmentManager(), "fullview");
                break;

            case R.id.show_pin:
                boolean selected = v.isSelected();

                if(selected){
                    TextView pinTxt = (TextView) findViewById(R.id.text_pin);
                    pinTxt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD );
                }else {
                    TextView pinTxt = (TextView) findViewById(R.id.text_pin);
                    pinTxt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                v.setSelected(!selected);
                break;

        }
    }

    /**
     * Passes the card id, scanned barcode format and name under "id", "bc_format" and "c_name";
     * the screen is not started for a result.
     */
    private void gotoFullView() {
        Intent intent = new Intent(this, BarcodeViewActivity.class);
        intent.putExtra("id", card.getCardId());
        intent.putExtra("bc_format", card.getScanedBcFormat());
        intent.putExtra("c_name", card.getCardName());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the storage request is handled here. A grant logs and shows a toast, and a denial or an
     * empty result only logs. Every request code is still passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "####permission granted");
                    ToastUtil.makeToast(this,"Permission granted");

                } else {
                    Log.d(TAG, "####permission denied");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
