package com.garrero.booiespizza.view.mainscreens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ImageKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.customdraw.DashedTitle;
import com.garrero.booiespizza.view.customdraw.WavyDivider;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.garrero.booiespizza.view.module.LayoutModuleInterface;

import java.util.ArrayList;

/**
 * The base of every screen: a title bar (left button, title, right button) over a wavy divider,
 * and the content that each screen inflates into baseContent. Once the first layout pass gives the
 * screen's height, the LayoutModule is initialized and onLayoutReady() is called
 * (LayoutModuleInitializer). It also holds the app's controllers, a simple lock of the interface and
 * the time the screen has been active for, for the analytics.
 */
public abstract class BaseActivity extends FragmentActivity implements LayoutModuleInterface {

	private static final float TITLE_TEXT_SIZE_RATIO = 0.045f;
	private static final float TITLE_TRACKING_RATIO = 1f / 128f;
	private static final float TITLE_PAD_RATIO = 0.05f;
	private static final float BUTTON_PAD_RATIO = 0.046875f;
	private static final long CONTENT_ENTER_TIME = 300;
	// the keyboard is taken to show when it covers more than this part of the screen
	private static final float KEYBOARD_MIN_RATIO = 0.15f;

	// screens of the app that are started; when none is left, the user has left the app
	private static int startedScreens = 0;

	protected View base;
	protected ViewGroup baseContent;
	protected ViewGroup titleBar;
	protected DashedTitle title;
	protected WavyDivider titleDivider;
	protected ViewGroup leftButton;
	protected TitleBarConfig config;

	protected AppDataController appData;
	protected AppShoppingCartController appCart;
	protected AppCredentialsController appCreds;

	private ViewGroup rightButton;
	private LayoutModule layoutModule;
	private long startTime;
	private boolean isLocked = false;
	/**
	 * True from onStop until the next onStart.
	 */
	private boolean isInBackground = false;
	private boolean calledOnSaveInstanceState = false;
	/**
	 * onCloseApp calls a copy of this list, so a listener may remove itself while it runs.
	 */
	private ArrayList<SimpleCallback> onCloseListeners = new ArrayList<SimpleCallback>();

	/**
	 * Fills the title bar: the views of its left and right buttons, their listeners and the title.
	 */
	public class TitleBarConfig {
		public void addLeftButtonView(View view) {
			addButtonView(leftButton, view);
		}

		public void addRightButtonView(View view) {
			addButtonView(rightButton, view);
		}

		public View leftButtonInflateView(int layout) {
			View view = getLayoutInflater().inflate(layout, leftButton, false);
			addButtonView(leftButton, view);
			return view;
		}

		public View rightButtonInflateView(int layout) {
			View view = getLayoutInflater().inflate(layout, rightButton, false);
			addButtonView(rightButton, view);
			return view;
		}

		public void setLeftButtonClickListener(View.OnClickListener listener) {
			leftButton.setOnClickListener(listener);
		}

		public void setRightButtonClickListener(View.OnClickListener listener) {
			rightButton.setOnClickListener(listener);
		}

		public void setTitle(String text) {
			title.setText(text);
		}

		public void setTitleColor(int color) {
			title.setTextColor(color);
		}

		private void addButtonView(ViewGroup button, View view) {
			// Added first so the view has the button's RelativeLayout params; the centring rule is
			// then set on them.
			button.addView(view);
			((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);

		base = findViewById(R.id.base);
		baseContent = (ViewGroup) findViewById(R.id.base_content);
		titleBar = (ViewGroup) findViewById(R.id.base_title_bar);
		title = (DashedTitle) findViewById(R.id.base_title);
		titleDivider = (WavyDivider) findViewById(R.id.base_title_divider);
		leftButton = (ViewGroup) findViewById(R.id.base_left_button);
		rightButton = (ViewGroup) findViewById(R.id.base_right_button);
		config = new TitleBarConfig();

		// the blurred background, once the splash screen has made it
		Bitmap background = GarreRoApplication.getImageCache().get(ImageKeys.BACKGROUND);
		if (background != null) {
			ViewUtil.setBackground(base, new BitmapDrawable(getResources(), background));
		}

		// Created before the layout listener below, which initializes it once the first layout
		// gives the size.
		layoutModule = new LayoutModule(this);

		appData = AppDataController.getInstance();
		appCart = AppShoppingCartController.getInstance();
		appCreds = AppCredentialsController.getInstance();

		base.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutModuleInitializer(this));

		// Active time counts from creation, in whole seconds.
		startTime = getEpoch();
	}

	/**
	 * support-v4 r7 takes every fragment tag for one of its Fragments; as the later support library
	 * does, a framework Fragment (the Places search field) is left to Android.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			// The class comes from class=, else from android:name, as a fragment tag allows.
			String fname = attrs.getAttributeValue(null, "class");
			if (fname == null) {
				fname = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
			}
			try {
				// Only a class that loads and is not a support Fragment goes to the framework. An
				// unknown class falls through to the support library.
				if (!Fragment.class.isAssignableFrom(getClassLoader().loadClass(fname))) {
					// The four-argument onCreateView is the framework Activity's own inflation of
					// fragment tags.
					return onCreateView(null, name, context, attrs);
				}
			} catch (ClassNotFoundException e) {
			}
		}
		return super.onCreateView(name, context, attrs);
	}

	/** Sizes the title bar to the screen; called once the LayoutModule is initialized. */
	void layoutElements(LayoutModule m) {
		m.layoutTextSize(title, TITLE_TEXT_SIZE_RATIO);
		m.layoutTracking(title, TITLE_TRACKING_RATIO);
		title.setTextPadding(m.calcWidthPixels(TITLE_PAD_RATIO));
		m.layoutPaddingWidth(leftButton, BUTTON_PAD_RATIO);
		m.layoutPaddingWidth(rightButton, BUTTON_PAD_RATIO);
	}

	/** Called once the screen has its size and the LayoutModule is initialized. */
	protected void onLayoutReady() {
	}

	/** The name of the screen, for the analytics. */
	public abstract String getScreenName();

	@Override
	protected void onStart() {
		super.onStart();
		// Counting in onStart and onStop keeps the count above 0 when moving between screens,
		// since the next screen starts before this one stops.
		startedScreens++;
		isInBackground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onSaveInstanceState and cleared here, so it tells whether the state has been
		// saved since the screen last resumed.
		calledOnSaveInstanceState = false;
		// Resuming always lifts the lock.
		unLock();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		onResumeFragments();
	}

	/** Called after onResume, once the fragments have resumed. */
	protected void onResumeFragments() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		calledOnSaveInstanceState = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isInBackground = true;
		startedScreens--;
		// A configuration change stops and restarts the screen, so it is not taken as the user
		// leaving.
		if (startedScreens == 0 && !isChangingConfigurations()) {
			onCloseApp();
		}
	}

	/** The user has left the app from this screen. */
	protected void onCloseApp() {
		for (SimpleCallback callback : new ArrayList<SimpleCallback>(onCloseListeners)) {
			callback.call();
		}
	}

	public void addOnCloseListener(SimpleCallback callback) {
		onCloseListeners.add(callback);
	}

	public void removeOnCloseListener(SimpleCallback callback) {
		onCloseListeners.remove(callback);
	}

	/**
	 * Tells the listener when the soft keyboard shows or hides, from the part of the window left
	 * visible.
	 */
	protected void setupKeyboardListener(final KeyboardListener listener) {
		base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean isShowing = false;

			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				base.getWindowVisibleDisplayFrame(visible);
				int screenHeight = base.getRootView().getHeight();
				// The keyboard takes what the visible frame leaves below it. For example, on a
				// 1920 px screen with the frame ending at 1100, that is 820 px.
				int keyboardHeight = screenHeight - visible.bottom;

				// Above 15% of the screen (288 px of 1920) counts as the keyboard; smaller gaps do
				// not.
				if (keyboardHeight > screenHeight * KEYBOARD_MIN_RATIO) {
					// The listener hears only changes between shown and hidden, not every layout
					// pass.
					if (!isShowing) {
						isShowing = true;
						listener.onKeyboardShow(keyboardHeight, visible.height());
					}
				} else if (isShowing) {
					isShowing = false;
					listener.onKeyboardHide();
				}
			}
		});
	}

	protected void animateContentEnterBottom() {
		// Slides the content in from a full screen's height below.
		AnimUtil.translateY(getLayoutModule().getHeight(), 0, baseContent, CONTENT_ENTER_TIME);
	}

	protected void animateContentEnterRight() {
		AnimUtil.translateX(getLayoutModule().getWidth(), 0, baseContent, CONTENT_ENTER_TIME);
	}

	/** The current time, in seconds. */
	public long getEpoch() {
		return System.currentTimeMillis() / 1000;
	}

	/** The seconds since this screen was created. */
	public long getActiveTime() {
		return getEpoch() - startTime;
	}

	/**
	 * The lock is only a flag that callers check through isLocked(); onResume always clears it.
	 */
	public void lockUp() {
		isLocked = true;
	}

	public void unLock() {
		isLocked = false;
	}

	public boolean isLocked() {
		return isLocked;
	}

	protected boolean isInBackground() {
		return isInBackground;
	}

	protected boolean calledOnSaveInstanceState() {
		return calledOnSaveInstanceState;
	}

	/** The height the screen's LayoutModule lays out for (the screen's height until it is laid out). */
	public int getBaseContentHeight() {
		return getLayoutModule().getHeight();
	}

	@Override
	public LayoutModule getLayoutModule() {
		return layoutModule;
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public AppDataController getAppData() {
		return appData;
	}

	public AppShoppingCartController getAppCart() {
		return appCart;
	}

	public AppCredentialsController getAppCreds() {
		return appCreds;
	}
}
