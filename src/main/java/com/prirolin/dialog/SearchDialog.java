/*
 * Full-screen dialog that lets the user pick one string from a list supplied by an
 * OnSearchListener, narrowing it as they type, or, in the hot-deals mode, submit a keyword that
 * opens HotDealResultActivity. The mode comes from the SEARCH_KEY argument read in onCreate, and
 * onDialogView binds the views before initSearchType loads the list for that mode. Choices go back
 * through onDialogResponse tagged SEARCH_RESULT, while CALL_SERVICE asks the host to fetch data,
 * which it answers by calling refreshDialog or responseFailed. storeList backs the adapter and is
 * rebuilt from the unfiltered originalStoreList on every keystroke.
 */
package com.prirolin.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.prirolin.R;
import com.prirolin.activity.HotDealResultActivity;
import com.prirolin.listener.OnSearchListener;
import com.prirolin.utils.AnimationUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {

    /**
     * Argument key for the mode; the four string constants after it are the modes initSearchType
     * handles.
     */
    public static final String SEARCH_KEY = "search";
    public static final String COUPON_SEARCH = "coupon";
    public static final String DISCOUNT_SEARCH = "discount";
    public static final String SUMMARY_SEARCH = "summary";
    public static final String HOT_DEALS_SEARCH = "hot_deals";
    /**
     * Tags passed to onDialogResponse: SEARCH_RESULT carries the chosen or typed text,
     * CALL_SERVICE carries null and asks the host to load the list.
     */
    public static final String SEARCH_RESULT = "search-result";
    public static final String CALL_SERVICE = "call-service";
    public static final int COUPON_SEARCH_CODE = 112;
    public static final int DISCOUNT_SEARCH_CODE = 113;
    public static final int SUMMARY_SEARCH_CODE = 114;
    public static final int HOT_DEALS_SEARCH_CODE = 115;

    private EditText editSearch;
    private ListView listView;
    private ProgressWheel progressBar;
    private LinearLayout failedLayout;
    private TextView textResult;

    /**
     * Starts empty and is replaced in onCreate, before any view code compares against it.
     */
    private String searchType = "";
    private ArrayAdapter<String> adapter;
    /**
     * storeList is what the ListView shows; originalStoreList is the full set it is refiltered
     * from, so the two must be separate list objects.
     */
    private List<String> storeList;
    private List<String> originalStoreList;
    private OnSearchListener onSearchListener;


    /**
     * The mode travels in the arguments bundle rather than a constructor parameter, so it is still
     * available when the system recreates the fragment.
     */
    public static SearchDialog newInstance(String searchOf) {
        SearchDialog searchDialog = new SearchDialog();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_KEY, searchOf);
        searchDialog.setArguments(bundle);
        return searchDialog;
    }

    private Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_clear:
                    // The clear action does double duty: the first tap empties the search text,
                    // and a tap while it is already empty closes the dialog.
                    if (!editSearch.getText().toString().equals("")) {
                        editSearch.setText("");
                    } else {
                        getDialog().dismiss();
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();

        // A target fragment takes priority. If it does not implement OnSearchListener, the cast
        // failure is swallowed and the listener stays null. Without a target, the activity is cast
        // directly, so that cast throws if the activity does not implement the interface.
        if (getTargetFragment() != null) {
            try {
                onSearchListener = (OnSearchListener) getTargetFragment();
            } catch (ClassCastException ignored) {

            }
        } else {
            onSearchListener = (OnSearchListener) getActivity();
        }
    }

    private void getData() {
        Bundle bundle = getArguments();
        searchType = bundle.getString(SEARCH_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Stretches the window to fill the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.search_dialog;
    }

    @Override
    protected void onDialogView(View contentView) {
        Toolbar searchToolbar = (Toolbar) contentView.findViewById(R.id.toolbar_search);
        searchToolbar.inflateMenu(R.menu.search_dialog);
        searchToolbar.setOnMenuItemClickListener(listener);

        listView = (ListView) contentView.findViewById(R.id.store_list);
        listView.setVisibility(View.VISIBLE);
        editSearch = (EditText) contentView.findViewById(R.id.search_store);
        editSearch.addTextChangedListener(this);
        editSearch.setOnEditorActionListener(actionListener);

        textResult = (TextView) contentView.findViewById(R.id.no_result_found);
        textResult.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_fav_list);
        // The layout also contains a RecyclerView; this dialog configures it but keeps it hidden,
        // showing only the ListView.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        progressBar = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
        failedLayout = (LinearLayout) contentView.findViewById(R.id.failed_layout);
        failedLayout.setOnClickListener(this);

        AnimationUtil.startAnimation(getActivity(), listView, R.anim.abc_slide_in_top);

        // Runs last because each mode touches editSearch or listView, which must already be bound.
        initSearchType();
    }

    /***********************************************
     * NECESSARY SETUP
     **********************************************/
    private void initSearchType() {
        // DONE is the default action key; only the hot-deals case switches it to SEARCH, which is
        // the action actionListener responds to.
        editSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        switch (searchType) {
            // Discount and coupon behave identically: the list is copied, sorted, and fetched from
            // the service if empty.
            case DISCOUNT_SEARCH:
                initData();
                break;
            case COUPON_SEARCH:
                initData();
                break;
            case SUMMARY_SEARCH:
                // Summary mode shows the listener's list in its given order and never requests a
                // service call.
                storeList = onSearchListener.getItemList();
                originalStoreList = new ArrayList<String>(storeList);
                initAdapter();
                break;
            case HOT_DEALS_SEARCH:
                // Hot-deals mode builds no adapter; onTextChanged skips filtering for it and only
                // the keyboard search action is used.
                editSearch.setHint("Search Hot Deals");
                editSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
        }
    }

    /**
     * The adapter is bound to storeList itself, so filter can change that list in place and only
     * needs notifyDataSetChanged.
     */
    private void initAdapter() {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, storeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    /***********************************************
     * SETUP COMPLETE
     **********************************************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (onSearchListener != null) {
            // The item is read from the adapter view, so the position refers to the filtered list
            // the user sees.
            String item = (String) adapterView.getItemAtPosition(i);
            onSearchListener.onDialogResponse(getDialog(), item, SEARCH_RESULT);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The trimmed query is kept as the tag of textResult so onClick can send it as the search
        // term.
        textResult.setTag(charSequence.toString().trim());
        if (!searchType.equals(HOT_DEALS_SEARCH)) {
            filter(charSequence.toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Rebuilds storeList as a case-insensitive substring match on originalStoreList using the
     * default locale. For example, with "Amazon" and "Target", the query "AM" becomes "am", so
     * only "Amazon" is kept. An empty query restores every entry.
     */
    public void filter(String charText) {
        storeList.clear();
        String lowerText = charText.toLowerCase(Locale.getDefault());
        if (lowerText.length() == 0) {
            storeList.addAll(originalStoreList);
        } else {
            for (String text : originalStoreList) {
                if (text.toLowerCase(Locale.getDefault()).contains(lowerText)) {
                    storeList.add(text);
                }
            }
        }
        adapter.notifyDataSetChanged();

        // Refreshes the result row after every filter pass, including the empty-query one, which
        // hides it.
        searchResult(charText);
    }

    private void searchResult(String searchString) {
        String highlight = "";
        String message = "";

        // In discount and coupon modes the row is an action shown whenever text is present,
        // offering to search for the quoted term. In other modes it appears only when nothing
        // matched, as a no-results notice.
        if (searchType.equals(DISCOUNT_SEARCH) || searchType.equals(COUPON_SEARCH)) {
            textResult.setVisibility(searchString.length() > 0 ? View.VISIBLE : View.GONE);
            highlight = "\"" + searchString + "\"";
            message = "Search for " + highlight;
        } else {
            textResult.setVisibility(searchString.length() > 0 && (storeList.size() == 0) ? View.VISIBLE : View.GONE);
            highlight = "\"" + searchString + "\"";
            message = "No cards saved for " + highlight;
        }
        // The whole message and the quoted term are both passed so Common.highlightColor can style
        // the term inside the message on textResult.
        Common.highlightColor(getActivity(), textResult, message, highlight);

    }

    private void initData() {
        // Copies the listener's list so sorting and filtering do not reorder the caller's data.
        storeList = new ArrayList<>(onSearchListener.getItemList());
        if (storeList.size() == 0) {
            // An empty list shows the wheel and asks the host for data, while the empty adapter is
            // still set up. If refreshDialog later calls this again and the list is still empty,
            // the request repeats.
            progressBar.setVisibility(View.VISIBLE);
            onSearchListener.onDialogResponse(getDialog(), null, CALL_SERVICE);
        }
        Collections.sort(storeList);
        originalStoreList = new ArrayList<>(storeList);
        initAdapter();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == textResult.getId()) {
            // Tapping the result row sends the raw typed text as a search result, but only in
            // discount and coupon modes, where the row offers "Search for".
            if (searchType.equals(DISCOUNT_SEARCH) || searchType.equals(COUPON_SEARCH)) {
                String tag = (String) view.getTag();
                onSearchListener.onDialogResponse(getDialog(), tag, SEARCH_RESULT);
            }
        } else if (view.getId() == failedLayout.getId()) {
            // Tapping the failure area retries: the failure view is hidden, the wheel is shown and
            // CALL_SERVICE is sent again.
            failedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            onSearchListener.onDialogResponse(getDialog(), null, CALL_SERVICE);
        }
    }

    public void refreshDialog(String searchOf) {
        // Coupon and discount are interchangeable here: data loaded for either refreshes a dialog
        // in either mode. A summary or hot-deals notice is ignored.
        if ((searchOf.equals(COUPON_SEARCH) || searchOf.equals(DISCOUNT_SEARCH))
                && (searchType.equals(COUPON_SEARCH) || searchType.equals(DISCOUNT_SEARCH))) {
            progressBar.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * The counterpart of refreshDialog for a failed load: it replaces the wheel with the tappable
     * failure area.
     */
    public void responseFailed(String searchOf) {
        if (searchOf.equals(COUPON_SEARCH) || searchOf.equals(DISCOUNT_SEARCH)) {
            progressBar.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
        }
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            String search = editSearch.getText().toString();
            // Acts only in hot-deals mode, on the SEARCH action and with non-empty text. It logs
            // the click to Flurry, opens the results screen with the text as the "keyword" extra,
            // and closes this dialog.
            if (searchType.equals(HOT_DEALS_SEARCH)) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (search != null && search.length() > 0) {
                        FlurryAgent.logEvent("HotDealsSearchClick");
                        Intent intent = new Intent(getActivity(), HotDealResultActivity.class);
                        intent.putExtra("keyword", search);
                        startActivity(intent);
                        getDialog().dismiss();
                        return true;
                    }
                }
            }
            // Returning false leaves every other key action to the default editor handling.
            return false;
        }
    };
}
