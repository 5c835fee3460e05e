/*
 * Edit text that shows letter-spaced input by drawing its own copy. After each edit, the real text
 * turns transparent and onDraw paints a version with a scaled non-breaking space between
 * characters. The spacing comes from the tracking attribute and applies only when it is non-zero.
 * An optional hint attribute is spaced through a TrackingModule whose adapter reads and writes the
 * hint instead of the text. init must run after the attributes are read, because the paint it
 * builds copies flags, colour, typeface and size at that moment.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.booiespizza.R;

public class CNEditTextTrackable extends CNEditText {
	/**
	 * Spacing in pixels from the attribute; 0 turns the overlay off.
	 */
	private float tracking;
	private String originalText;
	/**
	 * The spaced text that onDraw paints. It stays null until the first edit made with tracking,
	 * and until then only the normal text shows.
	 */
	private SpannableString tracked;
	/**
	 * Own paint for the overlay. Spans take effect only through the StaticLayout built in onDraw.
	 */
	private TextPaint paint;
	/**
	 * Bounds of the spaced string measured without spans; onDraw uses only their height.
	 */
	private Rect bounds;
	/**
	 * When true, edits skip re-spacing.
	 */
	private boolean ignoreOnTextChanged = false;
	private TrackingExtensionBase hintTrackingExtension;
	/**
	 * Created lazily, only when a hint attribute is present.
	 */
	private TrackingModule hintTrackingModule;

	public CNEditTextTrackable(Context context) {
		super(context);
		init();
	}

	public CNEditTextTrackable(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CNEditTextTrackable, 0, 0);

		try {
			// Tracking is read before the hint so that the hint module created below receives this
			// value; in the other order the hint would get 0.
			float tracking = a.getDimension(0, 0);
			if (tracking != 0) {
				this.tracking = tracking;
			}
			
			String hintWithTracking = a.getString(1);
			if (hintWithTracking != null) {
				setHintWithCurrentTracking(hintWithTracking);
			}
		} finally {
			a.recycle();
		}

		init();
	}

	private void init() {
		// The real text is drawn transparent under a wider overlay, so its caret would not line up
		// with the glyphs shown.
		setCursorVisible(false);
		
		paint = new TextPaint();
		paint.setFlags(getPaintFlags());
		// The colour is taken before setTracking makes the text transparent, so the overlay keeps
		// the original colour. Later setTextColor calls do not reach this paint.
		paint.setColor(getCurrentTextColor());
		paint.setTypeface(getTypeface());
		paint.setTextSize(getTextSize());
		
		bounds = new Rect();
		
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is registered in init, so text set earlier by the superclass
				// constructor is not spaced until the next change.
				if (!ignoreOnTextChanged && tracking != 0) {
					setTracking(s);
				}
			}
		});
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking puts the selection at the end, since the hidden caret cannot be placed
				// by sight.
				setSelection(getText().length());
			}
		});
		
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	private void setTracking(Editable s) {
		// Hides the real glyphs, leaving the overlay as the only visible text.
		setTextColor(Color.TRANSPARENT);
		originalText = s.toString();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < originalText.length(); i++) {
			builder.append(originalText.charAt(i));
			if (i + 1 < originalText.length()) {
				builder.append("\u00A0");
			}
		}
		SpannableString finalText = new SpannableString(builder.toString());
		/*
		 * Scale each inserted non-breaking space by the tracking value
		 */
		if(builder.toString().length() > 1){
			// The spaces sit at odd indices 1, 3, and so on. Each is scaled by (1+tracking)/10, so
			// a tracking of 4 gives 0.5, half a normal space, and 9 gives 1.0.
			for(int i = 1; i < builder.toString().length(); i+=2) {
				finalText.setSpan(
						new ScaleXSpan(((1+tracking)/10)), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tracked = finalText;
		// Measured with the plain paint, so the ScaleXSpans play no part in these bounds.
		paint.getTextBounds(tracked.toString(), 0, tracked.length(), bounds);
	}
	
	/*
	 * Sets the hint and applies the current tracking to it
	 */
	private void setHintWithCurrentTracking(String hint) {
		// Set hint
		setHint(hint);
		// Set hint with tracking
		createHintTrackingHandler();
		// The adapter routes the module's explicitSetText and explicitGetText to setHint and
		// getHint, so the module works on the hint rather than the text.
		hintTrackingModule.setText(hint, null);
	}
	
	private void createHintTrackingHandler() {
		// The adapter is built once and reused; size and typeface are read live from this view on
		// each call.
		if(hintTrackingExtension == null) {
			hintTrackingExtension = new TrackingExtensionBase() {
				
				@Override
				public void explicitSetText(CharSequence text, BufferType type) {
					setHint(text);
				}
				
				@Override
				public CharSequence explicitGetText() {
					return getHint();
				}
				
				@Override
				public float getTextSize() {
					return CNEditTextTrackable.this.getTextSize();
				}
				
				@Override
				public Typeface getTypeface() {
					return CNEditTextTrackable.this.getTypeface();
				}
			};
		}
		if(hintTrackingModule == null) {
			hintTrackingModule = new TrackingModule(hintTrackingExtension);
			// The module is created once, with the tracking at that time, so the hint's spacing is
			// fixed at first use.
			hintTrackingModule.setLetterSpacing(tracking);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tracked != null) {
			// the scaled spacers count only in a text layout: plain measuring and drawing ignore spans
			float width = Layout.getDesiredWidth(tracked, paint);
			int availWidth = this.getWidth();
			int x = 0;
			if (width > availWidth) {
				// When the text overflows it is shifted left so its end, where typing happens,
				// stays visible. For example, a width of 500 with 400 available gives x = -100.
				x = (int) (availWidth - width);
			}
			// The layout width is the text's own width rounded up, so the spaced string stays on
			// one line.
			StaticLayout layout = new StaticLayout(tracked, paint, (int) Math.ceil(width), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			// Save and restore keep the translation from leaking into later drawing on this
			// canvas.
			canvas.save();
			// Places the first baseline at bounds.height() below the top padding. For example, a
			// height of 30, padding of 10 and a layout baseline of 28 translate down by 12, which
			// puts the baseline at 40.
			canvas.translate(getPaddingLeft() + x, bounds.height() + getPaddingTop() - layout.getLineBaseline(0));
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
