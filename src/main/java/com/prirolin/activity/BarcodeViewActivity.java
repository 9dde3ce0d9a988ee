/*
 * Shows a loyalty card's number full-screen as a rendered barcode. It reads the card id and
 * barcode format from the launching Intent, loads the card through BarcodeViewUIHelper, and fills
 * the views. Tapping close returns RESULT_OK.
 */
package com.prirolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.prirolin.R;
import com.prirolin.model.Card;
import com.prirolin.uihelper.BarcodeViewUIHelper;
import com.prirolin.utils.Common;

public class BarcodeViewActivity extends AppCompatActivity implements View.OnClickListener {

    BarcodeViewUIHelper barcodeHelper;
    Card card;
    String cardnumber;
    ImageView imgBarcode, close;
    TextView textBarcode, textCardName;

    public static final String ID = "id";
    public static final String BC_FORMAT = "bc_format";
    public static final String CARD_NAME = "c_name";

    String format = null;
    /**
     * Read from the Intent, but bindValue shows the name stored on the loaded card.
     */
    String cardName = null;

    /**
     * Stays -1 when the Intent has no id extra. If getCardInfo then returns null, the views stay
     * empty.
     */
    private int cardId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.barcode_view_layout);
        barcodeHelper = new BarcodeViewUIHelper(this);

        Intent intent = getIntent();
        cardId = intent.getIntExtra(ID, -1);
        format = intent.getStringExtra(BC_FORMAT);
        cardName = intent.getStringExtra(CARD_NAME);
        // Views must be bound before bindValue writes to them.
        findViewById();
        bindValue();
    }

    private void bindValue() {
        card = barcodeHelper.getCardInfo(cardId);
        if (card != null) {
            setBarcodeFont(card.getCardNumber());
            textBarcode.setText(card.getCardNumber());
            textCardName.setText(card.getCardName());
        }
    }

    private void findViewById() {
        textBarcode = (TextView) findViewById(R.id.text_barcode);
        textCardName = (TextView) findViewById(R.id.text_card_name);
        imgBarcode = (ImageView) findViewById(R.id.img_barcode);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
    }

    private void setBarcodeFont(String cardNumber) {
        Bitmap bitmap = null;
        try {
            // format must be an exact BarcodeFormat constant name. A null value makes Enum.valueOf
            // throw NullPointerException, and an unknown name throws IllegalArgumentException;
            // only WriterException is caught here. Width is rounded down to a multiple of 4 (1081
            // gives 1080). Height is half the screen rounded down to even (1921 gives 480*2=960).
            bitmap = barcodeHelper.encodeAsBitmap(cardNumber, BarcodeFormat.valueOf(format),
                    ((Common.getScreenSize(this).getWidth()) / 4) * 4,
                    ((Common.getScreenSize(this).getHeight()) / 4) * 2);
            imgBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            // Returns an empty Intent with RESULT_OK, so the caller learns only that the screen
            // was closed.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
