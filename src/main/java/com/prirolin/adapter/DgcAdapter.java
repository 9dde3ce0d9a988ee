/*
 * Lists discount cards in a RecyclerView, with an optional ad row at the top and a footer row at
 * the end. The item count is the list size plus one. getItemViewType maps position 0 to the ad
 * layout when ads are on and a null placeholder is present, the last position to the progress
 * footer, and every other position to a card row. Each card row shows its vendors as rows built
 * from the card's vendor map; tapping a vendor opens its URL directly, or through a popup list
 * when it has several cards. Binding the ad row starts one background runner that posts an ad
 * refresh to the UI thread every minute until stopAd.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.AdViewVH;
import com.prirolin.model.DgcVH;
import com.prirolin.model.DiscountCard;
import com.prirolin.model.ProgressVH;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.FlurryUtil;
import com.prirolin.utils.PZAdConfigUtil;
import com.prirolin.utils.PzSharedPreferences;
import com.prirolin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DgcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private Context context;
    private List<DiscountCard> dgcList;
    private RecyclerViewClickListener rvClickListener;
    private NativeAd nativeAd;
    /**
     * The tab this list belongs to; on tab 3 the footer's progress wheel is hidden.
     */
    private int tabPosition;
    /**
     * Turned on when a runner starts and off by stopAd; the runner thread checks it before each
     * pass.
     */
    private boolean isThreadRunning;
    /**
     * The registered runner, if any. Its presence keeps initNativeAdRunner from starting another,
     * and each runner keeps looping only while it is still this value.
     */
    private Runnable myNativeAdRunnableThread;
    private boolean isAdEnable = false;

    private PZAdConfigUtil adConfigUtil = new PZAdConfigUtil();

    /**
     * View type ids; PROGRESS_VIEW marks the extra footer row that follows the last list element.
     */
    private static final int AD_VIEW = 3;
    private static final int DGC_VIEW = 1;
    private static final int PROGRESS_VIEW = 2;

    private CardView adParentCV;
    private LinearLayout nativeAdLayout;

    public DgcAdapter(Context context, int selTabPosition, List<DiscountCard> dgcList) {
        this.context = context;
        this.dgcList = dgcList;
        this.tabPosition = selTabPosition;
    }

    /**
     * With ads on, puts a null at index 0 when the list is empty or its first element is not
     * already null, so placeholders never stack. Example: [a] becomes [null, a], and a second call
     * sees null at 0 and leaves it. Passing false leaves an existing placeholder in place.
     */
    public void setAdEnable(boolean adEnable) {
        isAdEnable = adEnable;
        if(isAdEnable == false) return;

        if(dgcList.size() == 0 || dgcList.get(0) != null)
            dgcList.add(0,null);
    }

    public void setClickListener(RecyclerViewClickListener rvClickListener) {
        this.rvClickListener = rvClickListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the progress footer, so an empty list still yields a count of 1.
        return dgcList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad row also needs a null somewhere in the list. Example: [null, a, b] with ads on
        // gives 0 as ad, 1 and 2 as cards and 3 as footer; an empty list with ads off gives a
        // single footer at 0.
        if(position == 0  && isAdEnable && dgcList.contains(null))  return AD_VIEW;

        if(position == dgcList.size())  return PROGRESS_VIEW;
        else return DGC_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates ad_view_row, dgc_item_row or progressbar by view type; any type other than
        // AD_VIEW and DGC_VIEW gets the footer layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder vh;

        if(viewType == AD_VIEW) {
            View view = inflater.inflate(R.layout.ad_view_row, parent, false);
            vh = new AdViewVH(view);
            return vh;
        }

        if(viewType == DGC_VIEW) {
            View view = inflater.inflate(R.layout.dgc_item_row, parent, false);
            vh = new DgcVH(view);
        }
        else {
            View view = inflater.inflate(R.layout.progressbar, parent, false);
            vh = new ProgressVH(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. The footer is touched only on tab 3, where its progress
        // wheel is hidden; on other tabs it stays as inflated.
        if(holder instanceof AdViewVH) {
            onBindADVH(holder, position);
        }

        else if(holder instanceof DgcVH)
            onBindDgcViewholder(holder, position);

        else if (holder instanceof ProgressVH && tabPosition == 3) {
            ((ProgressVH) holder).progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * The row and its favourite toggle both carry the position as tag. The row's id is set to
     * item_view so onClick can tell the two apart.
     */
    private void onBindDgcViewholder(RecyclerView.ViewHolder holder, int position) {
        DgcVH dgcVH = (DgcVH) holder;
        dgcVH.itemView.setOnClickListener(this);
        dgcVH.itemView.setId(R.id.item_view);
        dgcVH.itemView.setTag(position);

        dgcVH.chkFavStore.setTag(position);
        dgcVH.chkFavStore.setOnClickListener(this);

        DiscountCard dgc = getItem(position);

        dgcVH.textTitle.setText(dgc.getCardName());


        // The toggle's selected state mirrors getCardFav() == 1; onClick later reads that state to
        // decide whether to add or remove the favourite.
        if(dgc.getCardFav() == 1) {
            dgcVH.chkFavStore.setSelected(true);
        }
        else {
            dgcVH.chkFavStore.setSelected(false);
        }

        inflateVendorList(dgc.getVendorMap(), dgcVH);

    }

    /**
     * Old vendor rows are removed first, because a recycled holder still holds the rows of the
     * card it showed before. Each vendor key gets one row named after the key, with one text per
     * card as type - discount%; for example, type "Gold" with discount 10 shows "Gold - 10%". An
     * empty map hides the list and shows the no-discount text instead.
     */
    private void inflateVendorList(Map<String, List<DiscountCard>> vendorMap, DgcVH dgcVH) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dgcVH.llVendorList.removeAllViews();

        if(vendorMap.size() > 0) {
            dgcVH.llVendorList.setVisibility(View.VISIBLE);
            dgcVH.textNoDiscount.setVisibility(View.GONE);
            Set<Map.Entry<String, List<DiscountCard>>> entrySet = vendorMap.entrySet();
            for (Map.Entry<String, List<DiscountCard>> entry : entrySet) {
                List<DiscountCard> discountCardList = entry.getValue();

                View vendorView = inflater.inflate(R.layout.dgc_hz_scroll_row, dgcVH.llVendorList, false);
                TextView vendorNameTV = (TextView) vendorView.findViewById(R.id.text_vendor_name);
                LinearLayout llCardType = (LinearLayout) vendorView.findViewById(R.id.ll_card_type);

                vendorNameTV.setText(entry.getKey());

                for (DiscountCard discountCard : discountCardList) {
                    View cardTypeView = inflater.inflate(R.layout.simple_text_view, llCardType, false);
                    TextView textCardType = (TextView) cardTypeView.findViewById(R.id.simple_text1);
                    textCardType.setPadding(3,3,3,3);
                    textCardType.setText(discountCard.getVendorCardType()+" - "+discountCard.getVendorDiscount()+"%");
                    llCardType.addView(cardTypeView);
                }

                // The row's colour is chosen by DgcUIHelper from the vendor name.
                DgcUIHelper.applyCardColor(context, vendorView, entry.getKey());

                dgcVH.llVendorList.addView(vendorView);

                // The vendor's card list is the view's tag; onClick reads it back when the view's
                // id is card_view.
                vendorView.setOnClickListener(this);
                vendorView.setTag(discountCardList);
            }
        }
        else {
            dgcVH.llVendorList.setVisibility(View.GONE);
            dgcVH.textNoDiscount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one label per card as vendor - type - discount% and shows the labels in a full-screen
     * popup with a transparent background. A tap on a label logs that card's vendor name through
     * FlurryUtil and opens the card's URL. Because the popup is outside-touchable and focusable,
     * an outside tap or the back key can dismiss it.
     */
    private void showPopupWindow(View view, final List<DiscountCard> discountList) {
        List<String> vendorList = new ArrayList<>();

        for(DiscountCard discountCard : discountList) {
            vendorList.add(discountCard.getVendorName()+" - "+discountCard.getVendorCardType()+" - "+discountCard.getVendorDiscount()+"%");
        }

        PopupWindow popupWindow = new PopupWindow(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The clicked view must be a ViewGroup for this cast; it only supplies layout params,
        // since attachToRoot is false and the view gains no child.
        View rootView = inflater.inflate(R.layout.simple_list_view, (ViewGroup) view, false);
        popupWindow.setContentView(rootView);

        ListView mylist = (ListView) rootView.findViewById(R.id.lv_simple);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,android.R.id.text1, vendorList);
        mylist.setAdapter(adapter);

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlurryUtil.updateDGCvendorFlurry(discountList.get(position).getVendorName());

                callWebIntent(discountList.get(position).getVendorUrl());
            }
        });

        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it.
     */
    protected void callWebIntent(String url) {
        Intent goWebIntent = new Intent(Intent.ACTION_VIEW);
        goWebIntent.setData(Uri.parse(url));
        context.startActivity(goWebIntent);
    }

    /**
     * Does nothing until a listener has been set.
     */
    private void onItemClicked(Object item, String type, View view, int position) {
        if(rvClickListener != null) {
            rvClickListener.onItemClicked(item, type, view, position);
        }
    }

    /**
     * Each bind of the ad row replaces the stored views, so the runner refreshes the most recently
     * bound ad holder.
     */
    private void onBindADVH(RecyclerView.ViewHolder holder, int position) {
        AdViewVH adViewVH = (AdViewVH) holder;
        adParentCV = adViewVH.parentCV;
        nativeAdLayout = adViewVH.nativeAdLayout;
        adConfigUtil.setPreviousAdLayout(adParentCV, nativeAdLayout);
        initNativeAdRunner();
    }


    /**
     * While a runner is registered, further binds only update the views; a new thread starts only
     * after stopAd has cleared the field.
     */
    private void initNativeAdRunner() {
        if(myNativeAdRunnableThread != null) {
            return;
        }
        isThreadRunning = true;
        myNativeAdRunnableThread = new DGCNativeAdRunner();
        new Thread(myNativeAdRunnableThread).start();
    }

    /**
     * Clearing the field makes the running loop's identity test fail on its next pass, and lets
     * the next ad bind start a new runner.
     */
    public void stopAd() {
        if(myNativeAdRunnableThread != null) {
            myNativeAdRunnableThread = null;
        }
        isThreadRunning = false;
    }

    @Override
    public void onClick(View v) {
        // A row tap passes the card, a null type and the row view itself to the listener.
        if(v.getId() == R.id.item_view) {
            int position = (int) v.getTag();
            onItemClicked(getItem(position), null, v, position);
        }
        else if(v.getId() == R.id.card_view) {
            // A vendor with more than one card opens the popup; with exactly one card, its vendor
            // is logged and its URL opened directly.
            List<DiscountCard> discountCardList = (List<DiscountCard>) v.getTag();
            if(discountCardList.size() > 1) {
                showPopupWindow(v, discountCardList);
            }
            else {
                FlurryUtil.updateDGCvendorFlurry(discountCardList.get(0).getVendorName());
                callWebIntent(discountCardList.get(0).getVendorUrl());
            }
        }
        else if(v.getId() == R.id.chk_fav_store) {
            // The selected state before the flip gives the current status: selected means the card
            // was a favourite and is now removed. Example: a selected toggle turns unselected,
            // removeFavorite is called and the card's fav value becomes 0.
            int position = (int) v.getTag();
            DiscountCard dgc = getItem(position);

            DgcUIHelper dgch = new DgcUIHelper(context);

            boolean boolLike = v.isSelected();
            v.setSelected(!boolLike);

            if(boolLike) {
                dgch.removeFavorite(dgcList.get(position));
                dgc.setCardFav(0);

                ToastUtil.makeToast(context, R.drawable.ic_favorite_border_grey_svg, dgc.getCardName()+" "+context.getResources().getString(R.string.remove_favorite_msg));
            }
            else {
                dgch.addFavorite(dgcList.get(position));
                dgc.setCardFav(1);

                ToastUtil.makeToast(context, R.drawable.ic_favorite_red_svg, dgc.getCardName()+" "+context.getResources().getString(R.string.add_favorite_msg));
            }

            // Records that favourites changed, whichever way the toggle went.
            PzSharedPreferences.setFavUpdated(true);
        }
    }

    /**
     * Acts only while the button is pressed by the user, so programmatic changes to its checked
     * state add or remove nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (int) buttonView.getTag();
        DiscountCard dgc = getItem(position);

        DgcUIHelper dgch = new DgcUIHelper(context);

        if(buttonView.isPressed()) {
            if(isChecked) {
                dgch.addFavorite(dgcList.get(position));
                dgc.setCardFav(1);

                ToastUtil.makeToast(context, R.drawable.ic_favorite_red_svg, dgc.getCardName()+" "+context.getResources().getString(R.string.add_favorite_msg));
            }
            else {
                dgch.removeFavorite(dgcList.get(position));
                dgc.setCardFav(0);
                ToastUtil.makeToast(context, R.drawable.ic_favorite_border_grey_svg, dgc.getCardName()+" "+context.getResources().getString(R.string.remove_favorite_msg));
            }
            PzSharedPreferences.setFavUpdated(true);
        }
    }

    /**
     * Takes the new list by reference; with ads off, its first null is removed. The footer row is
     * still counted after the list.
     */
    public void addItem(List<DiscountCard> dgcList) {
        this.dgcList = dgcList;
        if(isAdEnable == false) this.dgcList.remove(null);
        notifyDataSetChanged();
    }

    /**
     * The position indexes the list including the placeholder. notifyItemRemoved keeps the footer
     * in place; the rows after it are rebound, so their position tags follow the list.
     */
    public void removeItem(int position) {
        dgcList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Also clears the placeholder, so afterwards only the footer row remains (count 1) until a new
     * list is set or setAdEnable(true) adds the placeholder again.
     */
    public void removeAllItems() {
        dgcList.clear();
        notifyDataSetChanged();
    }

    /**
     * A raw index into dgcList; with ads on, index 0 is the null placeholder.
     */
    public DiscountCard getItem(int position) {
        return dgcList.get(position);
    }

    /**
     * Each pass posts setAdLayout to the UI thread through the activity, so context must be an
     * AppCompatActivity. Exceptions from the posted call and from the loop body are swallowed, so
     * only the stop flag or a replaced runner ends the loop.
     */
    private class DGCNativeAdRunner implements Runnable {
        @Override
        public void run() {
            while (isThreadRunning && myNativeAdRunnableThread == this) {
                try {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                System.out.println("################DGCNativeAdRunner.run");
                                adConfigUtil.setAdLayout(context, adParentCV, nativeAdLayout);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // One minute between ad refreshes. The flag is only seen after the sleep ends;
                    // a runner that stopAd dropped then ends, even if a later bind set the flag.
                    Thread.sleep(60000);
                }catch(Exception ignored){
                }
            }
        }
    }
}
