package unnamed;

/**
 * A way for guests to identify themselves on a site, by its name in User.idMethods.
 */
public class AuthMethod {
}
