/*
 * Shows Coupon deals in a RecyclerView using a single row layout. Each bind styles the row by
 * expiry and turns numeric approval and deal-type codes into labels. It also shows the shop button
 * only when there is a URL, and loads a product image with Picasso when one exists. This adapter
 * listens for clicks on both the row and its shop button, and onClick tells them apart by view id.
 * A row click goes to the registered listener, while the shop button opens the coupon URL.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.model.Coupon;
import com.prirolin.model.CouponDealVH;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.Common;
import com.prirolin.utils.DateUtils;
import com.prirolin.utils.ImageUtils;
import com.prirolin.utils.MyTypeface;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserDealsAdapter extends RecyclerView.Adapter<CouponDealVH> implements View.OnClickListener{
	
	
	private Context context;

	private RecyclerViewClickListener rvClickListener;
	/**
	 * Held by reference; addItem swaps in a new list.
	 */
	private List<Coupon> couponList;

	public UserDealsAdapter(Context context, int couponView, List<Coupon> dealsCoupon) {
		super();
		this.context = context;
		this.couponList = dealsCoupon;

	}

	public void setClickListener(RecyclerViewClickListener rvClickListener) {
         this.rvClickListener = rvClickListener;
     }

	

	@Override
	public int getItemCount() {

		return couponList.size();
	}


	@Override
	public void onBindViewHolder(CouponDealVH couponDealVH, int position) {
		
		Coupon coupon = getItem(position);		

		couponDealVH.textCouponName.setText(coupon.getCouponName());
		couponDealVH.textCouponTitle.setText(coupon.getCouponTitle());

		// A null result hides the status line; otherwise the text is shown after the history icon
		// below.
		String daysLeft = DateUtils.countDays(coupon.getCouponExpiry());
		couponDealVH.textStatus.setVisibility(daysLeft == null ? View.GONE : View.VISIBLE);

		// A passed date or an expired flag of 1 greys the row and lays a translucent white
		// foreground over the card. The else branch sets the foreground back to null so a recycled
		// row loses that overlay.
		if (DateUtils.isExpired(coupon.getCouponExpiry()) || coupon.getCouponExpired() == 1) {
			ColorUtil.getInstance().applyImageDrawableColor(context,
					couponDealVH.btnShop, R.color.grey_500);
			couponDealVH.cardView.setForeground(ColorUtil.getInstance().applyDrawableSolidColor(context,R.drawable.rectangle_badge,R.color.white80p));
			MyTypeface.getInstance().setIconPrefix(context, couponDealVH.textStatus, "fa",
					R.string.fa_history, R.color.red_A700, daysLeft);
			ColorUtil.getInstance().applyBitmapColor(context, couponDealVH.textDealType, R.color.grey_500);
		} else {
			ColorUtil.getInstance().applyImageDrawableColor(context,
					couponDealVH.btnShop, R.color.green_500);
			couponDealVH.cardView.setForeground( null);
			MyTypeface.getInstance().setIconPrefix(context, couponDealVH.textStatus, "fa",
					R.string.fa_history, R.color.grey_600, daysLeft);
			ColorUtil.getInstance().applyBitmapColor(context, couponDealVH.textDealType, R.color.green_500);
		}
		
		// Integer.parseInt throws NumberFormatException for non-numeric input. 1 is Approved, 2
		// Pending, 3 Rejected, and any other number also reads as Pending.
		int couponApprove = Integer.parseInt(coupon.getCouponApproval());

		if(couponApprove == 1){

			couponDealVH.statusTV.setText(" Approved ");
			couponDealVH.statusTV.setTextColor(context.getResources().getColor(R.color.green_500));

		}else if(couponApprove == 2){
			couponDealVH.statusTV.setText(" Pending ");
			couponDealVH.statusTV.setTextColor(context.getResources().getColor(R.color.orange_500));

		}else if(couponApprove == 3){
			couponDealVH.statusTV.setText(" Rejected ");
			couponDealVH.statusTV.setTextColor(context.getResources().getColor(R.color.red_500));

		}else{
			couponDealVH.statusTV.setText(" Pending ");
			couponDealVH.statusTV.setTextColor(context.getResources().getColor(R.color.orange_500));

		}

		// Reset to visible on each bind, because a type of 0 below hides the deal type on this
		// holder.
		couponDealVH.statusTV.setVisibility(View.VISIBLE);
		couponDealVH.textDealType.setVisibility(View.VISIBLE);
		
		// Types 1, 2 and 3 set the deal label; 0 hides it.
		int couponType = Integer.parseInt(coupon.getCouponType());

		if(couponType == 1){
			couponDealVH.textDealType.setText("Instore / online");

		}else if(couponType == 2){
			couponDealVH.textDealType.setText("Online");

		}else if(couponType == 3){
			couponDealVH.textDealType.setText("Instore");

		}else if(couponType == 0){
			couponDealVH.textDealType.setVisibility(View.GONE);		
		}

		// The id lets onClick tell a row click from a shop click. The keyed tag carries the
		// product ImageView and the plain tag the position, in separate slots.
		couponDealVH.itemView.setId(R.id.item_view);
		couponDealVH.itemView.setTag(R.id.img_product, couponDealVH.imageProduct);
		couponDealVH.itemView.setOnClickListener(this);
		couponDealVH.itemView.setTag(position);
		couponDealVH.btnShare.setVisibility(View.GONE);
		
		//Shop button
		couponDealVH.btnShop.setTag(position);
		// The button is hidden when the URL is empty.
		couponDealVH.btnShop.setVisibility(coupon.getCouponUrl().isEmpty() ? View.GONE
				: View.VISIBLE);
		couponDealVH.btnShop.setOnClickListener(this);

		//Product image is shown only when the coupon has one
		if(coupon.getCouponImage() != null && !coupon.getCouponImage().isEmpty()){
			// No placeholder or error image is set, so the view shows what it had until the load
			// finishes.
			couponDealVH.imageProduct.setVisibility(View.VISIBLE);

			Picasso.with(context)
			.load(ImageUtils.getProductImageURL(coupon.getCouponImage()))
			.into(couponDealVH.imageProduct);


		}else{
			couponDealVH.imageProduct.setVisibility(View.GONE);

		}		
		

	}
	
	private Coupon getItem(int position) {
		
		return couponList.get(position);
	}

	/**
	 * Every item uses the same layout, so the view type argument is not consulted.
	 */
	@Override
	public CouponDealVH onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.deal_item_row_2, viewGroup, false); 
		
        return new CouponDealVH(v);
	}

	/**
	 * Replaces the list reference and rebinds every row.
	 */
	public void addItem(List<Coupon> couponList) {
		this.couponList = couponList;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {		
		if(v.getId() == R.id.item_view){
			
			int position = (int) v.getTag();
			System.out.println("######UserDealsAdapter.onClick getCouponId :: "+getItem(position).getCouponId());
			// The product ImageView goes to the listener only when the coupon has an image;
			// otherwise null is passed.
			if(getItem(position).getCouponImage() != null && !getItem(position).getCouponImage().isEmpty()){
				onItemClicked(getItem(position),getItem(position).getCouponType(),(ImageView)v.getTag(R.id.img_product), position);
			}else{
				onItemClicked(getItem(position),getItem(position).getCouponType(), null, position);
			}

		}else if(v.getId() == R.id.btn_shop){

			int position = (int) v.getTag();
			Coupon coupon = getItem(position);
			// The shop button's tag holds its row position, which selects the coupon whose URL is
			// opened.
			Common.callWebIntent(context, coupon.getCouponUrl());				 
		}
		
	}
	
	private void onItemClicked(Coupon coupon, String couponType, View v, int position) {

		// When no listener is set, a row click does nothing.
		if (rvClickListener != null) {

			rvClickListener.onItemClicked(coupon, couponType, v, position);
		}
	}

}
