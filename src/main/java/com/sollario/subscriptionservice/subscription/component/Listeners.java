package com.sollario.subscriptionservice.subscription.component;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/** The callbacks of the subscription services. */
public class Listeners {

    /**
     * Told once a login either works or fails, with the reason from SubscriptionService.
     */
    public interface Listener_SubscriptionLogin {
        void successful();

        void failed(SubscriptionService.LOGIN_FAILURE failure, String message);
    }

    /**
     * Told once a registration either works or fails, with the reason from SubscriptionService.
     */
    public interface Listener_SubscriptionRegister {
        void successful();

        void failed(SubscriptionService.REGISTER_FAILURE failure, String message);
    }

    public interface Listener_PaymentResponse {
        void onSuccess(Object response, int responseCode, PS_PurchaseReceipt receipt);

        void onFailure();
    }

    public interface Listener_GoogleService {
        void ready();
    }

    public interface PaymentsListener {
        void paymentsReady();

        void paymentsFailed();
    }

    public interface AccountListener {
        void accountIdFound();
    }

    /** Told about the configured services; only SubscriptionsHelper, left out of the build, calls it. */
    public interface Listener_Services {
    }
}
