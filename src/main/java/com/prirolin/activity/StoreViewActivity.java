/*
 * Shows the cards stored for one store, named by the launching intent, in a RecyclerView whose
 * card adapter is wrapped by a section adapter that puts a caption header before each card view
 * type. The store's cards and saved coupons are loaded into two unfiltered lists, and each radio
 * filter change rebuilds cardList from them and hands it to StoreViewAdapter. The adapter's change
 * events reach dataObserver, which recomputes the sections and forwards the same event to the
 * section adapter. Add and update screens are started for a result, and on success the lists are
 * reloaded and refiltered; a placeholder layout appears whenever the filtered list is empty.
 */
package com.prirolin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.adapter.SimpleSectionAdapter;
import com.prirolin.adapter.StoreViewAdapter;
import com.prirolin.dialog.CardDialog;
import com.prirolin.listener.DialogListener;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.Card;
import com.prirolin.uihelper.StoreViewUIHelper;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.Constants;
import com.prirolin.utils.FlurryUtil;
import com.prirolin.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreViewActivity extends BaseActivity implements RecyclerViewClickListener, RadioGroup.OnCheckedChangeListener, DialogListener {

    /**
     * Request code for the coupon screen and the card pager; onActivityResult reloads and
     * refilters when either returns RESULT_OK.
     */
    private final int UPDATE_REQUEST = 1169;
    /**
     * The list last handed to the adapter; populateData and filterCardType replace it with a new
     * list rather than clearing it, so the adapter only sees a change through addItem.
     */
    private List<Card> cardList;
    /**
     * The store's cards as loaded, kept unfiltered so every filter change starts again from the
     * full set.
     */
    private List<Card> originalCardList;
    /**
     * Saved coupons for the store, kept apart from originalCardList and appended only under the
     * "All" and "Coupon" filters.
     */
    private List<Card> couponMerchantList;

    StoreViewAdapter storeViewAdapter;
    StoreViewUIHelper storeViewHelper;
    RadioGroup radioFilter;
    public static String ALL = "All";

    private String storeName;
    private String cardType;
    /**
     * Label of the checked radio button, such as "All", "Loyalty", "Coupon" or "Gift"; filtering,
     * the empty state and item clicks all compare against it by string.
     */
    private String filterBtn;
    RecyclerView rvCard;
    LinearLayout noCardLayout;
    TextView cardTypeText, cardtypeIcon;

    public static final String STORE_NAME = "StoreName";
    public static final String CARD_TYPE = "CardType";

    private SimpleSectionAdapter mSectionedAdapter;
    /**
     * Maps each card view type to the index of its first card in cardList; rebuilt on every
     * adapter change.
     */
    private Map<Integer, Integer> sectionMap;
    /**
     * Number of filter changes since creation, reported as "Count" when the timed event ends in
     * onPause.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_view_layout);

        storeViewHelper = new StoreViewUIHelper(this);
        getArgumentData();
    }

    /**
     * Either extra is null when the intent lacks it; the views are built after both are read
     * because the toolbar title uses storeName.
     */
    private void getArgumentData() {
        if (getIntent() != null) {
            cardType = getIntent().getStringExtra(CARD_TYPE);
            storeName = getIntent().getStringExtra(STORE_NAME);
        }

        findViewById();
    }

    /**
     * The list is configured with 1000 ms add and remove animations before initAdapter attaches
     * the adapter.
     */
    private void findViewById() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        ImageUtils.setCustomToolbar(this, toolbar, storeName);

        rvCard = (RecyclerView) findViewById(R.id.rv_card);
        radioFilter = (RadioGroup) findViewById(R.id.segmented_control);
        noCardLayout = (LinearLayout) findViewById(R.id.no_card_layout);
        cardtypeIcon = (TextView) findViewById(R.id.card_type_icon);
        cardTypeText = (TextView) findViewById(R.id.card_type_text);


        radioFilter.setOnCheckedChangeListener(this);

        rvCard.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvCard.setLayoutManager(llm);
        rvCard.setItemAnimator(new DefaultItemAnimator());
        rvCard.getItemAnimator().setAddDuration(1000);
        rvCard.getItemAnimator().setRemoveDuration(1000);


        initAdapter();
    }

    /**
     * The observer is registered before any data is loaded, so every later change the card adapter
     * reports rebuilds the sections. The filter buttons are initialized only after populateData,
     * because filtering reads originalCardList and couponMerchantList.
     */
    private void initAdapter() {
        cardList = new ArrayList<Card>();
        storeViewAdapter = new StoreViewAdapter(this, cardList);
        storeViewAdapter.setClickListener(this);
        storeViewAdapter.registerAdapterDataObserver(dataObserver);


        mSectionedAdapter = new SimpleSectionAdapter(this, storeViewAdapter);
        rvCard.setAdapter(mSectionedAdapter);

        populateData();
        storeViewHelper.initializeFilterBtn(radioFilter, cardType);
        checkCardListCount();
    }

    /**
     * cardList becomes the store's full card list, and a copy of its contents goes into a new
     * originalCardList, so later replacements of cardList leave the unfiltered set as loaded.
     */
    private void populateData() {
        originalCardList = new ArrayList<Card>();
        cardList = storeViewHelper.getCardListByStore(storeName);
        originalCardList.addAll(cardList);

        // saved coupon list
        couponMerchantList = storeViewHelper.getSavedCouponList(storeName);
    }

    /**
     * Only the first index of each view type is kept. Example: view types [2, 2, 5, 2, 5] give
     * {2→0, 5→2}, so headers sit before positions 0 and 2, and a type that reappears after another
     * type gets no second header. Sections are added in the HashMap's iteration order, not sorted
     * by position.
     */
    protected void updateSection() {
        sectionMap = new HashMap<>();
        for (int i = 0; i < cardList.size(); i++) {
            if (!sectionMap.containsKey(cardList.get(i).getCardviewType()))
                sectionMap.put(cardList.get(i).getCardviewType(), i);
        }

        List<SimpleSectionAdapter.Section> sections = new ArrayList<SimpleSectionAdapter.Section>();

        for (Map.Entry<Integer, Integer> section : sectionMap.entrySet()) {
            sections.add(new SimpleSectionAdapter.Section(section.getValue(),
                    storeViewHelper.getCardTypeCaption(section.getKey())));
        }

        // toArray fills this presized array and returns it.
        SimpleSectionAdapter.Section[] dummy = new SimpleSectionAdapter.Section[sections.size()];
        mSectionedAdapter.setSections(sections.toArray(dummy));
    }


    /**
     * Rebuilds cardList from the unfiltered lists. Under "All" it is every card plus every saved
     * coupon. Otherwise getCardTypeChar turns the label into a type character and only cards whose
     * type string contains it are kept. Example: under "Coupon" the matching cards come first,
     * then the saved coupons. filterBtn must be non-null before this is called.
     */
    public void filterCardType() {
        cardList = new ArrayList<>();

        if (filterBtn.equals(ALL)) {
            cardList.addAll(originalCardList);
            cardList.addAll(couponMerchantList);
        } else {
            String cardChar = storeViewHelper.getCardTypeChar(filterBtn);
            for (Card card : originalCardList) {
                if (card.getCardType().contains(cardChar)) {
                    cardList.add(card);
                }
            }

            if (filterBtn.equals("Coupon"))
                cardList.addAll(couponMerchantList);
        }
        // The adapter's notifications reach dataObserver, which rebuilds the sections for the new
        // list.
        storeViewAdapter.addItem(cardList);

        checkCardListCount();
    }

    /**
     * A null or empty list shows the placeholder with an icon, colour and message chosen by
     * filterBtn. Loyalty, Coupon and Gift each get their own icon and "No <label> added". Any
     * other label, such as "All", gets the generic icon and the store message. A non-empty list
     * hides the placeholder.
     */
    private void checkCardListCount() {
        if (cardList == null || cardList.size() <= 0) {
            noCardLayout.setVisibility(View.VISIBLE);

            if (filterBtn.equals("Loyalty")) {
                ColorUtil.getInstance().applyBitmapBackgroundColor(cardtypeIcon,
                        getResources().getDrawable(R.drawable.ic_loyalty_white), getResources().getColor(R.color.dark_green));
                cardTypeText.setText("No " + filterBtn + " added");

            } else if (filterBtn.equals("Coupon")) {
                ColorUtil.getInstance().applyBitmapBackgroundColor(cardtypeIcon,
                        getResources().getDrawable(R.drawable.ic_coupon_white), getResources().getColor(R.color.dark_purple));
                cardTypeText.setText("No " + filterBtn + " added");

            } else if (filterBtn.equals("Gift")) {
                ColorUtil.getInstance().applyBitmapBackgroundColor(cardtypeIcon,
                        getResources().getDrawable(R.drawable.ic_gift_white), getResources().getColor(R.color.dark_pink));
                cardTypeText.setText("No " + filterBtn + " added");

            } else {
                ColorUtil.getInstance().applyBitmapBackgroundColor(cardtypeIcon,
                        getResources().getDrawable(R.drawable.ic_all_card_white), getResources().getColor(R.color.dark_primary));
                cardTypeText.setText("Card not added for this store");
            }

        } else {
            noCardLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Items reported with couponType "SC" open the coupon screen with the whole Card as an extra.
     * Every other item opens the card pager with its position, name and id, plus the type "All"
     * under the All filter or the card's own type string otherwise. Both are started for
     * UPDATE_REQUEST.
     */
    @Override
    public void onItemClicked(Object obj, String couponType, View view, int position) {
        Card card = (Card) obj;
        if (couponType.equals("SC")) {
            Intent intent = new Intent(this, CouponViewActivity.class);
            intent.putExtra("savedcouponkey", "savedcouponvalue");
            intent.putExtra("coupon-data", card);

            startActivityForResult(intent, UPDATE_REQUEST);
        } else {
            Intent intent = new Intent(this, CardViewPagerActivity.class);
            intent.putExtra("c_position", position);
            intent.putExtra("s_name", card.getCardName());
            intent.putExtra("c_id", card.getCardId());

            if (filterBtn.equals(ALL))
                intent.putExtra("c_type", ALL);
            else
                intent.putExtra("c_type", card.getCardType());
            startActivityForResult(intent, UPDATE_REQUEST);
        }
    }

    /**
     * Each check change copies the button's label into filterBtn, counts the change, refilters,
     * and then recolours the toolbar for the new label.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
        filterBtn = String.valueOf(radioButton.getText());
        clickCount++;

        filterCardType();
        // update toolbar color
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        storeViewHelper.updateToolbarColor(toolbar, filterBtn);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_card_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen. The add action shows the card type dialog, whose choice comes back
     * through onDialogResponse.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.btn_add:
                CardDialog dialog = CardDialog.getInstance();
                dialog.show(getSupportFragmentManager(), "add");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDialogResponse(DialogInterface dialogInterface, Object response, String tag) {
        // Tags "L", "G" and "C" each open the add screen for that card type. Any other tag only
        // dismisses the dialog; DESTROY comes once the dialog is closed, with no dialog.
        if (tag.equals("L")) {
            gotoAddCardPage(tag);
        } else if (tag.equals("G")) {
            gotoAddCardPage(tag);
        } else if (tag.equals("C")) {
            gotoAddCardPage(tag);
        }

        if (dialogInterface != null)
            dialogInterface.dismiss();
    }

    /**
     * The "CardType" and "StoreName" keys are the same strings as CARD_TYPE and STORE_NAME, and
     * "add" sets the add screen's mode.
     */
    private void gotoAddCardPage(String cardType) {
        Bundle bundle = new Bundle();
        bundle.putString("CardType", cardType);
        bundle.putString("StoreName", storeName);
        bundle.putString("Card", "add");

        Intent intent = new Intent(this, AddCardActivity.class);
        intent.putExtras(bundle);
        // Constants.ADD_CARD is the request code that onActivityResult treats as an add result.
        startActivityForResult(intent, Constants.ADD_CARD);
    }

    /**
     * An add result is acted on only when its "CardResult" extra equals "saved". An update result
     * reloads both lists and reapplies the current filter. Results other than RESULT_OK change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Constants.ADD_CARD) {     // add
            if (data != null) {
                String result = data.getStringExtra("CardResult");
                if (result.equals("saved")) {
                    updateCard(data);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == UPDATE_REQUEST) { // update
            populateData();
            filterCardType();
        } else if (resultCode == RESULT_OK && requestCode == UPDATE_REQUEST) {
            populateData();
            filterCardType();
        }
    }

    /**
     * After reloading the lists, the list is refiltered in place if the current filter already
     * matches the new card's type. Otherwise the filter buttons are switched to that type and
     * filterBtn is set to its label. Each card in cardList whose id equals the returned "CardRow"
     * is then reported as inserted, which reaches onItemRangeInserted to scroll to it and
     * highlight it.
     */
    private void updateCard(Intent data) {
        String cardType = data.getStringExtra("CardType");
        int cardId = data.getIntExtra("CardRow", -1);

        populateData();
        if (filterBtn.equals(storeViewHelper.getCardTypeString(cardType))) {
            filterCardType();
        } else {
            storeViewHelper.initializeFilterBtn(radioFilter, cardType);
            filterBtn = storeViewHelper.getCardTypeString(cardType);
        }

        for (int i=0; i< cardList.size(); i++){
            if(cardList.get(i).getCardId() == cardId){
                storeViewAdapter.notifyItemInserted(i);
            }
        }

        FlurryUtil.updateCardsFlurry(this);
    }

    @Override
    public Object getObject() {
        return null;
    }

    /**
     * clickCount is never reset, so each pause reports the running total since the screen was
     * created.
     */
    @Override
    public void onPause() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("Count", String.valueOf(clickCount));
        FlurryAgent.endTimedEvent("CardGroupClick", params);

        super.onPause();
    }

    /**
     * Keeps the section adapter in step with the card adapter. Each event rebuilds the sections
     * from cardList, sets mValid to whether any item exists, and forwards the notification with
     * the positions it received.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSection();
            // A full refresh first removes the update listeners from the adapter's current
            // animation, if there is one.
            if (storeViewAdapter.anim != null)
                storeViewAdapter.anim.removeAllUpdateListeners();
            mSectionedAdapter.mValid = storeViewAdapter.getItemCount() > 0;
            mSectionedAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateSection();
            mSectionedAdapter.mValid = storeViewAdapter.getItemCount() > 0;
            mSectionedAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(final int position, int itemCount) {
            updateSection();
            mSectionedAdapter.mValid = storeViewAdapter.getItemCount() > 0;
            mSectionedAdapter.notifyItemRangeInserted(position, itemCount);

            ((LinearLayoutManager) rvCard.getLayoutManager()).scrollToPositionWithOffset(position, 0);

            // highlight the inserted card after a short delay
            final int delayedPos = position + 1;
            // After 500 ms the view holder is looked up at position + 1, while the item is read
            // and bound at position itself. The card is marked highlighted and rebound in place.
            // If no holder is laid out at that point by then, nothing is highlighted.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    RecyclerView.ViewHolder viewHolder = rvCard.findViewHolderForPosition(delayedPos);

                    if (viewHolder != null) {
                        storeViewAdapter.getItem(position).setHighlighted(true);
                        storeViewAdapter.onBindViewHolder(viewHolder, position);
                    }
                }
            };
            handler.postDelayed(runnable, 500);

        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateSection();
            mSectionedAdapter.mValid = storeViewAdapter.getItemCount() > 0;
            mSectionedAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    };
}
