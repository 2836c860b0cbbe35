package unnamed;

/**
 * A scan start request; scans carry no options beyond their arguments.
 */
public class ScanRequest {
}
