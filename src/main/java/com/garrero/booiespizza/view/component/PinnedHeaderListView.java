package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView of sections whose adapter can hand out a section's header view, so the screen
 * can pin the header of the section at the top above the list.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * For the list's adapter; this class only declares the type and does not call it.
     */
    public interface PinnedSectionedHeaderAdapter {
        View getHeaderView(int section, View convertView, ViewGroup parent);

        int getGroupCount(int section);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
