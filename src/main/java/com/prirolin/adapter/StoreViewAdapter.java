/*
 * Shows a list of Card objects in a RecyclerView, using one of two row layouts chosen by each
 * card's view type. Type 1 becomes a stored-card row styled by card type ("L", "G", or anything
 * else as a coupon). Every other type becomes a saved-coupon row whose logo Picasso loads. A
 * stored row is bound through onBindStoredVH, then onBindValue, then highlightRecent. Both row
 * kinds tag their item view with the adapter position and send clicks through this adapter's
 * onClick to the registered listener. The card list is held by reference: addItem swaps it, while
 * insertItem and removeAllItems change it in place.
 */
package com.prirolin.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.Card;
import com.prirolin.model.SavedCouponVH;
import com.prirolin.model.StoredCouponVH;
import com.prirolin.uihelper.StoreViewUIHelper;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoreViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

	/**
	 * These values are what getItemViewType returns, and onCreateViewHolder compares against them.
	 */
	private static final int MYPOCKET = 1;
	private static final int SAVEDCOUPON = 2;
	private Context context;
	StoreViewUIHelper storeViewHelper;
	/**
	 * Reassigned on every highlighted bind, so it only refers to the most recently started
	 * highlight animation.
	 */
	public ValueAnimator anim;
	private LayoutInflater inflater;
	private RecyclerViewClickListener rvClickListener;
	/**
	 * The caller's own list object, so insertItem and removeAllItems change the caller's data too.
	 */
	List<Card> cardList;

	public StoreViewAdapter(Context context, List<Card> userCard) {
		super();
		this.context = context;
		this.cardList = userCard;
		// The inflater is fetched once here and reused for every row that onCreateViewHolder
		// creates.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		storeViewHelper = new StoreViewUIHelper(context);
	}
	
	public void setClickListener(RecyclerViewClickListener rvClickListener) {
         this.rvClickListener = rvClickListener;
     }
	
	@Override
	public int getItemViewType(int position) {

		// Only a view type of 1 selects the stored-card row; 0 and every other value fall through
		// to SAVEDCOUPON.
		if(cardList.get(position).getCardviewType() == 1)
		{
			return MYPOCKET;
		}
		else
		{
			return SAVEDCOUPON;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		// viewType is the value returned by getItemViewType, so anything other than MYPOCKET inflates
		// the coupon row.
		if (viewType == MYPOCKET ) {

			//Case MYPOCKET View
			View storeView = inflater.inflate(R.layout.store_view_item_row, viewGroup, false);
			viewHolder = new StoredCouponVH(storeView);

		}
		else{

			//Case SavedCoupon View
			View couponView = inflater.inflate(R.layout.coupon_item_row, viewGroup, false);
			viewHolder = new SavedCouponVH(couponView);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		// The branch is chosen by the holder class, which matches the card's view type because
		// onCreateViewHolder built it from that type.
		Card card = getItem(position);

		if (viewHolder instanceof StoredCouponVH) {
			StoredCouponVH storedCouponVH = (StoredCouponVH) viewHolder;
			// on Bind MyPocket View
			onBindStoredVH(storedCouponVH, card, position);


		} else {
			SavedCouponVH savedCouponVH = (SavedCouponVH) viewHolder;
			// on Bind SavedCoupon View
			onBindSavedVH(savedCouponVH, card, position);
		}
	}

	/**
	 * Sets the label, tag and click handler, then the type-specific icon, colours and visibility,
	 * and finally the values in onBindValue.
	 */
	private void onBindStoredVH(StoredCouponVH storedVH, Card card, int position) {

		String cardTypeString = storeViewHelper.getCardTypeString(String.valueOf(card
				.getCardType()));

		storedVH.textCardType.setText(cardTypeString);
		
		// The tag holds the position as an Integer, which onClick unboxes, so it must be set again
		// on every bind of a recycled row.
		storedVH.itemView.setTag(position);
		storedVH.itemView.setOnClickListener(this);

		// change background color and icon based on card type
		if (card.getCardType().equals("L")) //Loyalty
		{
			// Each branch sets the visibility of notes, amount and expiry, so that a recycled row
			// never keeps views hidden by a card of another type.
			storedVH.cardIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_loyalty_white));
			ColorUtil.getInstance().applyGradientDrawableColor(storedVH.cardCircleIcon, context.getResources().getColor(R.color.green));
			ColorUtil.getInstance().applyGradientDrawableStrokeColor(storedVH.cardLayout, 2, context.getResources().getColor(R.color.green));
			storedVH.textNotes.setVisibility(View.VISIBLE);
			storedVH.textAmount.setVisibility(View.GONE);
			storedVH.textExpiry.setVisibility(View.GONE);
		}
		else if (card.getCardType().equals("G")) //Gift
		{
			storedVH.cardIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_gift_white));
			ColorUtil.getInstance().applyGradientDrawableColor(storedVH.cardCircleIcon, context.getResources().getColor(R.color.pink));
			ColorUtil.getInstance().applyGradientDrawableStrokeColor(storedVH.cardLayout, 2, context.getResources().getColor(R.color.pink));
			storedVH.textNotes.setVisibility(View.VISIBLE);
			storedVH.textAmount.setVisibility(View.VISIBLE);
			storedVH.textExpiry.setVisibility(View.VISIBLE);

		}
		else //Coupons
		{
			// Any type other than "L" or "G", including "C", gets the coupon icon and purple
			// styling.
			storedVH.cardIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_coupon_white));
			ColorUtil.getInstance().applyGradientDrawableColor(storedVH.cardCircleIcon, context.getResources().getColor(R.color.purple));
			ColorUtil.getInstance().applyGradientDrawableStrokeColor(storedVH.cardLayout, 2, context.getResources().getColor(R.color.purple));
			storedVH.textNotes.setVisibility(View.VISIBLE);
			storedVH.textAmount.setVisibility(View.VISIBLE);
			storedVH.textExpiry.setVisibility(View.VISIBLE);
		}
		
		// Runs after the visibility has been reset above, so it can still hide an empty note.
		onBindValue(storedVH, card);

	}

	private void onBindSavedVH(SavedCouponVH savedVH, Card card, int position) {
		
		savedVH.textCouponName.setText(card.getCouponName());
		savedVH.itemView.setOnClickListener(this);
        savedVH.itemView.setTag(position);
				
		// This keyed tag lives beside the plain position tag set just above; neither overwrites
		// the other.
		savedVH.itemView.setTag(R.string.card_number,card.getCardType());
		savedVH.textCouponTitle.setText(card.getCouponDescription());
		savedVH.textCouponName.setText(card.getCouponName());
		// The table row and the favourite checkbox are hidden on every bind of a saved-coupon row.
		savedVH.tableRow.setVisibility(View.GONE);
		savedVH.chkFavStore.setVisibility(View.GONE);
		
		// The logo URL is built from the coupon name; the placeholder and the error image are the
		// same default, so a failed load leaves the default in place.
		Picasso.with(context).load(ImageUtils.getCouponLogoURL(card.getCouponName()))
				.placeholder(R.drawable.coupon_default_image)
				.error(R.drawable.coupon_default_image)
				.into(savedVH.imageStore);
	}
	
	/**
	 * A "C" card gets its text from the amount and the amount type, and a "G" card is prefixed
	 * with "$"; for example, a helper result of "25.00" shows "$25.00". An "L" card sets no
	 * amount, since that view is hidden.
	 */
	private void onBindValue(StoredCouponVH storedVH, Card card) {

		// Amount or Discount
		if (card.getCardType().equals("C")) {
			
			String amountTypeValue = storeViewHelper.getAmountTypeValue(
					card.getAmount(), card.getAmountType());
			storedVH.textAmount.setText(amountTypeValue);
			
		} else if (card.getCardType().equals("G")) {

			String amountToDisplay = storeViewHelper.getAmountValidate(card.getAmount());
			storedVH.textAmount.setText("$" + amountToDisplay);
		}

		//Expiry date
		storeViewHelper.validateExpiryDate(storedVH.textExpiry, card);

		//Notes
		String cardNote = card.getNotes();

		// A null or empty note hides the notes view; otherwise the text shows in the view that
		// onBindStoredVH already made visible.
		if(cardNote != null && cardNote.length() > 0){
			storedVH.textNotes.setText(card.getNotes());
		}
		else{
			storedVH.textNotes.setVisibility(View.GONE);
		}

		// Highlighting recent card
		highlightRecent(storedVH, card);
	}


	@Override
	public int getItemCount() {
		return cardList.size();
	}

	/**
	 * Replaces the list reference instead of appending, then rebinds every row.
	 */
	public void addItem(List<Card> cardlist) {
		
		this.cardList = cardlist;
		notifyDataSetChanged();
	}

    /**
     * Under the List contract, pos must be between 0 and size inclusive, and the list must allow
     * adding.
     */
    public void insertItem(Card item, int pos) {
        cardList.add(pos, item);
        notifyItemInserted(pos);
    }

    
	public void removeAllItems() {
		
		// Clears the caller's list itself, not a copy.
		cardList.clear();
		notifyDataSetChanged();
	}

	public Card getItem(int position) {

		return cardList.get(position);
	}

	/**
	 * A flagged card plays a colour pulse once; any other card gets its static light colour
	 * straight away.
	 */
	private void highlightRecent(final StoredCouponVH storedVH, Card card) {

		if(card.isHighlighted()){
			anim = new ValueAnimator();
		   
			// "L" uses green and "C" purple; any other type uses pink, each as light, medium and
			// dark stops.
			if(card.getCardType().equals("L"))
			{
				anim.setIntValues(context.getResources().getColor(R.color.light_green), context.getResources().getColor(R.color.medium_green), context.getResources().getColor(R.color.dark_green));
			}
			else if(card.getCardType().equals("C"))
			{
				anim.setIntValues(context.getResources().getColor(R.color.light_purple), context.getResources().getColor(R.color.medium_purple), context.getResources().getColor(R.color.dark_purple));
			}
			else
			{
				anim.setIntValues(context.getResources().getColor(R.color.light_pink), context.getResources().getColor(R.color.medium_pink), context.getResources().getColor(R.color.dark_pink));
			}
		        // ArgbEvaluator blends the colours channel by channel instead of as raw ints.
		        // REVERSE with one repeat plays light to dark for 1000 ms and then back, so the
		        // row ends on the same light colour as an unflagged card.
		        anim.setEvaluator(new ArgbEvaluator());
		        anim.setRepeatMode(ValueAnimator.REVERSE);
		        anim.setRepeatCount(1);
		        anim.setDuration(1000);
		        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		            
		            @Override
		            public void onAnimationUpdate(ValueAnimator animator) {
		            	// A recycled row now bound to another card (its tag is that card's position)
		            	// keeps the colour its bind set.
		            	if (cardList.indexOf(card) != (int) storedVH.itemView.getTag()) return;
		            	((CardView) storedVH.itemView).setCardBackgroundColor((Integer) animator.getAnimatedValue());		               
		            }
		        });
		        anim.start();
		        
		        // The flag is cleared as soon as the animation starts, so a later rebind of the
		        // same card shows the static colour instead of replaying it.
		        card.setHighlighted(false);
	        }		 	
	        else {	        	
	        	// Casting itemView to CardView needs the stored-row layout root to be a CardView;
	        	// anything else throws ClassCastException.
	        	if(card.getCardType().equals("L"))
				{
					((CardView) storedVH.itemView).setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
				}
				else if(card.getCardType().equals("C"))
				{
					((CardView) storedVH.itemView).setCardBackgroundColor(context.getResources().getColor(R.color.light_purple));
				}
				else
				{
					((CardView) storedVH.itemView).setCardBackgroundColor(context.getResources().getColor(R.color.light_pink));
				}		        		
	        }

	}

	@Override
	public void onClick(View v) 
	{		

		// The position comes from the tag set at bind time, so it reflects the row's last bind.
		int position = (int) v.getTag();
		if (rvClickListener != null)
		{
			rvClickListener.onItemClicked(getItem(position),String.valueOf(getItem(position).getCardType()), v, position);
		}

	}
}
