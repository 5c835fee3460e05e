/*
 * Supplies a grid of number keys, 4 through 9, for a number pad. Each cell is inflated with a
 * cached custom typeface and a touch listener that recolors the digit while it is pressed. On
 * every bind, LayoutModule sizes the cell's text and height once the module is ready.
 */
package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TypeFacesCache;
import com.garrero.booiespizza.view.module.LayoutModule;

public class ItemDetailsNumPadAdapter extends BaseAdapter {

    /**
     * Six keys, so the grid shows six cells and position p shows NUM_BUTTONS[p].
     */
    private static final int[] NUM_BUTTONS = new int[]{
            4, 5, 6, 7, 8, 9
    };

    private static final float NUM_PAD_TEXT_SIZE = 0.05109489f;

    private LayoutInflater inflater;
    private Context context;
    private GridView gridView;
    private LayoutModule layoutModule;

    public ItemDetailsNumPadAdapter(Context context, LayoutInflater inflater, GridView gridView,
                                    LayoutModule layoutModule) {
        this.inflater = inflater;
        this.context = context;
        this.gridView = gridView;
        this.layoutModule = layoutModule;
    }

    @Override
    public int getCount() {
        return NUM_BUTTONS.length;
    }

    @Override
    public Object getItem(int position) {
        return NUM_BUTTONS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A recycled cell has its digit rewritten, because it may have shown another key.
            view = createView(NUM_BUTTONS[position] + "");
        } else {
            view = convertView;
            ((TextView) view.findViewById(R.id.menu_item_numpad_item)).setText(NUM_BUTTONS[position] + "");
        }

        // This runs on every bind. setTemporaryParent must come before the id-based layoutTextSize
        // so that the id is resolved inside this cell, and releaseTemporaryParent ends that scope.
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.setTemporaryParent(view);
                layoutModule.layoutTextSize(R.id.menu_item_numpad_item, NUM_PAD_TEXT_SIZE);
                layoutModule.layoutHeight(view, 0.16879562f);
                layoutModule.releaseTemporaryParent();
            }
        });

        return view;
    }

    private View createView(String text) {
        View view = inflater.inflate(R.layout.item_details_numpad_opt, gridView, false);
        TextView numpadItem = (TextView)view.findViewById(R.id.menu_item_numpad_item);
        Typeface typeface = TypeFacesCache.get(context,"fonts/BerninoSans-NarrowLight.otf");
        numpadItem.setTypeface(typeface);
        numpadItem.setText(text);

        // Only ACTION_DOWN and ACTION_UP change the color; other actions, such as moves, leave it
        // as it is.
        numpadItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView)v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setTextColor(context.getResources().getColor(
                            R.color.menu_item_numpad_text_selected));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv.setTextColor(context.getResources().getColor(
                            R.color.menu_item_numpad_text));
                }

                // Returning false leaves the event unconsumed, so other handlers on the cell can
                // still receive the touch.
                return false;
            }
        });
        return view;
    }
}
