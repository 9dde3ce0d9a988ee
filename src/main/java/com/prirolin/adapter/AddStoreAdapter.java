/*
 * mSectionIndices holds the position where each run of names with the same lowercase first
 * character begins, and mSectionLetters holds the uppercase first letter of each run. Both are
 * derived from storeList and are rebuilt each time publishResults replaces it. Sticky headers show
 * each name's first character, colored by cardType. Filtering always searches the copy taken at
 * construction.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prirolin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A store-name list with sticky letter headers and fast-scroll sections. The sections are built
 * from the list shown (the constructor's, then each filter result), which is expected to be
 * grouped by first letter.
 */
public class AddStoreAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter, SectionIndexer,Filterable {
    private LayoutInflater mInflater;
    /**
     * Example: ["apple", "avocado", "banana", "cherry"] gives [0, 2, 3].
     */
    private int[] mSectionIndices;
    /**
     * For the same example: ['A', 'B', 'C'], one per entry of mSectionIndices.
     */
    private Character[] mSectionLetters;
    /**
     * storeList is what is shown and may be a filter result; originalList is the full copy that
     * filtering searches.
     */
    List<String> storeList,originalList;
    private CardNameFilter cardNameFilter;
    private AddFavoriteListAdapter.SearchListener searchListener;
    String cardType;
    Resources res;

    /*******************
     * Constructor
     *******************/
    public AddStoreAdapter(Context context,AddFavoriteListAdapter.SearchListener searchListener,String cardType,List<String> storeList) {
        super(context, android.R.layout.simple_list_item_1, storeList);
        this.searchListener = searchListener;
        this.cardType=cardType;
        res=context.getResources();
        mInflater = LayoutInflater.from(context);
        this.storeList=storeList;
        this.originalList=new ArrayList<String>(this.storeList);
        // Indices must come first, since getSectionLetters reads mSectionIndices.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Walks the list once and starts a section whenever the lowercase first character differs from
     * the one before it, so separated runs of one letter become separate sections. An empty list
     * gives no sections, and every name must have at least one character.
     */
    private int[] getSectionIndices() {
        if (storeList.isEmpty()) {
            return new int[0];
        }

        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        char lastFirstChar = storeList.get(0).toLowerCase().charAt(0);
        sectionIndices.add(0);

        for (int i = 1; i < storeList.size(); i++) {
            if (storeList.get(i).toLowerCase().charAt(0) != lastFirstChar) {
                lastFirstChar = storeList.get(i).toLowerCase().charAt(0);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = storeList.get(mSectionIndices[i]).toUpperCase().charAt(0);
        }
        return letters;
    }

    /**
     * Overridden together with getItem so that the filtered storeList, not the list handed to
     * super, decides the rows.
     */
    @Override
    public int getCount() {
        return storeList.size();
    }

    @Override
    public String getItem(int position) {
        return storeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.sticky_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        CharSequence header = storeList.get(position).subSequence(0, 1);
        holder.text.setText(header);

        if(cardType.equals("L")){
            holder.text.setTextColor(res.getColor(R.color.green));
        }else if(cardType.equals("C")){
            holder.text.setTextColor(res.getColor(R.color.purple));
        }else {
            holder.text.setTextColor(res.getColor(R.color.red));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose first characters are equal, case included, share one header id and so one
        // header.
        CharSequence s=storeList.get(position).subSequence(0, 1);
        return s.charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        }
        else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
       return mSectionLetters;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /********************************************************
     * Search capability
     ********************************************************/
    @Override
    public Filter getFilter() {
        if(cardNameFilter==null){
            cardNameFilter= new CardNameFilter();
        }
        return cardNameFilter;
    }

    private class CardNameFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if( constraint == null || constraint.length() == 0 ){ //no search term
                results.values = originalList;
                results.count = originalList.size();
            }else{
                String filterString = constraint.toString().toLowerCase(Locale.getDefault());
                List<String> tempStoreList = new ArrayList<String>();
                for(String d : originalList ){
                    if(d.toLowerCase(Locale.getDefault()).contains(filterString))
                        tempStoreList.add(d);
                }
                results.values = tempStoreList;
                results.count = tempStoreList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null search term is reported as an empty query.
            searchResult(constraint == null ? "" : constraint.toString(), results.count == 0);
            // The section arrays are rebuilt for the filtered list.
            storeList = (ArrayList<String>) results.values;
            // Both branches above produce ArrayLists, so the cast holds, and the sections are
            // rebuilt before the view is told to redraw.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
            notifyDataSetChanged();

        }

        /**
         * Forwards to the SearchListener only when one was given.
         */
        public void searchResult(String query, boolean isEmpty) {
            if(searchListener != null){
                searchListener.searchResult(query,isEmpty);
            }
        }
    }
}
