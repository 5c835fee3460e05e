/*
 * Base screen for a settings list whose rows each hold a CNIdData record, with two modes: in
 * SELECT mode a tap selects a row, and in EDIT mode a tap edits or deletes it. The right title-bar
 * icon switches between the modes. Subclasses supply the selected id, the edit, delete and submit
 * actions, and validation handling. addItem wires each row's clicks, sizing and first selection,
 * and setSelector moves the animated selection background between rows. Submitting sends a
 * CNUpdateTransport through the connection controller. Leaving the screen returns appCreds as the
 * activity result.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAccountEditActivity extends BaseSettingsActivity {

	protected static final float ICON_WIDTH_RATIO = 0.078125f;
	protected static final float ICON_HEIGHT_RATIO = 0.045620438f;
	protected static final float ICON_TEXT_RATIO = 0.025547445f;
	private static final float ADD_BUTTON_HEIGHT_RATIO = 0.10036496f;
	private static final float ADD_BUTTON_TEXT_RATIO = 0.041058395f;
	private static final float ITEM_HEIGHT_RATIO = 0.11003521f;

	/**
	 * View id given to a row whose record's cnID equals CNUser.NEW_DATA, so an unsaved record gets
	 * this fixed id instead of the sentinel value.
	 */
	private static final int NEW_DATA_IDENTIFIER = 1;
	protected static final long CLICK_DURATION = 200;
	/**
	 * cnID of the Android Pay row; addItem never auto-selects a row with this id.
	 */
	protected static final int ANDROID_PAY = -2;

	
	protected CNTextView addButton;
	private CNTextView doneButton;
	protected RelativeLayout addButtonWrapper;
	
	private CNIcon rightIcon;
	
	private RelativeLayout androidPay;
	private ImageView androidPayImage;
	
	public enum Mode {
		SELECT, EDIT
	}
	
	/**
	 * Set only by changeToDeleteButton; when true, a row tap in EDIT mode deletes instead of
	 * edits, and the right icon cycles CHECK/DELETE instead of UNEDIT/EDIT.
	 */
	private boolean isCardView = false;
	
	private Mode mode = Mode.SELECT;

	public Mode getMode() {
		return mode;
	}

	/**
	 * Holds the last transport passed to submitData; submitDataSilent does not store its own
	 * transport here.
	 */
	protected CNUpdateTransport transport;
	
	protected CNUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// bottomContent is assigned in BaseSettingsActivity.onCreate, so super.onCreate must run
		// before this inflate.
		getLayoutInflater().inflate(R.layout.base_account_edit_activity, bottomContent);
		
		addButton = (CNTextView)findViewById(R.id.ac_add_button);
		
		doneButton = (CNTextView) findViewById(R.id.ac_done_button);
		((View)doneButton.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addButtonWrapper = (RelativeLayout)findViewById(R.id.ac_add_button_wrapper);
		addButtonWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		
		androidPay = (RelativeLayout) findViewById(R.id.ac_androidpay_button_wrapper);
		androidPayImage = (ImageView) findViewById(R.id.ac_androidpay_button);
		
		// Read once at creation; submitDataSilent builds its transports from this user.
		user = appCreds.getUser();
		
		TactileUtil.setupTactileButton(addButtonWrapper, addButtonWrapper, TactileColors.HIT_LIGHT, true, true, true, true);
		TactileUtil.setupTactileButton((ViewGroup)doneButton.getParent(), (ViewGroup)doneButton.getParent(), TactileColors.HIT_LIGHT, true, true, true, true);
		
		rightIcon = new CNIcon(getApplicationContext());
		rightIcon.setIcon(Icon.EDIT);
		rightIcon.setTextColor(getResources().getColor(R.color.as_shapes));
		config.addRightButtonView(rightIcon);
		// Each tap flips the mode and swaps the icon and row icon groups. In card view the icon
		// shows CHECK while editing and DELETE otherwise.
		config.setRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getMode().equals(Mode.SELECT)) {
					mode = Mode.EDIT;
				
					if(!isCardView) {
						rightIcon.setIcon(Icon.UNEDIT);
					}
					else {
						rightIcon.setIcon(Icon.CHECK);
					}
						
					setIconsToEdit();
				}
				else {
					mode = Mode.SELECT;
					
					if(!isCardView)
						rightIcon.setIcon(Icon.EDIT);
					else rightIcon.setIcon(Icon.DELETE);
					
					setIconsToNonEdit();
				}
			}
		});
	}
	
	/**
	 * Call before the user first toggles the mode, so the card-view icon set and delete-on-tap
	 * behaviour take effect.
	 */
	protected void changeToDeleteButton() {
		rightIcon.setIcon(Icon.DELETE);
		isCardView = true;
	}
	
	/**
	 * Rows without these icon groups are skipped by the null checks.
	 */
	protected void setIconsToNonEdit() {
		for(int i = 0; i < items.getChildCount(); i++) {
			View view = items.getChildAt(i);
			
			View regularIconGroup = view.findViewById(R.id.ac_item_icon_group);
			if(regularIconGroup != null) regularIconGroup.setVisibility(View.VISIBLE);
			
			View editIconGroup = view.findViewById(R.id.ac_item_edit_group);
			if(editIconGroup != null) editIconGroup.setVisibility(View.GONE);
		}
	}

	protected void setIconsToEdit() {
		for(int i = 0; i < items.getChildCount(); i++) {
			View view = items.getChildAt(i);
			setIconToEdit(view);
		}
	}
	
	private void setIconToEdit(View view) {
		View regularIconGroup = view.findViewById(R.id.ac_item_icon_group);
		if(regularIconGroup != null) regularIconGroup.setVisibility(View.GONE);
		
		View editIconGroup = view.findViewById(R.id.ac_item_edit_group);
		if(editIconGroup != null) editIconGroup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs after LayoutModuleInitializer has initialized the module. The list's bottom margin is
	 * two button heights, the same as the add and done buttons.
	 */
	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		LayoutModule m = getLayoutModule();
		
		m.layoutMarginWidth(androidPay, 0.0625f);
		m.layoutHeight(androidPay, ADD_BUTTON_HEIGHT_RATIO);
		
		m.layoutMarginTop(addButtonWrapper, 0.013686132f);
		m.layoutMarginWidth(addButtonWrapper, 0.0625f);
		m.layoutHeight(addButtonWrapper, ADD_BUTTON_HEIGHT_RATIO);
		m.layoutTextSize(addButton, ADD_BUTTON_TEXT_RATIO);
		m.layoutTracking(addButton, 0.0078125f);

		m.layoutMarginTop((View)doneButton.getParent(), 0.013686132f);
		m.layoutMarginWidth((View)doneButton.getParent(), 0.0625f);
		m.layoutHeight((View)doneButton.getParent(), ADD_BUTTON_HEIGHT_RATIO);
		m.layoutTextSize(doneButton, ADD_BUTTON_TEXT_RATIO);
		m.layoutTracking(doneButton, 0.0078125f);
		
		m.layoutTextSize(rightIcon, 0.05f);
		
		m.layoutMarginBottom(R.id.ac_items_wrapper, ADD_BUTTON_HEIGHT_RATIO*2);
	}
	
	/**
	 * A row of the list (address_book_item), with its divider shown from the second row on.
	 */
	protected ViewGroup inflateItemView() {
		// The row is inflated without being attached, so the child count below only counts rows
		// already added.
		final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.address_book_item, items, false);
		final View lineView = view.findViewById(R.id.ab_divider);
		if (items.getChildCount() == 0) {
			lineView.setVisibility(View.GONE);
		} else {
			lineView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.as_divider_height);
			lineView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			lineView.requestLayout();
			getLayoutModule().onReady(new SimpleCallback() {
				@Override
				public void call() {
					getLayoutModule().layoutMarginWidth(lineView, WAVY_MARGIN_WIDTH);
				}
			});
		}
		return view;
	}
	
	/**
	 * Shows the item's title in bold with the icon, and the other items' titles in regular.
	 */
	protected void showSelected(CNIdData data, Icon icon) {
		// Matching is by object identity, so data must be the same instance that was passed to
		// addItem.
		View view = getItemByTag(data);
		if (view != null) {
			CNTextView title = ((CNTextView)view.findViewById(R.id.ab_item_title));
			title.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");
			for (int i = 0; i < items.getChildCount(); i++) {
				View v = items.getChildAt(i);
				if (v != null && v != view) {
					CNTextView t = ((CNTextView)v.findViewById(R.id.ab_item_title));
					if (t != null) {
						t.setCustomTypeface("fonts/BerninaSans-CondensedRegular.otf");
					}
				}
			}
			// Only the chosen row's icon is set here; the other rows' icons are cleared by
			// setSelector.
			CNIcon cnIcon = (CNIcon) view.findViewById(R.id.ac_item_icon);
			cnIcon.setIcon(icon);
		}
	}
	
	/**
	 * Final entry point for list rows. It tags the row with its record, sets the row's id and
	 * click handling, appends it, decides whether to select it, and schedules its sizing.
	 */
	protected final void addItem(final View view, final CNIdData item) {
		view.setTag(item);
		view.setId(item.getCnID() == CNUser.NEW_DATA ? NEW_DATA_IDENTIFIER : item.getCnID());
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In SELECT mode, tapping the row that is already selected does nothing.
				if(mode.equals(Mode.SELECT) && item.getCnID() != getSelectedCNId()) {
					onSelected((CNIdData)v.getTag());
				}
				else if(mode.equals(Mode.EDIT)) {
					if(!isCardView)
						onEdit((CNIdData)v.getTag());
					else onDelete((CNIdData)v.getTag());
				}
			}
		});
		
		// the item's delete mark, shown in edit mode, deletes it (a tap elsewhere edits it)
		view.findViewById(R.id.ac_item_edit_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete((CNIdData)view.getTag());
			}
		});
		
		// Passed addDivider false, so BaseSettingsActivity adds no separate divider view before
		// this row.
		addItem(view, false);
		
		// select this item if it is already selected or, we are in new mode and it is the first item
		if(item.getCnID() != ANDROID_PAY && (item.getCnID() == getSelectedCNId() || (getSelectedCNId() == 0 && items.getChildCount() == 1))) {
			// The background is made visible here, and onSelected then fades it in from
			// transparent through setSelector.
			final View iconbg = view.findViewById(R.id.ac_item_icon_bg);
			iconbg.setVisibility(View.VISIBLE);
			onSelected(item);
		}
		
		final CNIcon icon = (CNIcon)view.findViewById(R.id.ac_item_icon);
		
		// A row added while already in EDIT mode shows its edit group at once.
		if(getMode() == Mode.EDIT) {
			setIconToEdit(view);
		}
		
		getLayoutModule().layoutHeight(view, ITEM_HEIGHT_RATIO);
		
		final LayoutModule m = getLayoutModule();
		
		m.onReady(new SimpleCallback() {
			@Override
			public void call() {
				
				// The id-based calls below are bracketed by setTemporaryParent(view) and
				// releaseTemporaryParent(), so the release must stay last.
				m.setTemporaryParent(view);
				
				m.layoutMarginRight(R.id.ac_item_icon_group, 0.0625f);
				m.layoutMarginRight(R.id.ac_item_edit_group, 0.0625f);
				
				m.layoutWidth(R.id.ac_item_icon_group, ICON_WIDTH_RATIO);
				m.layoutHeightFromWidthRatio(R.id.ac_item_icon_group, ICON_WIDTH_RATIO);
				
				m.layoutTextSize(icon, ICON_TEXT_RATIO);
				
				m.layoutWidth(R.id.ac_item_edit_group, ICON_WIDTH_RATIO);
				m.layoutHeightFromWidthRatio(R.id.ac_item_edit_group, ICON_WIDTH_RATIO);
				m.layoutTextSize(R.id.ac_edit_mode, 0.027021898f);

				CNIcon icon = (CNIcon)view.findViewById(R.id.ac_item_icon);
				// Shifts the icon glyph down by one third of its font descent.
				ViewHelper.setTranslationY(icon, icon.getPaint().descent()/3);
				
				m.releaseTemporaryParent();
			}
		});
		
		view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		// The items list must sit directly inside a ScrollView, or this cast fails.
		final ScrollView scroll = (ScrollView)items.getParent();
		
		// The scroll is posted so it runs after this call returns, and it scrolls toward the end
		// of the list, where the row was appended.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.scrollTo(0, items.getHeight());
			}
		});
	}
	
	protected abstract int getSelectedCNId();
	
	protected abstract void onEdit(CNIdData data);
	
	protected abstract void onDelete(CNIdData data);
	
	/**
	 * Rows match by tag identity. Every other row with a visible selector fades it out over
	 * CLICK_DURATION and hides it at the end, and has its icon text cleared. The matching row's
	 * selector then fades in from 0 to 1. If no row matches, only the fade-outs happen.
	 */
	protected void setSelector(Object object) {
		View selectedView = null;
		for(int i = 0; i < items.getChildCount(); i++) {
			View child = items.getChildAt(i);
			
			if(child == null || child.getTag() == object) {
				if(child.getTag() == object) {
					selectedView = child;
				}
			}
			else {
				final View selector = child.findViewById(R.id.ac_item_icon_bg);
				
				if(selector != null && selector.getVisibility() == View.VISIBLE) {
					AnimUtil.animateAlpha(selector, 0, CLICK_DURATION).addListener(new Animator.AnimatorListener() {
						@Override public void onAnimationStart(Animator animation) {}
						@Override public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							selector.setVisibility(View.GONE);
						}
						@Override public void onAnimationCancel(Animator animation) {}
					});
				}
				
				if(child.getTag() != object) {
					CNIcon icon = (CNIcon)child.findViewById(R.id.ac_item_icon);
					
					if(icon != null)
						icon.setText("");
				}
			}
		}
		
		if(selectedView != null) {
			View view = selectedView.findViewById(R.id.ac_item_icon_bg);
			view.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(view, 0f);
			AnimUtil.animateAlpha(view, 1f, CLICK_DURATION);
		}
	}
	
	/**
	 * Compares tags by identity and returns the first match, or null when no row matches.
	 */
	protected View getItemByTag(Object object) {
		for(int i = 0; i < items.getChildCount(); i++) {
			if(items.getChildAt(i).getTag() == object) {
				return items.getChildAt(i);
			}
		}
		return null;
	}

	protected void onSelected(CNIdData data) {
		setSelector(data);
	}
	
	/**
	 * Matches rows by cnID rather than by identity, skipping rows whose tag is not a CNIdData;
	 * returns null when none match.
	 */
	public View itemsFindViewById(int cnId) {
		for(int i = 0; i < items.getChildCount(); i++) {
			if(items.getChildAt(i).getTag() instanceof CNIdData && ((CNIdData)items.getChildAt(i).getTag()).getCnID() == cnId) {
				return items.getChildAt(i);
			}
		}
		return null;
	}
	
	protected abstract void onSubmit();
	
	/**
	 * The transport is stored before sending. On success, onSubmitSuccess runs before the base
	 * onSuccess, and validation failures are handed to handleValidationErrors, whose result goes
	 * back to the handler.
	 */
	protected final void submitData(final CNUpdateTransport transport) {
		
		this.transport = transport;
		
		GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(this, transport) {
			@Override
			public void onSuccess() {
				onSubmitSuccess();
				super.onSuccess();
			}
		}.setOnValidationFailHandler(new TransportOnTaskCompleted.TransportValidationHandler() {
			@Override
			public boolean onValidationError(CNUpdateTransport transport) {
				return BaseAccountEditActivity.this.handleValidationErrors(transport);
			}
		}));
	}
	
	/**
	 * Builds a transport from the current user and one record. The success override neither calls
	 * onSubmitSuccess nor super.onSuccess, no validation handler is set, and this.transport is
	 * left unchanged.
	 */
	protected final void submitDataSilent(final CNIdData element) {
		final CNUpdateTransport transport = new CNUpdateTransport(user, element);
		
		GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(this, transport) {
			@Override
			public void onSuccess() {
				// no-op
			}
		});
	}
	
	protected abstract void onSubmitSuccess();
	
	protected abstract boolean handleValidationErrors(CNUpdateTransport transport);
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	public void goBack() {
		// Back press, the left back icon and this method all finish the screen with RESULT_OK and
		// appCreds under "APP_CRED_HOLDER".
		setResult(RESULT_OK, new Intent().putExtra("APP_CRED_HOLDER",  appCreds));
		finish();
	}
}
