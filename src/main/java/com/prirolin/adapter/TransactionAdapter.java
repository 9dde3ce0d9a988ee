/*
 * Fills a ListView with Transaction rows using the view-holder pattern. A row is inflated only
 * when no recycled view is offered, and its child views are cached in a ViewHolder stored as the
 * row's tag. Each getView call rebinds every field: an icon whose background colour cycles with
 * the position, the date, the amount to two decimals, the details, and glyph icons drawn in the
 * FontAwesome typeface. The comment row appears only when the details hold non-blank text.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.prirolin.R;
import com.prirolin.model.Transaction;
import com.prirolin.utils.ColorUtil;
import com.prirolin.utils.MyTypeface;

import java.util.List;

public class TransactionAdapter extends ArrayAdapter<Transaction> {
    /**
     * Colours are picked by position modulo 3; for example, position 4 gives index 1, the primary
     * colour.
     */
    private int[] iconColor = {R.color.orange, R.color.primary, R.color.grey};

    /**
     * Cached on the row through setTag, so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        TextView textDate;
        TextView textAmount;
        TextView textDetails;
        TextView transDateIcon;
        TextView transIcon;
        TextView transDetailsIcon;
        TableRow commentRow;
        
    }

    private Context context;
    private List<Transaction> transList;

    public TransactionAdapter(Context context, int textViewResourceId,      
            List<Transaction> transList) {
        super(context, textViewResourceId, transList);
        this.context = context;
        // The same list is passed to super, so getCount and getItem read the same list object.
        this.transList = transList;
    }
    
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Transaction getItem(int position) {
        return transList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int cycle = position % iconColor.length;

        // A null convertView means there is no recycled row, so the layout is inflated and the
        // holder filled only here.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.transaction_item_row, parent, false);
            holder = new ViewHolder();
            holder.textDate = (TextView) convertView
                    .findViewById(R.id.text_date);
            holder.textAmount = (TextView) convertView
                    .findViewById(R.id.text_amount);
            holder.textDetails = (TextView) convertView
                    .findViewById(R.id.text_details);
            
            holder.transDateIcon = (TextView) convertView
                    .findViewById(R.id.date_icon);
            holder.transIcon = (TextView) convertView
                    .findViewById(R.id.trans_icon);
            holder.transDetailsIcon = (TextView) convertView
                    .findViewById(R.id.comment_icon);
            
            holder.commentRow = (TableRow) convertView
                    .findViewById(R.id.comment_row);            

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Transaction transaction = transList.get(position);
        
        // Every view is set on every call, because a recycled convertView still shows the previous
        // row's values.
        holder.transIcon.setText(context.getResources().getString(R.string.fa_folder));
        ColorUtil.getInstance().applyGradientDrawableColor(holder.transIcon, context.getResources().getColor(iconColor[cycle]));
        holder.transIcon.setTypeface(MyTypeface.getFontAwesomeTypeface(context));
        
        holder.textDate.setText(transaction.getTransDate());
        // String.format uses the default locale, so 12.5 shows as "$ 12.50", or with a comma in
        // locales that use one.
        holder.textAmount.setText("$ " + String.format("%.2f", Double.valueOf(transaction.getTransAmount())));
        holder.textDetails.setText(String.valueOf(transaction.getTransDetails()));
        
        holder.transDateIcon.setText(context.getResources().getString(R.string.fa_calendar));
        holder.transDateIcon.setTypeface(MyTypeface.getFontAwesomeTypeface(context));
        
        holder.transDetailsIcon.setText(context.getResources().getString(R.string.fa_edit));
        holder.transDetailsIcon.setTypeface(MyTypeface.getFontAwesomeTypeface(context));

        
        
        // Trimming makes whitespace-only details hide the row; the else branch is needed to show
        // it again on a recycled view.
        if(transaction.getTransDetails().trim().length() == 0){
        	holder.commentRow.setVisibility(View.GONE);
        	
        }else{
        	holder.commentRow.setVisibility(View.VISIBLE);
        }        

        
        return convertView;
    }
}
