/*
 * Text view that shows an Icon enum entry as a glyph; the entry supplies both the font asset and
 * the character. The icon comes either from the icon XML attribute, given by name, or from
 * setIcon. It carries its own ErrorTextModule, which an edit text can be linked to so that the
 * field's errors also colour the icon.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.GarreRoApplication;

import java.util.Locale;

public class CNIcon extends CNTextView implements ErrorTextExtension {
    /**
     * Created in a field initializer, so it exists only after the CNTextView constructor has
     * returned.
     */
    private ErrorTextModule errorTextModule = new ErrorTextModule(this);
    private Icon icon;
    
    public CNIcon(Context context) {
        super(context);
    }

    public CNIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CNIcon, 0, 0);

        String value = null;
        try {
            value = a.getString(0);

            if (value != null) {
                // The name is upper-cased with the app locale and trimmed, so " cart " becomes
                // "CART" before matching a constant. An unknown name throws, the catch logs it,
                // and the view is left with no icon.
                Icon icon = Icon.valueOf(value.toUpperCase(GarreRoApplication.getLocale()).trim());
                setIcon(icon);
            }
        } catch (Exception e) {
            Log.e("ICON NOT FOUND", String.format(Locale.US, "The icon for %s was not found in Icon enum", value));
        } finally {
            a.recycle();
        }
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The icon must not be null, since getFont is called on it. The text is set through
     * CNTextView.setText, so any tracking applies to the glyph.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
        setCustomTypeface(icon.getFont());
        setText(icon.getUnicode());
    }

    public void showError() {
    	errorTextModule.showError();
    }

    public void linkToEditText(CNEditText editText) {
        // Makes the edit text's module control this one. Errors shown or removed on the edit text
        // are then also shown or removed on the icon, while this icon's own showError does not
        // reach the edit text.
        errorTextModule.linkToOtherField(editText);
    }

    @Override
    public ErrorTextModule getErrorTextModule() {
        return errorTextModule;
    }

	@Override
	public void setOnErrorListener(ErrorTextListener listener) {
		errorTextModule.setOnErrorListener(listener);
	}
	
	@Override
	public void showErrorMessage(String message) {
		// Stored first so that addError can build the popup from the message.
		errorTextModule.setErrorMessage(message);
		errorTextModule.showError();
	}
}
