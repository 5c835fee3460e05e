/*
 * Supplies a DialogFragment base that builds a dialog with a title bar, a content area and a
 * button bar, and sizes them as fractions of the activity's content height through LayoutModule.
 * Subclasses call super.onCreateDialog, add buttons with setOkButton or setYesNoButtons, inflate
 * their form into content, and then register text fields with prepareField. Every text change, and
 * every time a field enters or leaves its error state, re-runs checkFieldsAndErrors. That check
 * fades the confirm button to 0.2 alpha and makes it unclickable while any registered field is
 * empty or any error is counted. When the error count goes from 0 to 1, the title switches to
 * titleErrorText with a background transition, and it switches back when the count returns to 0.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.customdraw.DashedTitle;
import com.garrero.booiespizza.view.customdraw.WavyDivider;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.extension.ErrorTextExtension;
import com.garrero.booiespizza.view.extension.ErrorTextListener;
import com.garrero.booiespizza.view.extension.TextSizeable;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.garrero.booiespizza.view.module.LayoutModuleInterface;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

@Instrumented
public class BaseModal extends DialogFragment implements LayoutModuleInterface, TraceFieldInterface
{
    /**
     * These hooks each have a setter below; they fire from onCancel, onResume, onConfirm and
     * onDismiss respectively.
     */
    public interface OnCancelListener
    {
        public void onCancel();
    }

    public interface OnResumeListener
    {
        public void onResume();
    }

    public interface OnConfirmListener
    {
        public void onConfirm();
    }

    public interface OnDismissListener
    {
        public void onDismiss();
    }

    // Title
    private static final float TITLE_HEIGHT_RATIO = 0.09f;
    /**
     * The size constants are fractions handed to LayoutModule, which layoutComponents initializes
     * with the activity's base content height, or with the screen height when the activity is not
     * a BaseActivity.
     */
    private static final float TITLE_TEXT_SIZE_RATIO = 0.045f;

    private static final float TITLE_BOTTOM_RATIO = 0.035f;

    // Confirm/cancel buttons
    private static final float BUTTON_HEIGHT_RATIO = 0.09722535f;
    private static final float BUTTON_TOP_RATIO = 0.035f;
    private static final float BUTTON_TEXT_SIZE_RATIO = 0.0385f;
    private static final float BUTTON_PAD_RATIO = 0.05f;

    //title
    private static final float TITLE_DASH_PAD_RATIO = 0.05f;

    // Field
    public static final float FIELD_MARGIN_HEIGHT = 0.016423358f;
    public static final float FIELD_HEIGHT_RATIO = 0.0729927f;
    public static final float FIELD_TEXT_RATIO = 0.033f;
    public static final float FIELD_SUB_TEXT_RATIO = 0.03f;

    /**
     * These views are assigned in onCreateDialog and are null before it runs; subclasses inflate
     * their own form into content.
     */
    protected ViewGroup titleBar;
    protected WavyDivider titleDivider;
    protected DashedTitle title;
    protected ViewGroup buttons;
    protected ViewGroup content;

    protected OnCancelListener onCancelListener;
    protected OnResumeListener onResumeListener;
    protected OnConfirmListener onConfirmListener;
    protected OnDismissListener onDismissListener;

    private LayoutModule layoutModule;
    private Dialog dialog;
    private View confirmButton;

    private TransitionDrawable titleBackground;
    private String titleText;
    private float titleModifier = 1.0f; // This can be modified to adjust base title size

    /**
     * Holds the required fields registered through prepareField; a single empty one is enough to
     * disable confirm.
     */
    protected ArrayList<TextView> fields = new ArrayList<TextView>();

    /**
     * Records whether the confirm button is faded, so activating and deactivating animate only
     * when the state actually changes.
     */
    private boolean deactivatedConfirmButton = false;
    /**
     * Counts the registered fields currently showing an error; the title reacts only when this
     * count crosses between 0 and 1.
     */
    private int errors = 0;

    /**
     * Default text shown in the title while errors exist; AddressModal replaces it with its own
     * string.
     */
    protected String titleErrorText = "INVALID INFO";
    /**
     * Captured when the error state is entered, so the colour can be animated back when the last
     * error clears.
     */
    private int titleOrigColor;

    /**
     * Each field reports its error changes here. With two fields failing, the count goes 1 and
     * then 2, and only the first step recolours the title; when they clear, it goes 1 and then 0,
     * and only the last step restores the title.
     */
    protected ErrorTextListener errorTextListener = new ErrorTextListener()
    {
        @Override
        public void onErrorChange(boolean isError)
        {
            if(isError)
            {
                errors++;
                animateTitleError(true);
            }
            else
            {
                errors--;
                animateTitleError(false);
            }
        }
    };

    /**
     * Only afterTextChanged acts, re-checking every field once each edit is complete.
     */
    protected TextWatcher checkFields = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            checkFieldsAndErrors();
        }
    };

    public BaseModal()
    {

        // Created here rather than in onCreateDialog, so getLayoutModule already works when
        // subclasses and createButton register onReady callbacks.
        this.layoutModule = new LayoutModule(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        dialog = new Dialog(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.modal_layout, null);

        // A transparent window background leaves only the layout's own drawn background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        content = (ViewGroup) view.findViewById(R.id.modal_content);
        buttons = (ViewGroup) view.findViewById(R.id.modal_buttons);
        titleBar = (ViewGroup) view.findViewById(R.id.modal_title);

        title = (DashedTitle) view.findViewById(R.id.modal_title_text);

        titleDivider = (WavyDivider) view.findViewById(R.id.modal_divider);
        ViewHelper.setTranslationY(titleDivider, 1); //shift the divider down by one pixel

        // Uses the text from setTitle, so setTitle must be called before the dialog is created.
        title.setText(titleText);
        ViewHelper.setTranslationY(title, -(getResources().getDimension(R.dimen.wavy_divider_height) / 3f));  //raise by a third of the divider height

        // The cast requires the title bar's background in the layout to be a TransitionDrawable;
        // animateTitleError runs the transition on it.
        titleBackground = (TransitionDrawable) titleBar.getBackground();

        // Runs before any subclass creates its buttons, so the height calculations in createButton
        // use an initialized module.
        layoutComponents();

        return dialog;
    }

    /**
     * Swaps in the light title background; it must be called after onCreateDialog, and later error
     * transitions then run on this drawable.
     */
    protected final void setLightTitle()
    {
        titleBackground = (TransitionDrawable) getResources().getDrawable(R.drawable.modal_title_light);
        ViewUtil.setBackground(titleBar, titleBackground);
    }

    /**
     * Over 200 ms, fades the title background, sets the error text and turns the text white on the
     * 0-to-1 step, and reverses all three on the 1-to-0 step.
     */
    protected final void animateTitleError(boolean increasingError)
    {
        if(errors == 1 && increasingError)
        {
            // Saves the current title text so the 1-to-0 branch can restore it.
            titleText = title.getText().toString();
            titleBackground.startTransition(200);
            title.setText(titleErrorText);
            titleOrigColor = title.getTextColor();
            AnimUtil.animateViewColor("color", titleOrigColor, Color.WHITE, title, 200);
            checkFieldsAndErrors();
        }
        else if(errors == 0 && !increasingError)
        {
            titleBackground.reverseTransition(200);
            title.setText(titleText);
            AnimUtil.animateViewColor("color", Color.WHITE, titleOrigColor, title, 200);
            checkFieldsAndErrors();
        }
    }

    protected final boolean hasErrors()
    {
        return errors > 0;
    }

    /**
     * Treats null or zero-length text as empty; with no registered fields it returns false.
     */
    protected final boolean hasEmptyField()
    {
        boolean empty = false;

        if(fields.size() != 0)
        {
            for(TextView view : fields)
            {
                if(view.getText() == null || view.getText().length() == 0)
                {
                    empty = true;
                    break;
                }
            }
        }

        return empty;
    }

    /**
     * Registers the view as a required field at most once, hooks up the text watcher and, for
     * views that report errors, the error listener, and then re-checks validity. Because it
     * touches the confirm button, the buttons must be created first.
     */
    protected final void prepareField(TextView view, boolean layoutAfterPrepare)
    {
        if(fields.indexOf(view) == -1)
        {
            fields.add(view);
        }

        view.addTextChangedListener(checkFields);

        if(view instanceof ErrorTextExtension)
        {
            ((ErrorTextExtension) view).setOnErrorListener(errorTextListener);
        }

        checkFieldsAndErrors();

        if (layoutAfterPrepare)
        {
            layoutField(view);
        }
    }

    /**
     * Applies the field text size only to TextSizeable views; height, top/bottom margin and
     * vertical centering apply to every view.
     */
    protected void layoutField(TextView view)
    {
        if(view instanceof TextSizeable)
        {
            getLayoutModule().layoutTextSize((TextSizeable)view, FIELD_TEXT_RATIO);
        }

        getLayoutModule().layoutHeight(view, FIELD_HEIGHT_RATIO);
        getLayoutModule().layoutMarginHeight(view, FIELD_MARGIN_HEIGHT);
        view.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Initializes the layout module and then sizes the title, button bar and content padding from
     * it.
     */
    private void layoutComponents()
    {
        LayoutModule m = getLayoutModule();
        if(getActivity() instanceof BaseActivity)
        {
            m.initialize(((BaseActivity) getActivity()).getBaseContentHeight());
        }
        else
        {
            m.initialize(DisplayUtil.getScreenSize().y);
        }

        title.setTextPadding(m.calcWidthPixels(TITLE_DASH_PAD_RATIO));

        m.layoutHeight(titleBar, TITLE_HEIGHT_RATIO);
        m.layoutPaddingWidth(titleBar, TITLE_DASH_PAD_RATIO);
        m.layoutPaddingWidth(buttons, BUTTON_PAD_RATIO);
        m.layoutHeight(buttons, BUTTON_HEIGHT_RATIO);

        m.layoutPaddingTop(R.id.modal_content_wrapper, BUTTON_TOP_RATIO);

        m.layoutMarginTop(buttons, TITLE_BOTTOM_RATIO);

        m.layoutPaddingBottomFromWidthRatio(R.id.modal_content_wrapper, BUTTON_PAD_RATIO);
        
        //MessageDialog content gets no side padding here
        if (!(this instanceof MessageDialog)) {
            m.layoutPaddingWidth(R.id.modal_content, 0.0625f);
        }

        title.setTextPadding(m.calcWidthPixels(TITLE_DASH_PAD_RATIO));
        // The title text size follows the height ratio times titleModifier; for example, a
        // modifier of 1.2 gives 0.045 × 1.2 = 0.054.
        title.setTextSize(m.calcHeightPixels(TITLE_TEXT_SIZE_RATIO * titleModifier));
        m.layoutTracking(title, 1f/128f);

        // Offset the title by half the divider height
        ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).bottomMargin = 	titleDivider.getLayoutParams().height / 2;
    }

    /**
     * Rechecked after each edit and after each error-count transition.
     */
    private void checkFieldsAndErrors()
    {
        if(!isValid())
        {
            deactivateConfirmButton();
        }
        else
        {
            activateConfirmButton();
        }
    }

    /**
     * Overridable so that subclasses can add conditions to the confirm gate.
     */
    protected boolean isValid()
    {
        return !hasErrors() && !hasEmptyField();
    }

    private void activateConfirmButton()
    {
        if(deactivatedConfirmButton)
        {
            deactivatedConfirmButton = false;
            confirmButton.setClickable(true);
            AnimUtil.animateAlpha(confirmButton, 1, 200);
        }
    }

    private void deactivateConfirmButton()
    {
        if(!deactivatedConfirmButton)
        {
            deactivatedConfirmButton = true;
            confirmButton.setClickable(false);
            AnimUtil.animateAlpha(confirmButton, 0.2f, 200);
        }
    }

    public void setTitle(String title)
    {
        this.titleText = title;
    }

    /**
     * The click listener, background and tactile feedback go on the wrapper, so the whole button
     * area responds, not just the text.
     */
    private RelativeLayout createButton(String text, boolean isCancel)
    {
        RelativeLayout wrapper = new RelativeLayout(getActivity());
        final CNTextView button = new CNTextView(getActivity());

        //tracking is applied once the layout module is ready
        getLayoutModule().onReady(new SimpleCallback() {
            @Override
            public void call() {
              getLayoutModule().layoutTracking(button, 1f/128f);
            }
        });

        Drawable bg;

        if(isCancel)
        {
            wrapper.setOnClickListener(cancelListener);
            bg = getResources().getDrawable(R.drawable.base_cancel_button);
        }
        else
        {
            wrapper.setOnClickListener(confirmListener);
            bg = getResources().getDrawable(R.drawable.base_action_button);
        }

        button.setText(text);
        
        button.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");

        // The text size is given in pixels from a height ratio, so it scales with the same base
        // height as the rest of the dialog.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getLayoutModule().calcHeightPixels(BUTTON_TEXT_SIZE_RATIO));
        ViewUtil.setBackground(wrapper, bg);
        button.setTextColor(getResources().getColor(R.color.app_color_text));
        TactileUtil.setupTactileButton(wrapper, wrapper, TactileColors.HIT_LIGHT, true, true, true, true);

        wrapper.addView(button);
        // addView gives the text view RelativeLayout parameters, which center it in the wrapper at
        // its own size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return wrapper;
    }

    /**
     * Replaces any existing buttons with a single confirm button that fills the bar.
     */
    protected void setOkButton(String message)
    {
        buttons.removeAllViews();

        RelativeLayout confirm = createButton(message, false);

        buttons.addView(confirm);
        ViewUtil.makeLayoutFillParent(confirm);

        this.confirmButton = confirm;
    }

    /**
     * Replaces any existing buttons with cancel and confirm buttons of equal weight; the buttons
     * bar is treated as a LinearLayout.
     */
    protected void setYesNoButtons(String yesMessage, String noMessage)
    {
        buttons.removeAllViews();

        RelativeLayout yes = createButton(yesMessage, false);
        RelativeLayout no = createButton(noMessage, true);

        // Cancel is added first, so it comes before confirm in the bar.
        buttons.addView(no);
        buttons.addView(yes);

        this.confirmButton = yes;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) no.getLayoutParams();
        // Each button gets BUTTON_PAD_RATIO / 4 = 0.0125 of the width as a margin on its inner
        // side, giving a gap of twice that between the two buttons.
        params.setMargins(0, 0, getLayoutModule().calcWidthPixels(BUTTON_PAD_RATIO / 4f), 0);
        params.weight = 0.5f;

        LinearLayout.LayoutParams yesParams = (LinearLayout.LayoutParams) yes.getLayoutParams();
        yesParams.setMargins(getLayoutModule().calcWidthPixels(BUTTON_PAD_RATIO / 4f), 0, 0, 0);
        yesParams.weight = 0.5f;

        ViewUtil.makeLayoutFillParent(no);
        ViewUtil.makeLayoutFillParent(yes);
    }

    /**
     * Blocks confirm only while errors are counted; empty fields are handled by the button being
     * made unclickable.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(!hasErrors())
            {
                onConfirm();
            }
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            onCancel();
        }
    };

    /**
     * Dismisses the dialog before notifying the listener; subclasses that override without calling
     * super skip the dismissal.
     */
    protected void onConfirm()
    {
        dialog.dismiss();

        if(onConfirmListener != null)
        {
            onConfirmListener.onConfirm();
        }
    }

    /**
     * Dialog.cancel also dismisses the dialog, so onDismiss runs as well.
     */
    protected void onCancel()
    {
        dialog.cancel();

        if(onCancelListener != null)
        {
            onCancelListener.onCancel();
        }
    }

    /**
     * After the dismiss listener runs, a hosting BaseActivity is unlocked.
     */
    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(onDismissListener != null)
        {
            onDismissListener.onDismiss();
        }
        if(getActivity() instanceof BaseActivity)
        {
            BaseActivity myActivity = (BaseActivity)getActivity();
            myActivity.unLock();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(onResumeListener != null)
        {
            onResumeListener.onResume();
        }
    }

    public void setOnResumeListener(OnResumeListener onResumeListener)
    {
        this.onResumeListener = onResumeListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener)
    {
        this.onCancelListener = onCancelListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener)
    {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener)
    {
        this.onDismissListener = onDismissListener;
    }

    public float getTitleModifier()
    {
        return titleModifier;
    }

    public void setTitleModifier(float titleModifier)
    {
        this.titleModifier = titleModifier;
    }

    @Override
    public View findViewById(int resource)
    {
        // Delegates to the dialog, so it only works after onCreateDialog has run.
        return dialog.findViewById(resource);
    }

    @Override
    public LayoutModule getLayoutModule()
    {
        return layoutModule;
    }
    /**
     * Reports start and stop to the New Relic ApplicationStateMonitor, as an activity would.
     */
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Not in support-v4 r7: the dialog's dismissal calls onDismiss, which removes this fragment allowing state loss.
     * As in the later library, a modal already dismissed (its dialog gone) stays so.
     */
    public void dismissAllowingStateLoss() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Required by TraceFieldInterface; no trace is stored.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
    }
}
