/*
 * Displays Google Drive file metadata in two-line list rows, with the title on the first line and
 * the creation date, written by Date.toString, on the second. Rows are inflated from the
 * platform's simple_list_item_2 layout, and an old row passed back by the list is reused.
 */
package com.prirolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

public class ResultAdapter extends DataBufferAdapter<Metadata> {

    public ResultAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle.
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    android.R.layout.simple_list_item_2, null);
        }
        Metadata metadata = getItem(position);
        TextView titleTextView =
                (TextView) convertView.findViewById(android.R.id.text1);
        TextView createdDateTextView =
                (TextView) convertView.findViewById(android.R.id.text2);
        titleTextView.setText(metadata.getTitle());
        createdDateTextView.setText(metadata.getCreatedDate().toString());
        return convertView;
    }
}
