/*
 * Lets the user pick a later date and time for the order and returns it to the caller as a
 * CNTimeWindow. onCreate seeds the date carousel and time picker from the cart's time window; if
 * that window's relevance is NOW, it seeds them from the nearest valid window after the
 * restaurant's minimum lead time plus 15 minutes. Each date or time change revalidates the
 * combined selection through appData and toggles the confirm button between active and inactive
 * looks. pickDateTime puts the chosen window in the result intent under TIME_WINDOW and closes
 * with a fade, while analytics hooks record backing out, confirming and closing the app.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.customdraw.DateCarousel;
import com.garrero.booiespizza.view.customdraw.TimePicker;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.Date;

public class OrderLaterActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which pickDateTime returns the selected CNTimeWindow.
	 */
	public static final String TIME_WINDOW = "TIME_WINDOW";
	
	private static final float DATE_PICKER_RATIO = 0.13686131f;
	private static final float TIME_PICKER_RATIO  = 0.41058394f; 
	private static final float CONFIRM_HEIGHT_RATIO = 0.11861314f;
	private static final float CONFIRM_TEXT_RATIO = 0.03763686f;
	
	private static final float DATE_PICKER_MARGIN_TOP = 0.027372263f;
	private static final float DATE_PICKER_MARGIN_BOTTOM = 0.043868612f;
	
	/**
	 * Alpha the confirm button fades to while the chosen time is invalid.
	 */
	private static final float BUTTON_DEACTIVED = 0.35f;
	
	private RelativeLayout button;
	private TextView buttonText;
	/**
	 * Starts true so the first deactivateButton call takes effect; the flag lets repeated activate
	 * or deactivate calls skip the 200 ms fade and text reset.
	 */
	private boolean buttonIsActive = true;
	private int invalidColor;

	private DateCarousel datePicker;
	private TimePicker timePicker;
	/**
	 * Set only when setup completes and cleared by the first onResume, so the enter animation runs
	 * once and not when the screen resumes later.
	 */
	private boolean wasCreated;
	
	private CNTextView leftIcon;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getLayoutInflater().inflate(R.layout.order_later_activity, baseContent);
		title.setText(R.string.ol_title);
		title.setTextColor(getResources().getColor(R.color.ol_text));
		leftIcon = new CNTextView(getApplicationContext());
		getLayoutModule().onReady(new SimpleCallback(){
			public void call() {
				ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent()/5);
			}
		});
		leftIcon.setCustomTypeface("fonts/ss-gizmo.otf");
		leftIcon.setTextSize(getResources().getDimension(R.dimen.base_title_icon_size));
		leftIcon.setTextColor(getResources().getColor(R.color.ol_text));
		leftIcon.setText(R.string.icon_back);
		config.addLeftButtonView(leftIcon);
		config.setLeftButtonClickListener(new View.OnClickListener() {
			public void onClick (View view) {
				AnalyticHooks.onBackOutOfOrderLater (getActiveTime());
				goBack();
			}
		});
		
		timePicker = (TimePicker) findViewById(R.id.ol_time_picker);
		datePicker = (DateCarousel) findViewById(R.id.ol_date_picker);
		final CNTimeWindow window = appCart.getTimeWindow();
		final CNRestaurant rest = appData.getSelectedRestaurant();
		// Without a selected restaurant the screen finishes at once and none of the picker or
		// button setup below runs.
		if (rest == null) {
			finish();
		} else {
			if (window.getRelivance() == CNTimeWindow.Relivance.NOW) {
				Date time = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(time);
				// With the current time 12:00 and a 30-minute lead time, the search starts at
				// 12:45, and the pickers show the preferred time of the nearest valid window.
				calendar.add(Calendar.MINUTE, rest.getMinLeadTimeForOrderType(appCart.getOrderType()) + 15);
				CNTimeWindow validWindow = appData.getNearestRelevantTimeWindow(this, calendar.getTime());
				timePicker.setHours(validWindow.getPreferredHours());
				timePicker.setMinutes(validWindow.getPreferredMinutes());
				datePicker.setDate(validWindow.getStartDate());
			} else {
				timePicker.setHours(window.getPreferredHours());
				timePicker.setMinutes(window.getPreferredMinutes());
				datePicker.setDate(window.getStartDate());
			}
			
			wasCreated = true;
			
			final CNTimeWindow timewindow = getTime();
			invalidColor = getResources().getColor(R.color.app_error_color);
			
			button = (RelativeLayout) findViewById(R.id.ol_confirm_wrapper);
			buttonText =  (TextView) findViewById(R.id.ol_confirm);
			
	
			
			// The button starts active, so only an invalid starting selection needs a change here.
			if (!validateTime(timewindow)) {
				deactivateButton();
			}
			
			timePicker.setTimeChangeListener(new TimePicker.TimeChangeListener() {
				public void onTimeChange(int hours, int minutes) {
					timewindow.setPreferredHours(hours);
					timewindow.setPreferredMinutes(minutes);
					// Validation always reads a fresh window built from both pickers rather than
					// only the hours and minutes passed in.
					if (!validateTime(getTime())){
						deactivateButton();
					} else {
						activateButton();
					}
				}
			});
			
			datePicker.setOnDateChangeListener(new DateCarousel.OnDateChangeListener() {
				public void onDateChange(Date date) {
					// A date change is checked the same way as a time change, against the full
					// date plus picker time.
					if (!validateTime(getTime())) {
						deactivateButton();
					} else {
						activateButton();
					}

				}
			});
		}
	}
	
	/**
	 * Makes the button unclickable, fades it to 35% over 200 ms, colours the picker digits with
	 * the error colour and swaps in the deactivated label.
	 */
	public void deactivateButton() {
		if (buttonIsActive) {
			buttonIsActive = false;
			button.setClickable(false);
			AnimUtil.animateAlpha(button, BUTTON_DEACTIVED, 200L);
			timePicker.setNumberColor(invalidColor);
			buttonText.setText(getResources().getString(R.string.ol_confirm_deactivated));
		}
	}
	
	public void activateButton() {
		// Reverses deactivateButton: clickable again, full alpha, default digit colour and the
		// normal confirm label.
		if (!buttonIsActive) {
			buttonIsActive = true;
			button.setClickable(true);
			AnimUtil.animateAlpha(button, 1.0f, 200L);
			timePicker.resetNumberColor();
			buttonText.setText(getResources().getString(R.string.ol_confirm));
		}
	}
	
	@Override
	protected void onLayoutReady() {
	    
		final LayoutModule m = getLayoutModule();
		// Heights and margins are fractions passed to the layout module, applied once layout is
		// ready.
		m.layoutHeight(datePicker, DATE_PICKER_RATIO);
		m.layoutMarginTop(datePicker, DATE_PICKER_MARGIN_TOP);
		m.layoutMarginBottom(datePicker, DATE_PICKER_MARGIN_BOTTOM);
		m.layoutHeight(timePicker, TIME_PICKER_RATIO);
		m.layoutHeight(R.id.ol_confirm_wrapper, CONFIRM_HEIGHT_RATIO);
		m.layoutTextSize(R.id.ol_confirm, CONFIRM_TEXT_RATIO);
		m.layoutTracking (R.id.ol_confirm, 0.0078125f);
		m.layoutMarginWidth(R.id.ol_confirm_wrapper, 0.0625f);
		m.layoutMarginWidth(R.id.ol_subtitle, 0.0625f);
		m.layoutMarginBottomFromWidthRatio(R.id.ol_confirm_wrapper, 0.0625f);
		m.layoutTextSize (leftIcon, 0.045f);
        m.layoutTracking (R.id.ol_subtitle, 0.0078125f);
        m.layoutTracking (R.id.ol_confirm, 0.0078125f);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (wasCreated) {
			wasCreated = false;
			animateContentEnterRight();
		}
	}

	
	private boolean validateTime(CNTimeWindow time) {
		// Whether a time is acceptable is decided by appData from the window's preferred date
		// alone.
		return appData.validateTime(time.getPreferredDate());
	}
	
	private CNTimeWindow getTime() {
		Date selectedDate = datePicker.getCurrentDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		
		// Picker hours and minutes are added to the carousel's date, so a carousel date at 00:00
		// with 18 and 30 gives 18:30 that day.
		calendar.add(Calendar.HOUR_OF_DAY, timePicker.getHours());
		calendar.add(Calendar.MINUTE, timePicker.getMinutes());
		
		return new CNTimeWindow(getApplicationContext(), calendar.getTime());
	}
	
	private CNTimeWindow getTimeMinusMinLeadTime() {
		CNRestaurant rest = appData.getSelectedRestaurant();
		Date selectedDate = datePicker.getCurrentDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		
		calendar.add(Calendar.HOUR_OF_DAY, timePicker.getHours());
		// Same as getTime but the lead time is subtracted from the minutes: 18:30 with a 45-minute
		// lead gives 17:45, with Calendar carrying the negative minutes back into the hour.
		calendar.add(Calendar.MINUTE, timePicker.getMinutes() - rest.getMinLeadTimeForOrderType(appCart.getOrderType()));
		
		return new CNTimeWindow(getApplicationContext(), calendar.getTime());
	}
	
	public void pickDateTime(View view) {
		// Does nothing while isLocked reports true; otherwise the returned window is rebuilt from
		// the pickers at the moment of confirming.
		if (!isLocked()) {
			CNTimeWindow window = getTime();
			setResult(RESULT_OK, new Intent().putExtra(OrderLaterActivity.TIME_WINDOW, window));
			AnalyticHooks.onConfirmNewTime(getActiveTime());
			goBack();
		}
	}

	@SuppressLint("NewApi")
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back records the same analytics event as the title bar's back button before
		// closing.
		AnalyticHooks.onBackOutOfOrderLater (getActiveTime());
		goBack();
	}
	
	@Override
	public String getScreenName() {
		
		return "order_later_screen";
	}
	
	@Override
	protected void onCloseApp () {
	    
	    super.onCloseApp();
	    // Records the close with the time spent on this screen after the base class has handled
	    // it.
	    AnalyticHooks.onCloseAppAtOrderLater(getActiveTime());
	}

}
