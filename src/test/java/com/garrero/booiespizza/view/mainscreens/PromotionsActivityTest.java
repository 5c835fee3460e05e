package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.view.customdraw.SwitchView;

import org.junit.Test;

public class PromotionsActivityTest extends ApiTestCase {

    @Test
    public void theSwitchIsSavedToTheServerAndShownAgainAfterARestart() {
        signUp("pat@example.com");
        SwitchView optOut = (SwitchView) startScreen(PromotionsActivity.class).findViewById(R.id.pms_switch);
        assertFalse(optOut.isSelected());
        // A tap at (10, 10) lands inside the switch and selects it.
        tap(optOut, 10, 10);
        assertTrue(optOut.isSelected());

        // the next start reads the user from the server (which answers the switch's update on its own time)
        long timeout = System.currentTimeMillis() + 10000;
        // Logs back in until the server's user shows the opt-out or ten seconds pass; on timeout
        // the assert below fails.
        do {
            logBackIn();
        } while (!AppCredentialsController.getInstance().getUser().getIsOptOut() && System.currentTimeMillis() < timeout);
        optOut = (SwitchView) startScreen(PromotionsActivity.class).findViewById(R.id.pms_switch);
        assertTrue(optOut.isSelected());
    }
}
