/*
 * Shows a list of strings in platform simple_list_item_1 rows, each with a selector background. A
 * tap on a row's text view is reported to the registered listener along with the string, an empty
 * caller code and the holder's position; with no listener set, nothing is reported.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;
import com.prirolin.listener.RecyclerViewClickListener;

import java.util.List;

public class SimpleRecyclerAdapter extends RecyclerView.Adapter<SimpleRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<String> list;
    /**
     * Optional; it is checked for null before every use.
     */
    private RecyclerViewClickListener rvClickListener;

    public SimpleRecyclerAdapter(Context con, List<String> list) {
        this.context = con;
        this.list = list;
    }

    public void setClickListener(RecyclerViewClickListener clickListener) {
        this.rvClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public String getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textName.setText(list.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textName;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(android.R.id.text1);
            // The text view fills the row and carries the listener; onClick checks its id before
            // reporting.
            textName.setOnClickListener(this);

            // Each holder loads the selector drawable for its own text view.
            textName.setBackground(context.getResources().getDrawable(R.drawable.btn_selector));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == android.R.id.text1) {
                if (rvClickListener != null) {
                    // The position is read when the click happens, not when the row was bound.
                    onItemClicked(list.get(getPosition()), "", v, getPosition());
                }
            }
        }

        private void onItemClicked(Object item, String caller, View v, int position) {
            if (rvClickListener != null) {
                rvClickListener.onItemClicked(item, caller, v, position);
            } else {
                Toast.makeText(context, "Click Response unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
