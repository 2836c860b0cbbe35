/*
 * Value holder for a caller's package name, uid and pid, compared by all three.
 */
package unnamed;

import java.util.Objects;

/** UserInfoImpl before API 28: package name, uid and pid. */
public final class LegacyUserInfoImpl implements UserInfoImpl {
    public final String packageName;
    public final int uid;
    public final int pid;

    public LegacyUserInfoImpl(String packageName, int uid, int pid) {
        this.packageName = packageName;
        this.uid = uid;
        this.pid = pid;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LegacyUserInfoImpl)) {
            return false;
        }
        LegacyUserInfoImpl other = (LegacyUserInfoImpl) obj;
        // Objects.equals lets packageName be null. Two entries match only when package, uid and
        // pid are all equal, and hashCode hashes the same three.
        return Objects.equals(packageName, other.packageName) && uid == other.uid && pid == other.pid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, uid, pid);
    }
}
