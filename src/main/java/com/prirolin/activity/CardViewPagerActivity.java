/*
 * Shows one store's cards in a swipeable pager and lets the user edit, delete, share and log
 * transactions for the card in view. The intent supplies the store, a card type filter, a start
 * position and an optional card id. CardViewUIHelper loads the list, and each page change updates
 * the toolbar header and the type-dependent more button. Results from editing and from the
 * transaction list arrive in onActivityResult, and dialog answers in onDialogResponse; both
 * rebuild the adapter. Any change sets isUpdated, which makes back navigation return RESULT_OK to
 * the caller.
 */
package com.prirolin.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.prirolin.R;
import com.prirolin.adapter.CardViewPagerAdapter;
import com.prirolin.dialog.TransactionDialog;
import com.prirolin.fragment.CardViewFragment;
import com.prirolin.listener.DialogListener;
import com.prirolin.model.Card;
import com.prirolin.model.Transaction;
import com.prirolin.uihelper.CardViewUIHelper;
import com.prirolin.utils.AnimationUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;
import com.prirolin.utils.FlurryUtil;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.ShareUtil;
import com.prirolin.utils.VersionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class CardViewPagerActivity extends BaseActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, ViewPager.OnPageChangeListener,DialogListener {

    /**
     * Intent extra keys read during setup; a card matching C_ID takes precedence over C_POSITION.
     */
    public static final String C_POSITION = "c_position";
    public static final String C_TYPE = "c_type";
    public static final String STORE_NAME = "s_name";
    public static final String C_ID = "c_id";
    public static final int UPDATE_CARD_DETAILS = 1169;
    private static final String TAG = CardViewPagerActivity.class.getSimpleName();
    private ViewPager pager;
    /**
     * Index of the card in view. It is set from the intent, then by a C_ID match, then by every
     * page selection, and it restores the page after each reload.
     */
    private int selectPos;
    private String cardType, storeName;
    private CardViewPagerAdapter pagerAdapter;
    private Card card;
    private List<Card> cardDetailList;
    /**
     * Set by any successful edit result, transaction result or dialog answer, and turned into the
     * back-navigation result code.
     */
    private boolean isUpdated = false;
    /** The share's logo load; Picasso keeps only a weak reference to a Target. */
    private Target logoTarget;
    /**
     * Posted 100 ms after setup. It places the card view tutorial in demo_frame_container until
     * btn_got_it marks the "cardview" tutorial as shown.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!PzSharedPreferences.isTutorialShown("cardview")) {
                Common.showDemo(CardViewPagerActivity.this, (FrameLayout) findViewById(R.id.demo_frame_container));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardview_pager_layout);
        init();
    }

    private void init() {
        // Defaults to -1 when no position is passed.
        selectPos = getIntent().getIntExtra(C_POSITION, -1);
        cardType = getIntent().getStringExtra(C_TYPE);
        storeName = getIntent().getStringExtra(STORE_NAME);
        findViewById();
    }

    /**
     * Builds the whole screen in order: toolbar with Up button, card list, adapter, starting page,
     * header and the delayed tutorial.
     */
    private void findViewById() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        pager = (ViewPager) findViewById(R.id.card_pager);
        populateCardDetailList();
        initializePager();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        int cardId = getIntent().getIntExtra(C_ID, -1);
        // Linear search for the card whose id equals C_ID; when none matches, selectPos keeps the
        // C_POSITION value. With card ids 7, 9 and 12 and C_ID 12, the pager opens on index 2.
        for (int i = 0; i < cardDetailList.size(); i++) {
            if (cardDetailList.get(i).getCardId() == cardId) {
                selectPos = i;
                break;
            }
        }
        pager.setCurrentItem(selectPos);
        checkCardType(selectPos);
        // Reads the card back from the pager rather than from selectPos, so the header follows the
        // page the pager actually shows.
        card = cardDetailList.get(pager.getCurrentItem());
        updateHeader();
        Handler handler = new Handler();
        handler.postDelayed(runnable, 100);
    }

    /**
     * Replaces the list with a fresh copy from the helper: every card of the store when cardType
     * is StoreViewActivity.ALL, otherwise only that store's cards of the given type.
     */
    private void populateCardDetailList() {
        CardViewUIHelper cardViewHelper = new CardViewUIHelper(this);
        cardDetailList = new ArrayList<>();
        if (cardType.equals(StoreViewActivity.ALL)) {
            cardDetailList.addAll(cardViewHelper.getCardListByStore(storeName));
        } else {
            cardDetailList.addAll(cardViewHelper.getCardListByType(storeName, cardType));
        }
    }

    /**
     * Builds a new adapter over the current list each time, so populateCardDetailList must run
     * first when the data changed. It also refreshes the more button for selectPos.
     */
    private void initializePager() {
        pagerAdapter = new CardViewPagerAdapter(getSupportFragmentManager(), cardDetailList);
        pager.setAdapter(pagerAdapter);
        checkCardType(selectPos);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The last page has no next page to blend toward, so the toolbar keeps its colour; with
        // three cards, position 2 returns at once.
        if (position >= (pagerAdapter.getCount() - 1)) {
            return;
        }
        CardViewFragment currentFragment = ((CardViewFragment) pagerAdapter.getItem(position));
        CardViewFragment nextFragment = ((CardViewFragment) pagerAdapter.getItem(position + 1));
        // Mixes the current and next cards' colours by the swipe fraction positionOffset, so the
        // toolbar changes colour gradually while the user drags.
        int processedColor = AnimationUtil.blendColors(nextFragment.getColor(this), currentFragment.getColor(this), positionOffset);
        ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(processedColor);
    }

    @Override
    public void onPageSelected(int position) {
        checkCardType(position);
        card = cardDetailList.get(position);
        this.selectPos = position;
        updateHeader();
    }

    /**
     * Type "C" gets the coupon icon on purple, "G" the gift icon on pink, and any other type the
     * loyalty icon on green. This replaces the blended colour that onPageScrolled leaves behind.
     */
    private void updateHeader() {
        CardViewUIHelper cardViewHelper = new CardViewUIHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.text_card_type)).setText("Redeem " + cardViewHelper.getCardTypeString(card.getCardType()));
        ImageView cardTypeIcon = (ImageView) findViewById(R.id.card_type_icon);
        if (card.getCardType().equals("C")) {
            cardTypeIcon.setBackground(getResources().getDrawable(R.drawable.ic_coupon_white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.purple));
        } else if (card.getCardType().equals("G")) {
            cardTypeIcon.setBackground(getResources().getDrawable(R.drawable.ic_gift_white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.pink));
        } else {
            cardTypeIcon.setBackground(getResources().getDrawable((R.drawable.ic_loyalty_white)));
            toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The more button shows only for type "G" cards and is hidden for every other type.
     */
    private void checkCardType(int position) {

        if ((cardDetailList.get(position)).getCardType().equals("G")) {
            findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_more).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_got_it:
                ((FrameLayout) findViewById(R.id.demo_frame_container)).removeAllViews();
                PzSharedPreferences.setTutorialShown(true, "cardview");
                break;
        }
    }

    /**
     * Opens AddCardActivity in edit mode, passing the card's type and id and the store name as
     * extras.
     */
    public void onEditClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("CardType", card.getCardType());
        bundle.putString("StoreName", storeName);
        bundle.putInt("CardId", card.getCardId());
        bundle.putString("Card", "edit");
        Intent i = new Intent(this, AddCardActivity.class);
        i.putExtras(bundle);
        i.putExtra("return-data", true);
        // Constants.EDIT_CARD is matched in onActivityResult to reload or close after editing.
        startActivityForResult(i, Constants.EDIT_CARD);
    }

    /**
     * The confirmation dialog reports to onDialogResponse, with this activity as listener, and the
     * deletion happens there.
     */
    public void onDeleteClick(View view) {
        CardViewUIHelper cardViewHelper = new CardViewUIHelper(this);
        // The card type's display string, used in the prompt.
        String cardType = cardViewHelper.getCardTypeString(String.valueOf(card.getCardType()));
        String message = getResources().getString(R.string.delete_confirm) + " \"" + cardType + "\"?";
        Common.showAlertDialog(this, this, "Delete", "Cancel", message);
    }

    public void onShareClick(View view) {
        // When the permission still has to be requested, this returns; onRequestPermissionsResult
        // calls the method again after a grant.
        if (!VersionUtils.isStoragePermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "Storage Permission is needed to share images", REQ_STORAGE_PERMISSION))
            return;

        // The logo loads asynchronously and is stored on the card only when the bitmap arrives;
        // the card is shared then, or without its logo when the load fails.
        Picasso.with(this).load(ImageUtils.getCouponLogoURL(card.getCardName())).into(logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                card.setStoreImage(bitmap);
                ShareUtil.shareCardAsImage(CardViewPagerActivity.this, card);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                // A failed logo load still shares the card, without its store image.
                ShareUtil.shareCardAsImage(CardViewPagerActivity.this, card);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        });
    }

    public void onOptionClick(View v) {
        PopupMenu menu = new PopupMenu(this, v);
        menu.setOnMenuItemClickListener(this);
        menu.getMenuInflater().inflate(R.menu.option_menu, menu.getMenu());
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_trans:
                DialogFragment dialog = TransactionDialog.newInstance("add");
                dialog.show(getSupportFragmentManager(), "add");
                return true;
            case R.id.show_trans:
                showTransaction();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void showTransaction() {
        Intent intent = new Intent(this, TransactionListActivity.class);
        intent.putExtra("CardId", card.getCardId());
        intent.putExtra("StoreName", storeName);
        // TransactionListActivity.UPDATETRANS is matched in onActivityResult, which reloads the cards
        // when the list returns RESULT_OK.
        startActivityForResult(intent, TransactionListActivity.UPDATETRANS);
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.EDIT_CARD) {
                if (data != null && data.getStringExtra("RefreshMode").equals("normal")) {
                    if (data.getStringExtra("CardResult").equals("update")) {
                        populateCardDetailList();
                        initializePager();
                        pager.setCurrentItem(selectPos);
                        card = cardDetailList.get(selectPos);
                    }
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            } else if (requestCode == TransactionListActivity.UPDATETRANS) {
                populateCardDetailList();
                initializePager();
                pager.setCurrentItem(selectPos);
                card = cardDetailList.get(selectPos);
            }
            isUpdated = true;
        }
    }

    @Override
    public void onDialogResponse(DialogInterface dialog, Object obj, String response) {
        CardViewUIHelper cardViewHelper = new CardViewUIHelper(this);
        if (response == "yes") {
            // The helper's -1 return counts as a failure. Transactions are removed only after the
            // card itself, and the screen closes with RESULT_OK only when both deletions succeed.
            long deletedCards = cardViewHelper.deleteCard(card.getCardId());
            if (deletedCards != -1L) {
                long deletedTransactions = cardViewHelper.deleteTransaction(card.getCardId());
                if (deletedTransactions != -1L) {
                    Toast.makeText(this, cardViewHelper.getCardTypeString(String.valueOf(card.getCardType())) + " has been deleted",
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    FlurryUtil.updateCardsFlurry(this);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else if (response.equals("save") || response.equals("addmore")) {
            // Stores the transaction, applies its amount to the card's total and rebuilds the
            // pager from the existing list at the same page. The card in view then takes the
            // recomputed amount directly.
            Transaction transObj = (Transaction) obj;
            cardViewHelper.saveTransInDB(transObj);
            cardViewHelper.updateCardAmt(card.getCardId(),transObj.getTransAmount());
            initializePager();
            pager.setCurrentItem(selectPos);
            card.setAmount(cardViewHelper.getComputedCardAmount());
            Toast.makeText(this, "Successfully Saved",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Any other answer only closes the dialog.
            dialog.dismiss();
        }
        // Set for every answer, including ones that changed nothing.
        isUpdated = true;
    }

    @Override
    public Object getObject() {
        return card;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves like Back, so the result code is set the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller something changed here; RESULT_CANCELED means nothing did.
        if (isUpdated) {
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQ_STORAGE_PERMISSION is handled; a grant retries the share, passing the share
        // button as the view.
        switch (requestCode) {
            case REQ_STORAGE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "####permission granted");
                    onShareClick(findViewById(R.id.btn_share));
                } else {
                    Log.d(TAG, "####permission denied");
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
