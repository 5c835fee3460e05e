package com.garrero.booiespizza.view.mainscreens;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNShoppingCartTotals;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.adapters.TipCalculatorNumPadAdapter;
import com.garrero.booiespizza.view.component.NumberPadGrid;
import com.garrero.booiespizza.view.customdraw.GridLines;
import com.garrero.booiespizza.view.customdraw.SwitchView;
import com.garrero.booiespizza.view.customdraw.WavyDivider;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

/**
 * Let users add a tip.
 */
public class TipCalculatorActivity extends BaseActivity {

    // Ratios
    private static final float AMOUNT_SIGN_RATIO = 0.06f;
    private static final float AMOUNT_TEXT_RATIO = 0.09f;
    private static final float SWITCH_WIDTH = 0.234375f;
    private static final float SWITCH_HEIGHT = 0.0729927f;
    private static final float TOP_HEIGHT = 0.15237226f;
    public static final float SYMBOL_TEXT_RATIO = 0.045f;
    public static final float NUMBER_TEXT_RATIO = 0.05018248f;
    private static final float SUBTITLE_TOP = 0.041970804f;
    private static final float SUBTITLE_BOT = 0.03649635f;
    private static final float SUBTITLE_RATIO = 0.03010949f;
    private static final float QUICK_WIDTH_RATIO = .1875f;
    private static final float QUICK_BOT = 0.031021899f;
    private static final float QUICK_TEXT_RATIO = 0.045620438f;
    private static final float QUICK_SIGN_RATIO = 0.028512774f;
    private static final int PERCENTAGE_DECIMAL_PLACES = 1;
    private static final int MAX_NUM_PLACES = 5;
    private static final int PERCENTAGE_MIN_NUM_PLACES = 2;
    private static final int DOLLARS_MIN_NUM_PLACES = 1;
    private static final int DOLLARS_DECIMAL_PLACES = 2;
    // Vars
    protected static final long CLICK_DURATION = 700L;
    private static final long SWITCH_DURATION = 250L;
    private static final String DECIMAL_POINT = ".";
    private TextView dollars;
    private TextView percentage;
    private String percentageAmount;
    private String dollarsAmount;
    private String percentFormat;
    private String dollarFormat;
    private CNShoppingCartTotals totals;
    private boolean usedPercentage = false;
    private Mode mode = Mode.DOLLARS;
    private float tipableTotal;
    private GridLines gridLines;
    private NumberPadGrid numberPad;
    private CNIcon leftIcon;


    private float dollarsF;
    private float percentageF;


    public TipCalculatorActivity() {
        // Both amounts start as "0" so parsing never sees an empty string.
        dollarsAmount = "0";
        percentageAmount = "0";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set transition animation for entering from the right
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left);

        // Inflate the layout into the base view
        getLayoutInflater().inflate(R.layout.tip_calculator_activity, baseContent);

        // Two decimals match DOLLARS_DECIMAL_PLACES and one matches PERCENTAGE_DECIMAL_PLACES.
        // Removing the point from these outputs yields the stored digit strings.
        dollarFormat = "%1.2f";
        percentFormat = "%2.1f";

        dollars = (TextView) findViewById(R.id.tc_dollars);
        percentage = (TextView) findViewById(R.id.tc_percent);

        // Get the order totals
        totals = AppShoppingCartController.getInstance().getTotals();

        // Base the tip on the pre-discount subtotal when there is one
        if(totals.getPreDiscountSubTotal() > 0){
            tipableTotal = (float)totals.getPreDiscountSubTotal();
        } else {
            tipableTotal = (float) totals.getSubTotal();
        }

        // Display the current tip, if any.
        dollarsAmount = String.valueOf(Math.round(totals.getAdditionalTip() * 100));
        parseAmountAndSetText(dollarsAmount, Mode.DOLLARS);

        // Update the title bar
        title.setText(R.string.tip_title);
        title.setTextColor(getResources().getColor(R.color.menu_title_dark));
        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_title_light));
        titleDivider.setColor(getResources().getColor(R.color.menu_title_light));
        titleDivider.setDrawBg(true);
        titleDivider.setDrawTrim(false);
        titleDivider.setVisibility(View.VISIBLE);

        // Move the divider down by a hair.
        WavyDivider gridDivider = (WavyDivider)findViewById(R.id.tc_divider);
        ViewHelper.setTranslationY(gridDivider, 1);

        // The back button should be styled correctly.
        leftIcon = new CNIcon(getApplicationContext());
        leftIcon.setTextColor(getResources().getColor(R.color.menu_title_dark));
        leftIcon.getTactileTextModule().setIdleColor(leftIcon.getCurrentTextColor());
        leftIcon.setIcon(Icon.BACK);
        leftIcon.setTextSize(getResources().getDimension(R.dimen.base_title_icon_size));
        config.addLeftButtonView(leftIcon);

        config.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });


        // Once laid out, size the number pad and its grid lines
        baseContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // numberPad and gridLines are assigned further down in onCreate. This works only
                // because the callback runs after layout, not when it is registered. It is never
                // removed, so it runs on every layout pass.
                numberPad.adjustViewsBasedOnHeightAndWidth();

                gridLines.getLayoutParams().height = numberPad.getHeight();
                gridLines.requestLayout();

                gridLines.setGridColor(0xFFC6C6C6);
                gridLines.setStrokeWidth((int)((DisplayUtil.getScreenSize().y * 0.0f)));


            }
        });


        // References for left and right signs/amounts
        final TextView dollarSign = (TextView) findViewById(R.id.tc_dollar_sign);
        final TextView percentSign = (TextView) findViewById(R.id.tc_percent_sign);
        final RelativeLayout dollarBg = (RelativeLayout) findViewById(R.id.tc_selection_left);
        final RelativeLayout percentBg = (RelativeLayout) findViewById(R.id.tc_selection_right);

        // Set up the toggle switch so it responds to clicks
        final SwitchView toggler = (SwitchView) findViewById(R.id.tc_switch_percent_dollar);
        toggler.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(boolean isSelected) {
                if (!isSelected) { // Left - dollars
                    mode = Mode.DOLLARS;
                    animateSwitch(dollarSign, dollars, dollarBg, percentSign, percentage, percentBg);
                    // usedPercentage follows the switch, so complete() saves a percentage tip only
                    // when percentage mode was last active.
                    usedPercentage = false;
                } else { // Right - percentage
                    mode = Mode.PERCENTAGE;
                    animateSwitch(percentSign, percentage, percentBg, dollarSign, dollars, dollarBg);
                    usedPercentage = true;
                }
            }
        });


        // Set up the button grid here.
        numberPad = (NumberPadGrid) findViewById(R.id.tc_numpad);
        TipCalculatorNumPadAdapter adapter = new TipCalculatorNumPadAdapter();
        adapter.setLayoutModule(getLayoutModule());
        numberPad.setAdapter(adapter,3);
        adapter.setOnItemClicked(new NumPadClicked());

        gridLines = (GridLines) findViewById(R.id.tc_gridlines);
        gridLines.setRows(4);
        gridLines.setCols(3);

        // Set up the quick entry percentage buttons
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_10), 10);
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_15), 15);
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_20), 20);
        setupQuickButton((RelativeLayout) findViewById(R.id.tc_quick_25), 25);


        // Highlight the dollar and percentage halves on touch
        TactileUtil.setupTactileButton(dollarBg, dollarBg, TactileColors.HIT_LIGHT,false,false,false,false);
        TactileUtil.setupTactileButton(percentBg, percentBg, TactileColors.HIT_LIGHT,false,false,false,false);

        dollarBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only when the other half is active, so tapping the selected half does
                // nothing.
                if(mode != Mode.DOLLARS){
                    toggler.toggle();
                }
            }
        });

        percentBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode != Mode.PERCENTAGE){
                    toggler.toggle();
                }
            }
        });

        // Reopens in percentage mode if it was used last time. The amounts were already parsed as
        // dollars above, so only the highlight and mode change here.
        if(appCart.hadPercentageLastTime()){

            mode = Mode.PERCENTAGE;
            animateSwitch(percentSign, percentage, percentBg, dollarSign, dollars, dollarBg);
            toggler.setSwitchState(true);
            usedPercentage = true;

        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();


        LayoutModule layoutModule = getLayoutModule();


        // Lay out the tip amount and percentage amount
        layoutModule.layoutTextSize(leftIcon,AMOUNT_SIGN_RATIO);
        layoutModule.layoutHeight(R.id.tc_selection,TOP_HEIGHT);
        layoutModule.layoutTextSize(R.id.tc_dollars,AMOUNT_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.tc_dollar_sign,AMOUNT_SIGN_RATIO);
        layoutModule.layoutTextSize(R.id.tc_percent,AMOUNT_TEXT_RATIO);
        layoutModule.layoutTextSize(R.id.tc_percent_sign,AMOUNT_SIGN_RATIO);

        // Lay out the switch
        layoutModule.layoutWidth(R.id.tc_switch_percent_dollar, SWITCH_WIDTH);
        layoutModule.layoutHeight(R.id.tc_switch_percent_dollar, SWITCH_HEIGHT);


        // Lay out the subtitle bar
        layoutModule.layoutMarginTop(R.id.tc_subtitle,SUBTITLE_TOP);
        layoutModule.layoutMarginWidth(R.id.tc_subtitle, 1.0f/16);
        layoutModule.layoutMarginBottom(R.id.tc_subtitle,SUBTITLE_BOT);
        layoutModule.layoutTextSize(R.id.tc_subtitle, SUBTITLE_RATIO);
        layoutModule.layoutTracking(R.id.tc_subtitle, 0.0078125f);

        // Lay out the dollar and percent margins
        layoutModule.layoutMarginLeft(R.id.tc_dollar_sign, 0.0625f);
        layoutModule.layoutMarginRight(R.id.tc_percent_sign, 0.0625f);


        // Lay out the quick amount buttons

        int availWidth = layoutModule.getWidth() - layoutModule.calcWidthPixels(0.0625f)*2;
        availWidth = (availWidth - layoutModule.calcWidthPixels(QUICK_WIDTH_RATIO)*4)/3;


        layoutQuickButton(layoutModule, R.id.tc_quick_10,0,availWidth);
        layoutQuickButton(layoutModule, R.id.tc_quick_15,0,availWidth);
        layoutQuickButton(layoutModule, R.id.tc_quick_20,0,availWidth);
        // The last button needs no right gap, since the side margin already sits outside it.
        layoutQuickButton(layoutModule, R.id.tc_quick_25,0,0);

        // Lay out the quick amount bar height
        layoutModule.layoutMarginBottom(R.id.tc_quick, QUICK_BOT);


    }

    private void layoutQuickButton(LayoutModule layoutModule, int rid, int left, int right){

        layoutModule.setMarginLeft(rid,left);
        layoutModule.setMarginRight(rid, right);
        layoutModule.layoutWidth(rid, QUICK_WIDTH_RATIO);
        layoutModule.layoutHeightFromWidthRatio(rid,QUICK_WIDTH_RATIO);

        RelativeLayout layout = (RelativeLayout) findViewById(rid);
        CNTextView number = (CNTextView) layout.findViewById(R.id.tc_quick_text);
        CNTextView sign = (CNTextView) layout.findViewById(R.id.tc_quick_sign);

        layoutModule.layoutTextSize(number, QUICK_TEXT_RATIO);
        layoutModule.layoutTextSize(sign, QUICK_SIGN_RATIO);
    }

    private void setupQuickButton(final RelativeLayout layout, final int amt){
        // Extract some views for later use
        final TextView number = (TextView) layout.findViewById(R.id.tc_quick_text);
        final TextView sign = (TextView) layout.findViewById(R.id.tc_quick_sign);
        final View bg = layout.findViewById(R.id.tc_quick_bg);

        // Hide the background view so it can be used to fade out
        ViewHelper.setAlpha(bg, 0.0f);

        final int startTextColor = getResources().getColor(R.color.app_color_text);
        // Read before any change, so this is the text color from the layout, which the fade
        // returns to.
        final int endTextColor = number.getCurrentTextColor();

        // Set the button title
        number.setText(amt + "");

        // Set up a touch listener to fade the color in/out to match a highlight
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shows the highlight at once. Release or cancel fades it back over
                // CLICK_DURATION.
                if (event.getAction() == MotionEvent.ACTION_DOWN){ // On press, go idle -> touched
                    number.setTextColor(startTextColor);
                    sign.setTextColor(startTextColor);
                    ViewHelper.setAlpha(bg,1);

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){ // On lift, go touched -> idle

                    AnimUtil.animateViewColor("textColor", startTextColor, endTextColor, number, CLICK_DURATION);
                    AnimUtil.animateViewColor("textColor", startTextColor, endTextColor, sign, CLICK_DURATION);
                    AnimUtil.animateAlpha(bg,0,CLICK_DURATION);
                }

                if (event.getAction() == MotionEvent.ACTION_UP){
                    // Only a real lift counts as a click. A cancelled touch just fades the
                    // highlight.
                    TactileUtil.clickIfValid(v,event);
                }

               // Consuming every event means the view's own click handling never runs, so the
               // click listener below fires only through clickIfValid on ACTION_UP.
               return true;
            }
        });

        // On clicking it (when valid), set the amount and close the screen
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appending "0" puts the whole-number percent into tenths form, so the 15 button
                // stores "150", which parses as 15.0%.
                percentageAmount = amt + "0";

                parseAmountAndSetText(percentageAmount, Mode.PERCENTAGE);

                usedPercentage = true;

                complete();


            }
        });
    }

    /**
     * Animate the switch.
     * @param selectedSign which symbol (either $ or %) is now selected
     * @param selectedAmount the number corresponding to the symbol that is now selected
     * @param selectedBg background to highlight
     * @param unSelectedSign other symbol to un highlight
     * @param unSelectedAmount the number corresponding to the symbol that is now not selected
     * @param unSelectedBg other background to un highlight
     */
    private void animateSwitch(TextView selectedSign, TextView selectedAmount, RelativeLayout selectedBg, TextView unSelectedSign, TextView unSelectedAmount, RelativeLayout unSelectedBg){

        Resources res  = getResources();

        int startTextDim = res.getColor(R.color.app_darkcolor_2);
        int startTextHigh = res.getColor(R.color.app_color_text);
        int startBg = res.getColor(R.color.app_color);

        int endTextDim = res.getColor(R.color.tip_switch_unselected_text);
        int endTextHigh = res.getColor(R.color.tip_switch_unselected_text);
        int endBg = res.getColor(R.color.tip_switch_unselected_bg);


        // The selected side animates from the unselected colors to the highlighted ones, and the
        // other side does the reverse, so both sides change together.
        AnimUtil.animateViewColor("textColor", endTextHigh, startTextHigh, selectedAmount, SWITCH_DURATION);
        AnimUtil.animateViewColor("textColor", startTextHigh, endTextHigh, unSelectedAmount, SWITCH_DURATION);

        AnimUtil.animateViewColor("textColor", endTextDim, startTextDim, selectedSign, SWITCH_DURATION);
        AnimUtil.animateViewColor("textColor", startTextDim, endTextDim, unSelectedSign, SWITCH_DURATION);

        AnimUtil.animateViewColor("backgroundColor", endBg, startBg, selectedBg, SWITCH_DURATION);
        AnimUtil.animateViewColor("backgroundColor", startBg, endBg, unSelectedBg, SWITCH_DURATION);

    }

    /**
     * Take the amount and display it as a dollars amount and percentage amount
     * @param amount the amount as a big number (ie $56.36 would be "5636");
     * @param mode whether to treat the amount as dollars or percentage
     */
    private void parseAmountAndSetText(String amount, Mode mode) {


        if(mode == Mode.DOLLARS){


            dollarsF = Float.parseFloat(amount);
            // The typed string is in cents, so "5636" becomes 56.36 dollars.
            dollarsF = (float)(dollarsF/Math.pow(10,DOLLARS_DECIMAL_PLACES));

            // A zero total would divide to infinity or NaN, so the percentage is forced to 0.
            if(tipableTotal == 0){
                percentageF = 0;
            } else {
                percentageF = dollarsF/tipableTotal * 100;
            }

            percentageAmount = String.format(Locale.US, percentFormat, percentageF);
            // Removing the point turns the formatted percent back into the tenths-of-a-percent
            // digit string, e.g. 18.5 becomes "18.5" and then "185". Locale.US is what guarantees
            // the separator is "." so this replace finds it.
            percentageAmount = percentageAmount.replace(DECIMAL_POINT, "");
            usedPercentage = false;

        } else {
            if(tipableTotal > 0){




                percentageF = Float.parseFloat(amount);
                // The percentage string is in tenths of a percent, so "150" becomes 15.0%.
                percentageF = (float) (percentageF / Math.pow(10,PERCENTAGE_DECIMAL_PLACES));
                dollarsF = tipableTotal * percentageF / 100.0f;


                // Same digit-string form as typed input: $3.75 is formatted as "3.75" and stored
                // as "375", so further digits and backspaces act on cents.
                dollarsAmount = String.format(Locale.US, dollarFormat, dollarsF).replace(DECIMAL_POINT, "");
                usedPercentage = true;

            } else {

                // With nothing to tip on, both amounts reset to zero whatever was typed.
                percentageF = 0;
                dollarsF = 0;
                dollarsAmount = "0";
                percentageAmount = "0";
            }

        }

        // Keeps a non-finite percentage from being shown, displaying 0.0 instead.
        if(Float.isInfinite(percentageF) || Float.isNaN(percentageF) ){
            percentage.setText(String.format(Locale.US, percentFormat, 0.0f));
        } else {
            percentage.setText(String.format(Locale.US, percentFormat, percentageF));
        }



        dollars.setText(String.format(Locale.US, dollarFormat, dollarsF));
    }


    /**
     * Set the dollars or percentage, depending on what mode is set, by adding the given character.
     * Will not add once the amount is longer than {@link #MAX_NUM_PLACES}
     * @param valueObject either a Integer or string representing a number will be added
     */
    private void setAmount(Object valueObject) {


        // Get the amount string from the appropriate ___Amount field
        if (mode == Mode.DOLLARS && dollarsAmount.length() <= MAX_NUM_PLACES) { // Check bounds before appending


            // Replacing a lone "0" keeps the string from growing a leading zero, so "0" then 5
            // gives "5", not "05".
            if(dollarsAmount.equals("0")){ // Don't add any leading zeros
                dollarsAmount = valueObject + "";
            } else {
                dollarsAmount += valueObject;
            }

            parseAmountAndSetText(dollarsAmount, Mode.DOLLARS);
        } else if(mode == Mode.PERCENTAGE && percentageAmount.length() <= MAX_NUM_PLACES){ // Check bounds before appending

            if(percentageAmount.equals("0")){ // Don't add any leading zeros
                percentageAmount = valueObject + "";
            } else {
                percentageAmount += valueObject;
            }

            parseAmountAndSetText(percentageAmount, Mode.PERCENTAGE);
        }

    }

    /**
     * Remove the rightmost character to correct the input amount.
     * Will not decrement leftmost character beyond zero.
     */
    private void backSpace() {


        if (mode == Mode.DOLLARS && dollarsAmount.length() > 0) { // Decrement the dollar string
            if (dollarsAmount.length() > 1) {
                dollarsAmount = dollarsAmount.substring(0, dollarsAmount.length() - 1);
            } else {
                // A single digit resets to "0" rather than to an empty string, which
                // Float.parseFloat would reject.
                dollarsAmount = "0";
            }

            parseAmountAndSetText(dollarsAmount, Mode.DOLLARS);
        } else if(percentageAmount.length() > 0){ // Decrement the percentage string

            if (percentageAmount.length() > 1) {
                percentageAmount = percentageAmount.substring(0, percentageAmount.length() - 1);
            } else {
                percentageAmount = "0";
            }

            parseAmountAndSetText(percentageAmount, Mode.PERCENTAGE);
        }

    }

    @Override
    public void onBackPressed() {
        complete();
    }


    /**
     * Close this activity and store all user selected data on the static {@link AppShoppingCartController}
     */
    private void complete(){


        // A changed tip is logged as a tip being set. Leaving it unchanged counts as backing out.
        if(totals.getAdditionalTip() != dollarsF){
            AnalyticHooks.onSetTip(getActiveTime());
        } else {
            AnalyticHooks.onBackOutOfTipScreen(getActiveTime());
        }


        // The cart is invalidated only when the tip amount actually changed.
        if(dollarsF != totals.getAdditionalTip()){
            appCart.invalidateCart();
        }

        totals.setAdditionalTip(dollarsF);
        totals.setAdditionalTipString(dollarsAmount);

        if(usedPercentage){
            // Stored as a fraction, not a percent: a $3.00 tip on a $20.00 total is saved as 0.15.
            appCart.setPercentageTip(dollarsF/tipableTotal);
        } else {
            appCart.setPercentageTip(0);
        }

        finish();

        // Called after finish so the exit uses the reverse of the entering slide.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
    }

    @Override
    protected void onCloseApp() {
        super.onCloseApp();
        AnalyticHooks.onCloseAppAtTipScreen(getActiveTime());
    }

    @Override
    public String getScreenName() {
        return "tip_calculator_screen";
    }

    private class NumPadClicked implements TipCalculatorNumPadAdapter.OnItemClicked {

        @Override
        public void onClick(Object valueObject) {
            // BACK and DONE are checked first. Any other value is treated as a digit and appended
            // as is.
            if (valueObject.equals(TipCalculatorNumPadAdapter.BACK)) { // User pressed the  ⌫ key
                backSpace();
            } else if(valueObject.equals(TipCalculatorNumPadAdapter.DONE)){ // User pressed the done key
                complete();
            } else {// User pressed a digit, add it to the amount for the current mode
                setAmount(valueObject);
            }
        }
    }

    /**
     * DOLLARS edits the cents string and PERCENTAGE edits the tenths-of-a-percent string. The
     * other value is always derived from whichever is being edited.
     */
    private enum Mode {
        DOLLARS, PERCENTAGE
    }
}
