package org.chromium.caster_receiver_apk;

/**
 * Values of the payment flow that go into the user log.
 */
public class SeldanixPaymentConfig {
    // user log content when the payment of a third-party web app is cancelled
    public static final String USER_ACTION_CANCEL_PAYMENT_THIRDPARTY_WEBAPP = "cancel_payment_thirdparty_webapp";
}
