package com.prirolin.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolin.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts a header row (section_header) before the first item of each
 * section. Item rows are created and bound by the wrapped adapter with its own positions. The
 * owner forwards the wrapped adapter's changes and sets mValid; while mValid is false nothing is
 * shown.
 */
public class SimpleSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 100;

    private final Context mContext;
    private final RecyclerView.Adapter mBaseAdapter;
    private final SparseArray<Section> mSections = new SparseArray<Section>();
    public boolean mValid = true;

    public SimpleSectionAdapter(Context context, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mBaseAdapter = baseAdapter;
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_text);
        }
    }

    /** Sections may come in any order: they are sorted by their first position. */
    public void setSections(Section[] sections) {
        mSections.clear();
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.firstPosition, o1.firstPosition);
            }
        });
        int offset = 0;
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /** The wrapped adapter's position of the item at this list position. */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.section_header, parent, false);
            return new SectionViewHolder(view);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            CharSequence title = mSections.get(position).title;
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            sectionHolder.title.setText(title);
            // A section without a caption takes no room.
            sectionHolder.title.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        return mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0;
    }
}
