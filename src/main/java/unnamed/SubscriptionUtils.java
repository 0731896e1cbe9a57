package unnamed;

/**
 * Rules on stored subscriptions.
 */
public abstract class SubscriptionUtils {

    /**
     * A subscription grants access while one is stored and it has not expired (see
     * Subscription.isExpired). Nothing stored means no access.
     */
    public static boolean isActive(Subscription subscription) {
        return subscription != null && !subscription.isExpired();
    }
}
