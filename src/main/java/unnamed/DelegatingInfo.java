/*
 * Adapts a NamedListMessage to QuoteColumnSource, reporting the message's count as the story id
 * and its name as the story text.
 */
package unnamed;

/**
 * this is basically a wrapper
 */
public class DelegatingInfo implements QuoteColumnSource {

    public NamedListMessage delegate;

    public DelegatingInfo(NamedListMessage source)
    {
        delegate = source;
    }

    @Override
    public int getStoryId() {
        return delegate.getCount();
    }

    @Override
    public String getStoryText() {
        return delegate.getName();
    }

}
