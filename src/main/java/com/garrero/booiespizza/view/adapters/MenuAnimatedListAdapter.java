/*
 * Feeds an expandable menu list that also has pinned headers. Each CNMenu becomes a category row
 * showing its name and item count. Its content is a vertical LinearLayout with one row per
 * CNMenuItem, showing the item's name, description and the price of its first serving size.
 * mExpanded records which group positions are open: onExpand and onCollapse update it and animate
 * the category row between two color sets, and getTitleView paints the matching set on every bind.
 * Screen-relative sizing goes through LayoutModule.onReady callbacks, and taps on item rows go to
 * the ChildClickDelegate.
 */
package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNMenuItemServingSize;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.component.PinnedHeaderListView;
import com.garrero.booiespizza.view.customdraw.AmountView;
import com.garrero.booiespizza.view.customdraw.MenuPriceTag;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sections are CNMenu objects; the same category row is reused as the pinned section header.
 */
public class MenuAnimatedListAdapter extends ExpandableListItemAdapter<CNMenu> implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    private Context mContext;
    /**
     * Pixel height of a category row, computed inside the first sizing callback queued by
     * getTitleView; it stays 0 until that callback runs.
     */
    protected int mTitleHeight;
    /**
     * Fractions that LayoutModule converts into pixel widths, heights, margins or text sizes for
     * the rows.
     */
    private static final float TITLE_HEIGHT_RATIO = 0.104927f;
    private LayoutModule mLayoutModule;
    private LayoutInflater inflater;
    private static final float TITLE_WIDTH_RATIO = 0.765625f;
    private static final float TITLE_TEXT_RATIO = 0.039724454f;
    private static final float AMOUNT_VIEW_WIDTH_RATIO = 0.12578125f;
    private static final float AMOUNT_VIEW_HEIGHT_RATIO = 0.052463505f;
    private static final float AMOUNT_TEXT_RATIO = 0.031478103f;
    private static final float DESC_TEXT_RATIO = 0.030091241f;
    private static final float CHILD_MARGIN_HEIGHT_RATIO = 0.02189781f;
    private static final float TAG_HEIGHT_RATIO = 0.07239964f;
    private static final float TAG_WIDTH_RATIO = 0.204125f;
    private static final float TAG_SIGN_TEXT_RATIO = 0.032708146f;
    private static final float TAG_DOLLAR_TEXT_RATIO = 0.04710803f;
    private static final float TAG_CENTS_TEXT_RATIO = 0.030166514f;
    /**
     * Background colors of item rows, chosen by whether the row's childPosition is even or odd.
     */
    private int mEvenColor;
    private int mOddColor;
    /**
     * Category rows use the Selected set while their group is in mExpanded and the UnSelected set
     * otherwise; onExpand and onCollapse animate from one set to the other.
     */
    private int mTitleSelectedColor;
    private int mBgSelectedColor;
    private int mAmountSelectedColor;
    private int mAmountBgSelectedColor;
    private int mTitleUnSelectedColor;
    private int mBgUnSelectedColor;
    private int mAmountUnSelectedColor;
    private int mAmountBgUnSelectedColor;
    /**
     * Positions of expanded groups, kept without duplicates; it drives the colors in getTitleView
     * and the branch taken in toggleGroup.
     */
    private ArrayList<Integer> mExpanded;
    /**
     * Called without a null check on every item tap, so it has to be set before item rows are
     * clicked.
     */
    private ChildClickDelegate delegate;

    public interface ChildClickDelegate {
        void selectItem(CNMenuItem item);
    }

    /**
     * Kept in the row's tag so that recycled category rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout layout;
        CNTextView title;
        View divider;
        AmountView amount;
    }

    /**
     * titleWrapper is looked up only so its margins can be sized in the first layout callback.
     */
    static class ChildViewHolder {
        LinearLayout layout;
        CNTextView title;
        CNTextView desc;
        MenuPriceTag priceTag;
        View divider;
        RelativeLayout titleWrapper;
    }

    public MenuAnimatedListAdapter(Context context,
            CNMenu[] response, LayoutModule module,
            ChildClickDelegate delegate) {
        // Arrays.asList gives a fixed-size list backed by the response array, so later writes to
        // that array show through the adapter.
        super(context, Arrays.asList(response));
        this.mLayoutModule = module;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.delegate = delegate;

        mExpanded = new ArrayList<Integer>();
        // All colors are resolved once here and reused for every bind and animation.
        mEvenColor = context.getResources().getColor(R.color.menu_child_even);
        mOddColor  = context.getResources().getColor(R.color.menu_child_odd);
        mTitleSelectedColor   = context.getResources().getColor(R.color.menu_group_selected_text);
        mBgSelectedColor      = context.getResources().getColor(R.color.app_color);
        mAmountSelectedColor   = context.getResources().getColor(R.color.app_color);
        mAmountBgSelectedColor = context.getResources().getColor(R.color.app_darkcolor_1);
        mTitleUnSelectedColor   = context.getResources().getColor(R.color.menu_group_unselected_text);
        mBgUnSelectedColor      = context.getResources().getColor(R.color.menu_group_unselected);
        mAmountUnSelectedColor   = context.getResources().getColor(R.color.menu_group_unselected_amount_text);
        mAmountBgUnSelectedColor = context.getResources().getColor(R.color.menu_group_unselected_amount_bg);
    }

    /**
     * Builds or rebinds a category row from getItem(groupPosition), paints it for its expanded
     * state and, if the row is new, queues one-time sizing.
     */
    @Override
    public View getTitleView(final int groupPosition, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        ViewGroup group;
        boolean first = false;
        final CNTextView title;
        final RelativeLayout layout;
        final AmountView amount;
        final View divider;

        // Touch feedback, the holder and the 0.8 divider alpha are set up only on inflation;
        // recycled rows already carry them.
        if(convertView == null) {
            group = (ViewGroup) inflater.inflate(R.layout.menu_category, parent, false);
            convertView = group;
            TactileUtil.setupTactileButton(group, group, TactileColors.HIT_LIGHT, false, false, false, false);
            convertView.setClickable(true);

            holder = new ViewHolder();
            holder.amount  = (AmountView) convertView.findViewById(R.id.menu_group_item_amount);
            holder.layout  = (RelativeLayout) convertView.findViewById(R.id.menu_group_layout);
            holder.divider = convertView.findViewById(R.id.menu_group_divider);
            ViewHelper.setAlpha(holder.divider, 0.8f);
            holder.title   = (CNTextView) convertView.findViewById(R.id.menu_group_title);
            convertView.setTag(holder);
            first     = true;
        } else {
            group  = (ViewGroup) convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        title   = holder.title;
        title.setText(getItem(groupPosition).getName());
        layout  = holder.layout;
        amount  = holder.amount;
        // The empty-string concatenation turns the item count into text, so a section with 7 items
        // shows "7".
        amount.setText("" + getItem(groupPosition).getItems().length);
        divider = holder.divider;

        // Colors are applied again on every bind because a recycled row may last have shown a
        // group in the other state.
        if(mExpanded.contains(groupPosition)) {
            title.setTextColor(mTitleSelectedColor);
            layout.setBackgroundColor(mBgSelectedColor);
            amount.setBgColor(mAmountBgSelectedColor);
            amount.setFgColor(mAmountSelectedColor);
            divider.setVisibility(View.GONE);
        } else {
            title.setTextColor(mTitleUnSelectedColor);
            layout.setBackgroundColor(mBgUnSelectedColor);
            amount.setBgColor(mAmountBgUnSelectedColor);
            amount.setFgColor(mAmountUnSelectedColor);
            divider.setVisibility(View.VISIBLE);
        }


        // Sizing is queued only for newly inflated rows, because recycled rows keep the sizes
        // already set on their views; this callback is also the only place mTitleHeight is set.
        if(first) {
            mLayoutModule.onReady(new SimpleCallback() {
                @Override
                public void call() {
                    mLayoutModule.layoutWidth(title, TITLE_WIDTH_RATIO);
                    mLayoutModule.layoutHeight(group, TITLE_HEIGHT_RATIO);
                    mTitleHeight = mLayoutModule.calcHeightPixels(TITLE_HEIGHT_RATIO);
                    mLayoutModule.layoutMarginLeft(title, 0.0625f);
                    mLayoutModule.layoutMarginRight(amount, 0.0625f);
                    mLayoutModule.layoutTextSize(title, TITLE_TEXT_RATIO);
                    mLayoutModule.layoutHeight(amount, AMOUNT_VIEW_HEIGHT_RATIO);
                    mLayoutModule.layoutWidth(amount, AMOUNT_VIEW_WIDTH_RATIO);
                    mLayoutModule.layoutTextSize(amount, AMOUNT_TEXT_RATIO);
                }
            });
        }

        return convertView;
    }

    /**
     * Records the group as expanded, then animates its row's title, background and amount badge to
     * the selected colors over 200 ms and hides the divider.
     */
    @Override
    protected void onExpand(View group, int groupPosition) {
        super.onExpand(group, groupPosition);
        // The check stops a repeated expand from adding a second entry, so a single collapse is
        // enough to clear it.
        if(mExpanded.indexOf(groupPosition) == -1) {
            mExpanded.add(groupPosition);
        }
        CNTextView title = (CNTextView) group.findViewById(R.id.menu_group_title);
        RelativeLayout layout = (RelativeLayout) group.findViewById(R.id.menu_group_layout);
        AmountView amount = (AmountView) group.findViewById(R.id.menu_group_item_amount);
        View divider = group.findViewById(R.id.menu_group_divider);

        AnimUtil.animateViewColor("textColor", mTitleUnSelectedColor, mTitleSelectedColor, title, 200);
        AnimUtil.animateViewColor("backgroundColor", mBgUnSelectedColor, mBgSelectedColor, layout, 200);
        // fgColor and bgColor are animated on the AmountView by property name.
        AnimUtil.animateViewColor("fgColor", mAmountUnSelectedColor, mAmountSelectedColor, amount, 200);
        AnimUtil.animateViewColor("bgColor", mAmountBgUnSelectedColor, mAmountBgSelectedColor, amount, 200);
        divider.setVisibility(View.GONE);
    }

    @Override
    protected void onCollapse(View group, int groupPosition) {
        super.onCollapse(group, groupPosition);
        // The Integer cast selects ArrayList.remove(Object), which removes the value; remove(int)
        // would drop the entry at that index instead. A position that is not in the list leaves it
        // unchanged.
        mExpanded.remove((Integer) groupPosition);
        // With a null group view only the stored state changes and nothing is animated.
        if(group != null) {
            CNTextView title = (CNTextView) group.findViewById(R.id.menu_group_title);
            RelativeLayout layout = (RelativeLayout) group.findViewById(R.id.menu_group_layout);
            AmountView amount = (AmountView) group.findViewById(R.id.menu_group_item_amount);
            View divider = group.findViewById(R.id.menu_group_divider);

            AnimUtil.animateViewColor("textColor", mTitleSelectedColor, mTitleUnSelectedColor, title, 200);
            AnimUtil.animateViewColor("backgroundColor", mBgSelectedColor, mBgUnSelectedColor, layout, 200);
            AnimUtil.animateViewColor("fgColor", mAmountSelectedColor, mAmountUnSelectedColor, amount, 200);
            AnimUtil.animateViewColor("bgColor", mAmountBgSelectedColor, mAmountBgUnSelectedColor, amount, 200);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns one vertical LinearLayout holding a row for every item in the group, reusing a
     * recycled container's rows where it can.
     */
    @Override
    public View getContentView(int groupPosition, View convertView, ViewGroup parent) {
        boolean isLastChild;


        if(convertView == null) {
            convertView = new LinearLayout(mContext);
            ((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) convertView).setBaselineAligned(false);

            CNMenu group = getItem(groupPosition);
            for(int i = 0; i < group.getItems().length; i++) {
                isLastChild = i == group.getItems().length - 1;
                ((LinearLayout) convertView).addView(getChildView(groupPosition, i, null, (LinearLayout) convertView, isLastChild));
            }
        } else {
            CNMenu group = getItem(groupPosition);
            // Surplus rows are removed from the end; for example, a recycled container with 4 rows
            // bound to a 2-item group loses indexes 3 and then 2.
            if(((LinearLayout) convertView).getChildCount() > group.getItems().length) {
                for(int i = ((LinearLayout) convertView).getChildCount() - 1; i >= group.getItems().length; i--) {
                    ((LinearLayout) convertView).removeViewAt(i);
                }
            }
            // Existing rows are rebound in place and missing ones are inflated and appended, so
            // each index matches item i; isLastChild is true only for index length − 1.
            for(int i = 0; i < group.getItems().length; i++) {
                isLastChild = i == group.getItems().length - 1;
                if(i < ((LinearLayout) convertView).getChildCount()) {
                    getChildView(groupPosition, i, ((LinearLayout) convertView).getChildAt(i), (LinearLayout) convertView, isLastChild);
                } else {
                    ((LinearLayout) convertView).addView(getChildView(groupPosition, i, null, ((LinearLayout) convertView), isLastChild));
                }
            }
        }
        return convertView;
    }

    /**
     * Builds or rebinds one item row. The row's data and click target always come from
     * getItem(groupPosition).getItems()[childPosition].
     */
    public View getChildView(
            final int groupPosition,
            final int childPosition,
            View convertView,
            ViewGroup parent,
            boolean isLastChild) {

        ChildViewHolder dholder;
        final CNTextView title;
        final CNTextView desc;
        final MenuPriceTag stag;
        LinearLayout layout;
        boolean first = false;

        int originColor;

        // Parity picks the stripe color: childPosition 3 gives 3 % 2 = 1, so it uses mOddColor.
        if(childPosition % 2 == 0) {
            originColor = mEvenColor;
        } else {
            originColor = mOddColor;
        }

        if(convertView == null) {
            first = true;
            convertView = inflater.inflate(R.layout.menu_item, parent, false);
            dholder = new ChildViewHolder();
            dholder.title   = (CNTextView) convertView.findViewById(R.id.menu_child_title);
            dholder.desc    = (CNTextView) convertView.findViewById(R.id.menu_child_description);
            dholder.priceTag = (MenuPriceTag) convertView.findViewById(R.id.menu_child_price_tag);
            dholder.layout  = (LinearLayout) convertView.findViewById(R.id.menu_child_layout);
            dholder.divider = convertView.findViewById(R.id.menu_child_divider);
            dholder.titleWrapper = (RelativeLayout) convertView.findViewById(R.id.menu_child_title_wrapper);
            convertView.setTag(dholder);
            // Touch feedback takes the parity color as its base but is set only on inflation,
            // while the plain background below is reset on every bind.
            TactileUtil.setupTactileButtonUseBg(dholder.layout, dholder.layout, -1, originColor, false, false, false, false);
        } else {
            dholder = (ChildViewHolder) convertView.getTag();
        }

        title   = dholder.title;
        desc    = dholder.desc;
        stag    = dholder.priceTag;
        layout  = dholder.layout;

        // Alpha 0 hides the last row's divider but keeps its space in the layout.
        if(!isLastChild) {
            ViewHelper.setAlpha(dholder.divider, 1.0f);
        } else {
            ViewHelper.setAlpha(dholder.divider, 0f);
        }

        layout.setBackgroundColor(originColor);

        // The listener is replaced on every bind so that it captures the current positions; a
        // recycled row keeping its old listener would report the wrong item.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.selectItem(getItem(groupPosition).getItems()[childPosition]);
            }
        });

        CNMenuItem item = getItem(groupPosition).getItems()[childPosition];
        title.setText(item.getName());
        title.requestLayout();
        // Null or empty descriptions hide the view. Otherwise every whitespace run collapses to
        // one space, so "Thin\n\n  crust" shows as "Thin crust".
        if(item.getDescription() != null && item.getDescription().length() != 0) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(item.getDescription().replaceAll("\\s+"," "));
        } else {
            desc.setVisibility(View.GONE);
        }

        // Only the first serving size's price is shown; items with no serving sizes hide the tag.
        if(item.getServingSizes().length > 0) {
            CNMenuItemServingSize size = item.getServingSizes()[0];
            stag.setPrice(size.getPrice());
            stag.setVisibility(View.VISIBLE);
        } else {
            stag.setVisibility(View.GONE);
        }

        // The tag's dollar separator uses the same text ratio as the cents.
        if(first) {
            mLayoutModule.onReady(new SimpleCallback() {
                @Override
                public void call() {
                    mLayoutModule.layoutMarginTop(dholder.titleWrapper, CHILD_MARGIN_HEIGHT_RATIO);
                    mLayoutModule.layoutMarginBottom(dholder.titleWrapper, CHILD_MARGIN_HEIGHT_RATIO);
                    mLayoutModule.layoutMarginBottomFromWidthRatio(dholder.desc, 0.0625f);
                    mLayoutModule.layoutPaddingLeft(title, 0.0625f);
                    mLayoutModule.layoutPaddingLeft(desc, 0.0625f);
                    mLayoutModule.layoutHeight(stag, TAG_HEIGHT_RATIO);
                    mLayoutModule.layoutWidth(stag, TAG_WIDTH_RATIO);
                    stag.setDollarSignSize(mLayoutModule.calcHeightPixels(TAG_SIGN_TEXT_RATIO));
                    stag.setDollarTextSize(mLayoutModule.calcHeightPixels(TAG_DOLLAR_TEXT_RATIO));
                    stag.setCentsTextSize(mLayoutModule.calcHeightPixels(TAG_CENTS_TEXT_RATIO));
                    stag.setDollarSeperatorSize(mLayoutModule.calcHeightPixels(TAG_CENTS_TEXT_RATIO));

                    mLayoutModule.layoutWidth(title, TITLE_WIDTH_RATIO);
                    mLayoutModule.layoutTextSize(title, TITLE_TEXT_RATIO);

                    mLayoutModule.layoutWidth(desc, TITLE_WIDTH_RATIO);
                    mLayoutModule.layoutTextSize(desc, DESC_TEXT_RATIO);
                }
            });
        }

        return convertView;
    }

    /**
     * Returns 0 until the first category row's sizing callback has run.
     */
    public int getTitleHeight() {
        return mTitleHeight;
    }

    /**
     * The pinned header is a category row built the same way, so it shows the same name, count and
     * expanded colors.
     */
    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        return getTitleView(section, convertView, parent);
    }

    /**
     * Decides from mExpanded, which onExpand and onCollapse keep up to date, so the choice follows
     * the last recorded state of the group.
     */
    public void toggleGroup(int position) {
        if(mExpanded.indexOf(position) != -1) {
            super.collapseGroup(position);
        } else {
            super.expandGroup(position);
        }
    }

    /**
     * Returns the number of menu items in the section at that position.
     */
    @Override
    public int getGroupCount(int groupPosition) {
        return getItem(groupPosition).getItems().length;
    }
}
