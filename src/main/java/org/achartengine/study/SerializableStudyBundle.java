/*
 * Holds a study's settings as a serializable value whose equality compares type, parameter values,
 * source chain and source field, ignoring colors.
 */
package org.achartengine.study;

import java.io.Serializable;

public class SerializableStudyBundle implements Serializable
{

    private static final long   serialVersionUID = 2927154817681066178L;
    public int                  type;
    public double[]             params;
    public int[]                colors;
    public SerializableStudyBundle source;
    public int                  sourceFieldId;

    @Override
    public boolean equals(Object obj)
    {
        // A null argument passes this check and is rejected after the cast, since casting null
        // succeeds.
        if (obj != null && !(obj instanceof SerializableStudyBundle)) return false;

        SerializableStudyBundle sb = (SerializableStudyBundle)obj;

        if (sb == null) return false;

        if (this.type != sb.type) return false;

        if (this.params == null && sb.params != null) return false;

        if (this.params != null && sb.params == null) return false;

        // Lengths must match before the loop, so that indexing sb.params cannot run past its end.
        if (this.params != null && sb.params != null && this.params.length != sb.params.length) return false;

        if (this.params != null && sb.params != null)
        {
            int i = 0;
            for (double param : this.params)
            {
                // Uses primitive double comparison, so a NaN parameter makes two otherwise
                // identical bundles unequal.
                if (param != sb.params[i]) return false;
                i++;
            }
        }

        if (this.source != null)
        {
            // Recurses along the source chain, so two bundles match only if every linked source
            // matches too.
            if (!this.source.equals(sb.source)) return false;
        }
        else
        {
            if (sb.source != null) return false;
        }
        if (this.sourceFieldId != sb.sourceFieldId) return false;

        return true;
    }
}
