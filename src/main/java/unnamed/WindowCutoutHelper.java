/*
 * Stores the given cutout mode on the layout params; applying them to a window is left to the
 * caller.
 */
package unnamed;

import android.view.WindowManager;

/**
 * [API 28+] 为 {@link WindowManager.LayoutParams} 设置刘海屏/挖孔区域的渲染模式。
 */
public abstract class WindowCutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
