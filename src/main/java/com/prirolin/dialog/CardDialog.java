package com.prirolin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolin.R;
import com.prirolin.listener.DialogListener;
import com.prirolin.utils.ColorUtil;

import java.util.Arrays;

/**
 * Card type chooser. Position in cardList decides everything: 0 is LOYALTY, 1 is COUPON, 2 is
 * GIFT, in both onBindView and onItemClick. Reordering the array means changing both methods.
 */
public class CardDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * All Constants used in this class
     */
    public static final String LOYALTY = "L";
    public static final String COUPON = "C";
    public static final String GIFT = "G";
    /**
     * Sent when the dialog is destroyed without a row having been chosen.
     */
    public static final String DESTROY = "D";

    /**
     * All global variable used in this class
     */
    private String[] cardList = {"Loyalty", "Coupon", "Gift Card"};
    private DialogListener dialogListener;
    private boolean isItemClicked = false;
    private Context context;

    /**
     * Get Card Dialog class instance
     */
    public static CardDialog getInstance(){
        return new CardDialog();
    }

    /**
     * On Create Card Dialog
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is stored here because onBindView uses it for colors.
        context = getActivity();
        // The listener is resolved as in CaptureDialog: a target that is not a DialogListener
        // leaves it null, and a non-listener activity throws.
        if(getTargetFragment() != null){
            try{
                this.dialogListener = (DialogListener)getTargetFragment();
            }catch(ClassCastException e){}
        }else{
            this.dialogListener = (DialogListener)getActivity();
        }
    }

    /**
     * On Create Card Dialog View
     * @param savedInstanceState
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Get Card Dialog View
     * @param view
     */
    @Override
    protected void onDialogView(View view) {
        //Initialize Card List Listview
        ListView listView = (ListView) view.findViewById(R.id.cardtype_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getListAdapter(R.layout.card_type_row, Arrays.asList(cardList)));
    }

    /**
     * Bind data with view
     * @param position
     * @param layout
     * @param parent
     * @param item
     */
    @Override
    protected View onBindView(int position, int layout, ViewGroup parent, Object item) {
        // The cast holds because the adapter is built from cardList, a String array.
        String cardName = (String) item;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(layout, parent, false);
        /**
         * Initialize All Widget
         */
        TextView iconCard = (TextView) itemView.findViewById(R.id.card_icon);
        LinearLayout cardCicleLayout = (LinearLayout) itemView.findViewById(R.id.circle_layout);
        TextView text = (TextView) itemView.findViewById(R.id.card_name);

        /**
         * Set On Card Dialog, Row Click
         */
        text.setText(cardName);
        // Rows beyond index 2 keep the layout's default circle and icon.
        if(position == 0) { //Loyalty Cards
            ColorUtil.getInstance().applyGradientDrawableColor(cardCicleLayout, context.getResources().getColor(R.color.green));
            iconCard.setBackground(getResources().getDrawable(R.drawable.ic_loyalty_white));
        }
        else if(position == 1) { //Coupons Cards
            ColorUtil.getInstance().applyGradientDrawableColor(cardCicleLayout, context.getResources().getColor(R.color.purple));
            iconCard.setBackground(getResources().getDrawable(R.drawable.ic_coupon_white));
        }
        else if(position == 2) { //Gift Cards
            ColorUtil.getInstance().applyGradientDrawableColor(cardCicleLayout, context.getResources().getColor(R.color.pink));
            iconCard.setBackground(getResources().getDrawable(R.drawable.ic_gift_white));
        }
        return itemView;
    }

    /**
     * On Click listener of card dialog
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Any other position sends nothing but still counts as a click below.
        if(i == 0){
            dialogResponse(CardDialog.LOYALTY);
        }else if(i == 1){
            dialogResponse(CardDialog.COUPON);
        }else if(i == 2){
            dialogResponse(CardDialog.GIFT);
        }
        // Set even without a response, so DESTROY is not sent later. The dialog is not dismissed
        // here.
        isItemClicked = true;
    }

    /**
     * Response to called class
     * @param response
     */
    private void dialogResponse(String response){
        if(this.dialogListener != null){
            this.dialogListener.onDialogResponse(getDialog(), null, response);
        }
    }

    /**
     * On Destroy of Card Dialog
     */
    @Override
    public void onDestroy() {
        // DESTROY is sent only if no row was clicked and the dialog was closed (back, outside
        // touch), not when the fragment is destroyed for re-creation. The dialog is already gone
        // here, so the listener gets a null dialog.
        if(!isItemClicked && isRemoving()) {
            dialogResponse(CardDialog.DESTROY);
        }
        super.onDestroy();
    }

    /**
     * Set Layout of Card Dialog
     */
    @Override
    protected int getLayout() {
        return R.layout.card_type_list_dialog;
    }
}
