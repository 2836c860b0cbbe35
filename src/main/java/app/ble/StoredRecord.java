package app.ble;

/**
 * A report waiting to be sent: two text fields and the configuration to send it with.
 */
public final class StoredRecord {

    private final String firstField;
    private final String secondField;
    private final ReportConfig thirdField;

    public StoredRecord(String firstField, String secondField, ReportConfig thirdField) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
    }

    public String getFirstField() {
        return firstField;
    }

    public String getSecondField() {
        return secondField;
    }

    public ReportConfig getThirdField() {
        return thirdField;
    }
}
