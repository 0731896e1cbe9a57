/*
 * Treats null study data as unreadable; otherwise defers to isReadSafe.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

public abstract class SafeReads {
    public static boolean isReadable(StudyData data) {
        return data != null && data.isReadSafe();
    }
}
