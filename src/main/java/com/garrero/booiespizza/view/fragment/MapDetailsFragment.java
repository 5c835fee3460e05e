package com.garrero.booiespizza.view.fragment;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.DistanceMeasurer;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A restaurant's page in the map's pager: its name, address, phone number and distance.
 * The views are kept, not looked up by id: the pager's pages share their ids.
 */
public class MapDetailsFragment extends Fragment {

	/**
	 * Reports the index that the page's arguments hold under LOCATION_INDEX.
	 */
	public interface OnIconClick {
		void onIconClick(int index);
	}

	View view;
	CNTextView location;
	CNTextView address;
	CNTextView state;
	CNTextView phoneNumber;
	CNTextView distance;
	CNIcon icon;

	private CNRestaurant restaurant;
	private OnIconClick onIconClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.map_details_fragment, container, false);
		location = (CNTextView) view.findViewById(R.id.md_location);
		address = (CNTextView) view.findViewById(R.id.md_address);
		state = (CNTextView) view.findViewById(R.id.md_state);
		phoneNumber = (CNTextView) view.findViewById(R.id.md_phone);
		distance = (CNTextView) view.findViewById(R.id.md_distance);
		icon = (CNIcon) view.findViewById(R.id.md_icon);

		// The restaurant must be set through setRestaurant before the view is created; it has no
		// other source.
		location.setText(restaurant.getName());
		address.setText(restaurant.getAddress().getStreetAddress());
		state.setText(restaurant.getAddress().getCityStateZip());
		phoneNumber.setText(restaurant.getFormattedPhoneNumber());
		distance.setText(getDistanceText());

		icon.setIcon(Icon.LOCATION);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onIconClick != null) {
					// The arguments must carry LOCATION_INDEX. It is read on each click, not when
					// the view is created.
					onIconClick.onIconClick(getArguments().getInt("LOCATION_INDEX"));
				}
			}
		});

		// Sizing is handed to the LayoutModule's onReady, since it needs the screen's measured
		// size.
		LayoutModule module = ((BaseActivity) getActivity()).getLayoutModule();
		module.onReady(new MapDetailsLayoutCallback(this, module));

		return view;
	}

	/** How far the restaurant is from the selected address, else from the device; empty when neither is known. */
	private String getDistanceText() {
		LatLng from = null;
		CNUserAddress selected = AppCredentialsController.getInstance().getUser().getSelectedAddress();
		if (selected != null) {
			from = selected.getLatLng();
		} else {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked. With none, or with no last known fix, no distance
			// is shown.
			String provider = locationManager.getBestProvider(new Criteria(), true);
			Location here = provider == null ? null : locationManager.getLastKnownLocation(provider);
			if (here != null) {
				from = new LatLng(here.getLatitude(), here.getLongitude());
			}
		}
		if (from == null) {
			return "";
		}

		double miles = DistanceMeasurer.distFrom(from.latitude, from.longitude,
				restaurant.getAddress().getLatitude(), restaurant.getAddress().getLongitude());
		// Distances under a mile show a fixed text instead of a number such as 0.4.
		if (miles < 1.0) {
			return getString(R.string.mh_miles_away_less1);
		}
		// Locale.US keeps the decimal mark a dot whatever the device's language.
		return String.format(Locale.US, getString(R.string.mh_miles_away), miles);
	}

	public void setOnIconClick(OnIconClick onIconClick) {
		this.onIconClick = onIconClick;
	}

	public void setRestaurant(CNRestaurant restaurant) {
		this.restaurant = restaurant;
	}
}
