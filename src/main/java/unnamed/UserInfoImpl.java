package unnamed;

/** The identity of a media session's remote user; equal impls stand for the same user. */
public interface UserInfoImpl {
}
