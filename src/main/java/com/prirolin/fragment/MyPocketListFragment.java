/*
 * Shows the user's saved stores in a RecyclerView and handles adding and searching them. Data
 * comes from MyPocketUIHelper on every resume and is pushed into MyPocketAdapter. The storeList
 * field keeps the last full list, so a search can filter it and the back key can restore it. The
 * floating button and a one-time preference flag open CardDialog, and onDialogResponse maps its
 * types "L", "G" or "C" to starting AddStoreActivity for a result. A "saved" result reloads the
 * list and notifies an insertion, which the data observer turns into a scroll and a highlight.
 */
package com.prirolin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirolin.R;
import com.prirolin.activity.AddStoreActivity;
import com.prirolin.activity.StoreViewActivity;
import com.prirolin.adapter.MyPocketAdapter;
import com.prirolin.dialog.CardDialog;
import com.prirolin.dialog.SearchDialog;
import com.prirolin.listener.DialogListener;
import com.prirolin.listener.OnSearchListener;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.Store;
import com.prirolin.uihelper.MyPocketUIHelper;
import com.prirolin.utils.Constants;
import com.prirolin.utils.FlurryUtil;
import com.prirolin.utils.MyRecyclerScroll;
import com.prirolin.utils.PzSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, search, dialog and key listener, so each callback below runs on this one
 * instance and shares its fields.
 */
public class MyPocketListFragment extends Fragment implements RecyclerViewClickListener, View.OnClickListener, OnSearchListener, DialogListener, View.OnKeyListener {

    private final String TAG = this.getClass().getSimpleName();
    private RecyclerView rvStore;
    private ImageView noStoreImg;
    /**
     * Set to a new empty list in initAdapter, then replaced by the helper's list on each load;
     * getItemList, the search filter and the back key all read it as the full unfiltered set.
     */
    private List<Store> storeList;
    private FloatingActionButton fab;

    private Context context;
    private MyPocketAdapter pocketAdapter;
    private MyPocketUIHelper pocketHelper;
    /**
     * Used by the "D" dialog answer and after a saved card.
     */
    private DemoCallBack demoCallBack;

    /**
     * Registered on the adapter in initAdapter; turns insert and change notifications into a
     * scroll to the first affected row followed by a highlight, while whole-data changes only log.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            Log.i(TAG,"####onChanged");
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onHighlightItem(positionStart);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onHighlightItem(positionStart);
        }

        // Scrolls so row start sits at the top with zero offset, then waits 500 ms for layout
        // before looking up its holder; if the row is not bound by then, nothing is highlighted.
        // For start 3, row 3 becomes the first visible row and is then rebound with its
        // highlighted flag set.
        private void onHighlightItem(final int start) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvStore.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(start, 0);

            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder = rvStore.findViewHolderForAdapterPosition(start);
                    if(viewHolder != null) {
                        pocketAdapter.getItem(start).setHighlighted(true);
                        // Binding directly instead of notifying a change avoids a fresh change
                        // event, which this observer would answer with another scroll and
                        // highlight.
                        pocketAdapter.onBindViewHolder(viewHolder,start);
                    }
                }
            }, 500);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DemoCallBack leaves demoCallBack null; only the cast
            // failure is logged.
            this.demoCallBack = (DemoCallBack) context;
        } catch (ClassCastException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity serves as context for the helper here and for the adapter and layout
        // manager built later.
        context = getActivity();
        pocketHelper = new MyPocketUIHelper(context);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mypocket_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rvStore = (RecyclerView) view.findViewById(R.id.cardList);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        noStoreImg = (ImageView)view.findViewById(R.id.img_no_store);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rvStore.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rvStore.setLayoutManager(mLayoutManager);

        // Add and remove animations each last 1000 ms, so the observer's 500 ms highlight delay
        // starts while an insertion is still animating.
        rvStore.setItemAnimator(new DefaultItemAnimator());
        rvStore.getItemAnimator().setAddDuration(1000);
        rvStore.getItemAnimator().setRemoveDuration(1000);

        // Scrolling moves the add button through rvScrollListener's show and hide.
        rvStore.addOnScrollListener(rvScrollListener);
        fab.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG,"####onActivityCreated");
        setHasOptionsMenu(true);
        // The adapter must exist before onResume calls initializeData, which feeds it;
        // onActivityCreated runs first.
        initAdapter();

        // The add dialog opens automatically once; clearing the flag right after keeps later
        // launches from showing it again.
        if (PzSharedPreferences.isShowDialog()) {
            showCustomAddDialog();
            PzSharedPreferences.setShowDialog(false);
        }

        // take focus so the back key reaches this fragment's key listener
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Initialize adapter
     */
    private void initAdapter() {
        storeList = new ArrayList<Store>();
        pocketAdapter = new MyPocketAdapter(context, storeList);
        pocketAdapter.setClickListener(this);
        pocketAdapter.registerAdapterDataObserver(observer);
        rvStore.setAdapter(pocketAdapter);

    }

    /**
     * Get all stores for the data load
     * Initialize the view using the data retrieved
     * <p>
     * The list is stored in instance variable for
     * later used in search operation further.
     */
    private void initializeData() {
        // Runs on every resume and after a saved card, so the field follows the helper's current
        // stores, and the empty-state image follows its size.
        storeList = pocketHelper.getStoreList();
        pocketAdapter.addItem(storeList);
        checkCardCountList();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // A GONE button marks that a filtered search result is showing, since the search-result
        // branch hides it; back then restores the full list and the button and consumes the key,
        // otherwise the key is left for the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && fab.getVisibility() == View.GONE) {
            pocketAdapter.addItem(storeList);
            fab.show();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onItemClicked(Object item, String storeType, View v, int position) {
        // Opens the store screen with the tapped store's name and the card type the adapter
        // reports.
        String storeName = ((Store) item).getStoreName();
        Intent intent = new Intent(getActivity(), StoreViewActivity.class);
        intent.putExtra("StoreName", storeName);
        intent.putExtra("CardType", storeType);
        startActivity(intent);
    }

    @Override
    public void onDialogResponse(DialogInterface dialog, Object object, String type) {
        // Types "L", "G" and "C" go to AddStoreActivity with the type as extra; "D" shows the demo
        // without dismissing; any other type is ignored.
        if (type.equals("L") || type.equals("G") || type.equals("C")) {
            gotoAddStore(type);
            dialog.dismiss();
        } else if (type.equals("D")) {
            demoCallBack.showDemo();
        } else if (type.equals("search-result")) {
            String storeName = (String)object;
            // Keeps only stores whose name equals the chosen name exactly, e.g. picking "Cafe"
            // keeps every stored entry named "Cafe" but not "Cafe Two"; the button hides so back
            // can undo the filter.
            List<Store> filteredList = new ArrayList<Store>();
            //populate the store List for rendering
            for (Store selectedStore : storeList) {
                if (selectedStore.getStoreName().equals(storeName)) {
                    filteredList.add(selectedStore);
                }
            }
            pocketAdapter.addItem(filteredList);
            fab.hide();
            dialog.dismiss();
        }
    }

    @Override
    public List<String> getItemList() {
        // Supplies the search choices: one name per stored entry, in list order, duplicates
        // included, read from the full list even while a filter is shown.
        List<String> storeList = new ArrayList<String>();
        for (Store store : this.storeList) {
            storeList.add(store.getStoreName());

        }
        return storeList;
    }

    @Override
    public Object getObject() {
        // No object is handed to dialogs.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Constants.ADD_STORE is the request code used by gotoAddStore. Any other result is ignored.
        if (requestCode == Constants.ADD_STORE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    updateStore(data);
                }
            }
        }
    }

    /**
     * Only a "saved" result acts: it shows the demo, reloads from the helper and then marks the
     * new store as inserted.
     */
    private void updateStore(Intent data) {
        String cardResult = data.getStringExtra("CardResult");
        String storeName = data.getStringExtra("StoreName");
        if (cardResult.equals("saved")) {
            demoCallBack.showDemo();
            initializeData();
            update(storeName);
        }
    }

    private void update(String storeName) {
        // The position comes from the helper's full name list, so it matches the adapter row only
        // when both share one order; notifyItemInserted reaches the observer, which scrolls to and
        // highlights that row. If the name is absent no notification is sent, but the analytics
        // update still runs.
        List<String> storeNames = pocketHelper.getAllStoreNameList();
        int index= 0;
        for(index = 0;index <storeNames.size();index++) {
            if(storeNames.get(index).equals(storeName)) {
                pocketAdapter.notifyItemInserted(index);
                break;
            }
        }

        FlurryUtil.updateCardsFlurry(context);
    }

    @Override
    public void onResume() {
        Log.i(TAG,"####onResume");
        // The button comes back on each resume, and the list is reloaded from the helper each time
        // the fragment returns to the foreground.
        if (fab != null) fab.show();
        initializeData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == fab) {
            showCustomAddDialog();
        }
    }

    private void showCustomAddDialog() {
        CardDialog addDialog = CardDialog.getInstance();
        // Request code 100 for the add dialog. The search dialog uses SearchDialog.SUMMARY_SEARCH_CODE.
        addDialog.setTargetFragment(this, 100);
        addDialog.show(getFragmentManager(), "addDialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mypocket_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search dialog opens in "summary" mode and targets this fragment with
        // SearchDialog.SUMMARY_SEARCH_CODE.
        if (item.getItemId() == R.id.search_btn) {
            SearchDialog dialog =  SearchDialog.newInstance("summary");
            dialog.setTargetFragment(this, SearchDialog.SUMMARY_SEARCH_CODE);
            dialog.show(getFragmentManager(), "search");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created with the instance like every field initializer, so it is ready when onViewCreated
     * registers it even though it appears later in the class.
     */
    private MyRecyclerScroll rvScrollListener =  new MyRecyclerScroll() {
        @Override
        public void show() {
            fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }

        @Override
        public void hide() {
            // Slides the button down by its own height plus 18 px, e.g. 168 + 18 = 186, moving it
            // past its resting place; show returns the translation to 0.
            fab.animate().translationY(fab.getHeight() + 18).setInterpolator(new AccelerateInterpolator(2)).start();
        }
    };

    /**
     * Implemented by the host activity to show the demo and reached through demoCallBack.
     */
    public interface DemoCallBack {
        void showDemo();
    }

    private void gotoAddStore(String type) {
        Intent addStoreIntent = new Intent(getActivity(), AddStoreActivity.class);
        addStoreIntent.putExtra("CardType", type);
        // Using Constants.ADD_STORE as the request code routes the outcome back to
        // onActivityResult.
        startActivityForResult(addStoreIntent, Constants.ADD_STORE);
    }

    private void checkCardCountList() {
        // The empty-store image shows when the list is null or empty and is gone otherwise.
        noStoreImg.setVisibility(storeList != null && storeList.size() > 0?View.GONE:View.VISIBLE);
    }
}
