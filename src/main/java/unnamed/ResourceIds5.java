/*
 * Holds four integer resource identifiers as compile-time constants, with no other behavior.
 */
package unnamed;

public abstract class ResourceIds5 {

    public static final int resIdFirst = 2131820866;

    public static final int resIdSecond = 2131820868;

    public static final int resIdThird = 2131820871;

    public static final int resIdFourth = 2131820890;

}
