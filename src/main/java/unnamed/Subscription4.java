package unnamed;

import com.soldanor.ls_client.PushServerException;

/**
 * Describes a Soldanor subscription: adapter, item group, fields, mode, selector and item
 * range. Adding a listener may throw PushServerException.
 */
public interface Subscription4 {

    String getDataAdapter();

    public Integer getKeyPosition();

    public String getItemGroup();

    public String getFields();

    public Integer getEnd();

    public String getMode();

    public String getSelector();

    public Integer getStart();

    public boolean isSubscribed();

    boolean isActive();

    public Integer getCommandPosition();

    public Double getFrequency();

    public void addListener(TradeEvent listener) throws PushServerException;

    public void unsubscribe();

}
