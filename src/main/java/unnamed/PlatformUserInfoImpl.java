/*
 * Wraps a media session caller's identity (package, pid, uid) so two callers compare by the
 * platform RemoteUserInfo.
 */
package unnamed;

import android.media.session.MediaSessionManager;

/** UserInfoImpl backed by the platform's RemoteUserInfo (API 28). */
public final class PlatformUserInfoImpl implements UserInfoImpl {
    public final MediaSessionManager.RemoteUserInfo info;

    /**
     * The parameters come uid before pid, while RemoteUserInfo takes pid before uid, so they are
     * reordered here.
     */
    public PlatformUserInfoImpl(String packageName, int uid, int pid) {
        this.info = new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public PlatformUserInfoImpl(MediaSessionManager.RemoteUserInfo info) {
        this.info = info;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both defer to RemoteUserInfo, which keeps them consistent for use
        // in hash sets and maps.
        return obj instanceof PlatformUserInfoImpl && info.equals(((PlatformUserInfoImpl) obj).info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }
}
