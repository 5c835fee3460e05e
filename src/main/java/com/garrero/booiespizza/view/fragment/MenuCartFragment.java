package com.garrero.booiespizza.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNShoppingCartTotals;
import com.garrero.booiespizza.model.CNShoppingCartValidationItem;
import com.garrero.booiespizza.model.ICNItem;
import com.garrero.booiespizza.model.ICNOption;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The cart that drops over the menu: its items with their quantities, the coupon field and, while
 * the activity shows them, the validated totals with the checkout buttons. Read-only mode (a past
 * order) has no quantity buttons and no coupon. The activity does the validating and checking out.
 */
public class MenuCartFragment extends Fragment {

    /**
     * Called whenever a quantity changes, before OnQuantityChange.
     */
    public interface OnCartTotalChange {
        void onCartTotalChange();
    }

    public interface OnQuantityChange {
        void onQuantityChange();
    }

    /**
     * Called on the coupon field's editor action, with the field and the check icon beside it.
     */
    public interface OnCouponChange {
        void onCouponChange(CNEditText couponField, CNIcon couponCheckIcon);
    }

    private static final float PAD_RATIO = 0.0625f;
    private static final float ROW_MARGIN_RATIO = 0.016423358f;
    private static final float ITEM_TEXT_RATIO = 0.033f;
    private static final float DETAIL_TEXT_RATIO = 0.027f;
    private static final float ICON_TEXT_RATIO = 0.045f;
    private static final float BUTTON_HEIGHT_RATIO = 0.09722535f;
    private static final float BUTTON_TEXT_RATIO = 0.0385f;
    private static final float WHEEL_RATIO = 0.1f;

    /**
     * Null until setDatasource is called. Left null, the view lists the cart's own items.
     */
    private ICNItem[] datasource;
    private boolean readOnlyMode = false;

    private OnCartTotalChange onCartTotalChange;
    private OnQuantityChange onQuantityChange;
    private OnCouponChange onCouponChange;
    private SimpleCallback onAttached;

    private LayoutModule layoutModule;
    private ViewGroup totals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_cart_fragment, container, false);
        layoutModule = ((BaseActivity) getActivity()).getLayoutModule();
        totals = (ViewGroup) view.findViewById(R.id.menu_cart_totals);
        layoutModule.layoutPaddingWidth(view.findViewById(R.id.menu_cart_content), PAD_RATIO);

        // The items are used as they are: changeQuantity sets quantities on these same objects.
        if (datasource == null) {
            datasource = AppShoppingCartController.getInstance().getItems();
        }
        ViewGroup items = (ViewGroup) view.findViewById(R.id.menu_cart_items);
        for (ICNItem item : datasource) {
            items.addView(createItemView(inflater, items, item));
        }

        final CNEditText couponField = (CNEditText) view.findViewById(R.id.menu_cart_coupon);
        final CNIcon couponCheck = (CNIcon) view.findViewById(R.id.menu_cart_coupon_check);
        // Read-only mode must be set before the view is created. It hides the coupon row, but the
        // field is still styled below.
        if (readOnlyMode) {
            view.findViewById(R.id.menu_cart_coupon_row).setVisibility(View.GONE);
        } else {
            couponField.setText(AppShoppingCartController.getInstance().getCoupon());
            couponField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (onCouponChange != null) {
                        onCouponChange.onCouponChange(couponField, couponCheck);
                    }
                    // Returning false leaves the action's default handling, such as closing the
                    // keyboard, to the field.
                    return false;
                }
            });
        }
        couponField.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
        layoutModule.layoutTextSize(couponField, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(couponCheck, ICON_TEXT_RATIO);
        layoutModule.layoutMarginHeight(view.findViewById(R.id.menu_cart_coupon_row), ROW_MARGIN_RATIO);

        View wheel = view.findViewById(R.id.menu_cart_validation_wheel);
        layoutModule.layoutWidth(wheel, WHEEL_RATIO);
        layoutModule.layoutHeightFromWidthRatio(wheel, WHEEL_RATIO);
        layoutModule.layoutMarginHeight(wheel, ROW_MARGIN_RATIO);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback runs only when a view is created, so one set after that waits for the next
        // view.
        if (onAttached != null) {
            onAttached.call();
        }
    }

    /**
     * One row per item. In read-only mode the quantity buttons are hidden and have no listeners.
     */
    private View createItemView(LayoutInflater inflater, ViewGroup parent, final ICNItem item) {
        final View row = inflater.inflate(R.layout.menu_cart_item, parent, false);
        CNIcon minus = (CNIcon) row.findViewById(R.id.mc_item_minus);
        CNIcon plus = (CNIcon) row.findViewById(R.id.mc_item_plus);
        CNTextView quantity = (CNTextView) row.findViewById(R.id.mc_item_quantity);
        CNTextView name = (CNTextView) row.findViewById(R.id.mc_item_name);
        CNTextView details = (CNTextView) row.findViewById(R.id.mc_item_details);
        CNTextView price = (CNTextView) row.findViewById(R.id.mc_item_price);

        if (readOnlyMode) {
            minus.setVisibility(View.GONE);
            plus.setVisibility(View.GONE);
        } else {
            minus.setIcon(Icon.MINUS);
            plus.setIcon(Icon.PLUS);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(row, item, -1);
                }
            });
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeQuantity(row, item, 1);
                }
            });
        }

        name.setCustomTypeface("fonts/BerninoSans-CondensedSemibold.otf");
        quantity.setCustomTypeface("fonts/BerninoSans-CondensedSemibold.otf");
        price.setCustomTypeface("fonts/BerninoSans-CondensedSemibold.otf");
        details.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
        name.setText(item.getName());
        String detailText = getDetails(item);
        details.setText(detailText);
        // Rows with no size, options or instructions take no room for details.
        details.setVisibility(detailText.length() == 0 ? View.GONE : View.VISIBLE);
        bindQuantity(row, item);

        layoutModule.layoutTextSize(minus, ICON_TEXT_RATIO);
        layoutModule.layoutTextSize(plus, ICON_TEXT_RATIO);
        layoutModule.layoutTextSize(quantity, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(name, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(price, ITEM_TEXT_RATIO);
        layoutModule.layoutTextSize(details, DETAIL_TEXT_RATIO);
        layoutModule.layoutPaddingWidth(quantity, PAD_RATIO / 4);
        layoutModule.layoutMarginLeft(name, PAD_RATIO / 2);
        layoutModule.layoutMarginHeight(row, ROW_MARGIN_RATIO);
        return row;
    }

    /**
     * The price shown is the line total: (size + options) × quantity, for example (10.00 + 1.50) ×
     * 2 = 23.00. An item without a size counts from 0.
     */
    private void bindQuantity(View row, ICNItem item) {
        double unitPrice = item.getSize() == null ? 0 : item.getSize().getPrice();
        for (ICNOption option : item.getOptions()) {
            unitPrice += option.getPrice();
        }
        ((TextView) row.findViewById(R.id.mc_item_quantity)).setText(String.valueOf(item.getQuantity()));
        ((TextView) row.findViewById(R.id.mc_item_price)).setText(formatPrice(R.string.mp_price, unitPrice * item.getQuantity()));

        // an item taken down to 0 stays listed, so it can be put back; the order leaves it out
        ViewHelper.setAlpha(row, item.getQuantity() == 0 ? 0.4f : 1f);
    }

    private void changeQuantity(View row, ICNItem item, int change) {
        // Quantities never go below 0. A minus at 0 does nothing and calls no listener.
        if (item.getQuantity() + change >= 0) {
            item.setQuantity(item.getQuantity() + change);
            bindQuantity(row, item);
            // The row is redrawn before the listeners run.
            if (onCartTotalChange != null) {
                onCartTotalChange.onCartTotalChange();
            }
            if (onQuantityChange != null) {
                onQuantityChange.onQuantityChange();
            }
        }
    }

    /** The size (when the item offers several), a line per option category, and the instructions. */
    private String getDetails(ICNItem item) {
        StringBuilder details = new StringBuilder();
        if (item.needsToShowSize() && item.getSize() != null) {
            details.append(item.getSize().getName());
        }
        appendOptions(details, item.getRequiredOptions());
        appendOptions(details, item.getNotRequiredOptions());
        if (item.getInstructions() != null && item.getInstructions().length() > 0) {
            details.append(details.length() > 0 ? "\n" : "").append(item.getInstructions());
        }
        return details.toString();
    }

    /**
     * Each category gives one line, "Category: a, b", named after its first option, so every list
     * must hold at least one option. HashMap order means the lines come in no set order.
     */
    private void appendOptions(StringBuilder details, HashMap<String, ArrayList<ICNOption>> categories) {
        for (ArrayList<ICNOption> options : categories.values()) {
            details.append(details.length() > 0 ? "\n" : "").append(options.get(0).getCategory()).append(": ");
            for (int i = 0; i < options.size(); i++) {
                details.append(i > 0 ? ", " : "").append(options.get(i).getName());
            }
        }
    }

    /**
     * Shows the totals with the checkout buttons, or with null takes them away: the activity reads
     * the buttons' absence as "no totals".
     */
    public void setupSubtotalFields(CNShoppingCartTotals cartTotals) {
        // Cleared first so that repeated calls never stack a second set of totals.
        totals.removeAllViews();
        if (cartTotals == null) {
            return;
        }

        getActivity().getLayoutInflater().inflate(R.layout.menu_cart_totals, totals);
        ViewGroup rows = (ViewGroup) totals.findViewById(R.id.mc_total_rows);
        addTotal(rows, getString(R.string.mc_subtotal), formatPrice(R.string.mp_price, cartTotals.getSubTotal()));
        for (CNShoppingCartValidationItem discount : cartTotals.getDiscounts()) {
            // Discounts and the coupon are shown as positive amounts in the subtractive format,
            // whatever sign they carry.
            addTotal(rows, discount.getName(), formatPrice(R.string.mp_subtractive_price, Math.abs(discount.getTotal())));
        }
        if (cartTotals.hasCoupon()) {
            CNShoppingCartValidationItem coupon = cartTotals.getCoupon();
            addTotal(rows, coupon.getName(), formatPrice(R.string.mp_subtractive_price, Math.abs(coupon.getTotal())));
        }
        for (CNShoppingCartTotals.CNShoppingCartValidationFee fee : cartTotals.getFees()) {
            addTotal(rows, fee.getName(), formatPrice(R.string.mp_price, fee.getPrice()));
        }
        // A tip of 0 or less is left out; every other row always shows.
        if (cartTotals.getAdditionalTip() > 0) {
            addTotal(rows, getString(R.string.mc_tip), formatPrice(R.string.mp_price, cartTotals.getAdditionalTip()));
        }
        // The total is taken from cartTotals, not summed from the rows above.
        addTotal(rows, getString(R.string.mc_total), formatPrice(R.string.mp_price, cartTotals.getTotal()));

        // Buttons and texts pair up by index, so both arrays must keep the same length and order.
        int[] buttons = { R.id.mc_buy_with_regular_flow, R.id.mc_buy_with_google };
        int[] texts = { R.id.mc_buy_regular_text, R.id.mc_buy_google_text };
        for (int i = 0; i < buttons.length; i++) {
            View button = totals.findViewById(buttons[i]);
            CNTextView text = (CNTextView) button.findViewById(texts[i]);
            text.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
            layoutModule.layoutTextSize(text, BUTTON_TEXT_RATIO);
            layoutModule.layoutHeight(button, BUTTON_HEIGHT_RATIO);
            layoutModule.layoutMarginTop(button, ROW_MARGIN_RATIO);
        }
    }

    private void addTotal(ViewGroup rows, String label, String amount) {
        RelativeLayout row = new RelativeLayout(getActivity());
        CNTextView labelView = new CNTextView(getActivity());
        CNTextView amountView = new CNTextView(getActivity());
        labelView.setText(label);
        amountView.setText(amount);
        // Adding a text to the row gives it RelativeLayout params, which the right-aligning below
        // needs. The label keeps to the left.
        for (CNTextView text : new CNTextView[] { labelView, amountView }) {
            text.setCustomTypeface("fonts/BerninoSans-CondensedSemibold.otf");
            text.setTextColor(getResources().getColor(R.color.menu_title_light));
            layoutModule.layoutTextSize(text, ITEM_TEXT_RATIO);
            row.addView(text);
        }
        ((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rows.addView(row);
        // The margin is set after the row is added to rows, once it has layout params.
        layoutModule.layoutMarginTop(row, ROW_MARGIN_RATIO);
    }

    private String formatPrice(int format, double amount) {
        // Locale.US keeps a dot as the decimal mark whatever the device's language.
        return String.format(Locale.US, getString(format), amount);
    }

    public void setDatasource(ICNItem[] datasource) {
        this.datasource = datasource;
    }

    /**
     * Takes effect only when the view is next created.
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    public void setOnCartTotalChange(OnCartTotalChange onCartTotalChange) {
        this.onCartTotalChange = onCartTotalChange;
    }

    public void setOnQuantityChange(OnQuantityChange onQuantityChange) {
        this.onQuantityChange = onQuantityChange;
    }

    public void setOnCouponChange(OnCouponChange onCouponChange) {
        this.onCouponChange = onCouponChange;
    }

    /** The callback runs once the cart's view exists. */
    public void setOnAttached(SimpleCallback onAttached) {
        this.onAttached = onAttached;
    }
}
