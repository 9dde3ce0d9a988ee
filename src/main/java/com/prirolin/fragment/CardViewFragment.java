/*
 * Shows one stored card's details. The fragment receives only the card id and type code as
 * arguments and reloads the full Card through CardViewUIHelper in onCreate. onViewCreated finds
 * the image views, starts a Picasso logo load and routes all taps to onClick. onActivityCreated
 * then runs configureLayout for the type-based colour and visibility, followed by bindValue for
 * the per-field text and images. The card field is read by every later step and by onClick, which
 * opens full-size images, toggles PIN masking or moves to the full-screen barcode activity.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prirolin.R;
import com.prirolin.activity.BarcodeViewActivity;
import com.prirolin.dialog.FullViewDialog;
import com.prirolin.model.Card;
import com.prirolin.uihelper.BarcodeViewUIHelper;
import com.prirolin.uihelper.CardViewUIHelper;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CardViewFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys. Only the id and type letter go into the Bundle, so the Card object itself is
     * never placed in the arguments.
     */
    private static final String ID = "c_id";
    private static final String CARD_TYPE = "c_type";

    private ImageView imgStore;
    private ImageView frontImg;
    private ImageView backImg;
    private ImageView barcode;
    /**
     * Package-private card, loaded in onCreate and read by every later lifecycle step and click
     * handler.
     */
    Card card;
    private ImageView fullviewBarcode;

    /**
     * Stores a card's id and a type code. getColor later reads that type code back, while
     * bindValue and configureLayout use the type held by the reloaded card.
     */
    public static CardViewFragment newInstance(Card card, String cardType) {

        CardViewFragment fragment = new CardViewFragment();
        Bundle args = new Bundle();
        args.putInt(ID, card.getCardId());
        args.putString(CARD_TYPE, cardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so card is set before any view callback reads it.
        getArgumentData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        imgStore = (ImageView) view.findViewById(R.id.img_store);
        frontImg = (ImageView) view.findViewById(R.id.img_front);
        backImg = (ImageView) view.findViewById(R.id.img_back);
        barcode = (ImageView) view.findViewById(R.id.img_barcode);
        fullviewBarcode = (ImageView) view.findViewById(R.id.fullview_barcode);

        // Loads the store logo by card name. On success the shown bitmap is also stored on the
        // Card. A failed load leaves the view unchanged.
        Picasso.with(getActivity())
                .load(ImageUtils.getCouponLogoURL(card.getCardName()))
                .into(imgStore, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) imgStore.getDrawable()).getBitmap();
                        card.setStoreImage(bitmap);
                    }

                    @Override
                    public void onError() {
                    }
                });

        // The PIN toggle, barcode, both card images and the full-view barcode all go to onClick,
        // which switches on the view id.
        view.findViewById(R.id.show_pin).setOnClickListener(this);
        barcode.setOnClickListener(this);
        frontImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        fullviewBarcode.setOnClickListener(this);


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // configureLayout goes first. bindValue can then additionally hide the expiry line when it
        // has no text, but it never re-shows a view that the type setup hid.
        configureLayout();
        bindValue();
        super.onActivityCreated(savedInstanceState);
    }

    private void getArgumentData() {
        CardViewUIHelper helper = new CardViewUIHelper(getActivity());
        // The id comes from newInstance, and -1 is the fallback when the argument key is absent.
        card = helper.getCardDetailById(getArguments().getInt(ID, -1));

    }

    /**
     * Fills every field from card, and returns early when the view hierarchy no longer exists.
     */
    private void bindValue() {
        if (getView() == null)
            return;

        CardViewUIHelper helper = new CardViewUIHelper(getActivity());

        ((TextView) getView().findViewById(R.id.text_store_name)).setText(card.getCardName());
        getView().findViewById(R.id.progress_wheel).setVisibility(View.GONE);

        // A non-empty card number shows the barcode panel and renders the number as a bitmap in
        // the card's scanned format. An empty number hides the whole panel, and the progress wheel
        // is hidden in both branches.
        if (card.getCardNumber().length() > 0) {
            getView().findViewById(R.id.barcode_cardview).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.text_card_num)).setText(card.getCardNumber());
            BarcodeViewUIHelper barcodeViewUIHelper = new BarcodeViewUIHelper(getActivity());

            Bitmap bitmap = barcodeViewUIHelper.setBarcodeFont(getActivity(), card.getCardNumber(), card.getScanedBcFormat());
            barcode.setImageBitmap(bitmap);

        } else {
            getView().findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            getView().findViewById(R.id.barcode_cardview).setVisibility(View.GONE);
        }

        String pin = card.getPin();
        // The PIN row appears only for a non-null, non-empty PIN.
        if (pin != null && pin.length() > 0) {
            getView().findViewById(R.id.pincode_row).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.text_pin)).setText(pin);
        } else {
            getView().findViewById(R.id.pincode_row).setVisibility(View.GONE);
        }

        // Notes are trimmed first, so notes made only of whitespace hide the notes view.
        String notes = card.getNotes().trim();
        if (notes != null && notes.length() > 0) {
            getView().findViewById(R.id.text_notes).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.text_notes)).setText(notes);
        } else {
            getView().findViewById(R.id.text_notes).setVisibility(View.GONE);
        }

        final String expiryDate = card.getExpiryDate();
        String valid = card.getValidFrom();

        String expiry = "";
        TextView tvExpDate = (TextView) getView().findViewById(R.id.expiry_date);

        // Order matters. A validity range wins. Then a coupon expiry, shown in red once
        // checkExpiryDate returns DATE_EXPIRED. Then a gift expiry. Then a start date alone. If none apply,
        // the text stays empty and the view is hidden.
        if (valid != null && expiryDate != null && !valid.isEmpty() && !expiryDate.isEmpty()) {
            // For example, a start A and an expiry B give "Valid From A to B" for any card type,
            // before the coupon and gift branches are checked.
            expiry = "Valid From " + valid + " to " + expiryDate;
        } else if (expiryDate != null && !expiryDate.isEmpty() && card.getCardType().equals("C")) {
            if (DateUtils.getInstance().checkExpiryDate(expiryDate) == DateUtils.DATE_EXPIRED) {
                expiry = "Expired On: " + expiryDate;
                tvExpDate.setTextColor(Color.RED);
            } else {
                expiry = "Expires On: " + expiryDate;
            }
        } else if (expiryDate != null && !expiryDate.isEmpty() && card.getCardType().equals("G")) {
            expiry = "Expires On: " + expiryDate;
        }else if(valid != null && !valid.isEmpty())
            expiry = "Valid From "+valid;


        tvExpDate.setText(expiry);

        // An empty text hides the line so it takes no space. A non-empty text does not make the
        // view visible again.
        if (expiry.isEmpty())
            tvExpDate.setVisibility(View.GONE);



        TextView amount = (TextView) getView().findViewById(R.id.text_amount);
        double value = card.getAmount();

        // Coupons format the amount through the helper according to their amount type. Gift cards
        // show dollars with two decimals, so 12.5 becomes "$12.50" and exactly zero becomes "$0".
        // Other types leave the amount text as the layout has it.
        if (card.getCardType().equals("C")) {
            amount.setText(helper.getAmountTypeValue(value, card.getAmountType()));
        } else if (card.getCardType().equals("G")) {
            if (value == 0.00)
                amount.setText("$0");
            else
                amount.setText("$" + String.format("%.2f", value));
        }


        // Front and back images are kept as encoded byte arrays and decoded on each bind. A null
        // image keeps the layout's default picture.
        if (card.getFrontCardImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(card.getFrontCardImage(), 0, card.getFrontCardImage().length);
            frontImg.setImageBitmap(bitmap);
        }

        if (card.getBackCardImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(card.getBackCardImage(), 0, card.getBackCardImage().length);
            backImg.setImageBitmap(bitmap);
        }

    }

    /**
     * Hides the view when there is no path; otherwise CardViewUIHelper loads the picture at that
     * path into the view.
     */
    private void addImage(String imagePath, ImageView view) {
        CardViewUIHelper helper = new CardViewUIHelper(getActivity());

        if (imagePath == null) {
            view.setVisibility(View.GONE);
            return;
        }

        helper.updateCardPictures(getActivity(), view, imagePath);

    }

    /**
     * Maps the card's type letter to a label through the helper, then sets the progress bar
     * colour. Loyalty and coupon labels also set the visibility of the expiry, amount and PIN
     * text, while a gift label changes only the colour.
     */
    private void configureLayout() {
        if (getView() == null)
            return;

        Resources res = getActivity().getResources();

        CardViewUIHelper helper = new CardViewUIHelper(getActivity());
        String cardType = helper.getCardTypeString(String.valueOf(card.getCardType()));

        if (cardType.equals("Loyalty")) {
            ((ProgressWheel) getView().findViewById(R.id.progress_wheel)).setBarColor(res.getColor(R.color.green));
            getView().findViewById(R.id.expiry_date).setVisibility(View.GONE);
            getView().findViewById(R.id.text_amount).setVisibility(View.GONE);
            getView().findViewById(R.id.text_pin).setVisibility(View.GONE);


        } else if (cardType.equals("Coupon")) {
            ((ProgressWheel) getView().findViewById(R.id.progress_wheel)).setBarColor(res.getColor(R.color.purple));
            getView().findViewById(R.id.expiry_date).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.text_amount).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.text_pin).setVisibility(View.VISIBLE);


        } else if (cardType.equals("Gift")) {

            ((ProgressWheel) getView().findViewById(R.id.progress_wheel)).setBarColor(res.getColor(R.color.pink));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both barcode views open the full-screen barcode activity. A tap on a card image with no
        // stored bytes does nothing.
        switch (id) {
            case R.id.img_barcode:
            case R.id.fullview_barcode:
                gotoFullView();
                break;
            case R.id.img_front:
                if (card.getFrontCardImage() == null)
                    return;

                FullViewDialog.getInstance(card.getFrontCardImage()).show(getFragmentManager(), "fullview");
                break;
            case R.id.img_back:
                if (card.getBackCardImage() == null)
                    return;

                FullViewDialog.getInstance(card.getBackCardImage()).show(getFragmentManager(), "fullview");
                break;
            case R.id.show_pin:
                // The toggle's selected state records whether the PIN is shown in clear. A tap
                // while selected switches back to the masked password type, and the flag is then
                // flipped. Starting unselected, the first tap reveals the PIN.
                boolean isSelected = v.isSelected();
                if (isSelected)
                    ((TextView)getView().findViewById( R.id.text_pin)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                else
                    ((TextView)getView().findViewById( R.id.text_pin)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                v.setSelected(!isSelected);

                break;
        }

    }

    /**
     * Sends only the id, scanned format and name, not the Card object, so the barcode screen is
     * identified by these extras.
     */
    private void gotoFullView() {
        Intent intent = new Intent(getActivity(), BarcodeViewActivity.class);
        intent.putExtra("id", card.getCardId());
        intent.putExtra("bc_format", card.getScanedBcFormat());
        intent.putExtra("c_name", card.getCardName());
        startActivity(intent);

    }


    /**
     * Maps the type code given to newInstance to a theme colour: G is pink, L is green, C is
     * purple, and any other code is pink.
     */
    public int getColor(Context context) {
        String cardType = getArguments().getString(CARD_TYPE);

        switch (cardType) {
            case "G":
                return context.getResources().getColor(R.color.pink);
            case "L":
                return context.getResources().getColor(R.color.green);
            case "C":
                return context.getResources().getColor(R.color.purple);
            default:
                return context.getResources().getColor(R.color.pink);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
