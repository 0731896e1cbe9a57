/*
 * Reads through to the wrapped record on every accessor call, with nothing cached, so the values
 * returned track the delegate's current state.
 */
package unnamed;

import java.util.List;

/**
 * Exposes a WrappedRecord as a NewsUpdate, mapping each accessor to the record field below.
 */
public class ServerInfoAdapter implements NewsUpdate {
    public WrappedRecord delegate;

    public ServerInfoAdapter(WrappedRecord delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getSourceId() {
        return this.delegate.getCode();
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public String getUrl() {
        // The URL comes from the record's description.
        return this.delegate.getDescription();
    }

    @Override
    public boolean isEnabled() {
        return this.delegate.isActive();
    }

    @Override
    public List getItems() {
        return this.delegate.getRecord().getAlerts();
    }

    @Override
    public String getSource() {
        // The source comes from the record's title.
        return this.delegate.getTitle();
    }

    @Override
    public int getTimeStamp() {
        // The timestamp comes from the record's count.
        return this.delegate.getCount();
    }
}
