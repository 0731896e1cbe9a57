/*
 * Static helper that builds a MediaSessionManager.RemoteUserInfo from a package name, uid and pid.
 */
package unnamed;

import android.media.session.MediaSessionManager;

public abstract class RemoteUserInfoFactory {  public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int uid, int pid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, uid, pid);
    }
}
