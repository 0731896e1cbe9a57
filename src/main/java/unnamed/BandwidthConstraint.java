/*
 * Holds an optional maximum bandwidth and compares, hashes and prints objects by that one value.
 * equals and hashCode both treat a null bandwidth as a valid state, so two unset constraints are
 * equal and both hash to 0. clone makes a shallow copy that shares the same Double.
 */
package unnamed;

/**
 * Bandwidth constraint; currently only holds a maximum bandwidth.
 */
public class BandwidthConstraint
    implements Cloneable
{
    /**
     * The maximum allowed bandwidth
     */
    public Double bandwidth = null;
    
    public BandwidthConstraint()
    {
        
    }
    
    /**
     * Two nulls count as equal and a single null as unequal; otherwise a.equals(b) decides.
     */
    public final boolean objectsEqual( Object a, Object b )
    {
        if ( a == null && b == null )
        {
            return true;
        }
        else if ( a == null || b == null )
        {
            return false;
        }

        return a.equals( b );
    }

    @Override
    public Object clone()
    {
        try
        {
            // Object.clone cannot throw here because the class implements Cloneable, so the catch
            // branch is never reached.
            return super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            return null;
        }
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        else if ( !( obj instanceof BandwidthConstraint ) )
        {
            return false;
        }

        BandwidthConstraint bandwidthConstraint = (BandwidthConstraint)obj;

        if ( !objectsEqual( bandwidthConstraint.bandwidth, this.bandwidth ) )
        {
            return false;
        }
 
        return true;
    }

    @Override
    public int hashCode()
    {
        return this.bandwidth != null ? this.bandwidth.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        String str = null;

        if ( this.bandwidth != null )
        {
            // For example, a bandwidth of 12.5 prints as "BW = 12.5", and null prints as "NO
            // CONSTRAINTS".
            str = "BW = " + bandwidth;
        }

        return str != null ? str : "NO CONSTRAINTS";
    }
}
