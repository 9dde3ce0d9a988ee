package com.prirolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.adapter.CouponAdapter;
import com.prirolin.adapter.DgcAdapter;
import com.prirolin.aysntask.PzAsyncTask;
import com.prirolin.listener.RecyclerViewClickListener;
import com.prirolin.listener.ServiceCallbackListener;
import com.prirolin.model.Coupon;
import com.prirolin.model.DiscountCard;
import com.prirolin.uihelper.CouponUIHelper;
import com.prirolin.uihelper.DgcUIHelper;
import com.prirolin.utils.Common;
import com.prirolin.utils.ProgressWheel;
import com.prirolin.utils.PzSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the activity class of the SearchResult Screen 
 * Here user can view the list of merchants matching the searched store name
 */
public class SearchResultActivity extends AppCompatActivity implements ServiceCallbackListener, RecyclerViewClickListener{

	private RecyclerView rvStore;
	private ProgressWheel progress;
	/**
	 * These defaults are overwritten by the intent extras, which may be null.
	 */
	private String storeName = "";
	private String searchType = "";
	public static final String DGC = "dgc";
	public static final String COUPON = "coupon";
	public static final String STORENAME = "StoreName";
	public static final String SEARCHKEY = "SearchKey";
	public static final String CATEGORY = "category";
	private FrameLayout rlNoNetwork;
	private CouponAdapter couponAdapter;
	private List<Coupon> couponList;
	/**
	 * Set once a coupon response arrives. onResume refreshes the list only after that.
	 */
	private boolean isServiceCalled = false;
	private String category = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_layout);
		getIntentData();
	}
	
	/**
	 * This method is used to get the Intent data and call the API using AsyncTask
	 */
	private void getIntentData() {
		storeName =  getIntent().getStringExtra(STORENAME);
		searchType = getIntent().getStringExtra(SEARCHKEY);
		category = getIntent().getStringExtra(CATEGORY);
		// The subtitle is set only when a category extra was passed.
		if(category != null)
			getSupportActionBar().setSubtitle(category);
		setTitle("Search for \"" + storeName + "\"");
		// This is the private no-argument overload that wires the views. It must run before
		// callMerchantService, which uses progress and rvStore.
		findViewById();
		// The SEARCHKEY extra is required, because a null value throws here. Any value other than
		// "dgc" runs the coupon merchant search.
		if(searchType.equals(DGC)){
			callMerchantService("merchant");
		} else {
			callMerchantService("coupon_merchant");
		}
	}
	
	private void findViewById() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		progress = (ProgressWheel)findViewById(R.id.progress_wheel);
		rlNoNetwork = (FrameLayout) findViewById(R.id.rl_no_network);
		ImageView imageView = (ImageView) findViewById(R.id.img_coupon);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_coupon_grey_144dp));
		rvStore = (RecyclerView)findViewById(R.id.cardList);
		rvStore.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		rvStore.setLayoutManager(linearLayoutManager);
	}

	
	/**
	 * This method is used to call the PzAsyncTask for the Merchent service API
	 * @param serviceName is used to differentiate the two type of merchant services (merchant and coupon_merchant)
	 */
	public void callMerchantService(String serviceName) {
		progress.setVisibility(View.VISIBLE);
		PzAsyncTask pzAsyncTask = new PzAsyncTask(this, this, serviceName, null);
		// The searched store name is the task's only argument.
		pzAsyncTask.execute(storeName);
	}

	@Override
	public void onCompleted(String type, String s) {
		// type is the service name given to PzAsyncTask. It is matched case-insensitively.
		if(type.equalsIgnoreCase("merchant")){
			parseDgcResponse(s);
		} else if(type.equalsIgnoreCase("coupon_merchant")){
			isServiceCalled = true;
			parseCouponResponse(s);
		} else if(type.equalsIgnoreCase("get_generate_key")){
			// New key stored, the search is repeated
			PzSharedPreferences.setGenerateKey(s);
			callMerchantService(searchType.equals(DGC) ? "merchant" : "coupon_merchant");
		}
	}

	/**
	 * This method is used to parse the Coupon result of Merchant service 
	 * @param s json repsonse
	 */
	private void parseCouponResponse(String s) {
		CouponUIHelper couponUIHelper = new CouponUIHelper(this);
		String responseCode = couponUIHelper.validateSession(s);
		// A "202" response code skips parsing and goes to callGenerateKeyService, so the list is
		// not updated.
		if(responseCode.equals("202")){
			callGenerateKeyService();
		} else {
			List<Coupon> couponList = new ArrayList<Coupon>();
			couponList = couponUIHelper.parseCouponJson(s);
			updateData(couponList);
		}
	}

	private void callGenerateKeyService() {
		new PzAsyncTask(this, this, "get_generate_key", null).execute();
	}

	/**
	 * This method is used to the update the list of Coupons 
	 * @param couponList List of coupons
	 */
	private void updateData(List<Coupon> couponList) {
		// The adapter is rebuilt on every update. The list is kept so onResume can refresh it.
		initCouponAdapter(couponList);
		setCouponList(couponList);
		progress.setVisibility(View.GONE);
		if(couponList.size() == 0){
			final String searchItem = storeName;
			final String message = "No coupons avaialble for "+ searchItem +" at this time, check back later";
			TextView mEmptyView = (TextView) findViewById(R.id.text_no_data);
			Common.highlightColor(this, mEmptyView, message, searchItem);
			// The empty-data view is shown only when the no-network view is hidden, so the two
			// never overlap.
			if(rlNoNetwork.getVisibility() == View.GONE)
				findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
		}
	}

	private void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}

	public List<Coupon> getCouponList() {
		return couponList;
	}

	/**
	 * This method is used to initialize the coupon adapter using the coupon list and update the recyclerview
	 * @param couponList  list of coupons
	 */
	private void initCouponAdapter(List<Coupon> couponList) {
		couponAdapter = new CouponAdapter(this, -1, couponList);
		couponAdapter.setClickListener(this);
		rvStore.setAdapter(couponAdapter);
	}

	/**
	 * This method is used to parse the Dgc result of Merchant service
	 * @param s json response
	 */
	private void parseDgcResponse(String s) {
		DgcUIHelper dgcUIHelper = new DgcUIHelper(this);
		List<DiscountCard> discountCardList = new ArrayList<DiscountCard>();
		String responseCode = dgcUIHelper.validateSession(s);
		if(responseCode.equals("202")){
			callGenerateKeyService();
		} else {
			discountCardList = dgcUIHelper.parseDgcJson(s);
			// An empty result is replaced by one placeholder card named after the search term. The
			// list therefore always has at least one row.
			if(discountCardList.size() == 0){
				 DiscountCard discountCard = new DiscountCard();
				 discountCard.setCardName(storeName);
				 discountCardList.add(discountCard);
				 updateDgcData(discountCardList);
			}else{
				updateDgcData(discountCardList);
			}
		}
	}
	
	/**
	 * This method is used to the update the list of Discount Card Gallery 
	 * @param discountCardList List of Dgc
	 */
	private void updateDgcData(List<DiscountCard> discountCardList) {
		DgcUIHelper dgcUIHelper = new DgcUIHelper(this);
		// Favourite state is merged into the cards before the adapter is built.
		discountCardList = dgcUIHelper.updateFavoriteList(discountCardList);
		initDgcAdapter(discountCardList);
		progress.setVisibility(View.GONE);
	}
	
	/**
	 * This method is used to initialize the discount card gallery adapter using the dgc list and update the recyclerview
	 * @param discountCardList  list of DiscountCard
	 */
	private void initDgcAdapter(List<DiscountCard> discountCardList) {
		DgcAdapter dgcAdapter = new DgcAdapter(this, -1, discountCardList);
		dgcAdapter.setClickListener(this);
		rvStore.setAdapter(dgcAdapter);		
	}
	
	@Override
	public void onFailure(String type, String s) {
		// Failure handling depends on searchType, not on the type argument. "dgc" leaves the
		// screen with a toast, "coupon" shows the no-network view, and any other value changes
		// nothing.
		if(searchType.equals(DGC)){ 
			Toast.makeText(getApplicationContext(), "Check Internet Service", Toast.LENGTH_SHORT).show();
			progress.setVisibility(View.GONE);
			onBackPressed();
 		} else if(searchType.equals(COUPON)){
			progress.setVisibility(View.GONE);
			rlNoNetwork.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClicked(Object item, String type, View view, int position) {
		// Only coupon searches open a detail screen. Clicks in card searches are ignored.
		if(searchType.equals(COUPON)){		
			Coupon coupon = (Coupon)item;
			Intent couponViewIntent = new Intent(this, CouponViewActivity.class);
			couponViewIntent.putExtra("coupon-data", coupon);
			startActivity(couponViewIntent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// The adapter is only set once a coupon list has been parsed
		if(isServiceCalled && couponAdapter != null){
			// Favourite and saved flags are re-applied on every resume, so the list reflects their
			// current state when the user returns to this screen.
			CouponUIHelper couponUIHelper = new CouponUIHelper(this);
			List<Coupon> couponsList = getCouponList();
			couponsList = couponUIHelper.updateFavoriteList(couponsList);
			couponsList = couponUIHelper.updateSavedList(couponsList); 
			couponAdapter.addItem(couponsList);
		}  
		super.onResume();
	}
}
