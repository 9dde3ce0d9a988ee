/*
 * Shows a top-aligned, full-width search dialog over the user's favorite merchants and reports
 * whether favorites changed. initSearchType loads the list through DgcUIHelper into an
 * AddFavoriteListAdapter; each text change in the search box runs the adapter's filter, and the
 * adapter calls back searchResult to show or hide the no-result line. Closing via the done item,
 * the clear item on an empty box, or a back key-up goes through onDialogResponse, which reads the
 * adapter's isFavoriteUpdated flag and sends OK or CANCEL to the listener resolved in onCreate.
 */
package com.prirolin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.adapter.AddFavoriteListAdapter;
import com.prirolin.listener.DialogListener;
import com.prirolin.model.Merchant;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.uihelper.MyPocketUIHelper;
import com.prirolin.utils.Common;

import java.util.List;

public class FavoriteDialog extends BaseDialogFragment implements AddFavoriteListAdapter.SearchListener,TextWatcher,DialogInterface.OnKeyListener {

    /**
     * All Constants here
     */
    public static final int FAVORITE_SEARCH_CODE = 0x19b;
    public static final String FAVORITE_TAG = "favorite";
    /**
     * OK and CANCEL are the response strings; OK is sent only when the adapter's isFavoriteUpdated
     * flag is true.
     */
    public static final String CANCEL = "cancel";
    public static final String OK = "ok";

    /**
     * All widget here
     */
    private RecyclerView rvFavList;
    private EditText editSearch;
    private TextView textResult;
    private AddFavoriteListAdapter favoriteListAdapter;
    private DialogListener dialogListener;

    /**
     * All Helper init here
     */
    DgcUIHelper dgcHelper;
    MyPocketUIHelper myPocketHelper;


    public static FavoriteDialog newInstance() {
        return new FavoriteDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Target fragment first, with a failed cast leaving the listener null; otherwise the
        // activity, whose failed cast throws ClassCastException.
        if(getTargetFragment() != null){
            try{
                this.dialogListener = (DialogListener) getTargetFragment();
            }catch(ClassCastException e){}
        }else{
            this.dialogListener = (DialogListener) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Registering the key listener lets back presses reach onKey before the dialog's default
        // handling.
        dialog.setOnKeyListener(this);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Gravity is written straight into the window's attributes; TOP pins the dialog to the top
        // of the screen.
        dialog.getWindow().getAttributes().gravity = Gravity.TOP;
        return dialog;
    }

    @Override
    protected void onDialogView(View view) {

        //Initialize Toolbar and Menu
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_search);
        toolbar.inflateMenu(R.menu.favorite_dialog);
        toolbar.setOnMenuItemClickListener(listener);

        //Initialize Favorite List
        rvFavList = (RecyclerView) view.findViewById(R.id.rv_fav_list);
        rvFavList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvFavList.setLayoutManager(mLayoutManager);

        //Initialize Search Edit
        editSearch = (EditText) view.findViewById(R.id.search_store);
        editSearch.addTextChangedListener(this);

        //Initialize No Search Result
        textResult = (TextView) view.findViewById(R.id.no_result_found);

        //Initialize Merchant Based in search type
        initSearchType();
    }


    /**
     * Initialize Favorite List
     */
    private void initSearchType() {
        dgcHelper=new DgcUIHelper(getActivity());
        // rvFavList already has its layout manager here, because onDialogView sets it before
        // calling initSearchType.
        List<Merchant> merchantArrayList=dgcHelper.getFavoriteMerchantList();
        favoriteListAdapter=new AddFavoriteListAdapter(getActivity(),this,merchantArrayList);
        rvFavList.setAdapter(favoriteListAdapter);
    }

    /**
     * The text is trimmed before filtering, so for example "  abc " is filtered as "abc".
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        //Search Merchant base in string
        favoriteListAdapter.getFilter().filter(charSequence.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Show or hide the no-result message for the searched name
     * @param name
     * @param hasResult
     */
    @Override
    public void searchResult(String name, boolean hasResult) {
        // A true flag shows the message, e.g. name abc gives the text No cards saved for "abc"
        // with "abc" highlighted by Common.highlightColor; false hides it.
        if (hasResult) {
            String quotedName="\""+name+"\"";
            String no_data_found = "No cards saved for " + quotedName;
            textResult.setVisibility(View.VISIBLE);
            Common.highlightColor(getActivity(), textResult,no_data_found,quotedName);
        } else {
            textResult.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.search_dialog;
    }

    /**
     * Menu Option item click listener
     */
    private Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            int itemId = item.getItemId();
            // Clear acts in two steps: with text present it only empties the box, which triggers
            // onTextChanged again, and with an empty box it closes the dialog like done.
            if (itemId == R.id.action_clear) {
                if (editSearch.getText().toString().equals("")) {
                    onDialogResponse();
                } else {
                    editSearch.setText("");
                }
                return true;
            } else if (itemId == R.id.action_done) {
                onDialogResponse();
                return true;
            }
            // Returning false leaves any other menu item to default handling.
            return false;
        }
    };

    /**
     * On Key Event
     * @param dialog
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // This runs for both key-down and key-up; only the key-up reports, so one back press
        // reports once. Returning false lets the default back handling still run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onDialogResponse();
        }
        return false;
    }

    /**
     * On Response to Previous Fragment
     */
    public void onDialogResponse() {
        // Casts the RecyclerView's adapter, which initSearchType set, so this must only run after
        // onDialogView.
        boolean isUpdated=((AddFavoriteListAdapter)rvFavList.getAdapter()).isFavoriteUpdated;
        // Without a listener nothing is reported and the dialog is not dismissed here.
        if (this.dialogListener != null) {
            this.dialogListener.onDialogResponse(getDialog(), null, isUpdated ? OK: CANCEL);
            // Dismissed after the listener returns, so the listener still receives an open dialog.
            getDialog().dismiss();
        }
    }
}
