package com.garrero.booiespizza.controller;

import com.garrero.booiespizza.model.BaseAnalyticData;

/**
 * Analytics hooks the screens call with the time spent on them. No analytics service is
 * attached to this build, so the hooks record nothing.
 */
public class AnalyticHooks {

    /**
     * Takes a whole data object where the hooks below take a time. Like them it has an empty body,
     * so a call records nothing and never fails.
     */
    public static void handleAnalyticData(BaseAnalyticData data) {}

    /**
     * Each hook gets the time spent before the action its name describes. A body added to any hook
     * runs on the caller's thread, in the screen that called it.
     */
    public static void onAddToCartNoOptionRequirements(long time) {}
    public static void onAddToCartWithOptionRequirements(long time) {}
    public static void onBackOutOfMap(long time) {}
    public static void onBackOutOfOrderLater(long time) {}
    public static void onBackOutOfTipScreen(long time) {}
    public static void onBeforeCartCloseAppAtLogin(long time) {}
    public static void onBeforeCartCloseAppAtSignup(long time) {}
    public static void onBeforeCartLeaveLogin(long time) {}
    public static void onBeforeCartLeaveSignupScreen(long time) {}
    public static void onBeforeCartLoginFaceBook(long time) {}
    public static void onBeforeCartLoginGarreRo(long time) {}
    public static void onBeforeCartSignup(long time) {}
    public static void onCancelNewPhoneNumber(long time) {}
    public static void onClickOnItem(long time) {}
    public static void onCloseAppAtBillingAddress(long time) {}
    public static void onCloseAppAtConfirmOrder(long time) {}
    public static void onCloseAppAtConfirmPayment(long time) {}
    public static void onCloseAppAtEnterPhoneNumber(long time) {}
    public static void onCloseAppAtItemDetails(long time) {}
    public static void onCloseAppAtMap(long time) {}
    public static void onCloseAppAtMenuClickedItemButNoneInCart(long time) {}
    public static void onCloseAppAtMenuHadCartItems(long time) {}
    public static void onCloseAppAtMenuNeverClickedItem(long time) {}
    public static void onCloseAppAtNewPayment(long time) {}
    public static void onCloseAppAtOrderLater(long time) {}
    public static void onCloseAppAtTipScreen(long time) {}
    public static void onConfirmNewTime(long time) {}
    public static void onConfirmOrderCanceled(long time) {}
    public static void onConfirmOrderConfirmed(long time) {}
    public static void onConfirmPayment(long time) {}
    public static void onConfirmPaymentCanceled(long time) {}
    public static void onConfirmPaymentNewCard(long time) {}
    public static void onEnterNewPhoneNumber(long time) {}
    public static void onLeaveItemDetails(long time) {}
    public static void onNewPaymentCancel(long time) {}
    public static void onNewPaymentNext(long time) {}
    /**
     * The NotBeforeCart hooks mirror the BeforeCart ones above. A caller picks one hook of each
     * pair, so keep both sides of a pair in step when one is changed or removed.
     */
    public static void onNotBeforeCartCloseAppAtLogin(long time) {}
    public static void onNotBeforeCartCloseAppAtSignup(long time) {}
    public static void onNotBeforeCartLeaveLogin(long time) {}
    public static void onNotBeforeCartLeaveSignupScreen(long time) {}
    public static void onNotBeforeCartLoginFaceBook(long time) {}
    public static void onNotBeforeCartLoginGarreRo(long time) {}
    public static void onNotBeforeCartSignup(long time) {}
    public static void onOrderFinalized(long time) {}
    public static void onSelectNewLocation(long time) {}
    public static void onSelectSameLocation(long time) {}
    public static void onSetTip(long time) {}
}
