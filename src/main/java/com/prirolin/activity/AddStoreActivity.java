/*
 * Lets the user pick or type a store name for a new card of the type given in the launch intent,
 * then either hands that choice straight back to the caller or opens AddCardActivity and relays
 * its result. Typing in the toolbar field filters the sticky-header store list through the
 * adapter's filter, and searchResult shows or hides a tappable "Add a new card" prompt. Card type
 * and mode come from the intent on first creation and from the saved state after recreation, along
 * with the last search text. A list tap, the search key and a tap on the prompt all end in
 * gotoAddCardPage.
 */
package com.prirolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prirolin.R;
import com.prirolin.adapter.AddFavoriteListAdapter;
import com.prirolin.adapter.AddStoreAdapter;
import com.prirolin.uihelper.AddCardUIHelper;
import com.prirolin.utils.Common;
import com.prirolin.utils.Constants;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddStoreActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
        AddFavoriteListAdapter.SearchListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Used both as a launch-intent extra key and as a saved-state key; it is also put in the
     * bundles this activity returns.
     */
    public static final String C_TYPE = "CardType";
    /**
     * When a mode is present, gotoAddCardPage returns the chosen store to the caller instead of
     * opening AddCardActivity.
     */
    public static final String C_MODE = "CardMode";

    private StickyListHeadersListView stickyList;
    private EditText editStore;
    /**
     * Stays null until onCreateOptionsMenu runs, and onTextChanged does nothing while it is null.
     */
    MenuItem clearMenu;
    private String cardMode;
    private String cardType;
    private List<String> storeNameList;
    private static final String LAST_TEXT = "last_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so inflated views pick it up; Enum.valueOf
        // throws if the extra is null or names no Theme constant.
        setTheme(Common.Theme.valueOf(getIntent().getStringExtra(C_TYPE)).res);
        setContentView(R.layout.add_store_layout);

        if (savedInstanceState != null) {
            cardType = savedInstanceState.getString(C_TYPE);
            cardMode = savedInstanceState.getString(C_MODE);
        } else {
            cardType = ( getIntent().getStringExtra(C_TYPE));
            cardMode = ( getIntent().getStringExtra(C_MODE));
        }
        // This is the private overload taking a Bundle, not the view lookup, and it must run after
        // cardType is set because onConfigureView and populateData read it.
        findViewById(savedInstanceState);
    }

    private void findViewById(Bundle savedInstanceState) {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        editStore = (EditText) toolbar.findViewById(R.id.edit_store);
        editStore.setOnEditorActionListener(this);
        editStore.addTextChangedListener(this);
        if (savedInstanceState != null) {
            // Setting the text fires the watcher added above, but onTextChanged returns early
            // while clearMenu is still unset, so no filtering happens here.
            editStore.setText(savedInstanceState.getString(LAST_TEXT));
            visibleNoResultFoundView(editStore.getText().toString());
        } else {
            findViewById(R.id.no_result_found).setVisibility(View.GONE);
        }
        // A tap on the prompt goes to onClick, which uses the field's current trimmed text as the
        // store name.
        findViewById(R.id.no_result_found).setOnClickListener(this);

        stickyList = (StickyListHeadersListView) findViewById(R.id.listView1);
        stickyList.setDivider(null);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);


        onConfigureView();
        populateData();

    }


    /**
     * Builds the same message as searchResult; for "cafe" the message is Add a new card "cafe" and
     * the quoted part is what highlightColor is given to pick out.
     */
    private void visibleNoResultFoundView(String searchText) {
        findViewById(R.id.no_result_found).setVisibility(View.VISIBLE);
        String quotedText = "\"" + searchText + "\"";
        String message = "Add a new card " + quotedText;
        Common.highlightColor( this, (TextView)findViewById(R.id.no_result_found), message, quotedText);

    }


    private void populateData() {
        AddCardUIHelper addCardUIHelper = new AddCardUIHelper(this);
        storeNameList = addCardUIHelper.getStoreNameList();
        // The adapter receives the store names from AddCardUIHelper and the current card type;
        // getFilter and getItem are later read from it.
        AddStoreAdapter adapter = new AddStoreAdapter(this, this, cardType,storeNameList);
        stickyList.setAdapter(adapter);
    }

    private void onConfigureView() {
        TextView icon = (TextView) findViewById(R.id.card_icon);

        // Only "L", "C" and "G" are handled; any other type leaves the icon background and status
        // bar unchanged.
        if (cardType.equals("L")) {
            icon.setBackgroundResource(R.drawable.ic_loyalty_white);
            Common.applyStatusBarTheme( this, R.color.green);
        } else if (cardType.equals("C")) {
            icon.setBackgroundResource(R.drawable.ic_coupon_white);
            Common.applyStatusBarTheme( this, R.color.purple);
        } else if (cardType.equals("G")) {
            icon.setBackgroundResource(R.drawable.ic_gift_white);
            Common.applyStatusBarTheme( this, R.color.pink);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(clearMenu==null) return;

        // The clear action shows only while the field has text, and the filter gets trimmed text,
        // so "  ab " filters as "ab".
        clearMenu.setVisible(editStore.getText().toString().length() > 0);
        ((AddStoreAdapter) stickyList.getAdapter()).getFilter().filter(s.toString().trim());

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = editStore.getText().toString().trim();
        boolean handled = false;
        // Only the search action with non-empty trimmed text is consumed; returning false lets the
        // editor apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (text != null && text.length() > 0) {
                gotoAddCardPage(text);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddStoreAdapter adapter = (AddStoreAdapter) stickyList.getAdapter();
        // Reads the store name at the tapped position from the adapter as it currently stands.
        String storeName = adapter.getItem(position);
        gotoAddCardPage(storeName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Constants.ADD_CARD matches the request code used in gotoAddCardPage; the card result is
        // forwarded unchanged to this activity's caller.
        if (requestCode == Constants.ADD_CARD && resultCode == Activity.RESULT_OK
                && data != null) {
            Intent intent = new Intent();
            intent.putExtra("CardResult", data.getStringExtra("CardResult"));
            intent.putExtra(C_TYPE, data.getStringExtra(C_TYPE));
            intent.putExtra("StoreName", data.getStringExtra("StoreName"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // Sets full opacity on the header that has just become the pinned one.
        header.setAlpha(1);
    }

    @Override
    public void searchResult(String searchText, boolean status) {
        // Whether the prompt shows depends only on searchText being non-empty.
        if (searchText.length() > 0) {
            findViewById(R.id.no_result_found).setVisibility(View.VISIBLE);
            String quotedText = "\"" + searchText + "\"";
            String message = "Add a new card " + quotedText;
            Common.highlightColor( this, (TextView)findViewById(R.id.no_result_found), message, quotedText);
        } else {
            findViewById(R.id.no_result_found).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.store_menu, menu);
        // Kept so onTextChanged can toggle the clear action's visibility as the user types.
        clearMenu = menu.findItem(R.id.clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean retVal = true;
        switch (id) {
            case R.id.clear:
                // Clearing the field fires onTextChanged, which hides the clear action and filters
                // with an empty string.
                editStore.setText("");
                break;
            default:
                retVal = super.onOptionsItemSelected(item);

        }
        return retVal;
    }

    @Override
    public void onClick(View v) {
        String storeName = editStore.getText().toString().trim();
        gotoAddCardPage(storeName);
    }

    private void gotoAddCardPage(String storeName) {
        Bundle bundle = new Bundle();
        bundle.putString(C_TYPE, cardType);
        bundle.putString("StoreName", storeName);
        bundle.putString("Card", "add");
        // With a mode set, the bundle (type, store name, "Card" = "add") goes back as this
        // activity's result; otherwise AddCardActivity starts with Constants.ADD_CARD and its
        // answer comes back through onActivityResult.
        if (cardMode != null) {

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {

            Intent intent = new Intent(this, AddCardActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, Constants.ADD_CARD);

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("#####onSaveInstanceState");
        outState.putString(C_TYPE, cardType);
        outState.putString(C_MODE, cardMode);
        // The text is saved so findViewById can refill the field and show the prompt after
        // recreation.
        outState.putString(LAST_TEXT, editStore.getText().toString());
        stickyList.onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("#####onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }
}
