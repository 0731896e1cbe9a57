/*
 * Wraps a SessionState as an Activatable that always reports inactive and returns the wrapped
 * state as its source; toString keeps Object's default form.
 */
package unnamed;

public final class WrappedSource implements Activatable {
    
    public final SessionState source;
    
    public WrappedSource(SessionState source) {
        this.source = source;
    }
    
    
    @Override
    public boolean isActive() {
        return false;
    }
    
    
    @Override
    public SessionState getSource() {
        return source;
    }
    
    
    @Override
    public String toString()
    {
        return super.toString();
    }
}
