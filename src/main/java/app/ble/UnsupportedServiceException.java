package app.ble;

/** No system service name is known for the requested manager class. */
public class UnsupportedServiceException extends RuntimeException {
    public UnsupportedServiceException(String managerClass) {
        super(managerClass);
    }
}
