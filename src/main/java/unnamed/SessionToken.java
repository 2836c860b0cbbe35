/*
 * Wraps a user-info implementation chosen by platform level: the platform one from API 28, the
 * legacy one below that. equals and hashCode both delegate to the wrapped object.
 */
package unnamed;

import android.media.session.MediaSessionManager;
import android.os.Build;

public final class SessionToken {

    public UserInfoImpl impl;

    public SessionToken(String packageName, int uid, int pid) {
        if (Build.VERSION.SDK_INT >= 28) {
            impl = new PlatformUserInfoImpl(packageName, uid, pid);
        } else {
            impl = new LegacyUserInfoImpl(packageName, uid, pid);
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionToken)) {
            return false;
        }
        return this.impl.equals(((SessionToken) obj).impl);
    }

    public int hashCode() {
        return this.impl.hashCode();
    }

    /**
     * RemoteUserInfo exists only from API 28, so this path always uses the platform
     * implementation.
     */
    public SessionToken(MediaSessionManager.RemoteUserInfo remoteUserInfo) {
        this.impl = new PlatformUserInfoImpl(remoteUserInfo);
    }
}
