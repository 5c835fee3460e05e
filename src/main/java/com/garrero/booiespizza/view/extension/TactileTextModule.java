package com.garrero.booiespizza.view.extension;

import android.view.MotionEvent;

import com.garrero.booiespizza.util.animation.AnimUtil;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * This class is a model which is injected into the
 * TactileTextExtension's class.
 */
public class TactileTextModule
{
	/** The extension which this is extending. */
	private TactileTextExtension parent;

	/** The duration of the tactile down animation. */
	private int tactileDownTime;

	/** The duration of the tactile up animation. */
	private int tactileUpTime;

	/** The default duration of the tactile down animation. */
	private static final int DEFAULT_TACTILE_DOWN_TIME = 0;

	/** The default duration of the tactile up animation. */
	private static final int DEFAULT_TACTILE_UP_TIME = 0;

	/** The color of the text while idle (ie, not being touched). */
	private int idleColor;

	/** The color of the text while tactiling/tapped. */
	private int tactileColor;

	/** True if this text will automatically animate when touched, false otherwise. */
	private boolean isAutoTactile = false;

	/** IF true, this text can be pressed, if false it can not. */
	private boolean isActive = true;

	/** An object animator for the current color animation on the text. */
	private ObjectAnimator currentAnimator;

	/**
	 * Constructor.
	 *
	 * @param parent - the extension which this is extending, requires the parent to be instantiated.
	 */
	public TactileTextModule(TactileTextExtension parent)
	{
		this.parent = parent;

		tactileDownTime = DEFAULT_TACTILE_DOWN_TIME;
		tactileUpTime = DEFAULT_TACTILE_UP_TIME;
	}

	/**
	 * To be called by the parent view during onTouchEvent().
	 *
	 * @param event the motion event.
	 */
	public void onTouchEvent(MotionEvent event)
	{
		// Touches are handled only when both flags are set. ACTION_MOVE and other actions leave
		// the color as it is.
		if (isAutoTactile && isActive)
		{
			// getAction() carries pointer-index bits, so extra fingers going down never equal
			// ACTION_DOWN.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touch();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				// CANCEL is treated like UP so an interrupted touch still returns to the idle
				// color.
				release();
			}
		}
	}

	/**
	 * Cancels the current color animation.
	 */
	public void clearCurrentAnimator()
	{
		// Cancelling stops the old animator from writing textColor while the new one runs.
		if (currentAnimator != null && currentAnimator.isRunning())
		{
			currentAnimator.cancel();
		}
	}

	/**
	 * Puts the text into the tactiled state.
	 */
	public void touch()
	{
		if (isActive)
		{
			clearCurrentAnimator();

			// A duration of zero or less sets the color at once. Both defaults are zero, so this
			// path applies until a time is set.
			if (tactileDownTime > 0)
			{
				currentAnimator = AnimUtil.animateViewColor("textColor", parent.getTextColor(), tactileColor, parent, tactileDownTime);
			}
			else
			{
				parent.setTextColor(tactileColor);
			}
		}
	}

	/**
	 * Gets out of the tactiled state and back to the idle state.
	 */
	public void release()
	{
		if (isActive)
		{
			clearCurrentAnimator();
			if (tactileUpTime > 0)
			{
				// Starts from the current color, so a release mid-animation continues from
				// wherever touch left it.
				currentAnimator = AnimUtil.animateViewColor("textColor", parent.getTextColor(), idleColor, parent, tactileUpTime);
			}
			else
			{
				parent.setTextColor(idleColor);
			}
		}
	}

	/**
	 * @return the duration of the tactile down animation in milliseconds.
	 */
	public int getTactileDownTime()
	{
		return tactileDownTime;
	}

	/**
	 * Sets the duration of the tactile down animation.
	 *
	 * @param tactileDownTime - how long, in milliseconds, it should take to animate from the idle to the tactile state when touched.
	 */
	public void setTactileDownTime(int tactileDownTime)
	{
		this.tactileDownTime = tactileDownTime;
	}

	/**
	 * @return the duration of the tactile up animation in milliseconds.
	 */
	public int getTactileUpTime()
	{
		return tactileUpTime;
	}

	/**
	 * Sets the duration of the tactile up animation.
	 *
	 * @param tactileUpTime - how long, in milliseconds, it should take to animate from the tactile state to the idle state when released.
	 */
	public void setTactileUpTime(int tactileUpTime)
	{
		this.tactileUpTime = tactileUpTime;
	}

	/**
	 * @return the color which this text is in the idle state (i.e. not being touched).
	 */
	public int getIdleColor()
	{
		return idleColor;
	}

	/**
	 * @param idleColor sets the color which this text will be in the idle state (i.e. not being touched).
	 */
	public void setIdleColor(int idleColor)
	{
		this.idleColor = idleColor;
	}

	/**
	 * @return the color which this text is in the tactiled state (i.e. being touched).
	 */
	public int getTactileColor()
	{
		return tactileColor;
	}

	/**
	 * @param tactileColor sets the color which this text will be in the tactiled state (i.e. being touched).
	 */
	public void setTactileColor(int tactileColor)
	{
		this.tactileColor = tactileColor;
	}

	/**
	 * @return true if this text is auto tactiled when touched.
	 */
	public boolean isAutoTactile()
	{
		return isAutoTactile;
	}

	/**
	 * @param isAutoTactile whether this text will automatically animate from the idle color to the tactiled color when touched, and back again when released.
	 */
	public void setAutoTactile(boolean isAutoTactile)
	{
		this.isAutoTactile = isAutoTactile;
	}

	/**
	 * @return true if the text can be pressed, false otherwise.
	 */
	public boolean isActive()
	{
		return isActive;
	}

	/**
	 * @param isActive enables/disables tactile behavior
	 */
	public void setActive(boolean isActive)
	{
		// Disabling leaves the current color and any running animation as they are; touch and
		// release then do nothing.
		this.isActive = isActive;
	}
}
