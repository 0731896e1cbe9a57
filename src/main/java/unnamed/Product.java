package unnamed;

import com.veldefen.user.EntitlementType;

/** Told when an entitlement of the user changes: its name, its group, whether it is granted, and of which kind. */
public interface Product {
    void onEntitlementChanged(String name, String group, boolean value, EntitlementType type);
}
