/*
 * Wraps an existing content view in a sliding side-bar layout. The constructor moves the given
 * base view into a new content container, puts the outer container in the base's old slot in its
 * parent, and builds the side bar and its logo; callers then add rows with addSidebarOption. Touch
 * drags on the outer container become fractional moves of the side bar, and on release it either
 * flings or snaps open or closed using nineoldandroids animators. By default, while it is out, the
 * live content is hidden and a rounded-corner snapshot shrinks, slides and fades beside it, with
 * an optional darkening cover. The state enum, the side bar container's translation and the shared
 * animator list tie drags, animations and the open and closed switches together.
 */
package com.garrero.booiespizza.view.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.CNMath;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.ImageHelper;
import com.garrero.booiespizza.util.ImageResourceDimens;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class SideBarModule {

    /**
     * Passed to layoutModule as the side bar's width ratio, and turned into pixels to get the
     * hidden position.
     */
    public static final float SIDEBAR_WIDTH_RATIO = .6546875f;
    public static final float ITEM_HEIGHT_RATIO = .1149635f;
    
    /**
     * Milliseconds for a full open or close; shorter moves get a proportional share.
     */
    private static final int SIDE_DRAWER_TRANSITION_TIME = 300;
    private static final float CLOSED_TARGET_SCALE_X = 1f;
    private static final float CLOSED_TARGET_SCALE_Y = 1f;
    /**
     * The content snapshot shrinks to 90% while the side bar is open.
     */
    private static final float OPENED_TARGET_SCALE_X = .9f;
    private static final float OPENED_TARGET_SCALE_Y = .9f;
    /**
     * Set in setMainContent to minus the side bar's pixel width, so the side bar rests fully off
     * the left edge.
     */
    private float closedTargetX = 0;
    /**
     * Never reassigned, so translation 0 is the side bar's fully shown position.
     */
    private float openedTargetX = 0;
    /**
     * Alpha the content views fade to when open, if alphaOut is set.
     */
    private static final float TARGET_ALPHA = .6f;
    /**
     * Fraction open at or above which a slow release snaps open instead of closed.
     */
    private static final float OPEN_THRESHOLD = .5f;
    /**
     * Fling speed threshold as a fraction of screen width per second.
     */
    private static final float VELOCITY_PERCENTAGE = .2f;

    private static final float LOGO_WIDTH_RATIO = .4203125f;
    private static final float LOGO_HEIGHT_RATIO = .10675182f;
    private static final float LOGO_MARGIN_TOP = .045620438f;
    private static final float LOGO_MARGIN_BOTTOM = .018248174f;
    private static final float ITEM_TEXT_RATIO = .045620438f;
    
    private static final float ITEM_LINE_WIDTH = .56875f;
    private static final float ITEM_LINE_LEFT = .03125f;
    
    private Context context;
    private View base;
    /**
     * Outermost view, which takes the base view's place in its parent and receives all touch
     * events.
     */
    private SideBarContainer screenContainer;
    private ViewGroup contentContainer;
    private ViewGroup sidebarContainer;
    private ViewGroup sidebar;
    private View darkenCover;
    private LayoutInflater inflater;
    /**
     * Shows the content snapshot while the side bar is out; a tap on it closes the side bar.
     */
    private ImageView bufferedScreen;
    private LayoutModule layoutModule;
    /**
     * Every animator started by the open and close paths, kept so that a new drag or animation can
     * cancel them all.
     */
    private ArrayList<ObjectAnimator> animators;
    
    /**
     * Pixel span between the closed and open positions, used as the divisor for every fraction.
     */
    private float xRange = 0;

    /**
     * Called right before each content snapshot, so a caller can update the content that gets
     * captured.
     */
    public static interface OnBufferScreenListener {
        public void onBufferScreen();
    }

    /**
     * OPEN covers dragging and animating as well as fully open; CLOSED is set only when the side
     * bar sits exactly at closedTargetX.
     */
    private static enum SideBarState {
        CLOSED, OPEN
    };

    private OnBufferScreenListener onBufferScreenListener;
    private SideBarState sidebarState = SideBarState.CLOSED;
    /**
     * When true, a static snapshot stands in for the live content while the side bar is out.
     */
    private boolean bufferMainScreenOnSideBarPullOut = true;
    private boolean alphaOut = true;
    private boolean darken = false;
    /**
     * Whether the previous row added was the selected one, used to skip dividers next to it.
     */
    private boolean lastWasSelected;
    private int darkenColor = 0x77000000;

    /**
     * Canvas and bitmap reused across snapshots instead of being created for each opening.
     */
    private Canvas buffer;
    private Bitmap currentScreen;

    /**
     * Builds and reparents the whole view tree immediately, so base must already be attached to a
     * ViewGroup parent.
     */
    public SideBarModule(Context context, LayoutInflater inflater, LayoutModule layoutModule, View base, boolean darken) {
        this.context = context;
        this.inflater = inflater;
        this.base = base;
        this.layoutModule = layoutModule;
        this.darken = darken;
        
        animators = new ArrayList<ObjectAnimator>();
        setMainContent();
    }

    /**
     * Locks the side bar against any touch gesture that would reveal it.
     */
    protected boolean isLocked;

    /**
     * An accessor to the isLocked member of the sidebar.
     */
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * A modifier to the isLocked member of the sidebar.
     * @param isLocked
     */
    public void setLocked(boolean isLocked) {
        // The touch listener checks this on every event, so locking blocks drag-to-close as well
        // as drag-to-open; openSideBar and closeSideBar ignore it.
        this.isLocked = isLocked;
    }

    
    private void setMainContent() {
        screenContainer = new SideBarContainer(context, this);
        contentContainer = new RelativeLayout(context);
        sidebarContainer = new RelativeLayout(context);
        bufferedScreen = new ImageView(context);
        
        // Child order sets drawing order: the side bar is drawn under the live content, and the
        // snapshot, added last, covers both. The darkening cover, when present, goes above all
        // three.
        screenContainer.addView(sidebarContainer);
        screenContainer.addView(contentContainer);
        screenContainer.addView(bufferedScreen);
        
        if (darken) {
            darkenCover = new View(context);
            darkenCover.setClickable(false);
            screenContainer.addView(darkenCover);
            ViewHelper.setAlpha(darkenCover, 0);
            layoutModule.onReady(new SimpleCallback() {

                @Override
                public void call() {
                    // Two pixels larger than the container and centred, so the cover overhangs
                    // each edge by one pixel; this is deferred to onReady because it reads the
                    // container's laid-out size.
                    darkenCover.getLayoutParams().height = screenContainer.getHeight() + 2;
                    darkenCover.getLayoutParams().width = screenContainer.getWidth() + 2;
                    ((RelativeLayout.LayoutParams) darkenCover.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                    darkenCover.requestLayout();

                }
            });
            darkenCover.setBackgroundColor(darkenColor);
        }

        // Both stay hidden until the first drag or open call shows them in setOpeningState.
        bufferedScreen.setVisibility(View.GONE);
        sidebarContainer.setVisibility(View.GONE);

        ViewUtil.makeLayoutFillParent(contentContainer);
        ViewUtil.makeLayoutWrapContent(sidebarContainer);
        ViewUtil.makeLayoutFillParent(bufferedScreen);

        sidebar = (ViewGroup) inflater.inflate(R.layout.sidebar_layout, sidebarContainer, false);
        final ImageView logo = (ImageView) sidebar.findViewById(R.id.sb_title);
        
        // The cropped logo is shared through the application image cache, so later instances skip
        // the crop.
        if (GarreRoApplication.getImageCache().get("croped logo") != null) {
            logo.setImageBitmap(GarreRoApplication.getImageCache().get("croped logo"));
        } else {
            // The crop and cache only happen when the inflated layout left the logo ImageView
            // without a drawable.
            if (logo.getDrawable() == null) {
                Bitmap bitmap = ((BitmapDrawable) ResourceUtil.getDrawable(R.drawable.logo)).getBitmap();
                Bitmap newBitmap = ImageHelper.cropVerticalWhitesapce(bitmap);
                logo.setImageBitmap(newBitmap);
                GarreRoApplication.getImageCache().put("croped logo", newBitmap);
            }
        }

        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                float ratio = 0;
                // Height over width of the shown bitmap, e.g. a 200×50 logo gives 0.25; otherwise
                // the resource's decoded dimensions are used.
                if (logo.getDrawable() instanceof BitmapDrawable) {
                    Bitmap logoBitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
                    ratio = logoBitmap.getHeight() / (float) logoBitmap.getWidth();
                } else {
                    BitmapFactory.Options options = ImageResourceDimens.getDimensions(R.drawable.logo);
                    ratio = options.outHeight / (float) options.outWidth;
                }
                
                // Height follows from the logo's width ratio and its aspect ratio, so the logo
                // keeps its proportions at any screen size.
                layoutModule.layoutHeightFromWidthAspectRatio(logo, ratio, LOGO_WIDTH_RATIO);
                layoutModule.layoutWidth(logo, LOGO_WIDTH_RATIO);
                layoutModule.layoutMarginTop(logo, LOGO_MARGIN_TOP);
                layoutModule.layoutMarginBottom(logo, LOGO_MARGIN_BOTTOM);
                layoutModule.layoutWidth(sidebar, SIDEBAR_WIDTH_RATIO);
            }
        });

        sidebarContainer.addView(sidebar);

        // The index is read before removal so that the outer container takes exactly the base's
        // place among its siblings.
        ViewGroup parent = (ViewGroup) base.getParent();
        int index = parent.indexOfChild(base);

        // The base's background moves to the outer container, so it stays put behind the side bar
        // and is not drawn into the content snapshot.
        Drawable backRect = base.getBackground();
        
        parent.removeView(base);
        contentContainer.addView(base);
        parent.addView(screenContainer, index);

        ViewUtil.setBackground(base, null);
        ViewUtil.setBackground(screenContainer, backRect);

        // With openedTargetX at 0, xRange equals the side bar's width, e.g. a 700-pixel side bar
        // starts at translation -700.
        closedTargetX = -layoutModule.calcWidthPixels(SIDEBAR_WIDTH_RATIO);
        ViewHelper.setTranslationX(sidebarContainer, closedTargetX);

        xRange = Math.abs(openedTargetX - closedTargetX);

        setupGesture();
    }

    /**
     * Appends one row to the sb_items list, with an optional divider before it, a highlight when
     * selected and an optional extra view pinned right.
     */
    public void addSidebarOption(String title, View.OnClickListener listener, boolean selected, View extraView) {

        final ViewGroup sideBarOption;
        sideBarOption = (ViewGroup) inflater.inflate(R.layout.sidebar_item, sidebar, false);
        final ViewGroup sidebar = (ViewGroup) this.sidebar.findViewById(R.id.sb_items);
        if (selected) {
            float corner = context.getResources().getDimension(R.dimen.base_corner_radius);
            // The four radius pairs run top-left, top-right, bottom-right, bottom-left, so only
            // the right-hand corners are rounded.
            RoundRectShape shape = new RoundRectShape(new float[] { 0, 0, corner, corner, corner, corner, 0, 0 }, null, null);
            ShapeDrawable d = new ShapeDrawable(shape);
            d.getPaint().setColor(context.getResources().getColor(R.color.app_color));
            ViewUtil.setBackground(sideBarOption, d);
        }
        final CNTextView name = (CNTextView) sideBarOption.findViewById(R.id.sidebar_item_text);
        // The cast assumes the inflated row uses RelativeLayout parameters; the extra view is
        // centred vertically against the right edge.
        if (extraView != null) {
            sideBarOption.addView(extraView);
            ((RelativeLayout.LayoutParams) extraView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) extraView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        
        TactileUtil.setupTactileButton(sideBarOption, sideBarOption, TactileColors.HIT_LIGHT, false, true, true, false);

        final View view;
        // A one-pixel divider goes in only between two unselected rows. For rows A, B (selected),
        // C, D, only C and D are separated: A is first, B is selected, and C follows the selected
        // row.
        if (!(sidebar.getChildCount() <= 0) && !selected && !lastWasSelected) {
            view = new View(GarreRoApplication.getAppContext());
            view.setBackgroundColor(0x44FFFFFF);
            sidebar.addView(view);
            view.getLayoutParams().height = 1;
        } else {
            view = null;
        }

        // Sizes are set once layoutModule is ready, since they are ratios of the laid-out screen.
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutTextSize(name, ITEM_TEXT_RATIO);
                layoutModule.layoutPaddingLeft(name, .0625f);
                layoutModule.layoutHeight(sideBarOption, ITEM_HEIGHT_RATIO);
                if (view != null) {
                    layoutModule.layoutWidth(view, ITEM_LINE_WIDTH);
                    layoutModule.layoutMarginLeft(view, ITEM_LINE_LEFT);
                }
            }
        });
        name.setText(title);
        name.setClickable(false);

        sideBarOption.setOnClickListener(listener);
        sidebar.addView(sideBarOption);

        // The flag is updated after the row is added, so the next call sees this row as the
        // previous one.
        if (!selected) {
            lastWasSelected = false;
        } else {
            lastWasSelected = true;
            name.setCustomTypeface("fonts/BerninoSans-CompressedBold.otf");
        }
    }

    /**
     * Removes rows and dividers alike; because the list is then empty, the next row added gets no
     * divider.
     */
    public void clearSidebarOptions() {
        final ViewGroup sidebar = (ViewGroup) this.sidebar.findViewById(R.id.sb_items);
        sidebar.removeAllViews();
    }
    
    /**
     * Draws the current content container into currentScreen, then replaces it with a
     * rounded-corner version for bufferedScreen to show.
     */
    private void bufferScreen() {
        if (onBufferScreenListener != null) {
            onBufferScreenListener.onBufferScreen();
        }

        if (buffer == null) {
            buffer = new Canvas();
        }

        // The bitmap is sized from the content container only on the first capture and reused
        // afterwards. Bitmap.createBitmap rejects a zero width or height, so the container must be
        // laid out first.
        if (currentScreen == null) {
            currentScreen = Bitmap.createBitmap(contentContainer.getWidth(), contentContainer.getHeight(), Bitmap.Config.ARGB_8888);
            buffer.setBitmap(currentScreen);
        } else {
            buffer.setBitmap(currentScreen);
            // Clearing to transparent removes the previous snapshot before the new one is drawn
            // over it.
            buffer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        
        contentContainer.draw(buffer);
        
        float corner = context.getResources().getDimension(R.dimen.base_corner_radius);
        // The rounded bitmap becomes currentScreen, so it is what the next capture reuses and
        // clears.
        currentScreen = ImageHelper.getRoundedCornerBitmap(currentScreen, corner, corner, corner, corner);
    }

    private void setupGesture() {
        bufferedScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sidebarState == SideBarState.OPEN) {
                    closeSideBar();
                }
            }
        });

        // Average drag speed needed for a release to count as a fling, e.g. 1080 px × 0.2 = 216 px
        // per second.
        final float velocityThreshold = DisplayUtil.getScreenSize().x * VELOCITY_PERCENTAGE;
        final float minThreshold = screenContainer.getMovementThreshold();
        screenContainer.setOnTouchListener(new View.OnTouchListener() {
            
            private float amountMoved;
            private float _x;
            private float _time;
            private float deltaTime;
            
            private float velocitySum;
            private float velocitySamples;
            private float velocity;
            
            private boolean needsReset = true;
            private boolean isFling = false;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event unconsumed and skips all tracking.
                if (isLocked) {
                    return false;
                }
                
                // Moves are tracked only when the side bar is already open or screenContainer
                // reports the touch went down inside its threshold.
                if (event.getAction() == MotionEvent.ACTION_MOVE && (isOpen() || screenContainer.touchWentDownInsideThreshold())) {
                    // The first move of each gesture seeds the reference point; because _x comes
                    // from this same event, its diff is zero and nothing moves.
                    if (needsReset) {
                        needsReset = false;
                        _x = event.getX();
                        _time = event.getEventTime();
                        amountMoved = 0;
                        velocitySum = 0;
                        velocitySamples = 0;
                        velocity = 0;
                    }
                    
                    float currentX = event.getX();
                    float diff = currentX - _x;
                    // Milliseconds since the previous move event.
                    deltaTime = event.getEventTime() - _time;
                    
                    float currentVelocity;
                    // Speed is in pixels per second, e.g. 12 px over 16 ms gives 12 / 0.016 = 750;
                    // zero samples are left out of the running average.
                    if (diff == 0 || deltaTime == 0) {
                        currentVelocity = 0;
                    } else {
                        currentVelocity = diff / (deltaTime / 1000f);
                    }
                    
                    if (currentVelocity != 0) {
                        velocitySum += currentVelocity;
                        velocitySamples++;
                        velocity = velocitySum / velocitySamples;
                    }

                    // The sum is signed, so back-and-forth motion cancels out; the side bar
                    // follows only once the net drag passes minThreshold.
                    amountMoved += diff;
                    
                    // The fling flag is recomputed on every move that counts, so the
                    // classification at release reflects the average up to the last one.
                    if (Math.abs(amountMoved) > minThreshold && diff != 0) {
                        if (Math.abs(velocity) > velocityThreshold) {
                            isFling = true;
                        } else {
                            isFling = false;
                        }
                        translateDiff(diff);
                    }
                    
                    _x = event.getX();
                    _time = event.getEventTime();
                    
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // a fling decides the direction by itself, otherwise snap to the nearest state
                    if (isFling) {
                        // Positive velocity is a rightward drag, which opens because the side
                        // bar's closed position is to the left.
                        if (velocity > 0f) {
                            openSideBar();
                        } else {
                            closeSideBar();
                        }
                    } else {
                        // A slow release snaps to whichever end is nearer.
                        settleSidebar();
                    }
                    isFling = false;
                    needsReset = true;
                }

                // Consumes every event while unlocked, including the down event, so the rest of
                // the gesture keeps arriving here.
                return true;
            }
        });
    }

    /**
     * Turns a pixel delta into a fraction of the full travel and applies it as a drag step.
     */
    private void translateDiff(float pixels) {
        if (pixels != 0) {
            // E.g. a 35 px move over a 700 px range gives 0.05.
            float percentOfRange = pixels / xRange;
            setOpenedSideBar(percentOfRange);
        }
    }
    
    private void settleSidebar() {
        // Exactly halfway opens.
        if (getPercentageOpen() >= OPEN_THRESHOLD) {
            openSideBar();
        } else {
            closeSideBar();
        }
    }
    
    private float getPercentageOpen() {
        // Distance of the side bar from its closed spot over the full range, e.g. translation -350
        // with closedTargetX -700 gives 0.5.
        return Math.abs(closedTargetX - ViewHelper.getTranslationX(sidebarContainer)) / xRange;
    }

    private float getPercentageClosed() {
        // Distance still to travel to the open spot, as a fraction; openSideBar uses it to scale
        // its duration.
        return Math.abs(ViewHelper.getTranslationX(sidebarContainer) - openedTargetX) / xRange;
    }
    
    /**
     * With openedTargetX 0 above the negative closedTargetX, the first branch applies, e.g. 700 ×
     * 0.9 = 630 px of content travel.
     */
    private float getDistanceToMoveOutContent() {
        return openedTargetX > closedTargetX ? xRange * OPENED_TARGET_SCALE_X : CNMath.inverse(xRange) * OPENED_TARGET_SCALE_X;
    }
    
    /**
     * Used as the side bar's translation target: times 0 when opening gives the open position, and
     * when closing the result must equal closedTargetX for setClosedState to hide the views.
     */
    private float getDistanceToMoveOutSidebar() {
        return openedTargetX > closedTargetX ? CNMath.inverse(xRange) : xRange;
    }
    
    private void cancelAnimators() {
        // Cancelling can end the side bar animator, whose end listener calls cancelAnimators again
        // and empties the list partway through this loop.
        for (int i = animators.size() - 1; i >= 0; i--) {
            // the list can shrink while cancelling, so check the index is still valid
            if (animators.size() > i) {
                cancelAnimator(animators.get(i));
            }
            
        }
    }

    private void cancelAnimator(Animator a) {
        if (a != null && a.isRunning()) {
            a.cancel();
        }
        
        // Removed even when it is not running, so finished animators are pruned too.
        animators.remove(a);
    }

    /**
     * Applies one drag step of the given signed fraction to every moving view and to the side bar.
     */
    private void setOpenedSideBar(float percentage) {
        // The first step switches to the open state and takes the snapshot before anything moves;
        // cancelling next stops any running animation from fighting the finger.
        setOpeningState();
        cancelAnimators();

        // When a snapshot is in use, the live content is hidden, so only the snapshot needs
        // moving.
        if (!bufferMainScreenOnSideBarPullOut) {
            setPosition(contentContainer, percentage);
        }

        // The cover gets the same move as the content, then its alpha is set again, stepping
        // within 0 to 1.
        if (darken) {
            setPosition(darkenCover, percentage);
            ViewHelper.setAlpha(darkenCover, CNMath.addPerecentageOfRange(ViewHelper.getAlpha(darkenCover), 0.0f, 1.0f, percentage));
        }
        // The snapshot is updated last because setPosition reads its current values as the
        // starting point for every view; updating it earlier would put the other views one step
        // ahead.
        setPosition(bufferedScreen, percentage);

        ViewHelper.setTranslationX(sidebarContainer,
                CNMath.addPerecentageOfRange(ViewHelper.getTranslationX(sidebarContainer), closedTargetX, openedTargetX, percentage));
        // A drag that ends exactly at closedTargetX returns to the closed state and restores the
        // live content.
        setClosedState();
    }
    
    /**
     * Each property starts from bufferedScreen's current value rather than the view's own, which
     * keeps the content, cover and snapshot in step. Alpha runs from 1 to 0.6, scale from 1 to
     * 0.9, and translation from 0 to getDistanceToMoveOutContent.
     */
    private void setPosition(View view, float percentageOfRange) {
        if (alphaOut)
            ViewHelper.setAlpha(view, CNMath.addPerecentageOfRange(ViewHelper.getAlpha(bufferedScreen), 1.0f, TARGET_ALPHA, percentageOfRange));
        ViewHelper.setScaleX(view, CNMath.addPerecentageOfRange(ViewHelper.getScaleX(bufferedScreen), CLOSED_TARGET_SCALE_X, OPENED_TARGET_SCALE_X, percentageOfRange));
        ViewHelper.setScaleY(view, CNMath.addPerecentageOfRange(ViewHelper.getScaleY(bufferedScreen), CLOSED_TARGET_SCALE_Y, OPENED_TARGET_SCALE_Y, percentageOfRange));
        ViewHelper.setTranslationX(view, CNMath.addPerecentageOfRange(ViewHelper.getTranslationX(bufferedScreen), 0, getDistanceToMoveOutContent(), percentageOfRange));
    }
    
    public void openSideBar() {
        // Duration scales with the distance left, e.g. 300 ms from closed, 150 ms from halfway, 0
        // when already open.
        openSideBar(1f, (long) (SIDE_DRAWER_TRANSITION_TIME * (getPercentageClosed())));
    }
    
    /**
     * Animates one content-side view toward the open pose for the fraction; both public callers
     * pass 1, giving translation 630 for a 700 px range.
     */
    private void animateOpenView(View view, float percentage, long duration) {
        ObjectAnimator scaleXA = ObjectAnimator.ofFloat(view, "scaleX", CNMath.getTarget(CLOSED_TARGET_SCALE_X, OPENED_TARGET_SCALE_X, percentage));
        ObjectAnimator scaleYA = ObjectAnimator.ofFloat(view, "scaleY", CNMath.getTarget(CLOSED_TARGET_SCALE_Y, OPENED_TARGET_SCALE_Y, percentage));
        ObjectAnimator transXA = ObjectAnimator.ofFloat(view, "translationX", getDistanceToMoveOutContent() * percentage);
        
        scaleXA.setDuration(duration);
        scaleYA.setDuration(duration);
        transXA.setDuration(duration);

        scaleXA.start();
        scaleYA.start();
        transXA.start();
        
        if (alphaOut) {
            // AnimUtil's alpha animator joins the list so it can be cancelled with the others.
            animators.add(AnimUtil.animateAlpha(view, TARGET_ALPHA, duration));
        }
        
        animators.add(scaleXA);
        animators.add(scaleYA);
        animators.add(transXA);
    }
    
    /**
     * Starts all open animations together; only the side bar's animator carries an end listener.
     */
    private void openSideBar(float percentageOfRange, long duration) {
        setOpeningState();
        cancelAnimators();

        if (!bufferMainScreenOnSideBarPullOut) {
            animateOpenView(contentContainer, percentageOfRange, duration);
        }

        if (darken) {
            animateOpenView(darkenCover, percentageOfRange, duration);
            animators.add(AnimUtil.animateAlpha(darkenCover, 1f, duration));
        }

        animateOpenView(bufferedScreen, percentageOfRange, duration);

        // A fraction of 1 gives a target of 0, the open position.
        ObjectAnimator transX = ObjectAnimator.ofFloat(sidebarContainer, "translationX", getDistanceToMoveOutSidebar() * (1f - percentageOfRange));
        transX.setDuration(duration);
        transX.start();
        // On end it clears the list and cancels any animator still running; the state stays OPEN.
        transX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cancelAnimators();
            }
        });

        animators.add(transX);
    }

    /**
     * Acts only on the closed-to-open switch, so one snapshot is taken per opening rather than per
     * drag step.
     */
    private void setOpeningState() {
        if (sidebarState != SideBarState.OPEN) {
            sidebarState = SideBarState.OPEN;

            // The content is hidden after capture, so the snapshot, with its tap-to-close
            // listener, stands in for it until closing completes.
            if (bufferMainScreenOnSideBarPullOut) {
                bufferScreen();
                contentContainer.setVisibility(View.GONE);
                bufferedScreen.setImageBitmap(currentScreen);
            }

            bufferedScreen.setVisibility(View.VISIBLE);
            sidebarContainer.setVisibility(View.VISIBLE);
        }
    }

    public void closeSideBar() {
        // Duration scales with how far open the side bar is, e.g. 300 ms from fully open, 0 when
        // already closed.
        closeSideBar(1f, (long) (SIDE_DRAWER_TRANSITION_TIME * (getPercentageOpen())));
    }

    /**
     * Mirror of animateOpenView: with a fraction of 1, scale returns toward 1, translation to 0
     * and alpha to 1.
     */
    private void animateCloseView(View view, float percentageOfRange, long duration) {
        ObjectAnimator scaleXA = ObjectAnimator.ofFloat(view, "scaleX", CNMath.getTarget(OPENED_TARGET_SCALE_X, CLOSED_TARGET_SCALE_X, percentageOfRange));
        ObjectAnimator scaleYA = ObjectAnimator.ofFloat(view, "scaleY", CNMath.getTarget(OPENED_TARGET_SCALE_Y, CLOSED_TARGET_SCALE_Y, percentageOfRange));
        ObjectAnimator transXA = ObjectAnimator.ofFloat(view, "translationX", getDistanceToMoveOutContent() * (1f - percentageOfRange));

        scaleXA.setDuration(duration);
        scaleYA.setDuration(duration);
        transXA.setDuration(duration);

        scaleXA.start();
        scaleYA.start();
        transXA.start();

        animators.add(scaleXA);
        animators.add(scaleYA);
        animators.add(transXA);

        if (alphaOut) {
            animators.add(AnimUtil.animateAlpha(view, 1f, duration));
        }
    }

    /**
     * The state is left unchanged, so isOpen stays true for the whole close animation until the
     * end listener runs.
     */
    private void closeSideBar(float percentageOfRange, long duration) {
        cancelAnimators();

        if (!bufferMainScreenOnSideBarPullOut) {
            animateCloseView(contentContainer, percentageOfRange, duration);
        }

        if (darken) {
            animateCloseView(darkenCover, percentageOfRange, duration);
            animators.add(AnimUtil.animateAlpha(darkenCover, 0f, duration));
        }

        animateCloseView(bufferedScreen, percentageOfRange, duration);

        // With a fraction of 1, the target is getDistanceToMoveOutSidebar itself, the closed
        // position.
        ObjectAnimator transX = ObjectAnimator.ofFloat(sidebarContainer, "translationX", getDistanceToMoveOutSidebar() * (percentageOfRange));
        transX.setDuration(duration);
        transX.start();
        // setClosedState switches to closed only if the side bar actually reached closedTargetX,
        // so a close cut short leaves the state open.
        transX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setClosedState();
                cancelAnimators();
            }
        });

        animators.add(transX);
    }

    private void setClosedState() {
        // An exact float comparison; a drag or animation that stops anywhere else keeps the
        // snapshot shown and the state OPEN.
        if (ViewHelper.getTranslationX(sidebarContainer) == closedTargetX) {
            sidebarState = SideBarState.CLOSED;
            sidebarContainer.setVisibility(View.GONE);
            bufferedScreen.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    public ViewGroup getMainView() {
        return screenContainer;
    }

    public ViewGroup getContentView() {
        return contentContainer;
    }

    public ViewGroup getSideBarView() {
        return sidebarContainer;
    }

    public boolean isOpen() {
        // True from the first drag step or open call until a close finishes at the closed
        // position.
        return sidebarState == SideBarState.OPEN;
    }
    
    public void setOnBufferScreenListener(OnBufferScreenListener onBufferScreenListener) {
        this.onBufferScreenListener = onBufferScreenListener;
    }

    public boolean isBufferMainScreenOnSideBarPullOut() {
        return bufferMainScreenOnSideBarPullOut;
    }

    public void setBufferMainScreenOnSideBarPullOut(boolean bufferMainScreenOnSideBarPullOut) {
        // setOpeningState reads this only at each opening, while drag and animation steps read it
        // every time.
        this.bufferMainScreenOnSideBarPullOut = bufferMainScreenOnSideBarPullOut;
    }

    public boolean isAlphaOut() {
        return alphaOut;
    }

    public void setAlphaOut(boolean alphaOut) {
        this.alphaOut = alphaOut;
    }

    public void snapToClosed() {
        // A full close with zero duration.
        closeSideBar(1, 0);
    }

}
