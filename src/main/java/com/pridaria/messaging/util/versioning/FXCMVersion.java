/*
 * Holds a version such as "J5.0.0509.2824": an optional one-letter client type followed by up to
 * four dot-separated parts. The no-argument constructor reads the package's implementation version
 * and prefixes it with "J", while valueOf parses any given string. Versions compare part by part,
 * which lets isSupported check an instance against the minimum version stored for a named
 * function.
 */
package com.pridaria.messaging.util.versioning;

import java.util.HashMap;
import java.util.Map;

public class FXCMVersion implements Comparable
{
    public static final String FUNC_BATCH_MESSAGES = "batchMessages";

    /**
     * Function name to minimum FXCMVersion; filled once by the static block below.
     */
    private static final Map cSupportedFunctions = new HashMap();

    public static final String UNKNOWN = "Unknown Implementation Version";

    static
    {
        cSupportedFunctions.put(FUNC_BATCH_MESSAGES, FXCMVersion
                .valueOf("J5.0.0509.2824"));
    }

    /**
     * Major, minor and two build parts; parts absent from the parsed string stay "".
     */
    private String[] mVersions =
    { "", "", "", "" };

    private String mClientType = "J";

    /**
     * Without an implementation version, "J" + UNKNOWN is parsed: "J" becomes the client type and
     * the dot-free rest becomes the major part.
     */
    public FXCMVersion()
    {
        Package p = FXCMVersion.class.getPackage();
        String implVersion = null;
        
        if(p != null && p.getImplementationVersion() != null){
        	implVersion = p.getImplementationVersion();
        } else {
        	implVersion = UNKNOWN; 
        }
        
        setVersion(mClientType + implVersion);
    }

    private FXCMVersion(String version)
    {
        setVersion(version);
    }

    /**
     * A null version leaves the defaults. Without a leading letter the client type stays "J". The
     * split limit of 5 yields at most five pieces, and only four are kept, so "1.2.3.4.5" keeps
     * "1" through "4".
     */
    private void setVersion(String version)
    {
        if (version != null)
        {
            String parts[];
            if (Character.isLetter(version.charAt(0)))
            {
                mClientType = version.substring(0, 1);
                parts = version.substring(1).split("\\.",5);                
            }
            else
            {
                parts = version.split("\\.",5);
            }
            setVersions(parts);
        }
    }

    private void setVersions(String[] versions)
    {
        for (int i = 0; i < versions.length && i < mVersions.length; i++)
            mVersions[i] = versions[i];
    }

    public static FXCMVersion valueOf(String version)
    {
        return new FXCMVersion(version);
    }

    /**
     * Parts compare left to right, numerically when both parse as long, otherwise as
     * case-insensitive text; the first difference decides. Example: 5.0.0509 vs 5.0.0510 gives -1
     * at the third part. The client type is not compared, and a non-FXCMVersion gives -1.
     */
    public int compareTo(Object obj)
    {
        int result = -1;
        if (obj instanceof FXCMVersion)
        {
            FXCMVersion fv = (FXCMVersion) obj;
            for (int i = 0; i < mVersions.length && i < fv.mVersions.length; i++)
            {
                String str1 = mVersions[i];
                String str2 = fv.mVersions[i];
                try
                {
                    long l1 = Long.parseLong(str1);
                    long l2 = Long.parseLong(str2);
                    if (l1 == l2)
                        result = 0;
                    else if (l1 > l2)
                        result = 1;
                    else
                        result = -1;
                }
                catch (NumberFormatException e)
                {
                    result = str1.compareToIgnoreCase(str2);
                }
                if (result != 0) break;
            }
        }
        return result;
    }

    /**
     * The two build parts are joined without a separator: "0509" and "2824" give "05092824".
     */
    public String getBuild()
    {
        return mVersions[2] + mVersions[3];
    }

    /**
     * Returns the mClientType.
     * 
     * @return String
     */
    public String getClientType()
    {
        return mClientType;
    }

    public String getMajor()
    {
        return mVersions[0];
    }

    public String getMinor()
    {
        return mVersions[1];
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * True only for a known function whose minimum version this one equals or exceeds.
     */
    public boolean isSupported(String function)
    {
        FXCMVersion ver = (FXCMVersion) cSupportedFunctions.get(function);
        if (ver == null)
            return false;
        else if (this.compareTo(ver) >= 0)
            return true;
        else
            return false;
    }

    /**
     * All four parts are printed, even empty ones, so valueOf("J5.1") prints "J5.1..".
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        if (mClientType != null)
            ret.append(mClientType);
        ret.append(mVersions[0]);
        for (int i = 1; i < mVersions.length; i++)
        {
            ret.append('.');
            ret.append(mVersions[i]);
        }
        return ret.toString();
    }
}
