// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * An adapter over Drive results. No results ever arrive, so it has no rows; subclasses
 * supply getView.
 */
public abstract class DataBufferAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int resource;

    public DataBufferAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public T getItem(int position) {
        throw new IndexOutOfBoundsException("position " + position + ", count 0");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
