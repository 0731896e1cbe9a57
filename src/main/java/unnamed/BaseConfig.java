/*
 * Abstract base whose constructor passes nulls and false to its superclass.
 */
package unnamed;

import com.soldanor.ls_client.SubscrException;

public abstract class BaseConfig extends Subscription5 {

    protected BaseConfig() throws SubscrException {
        super(null, null, null, false);
    }
}
