/*
 * Base for settings screens. onCreate inflates base_settings_activity into baseContent, looks up
 * the subtitle, options, bottom and list containers, styles the title divider, and adds a back
 * icon that calls goBack. Rows are appended to the items list through addItem, with an optional
 * divider line between rows, and are sized through the layout module once it is ready.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.customdraw.DashedTitle;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseSettingsActivity extends BaseActivity {
	protected ViewGroup subTitleContent;
	protected ViewGroup optionsContent;
	protected ViewGroup bottomContent;
	
	protected DashedTitle subTitle;
	protected LinearLayout items;
	
	private CNIcon leftIcon;
	
	private static final float ITEMS_TOP_MARGIN = 0.018248174f;
	
	public static final float ITEM_TEXT_RATIO = 0.034777373f;
	public static final float ITEM_SUB_TEXT_RATIO = 0.027021898f;

	private static final float ITEM_HEIGHT = 0.12135036f;
	/**
	 * Side margin used for divider lines, both here and in subclasses.
	 */
	protected static final float WAVY_MARGIN_WIDTH = 0.0234375f;
	public static final float DIVIDER_ALPHA = 0.15f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lookups below need this inflated layout, so they must follow it.
		getLayoutInflater().inflate(R.layout.base_settings_activity, baseContent);
		
		subTitleContent = (ViewGroup) findViewById(R.id.ac_subtitle);
		optionsContent = (ViewGroup) findViewById(R.id.ac_options);
		
		subTitle = (DashedTitle) findViewById(R.id.ac_subtitle_text);
		
		bottomContent = (ViewGroup) findViewById(R.id.ac_base_bottom);
		
		items = (LinearLayout) findViewById(R.id.ac_items);
		
		titleDivider.setDrawBg(false);
		ViewHelper.setAlpha(titleDivider, DIVIDER_ALPHA);
		titleDivider.setDrawTrim(true);
		titleDivider.setTrimColor(getResources().getColor(R.color.as_shapes));
		titleDivider.setVisibility(View.VISIBLE);
		
		leftIcon = new CNIcon(getApplicationContext());
		leftIcon.setIcon(Icon.BACK);
		leftIcon.setTextColor(getResources().getColor(R.color.as_shapes));
		config.addLeftButtonView(leftIcon);
		config.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		title.setTextColor(getResources().getColor(R.color.as_text));
	}
	
	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		LayoutModule m = getLayoutModule();
		m.layoutMarginWidth(titleDivider, WAVY_MARGIN_WIDTH);
		m.layoutTextSize(leftIcon, 0.06f);
		// Shifts the back glyph down by one third of its font descent.
		ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent()/3);
	}
	
	public void turnListTopMarginOn() {
		getLayoutModule().layoutMarginTop(R.id.ac_items_wrapper, ITEMS_TOP_MARGIN);
	}
	
	public void turnListTopMarginOff() {
		// Sets a zero margin directly instead of a ratio from the layout module.
		getLayoutModule().setMarginTop(R.id.ac_items_wrapper, 0);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Overridable; BaseAccountEditActivity sets a result before finishing.
	 */
	public void goBack() {
		finish();
	}

	protected final void addItem(final View view, boolean addDivider) {

		// A divider goes only between rows. The first call adds none, and a later call with
		// addDivider true puts a line before the new row.
		if(items.getChildCount() > 0 && addDivider) {
			final View lineView = new View(getApplicationContext());
			lineView.setBackgroundColor(getResources().getColor(R.color.ac_divider_color));
			items.addView(lineView);
			
			// addView has given lineView its layout params by now, so the height and width can
			// only be set after it is added.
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
		
		
		items.addView(view);
		
		// The row height is applied only once the layout module is ready.
		getLayoutModule().onReady(new SimpleCallback() {
			@Override
			public void call() {
				getLayoutModule().layoutHeight(view, ITEM_HEIGHT);
			}
		});
	}
}
