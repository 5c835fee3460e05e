/*
 * Builds a tappable grid from a TipCalculatorNumPadAdapter by laying each adapter view out inside
 * a RelativeLayout, tying each cell to its left neighbour with RIGHT_OF and to the cell one line
 * below with ABOVE. Cells get ids i + 1, and those ids are what the rules refer to. setAdapter has
 * to run first because it stores `rows`, which adjustViewsBasedOnHeightAndWidth divides by. That
 * second method only gives useful sizes once the view has been laid out, and it splits the width
 * and height evenly across the cells.
 */
package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.view.adapters.TipCalculatorNumPadAdapter;

public class NumberPadGrid extends RelativeLayout {
    private TipCalculatorNumPadAdapter adapter;
    private float cellHeight;
    private float cellWidth;
    private int rows;

    public NumberPadGrid(Context context) {
        super(context);
    }

    public NumberPadGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TipCalculatorNumPadAdapter adapter, int rows) {
        this.adapter = adapter;
        this.rows = rows;
        removeAllViews();
        // Start with the last element and work toward the front
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            int columns = adapter.getCount() / rows;
            int column = (int) Math.floor(i / rows);
            View cell = adapter.getView(i, null, this);
            // ID should be nonzero
            cell.setId(i + 1);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Check modulus, ie int remainder when /rows
            // if 0, the view starts a line and gets no RIGHT_OF rule
            if (i % rows != 0) {
                lp.addRule(RelativeLayout.RIGHT_OF, i);
            }
            if (column == columns - 1) {
                // bottom rule
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                // Id i + 1 + rows is the cell at index i + rows, the same slot on the next line.
                // For example, with rows 3, index 4 sits right of id 4 (index 3) and above id 8
                // (index 7).
                lp.addRule(RelativeLayout.ABOVE, i + 1 + rows);
            }
            cell.setLayoutParams(lp);
            addView(cell);
        }
    }


    public TipCalculatorNumPadAdapter getAdapter() {
        return adapter;
    }

    public void adjustViewsBasedOnHeightAndWidth() {
        // Both divisions are integer before becoming float. For example, 1000 px / 3 gives 333,
        // and 800 px over 12 / 3 = 4 lines gives 200 per cell.
        cellWidth = getWidth() / rows;
        cellHeight = getHeight() / (getChildCount() / rows);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().height = Math.round(cellHeight);
            getChildAt(i).getLayoutParams().width = Math.round(cellWidth);
        }
        requestLayout();
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getCellWidth() {
        return cellWidth;
    }

}
