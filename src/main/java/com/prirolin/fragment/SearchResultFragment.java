/*
 * Shows the card entries of one store, named by the "StoreName" argument, in a vertical list.
 * onCreate reads the name, onViewCreated sets up the RecyclerView, and onActivityCreated asks
 * MyPocketUIHelper for that store's details and binds them through MyPocketAdapter. Tapping an
 * entry opens StoreViewActivity for it.
 */
package com.prirolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.activity.StoreViewActivity;
import com.prirolin.adapter.DgcAdapter;
import com.prirolin.adapter.MyPocketAdapter;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.Store;
import com.prirolin.uihelper.MyPocketUIHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment implements RecyclerViewClickListener{

    DgcAdapter discountAdapter;
    RecyclerView storeRv;

    Context context;
    private MyPocketUIHelper pocketListHelper;

    private List<Store> cardList;
    MyPocketAdapter pocketAdapter;
    private String storeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        pocketListHelper = new MyPocketUIHelper(context);
        // Without arguments storeName stays null and is still passed on as the single name.
        if(getArguments() != null) storeName = getArguments().getString("StoreName");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_result_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        storeRv = (RecyclerView) view.findViewById(R.id.cardList);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        storeRv.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        storeRv.setLayoutManager(mLayoutManager);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so storeRv already has its layout manager when the adapter is
        // set.
        populateStoreData();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wraps the single store name in a list because the helper takes a list of names; each call
     * builds a new adapter that replaces the previous one, so calling it again rebuilds the list.
     */
    public void populateStoreData(){
        List<String> selectedStores = new ArrayList<String>();
        selectedStores.add(storeName);

        //populate the card List for rendering
        cardList = pocketListHelper.getStoreCardDetails(selectedStores);

        pocketAdapter = new MyPocketAdapter(context, cardList);
        pocketAdapter.setClickListener(this);
        storeRv.setAdapter(pocketAdapter);

    }

    @Override
    public void onItemClicked(Object item, String storeType, View v, int position) {
        // As in the pocket list, the tapped store's name and reported card type go to
        // StoreViewActivity.
        String storeName = ((Store) item).getStoreName();
        Intent intent = new Intent(getActivity(), StoreViewActivity.class);
        intent.putExtra("StoreName", storeName);
        intent.putExtra("CardType", storeType);
        startActivity(intent);
    }
}
