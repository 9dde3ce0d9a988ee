/*
 * Lists merchants as a RecyclerView of checkboxes; checking or unchecking one adds or removes that
 * merchant as a favorite through DgcUIHelper and sets isFavoriteUpdated. The adapter itself
 * listens to every checkbox, and each checkbox's tag holds its bound position, which
 * onCheckedChanged uses to find the merchant in the list now shown. DgcFilter searches a copy
 * taken at construction by case-insensitive substring. It replaces the shown list with the result
 * and tells the SearchListener the query and whether nothing matched.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.model.Merchant;
import com.prirolin.uihelper.DgcUIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddFavoriteListAdapter extends RecyclerView.Adapter<AddFavoriteListAdapter.FavoriteViewHolder>
        implements Filterable, CompoundButton.OnCheckedChangeListener{

    /**
     * merchantList is what is shown and may be a filter result; backupMerchantList is the full
     * copy the filter searches. Both hold the same Merchant objects, so favorite flags set while
     * filtered stay set after the filter is cleared.
     */
    private List<Merchant> merchantList,backupMerchantList;
    private DgcFilter dgcFilter;
    private DgcUIHelper dgcHelper;
    /**
     * Set on the first user toggle; this adapter never resets it.
     */
    public boolean isFavoriteUpdated;
    private SearchListener searchListener;

    /*******************
     * Constructor
     *******************/
    public AddFavoriteListAdapter(Context context, SearchListener searchListener, List<Merchant> businessDetailsList){
        this.searchListener=searchListener;
        this.merchantList=businessDetailsList;
        this.backupMerchantList=new ArrayList<Merchant>(businessDetailsList);
        dgcHelper=new DgcUIHelper(context);
    }

    @Override
    public int getItemCount() {
        return this.merchantList.size();
    }

    public Merchant getItem(int position){
        return merchantList.get(position);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(parent.getContext());
        View view = layoutInflaterAndroid.inflate(R.layout.favorite_list_item_check_1, parent, false);
        return new FavoriteViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        Merchant merchant = merchantList.get(position);
        // A position in the current, possibly filtered, list, which onCheckedChanged reads back.
        holder.chkFavStore.setTag(position);
        holder.chkFavStore.setText(merchant.getMerchantName());
        // Recycled holders keep their listener, so this call reaches onCheckedChanged with the new
        // tag already in place.
        holder.chkFavStore.setChecked(merchant.isFavorite());
    }/*End of onBindViewHolder*/

    @Override
    public Filter getFilter() {
        if(dgcFilter==null){
            dgcFilter=new DgcFilter();
        }
        return dgcFilter;
    }/*End of getFilter*/

    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public CheckBox chkFavStore;

       /*******************
        * Constructor
        *******************/
        public FavoriteViewHolder(View view,CompoundButton.OnCheckedChangeListener listener) {
            super(view);
            chkFavStore = (CheckBox) view.findViewById(android.R.id.checkbox);
            // The same listener, the adapter, serves every row.
            chkFavStore.setOnCheckedChangeListener(listener);
        }
    }/*End of FavoriteViewHolder*/

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Read before the press check, so binding must have set the tag first.
        int position = (Integer)compoundButton.getTag();
        Merchant merchant = getItem(position);

        // only react to changes made by the user, not by binding
        if(compoundButton.isPressed()){
            isFavoriteUpdated=true;
            if(isChecked){
                dgcHelper.addFavorite(merchant.getMerchantName());
                merchant.setFavorite(true);
            }else{
                dgcHelper.removeFavorite(merchant.getMerchantName());
                merchant.setFavorite(false);
            }
        }
    }

    public class DgcFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            if( constraint.length() == 0 ){ //no search term
                results.values = backupMerchantList;
                results.count = backupMerchantList.size();
            }else{
                List<Merchant> tempStoreList = new ArrayList<Merchant>();
                for(Merchant d : backupMerchantList ){
                    if(d.getMerchantName().toLowerCase(Locale.getDefault()).contains(filterString))
                        tempStoreList.add(d);
                }
                results.values = tempStoreList;
                results.count = tempStoreList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            if(searchListener != null){
                searchListener.searchResult(charSequence.toString(),(filterResults.count == 0));
            }
            // With an empty query the shown list becomes the backup list itself.
            merchantList = (List<Merchant>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Notified with the search query and whether the filter found no match.
     */
    public interface SearchListener{
        public void searchResult(String query, boolean isEmpty);
    }
}
