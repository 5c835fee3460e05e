/*
 * Shows a Google Places autocomplete field that only offers addresses, under a light title bar
 * with a back icon that closes the screen. When the user picks a place, its address string is
 * stored on the launching intent under "selectedAddress" and returned with RESULT_OK before the
 * activity finishes. Once layout is ready, a delayed synthetic tap puts focus into the search
 * field.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.nineoldandroids.view.ViewHelper;

public class AddressAutocompleteActivity extends BaseActivity {
	
	/**
	 * Created in onCreate but sized and offset only in onLayoutReady.
	 */
	private CNIcon leftIcon;
	private PlaceAutocompleteFragment autocompleteFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.address_autocomplete_activity, baseContent);
		title.setText(R.string.autocomplete_title);
		int titleColorLight = getResources().getColor(R.color.menu_title_light);
		int titleColorDark = getResources().getColor(R.color.menu_title_dark);
		titleDivider.setVisibility(View.VISIBLE);
		titleDivider.setColor(titleColorLight);
		titleBar.setBackgroundColor(titleColorLight);
		title.setTextColor(titleColorDark);
		leftIcon = new CNIcon(this.getApplicationContext());
		leftIcon.setIcon(Icon.BACK);
		leftIcon.setTextColor(titleColorDark);
		config.addLeftButtonView(leftIcon);
		config.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Setup autocomplete field
		AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
			.setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build();
		// The fragment is declared in the layout inflated above, so this lookup only finds it
		// after that inflate call.
		autocompleteFragment = (PlaceAutocompleteFragment)getFragmentManager()
			.findFragmentById(R.id.place_autocomplete_fragment);
		autocompleteFragment.setFilter(typeFilter);
		autocompleteFragment.setHint("Enter Address");
		autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
			@Override
		    public void onPlaceSelected(Place place) {
		    	// The intent that started this screen is reused as the result, and the caller
		    	// reads "selectedAddress" from it in onActivityResult.
		    	Intent intent = getIntent();
		    	intent.putExtra("selectedAddress", (String) place.getAddress());
		    	setResult(RESULT_OK, intent);
		    	finish();
		    }
		    @Override
		    public void onError(Status status) {
		    	// A Places error shows a generic message and leaves the screen open for another
		    	// try.
		    	new GenericOopsMessage().showError(AddressAutocompleteActivity.this);
		    }
		});
	}
	
	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		LayoutModule m = getLayoutModule();
		m.layoutTextSize(leftIcon, 0.06f);
		// Runs after the text size is set, so the descent used for the downward nudge reflects the
		// final font size.
		ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent()/3.f);
		// Focus the search field after a short delay
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 500 ms delay can outlast the screen, for example after a quick place
				// selection, so no tap is sent to a finishing activity.
				if (!isFinishing()) {
					startEditingSearchView();
				}
			}
		}, 500);
	}
	
	private void startEditingSearchView() {
	    // Sends a down then an up event at (0,0) to the fragment's own input view, as a real tap
	    // would, so the fragment opens its search UI.
	    EditText searchView = (EditText)autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
	    searchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
	            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
	    searchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
	            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}
	
	@Override
	public String getScreenName() {
		return "address_autocomplete_screen";
	}
	
	public void goBack() {
		finish();
		// Unlike the back icon, which only calls finish, this path also fades out.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

}
