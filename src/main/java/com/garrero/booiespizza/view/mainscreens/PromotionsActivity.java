/*
 * Shows the promotions opt-out setting as a switch and saves each change through the credentials
 * controller. onCreate styles the title divider, adds a back icon wired to goBack, inflates the
 * promotions layout into the base content area and hooks up the switch. Each switch change writes
 * the flag onto the user held by appCreds and then calls updateUser; a failure puts the flag and
 * the switch back to the old value and may show an error modal. onLayoutReady sizes the divider
 * and the back icon once layout measurements exist, so leftIcon must already have been created in
 * onCreate.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.view.customdraw.SwitchView;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

public class PromotionsActivity extends BaseActivity {
    
    /* constants */
    public static final float DIVIDER_ALPHA = 0.15f;
    
    /* pixel modules */
    private static final float SWITCH_HEIGHT = 0.056569340f;  // percent on height
    private static final float SWITCH_WIDTH = 0.155250000f;   // percent on width

    /* layout modules */
    protected static final float WAVY_MARGIN_WIDTH = 0.023437500f;

    /* widgets */
    private SwitchView optOutSwitch;
    private CNIcon leftIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade animations on entry, the same pair that goBack uses on exit.
        overridePendingTransition(R.anim.fadein ,R.anim.fadeout);
        
        titleDivider.setDrawBg(false);
        // At 0.15 the divider trim shows as a faint line rather than a solid rule.
        ViewHelper.setAlpha(titleDivider, DIVIDER_ALPHA);
        titleDivider.setDrawTrim(true);
        titleDivider.setTrimColor(getResources().getColor(R.color.as_shapes));
        titleDivider.setVisibility(View.VISIBLE);

        // Update back icon color
        leftIcon = new CNIcon(getApplicationContext());
        leftIcon.setIcon(Icon.BACK);
        leftIcon.setTextColor(getResources().getColor(R.color.as_shapes));
        // The icon is added here, but taps only reach goBack through the listener registered just
        // below.
        config.addLeftButtonView(leftIcon);
        // Update back click listener
        config.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        title.setTextColor(getResources().getColor(R.color.as_text));
        title.setText(R.string.pms_title);
        
        // add and update view
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.promotions_activity, baseContent);
        
        // add and update switch
        optOutSwitch = (SwitchView) view.findViewById(R.id.pms_switch);
        optOutSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(final boolean isSelected) {
                // The flag is changed on the local user before the request starts; onFail below
                // undoes it with the negated value.
                appCreds.getUser().setIsOptOut(isSelected);
                
                AppCredentialsController creds = AppCredentialsController.getInstance();
                creds.updateUser(new OnTaskCompleted() {
                    @Override
                    public void onSuccess() { }

                    @Override
                    public void onFail(FailureReason reason) {
                        // the server kept the setting it had: show it, and say why
                        appCreds.getUser().setIsOptOut(!isSelected);
                        optOutSwitch.setSwitchState(!isSelected);
                        // Once instance state has been saved, showing a modal may no longer be
                        // allowed, so the error is skipped and only the reverted switch remains.
                        if (!calledOnSaveInstanceState()) {
                            (reason == FailureReason.NETWORK_CONNECTION_FAILED ? new GenericNetworkFailMessage()
                                    : new GenericOopsMessage()).showError(PromotionsActivity.this);
                        }
                    }

                    @Override
                    public void onComplete() { }
                });
            }
        });
        // The switch starts from the stored user's flag, so it matches what was last saved.
        optOutSwitch.setSwitchState(appCreds.getUser().getIsOptOut());
    }
    
    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // Runs after layout, when the module can size views from the screen measurements.
        LayoutModule m = getLayoutModule();
        
        // update view object
        m.layoutMarginWidth(titleDivider, WAVY_MARGIN_WIDTH);
        
        // update views dimensions, padding and margin
        m.layoutTextSize(leftIcon, 0.06f);
        // Shifts the icon down by a third of its font descent; for example, a descent of 9px moves
        // it 3px.
        ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 3.0f);
    }

    public void goBack() {
        finish();
        // Repeats the fade pair after finish so the screen closes with the same transition it
        // opened with.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public String getScreenName() {
        return "promotions_screen";
    }
}
