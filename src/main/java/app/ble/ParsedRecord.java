package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class ParsedRecord {
    public static final SeosTag DEFAULT_TAG;
    public static final ParsedRecord UNKNOWN;
    private final int version;
    private final String label;
    private final int count;

    public ParsedRecord(int version, String label, int count) {
        this.version = version;
        this.label = label;
        this.count = count;
    }

    public static ParsedRecord parse(byte[] encodedRecord) {
        try {
            ASN1InputStream dr = new ASN1InputStream(encodedRecord);
            ASN1Sequence sequence = (ASN1Sequence)dr.readObject();
            Enumeration elements = sequence.getObjects();
            int version = ((ASN1Integer)elements.nextElement()).getValue().intValue();
            switch(version) {
                case 1:
                    ASN1Integer x = (ASN1Integer)elements.nextElement();
                    ASN1Integer y = (ASN1Integer)elements.nextElement();
                    return new ParsedRecord(version, String.valueOf(x.getValue()), y.getValue().intValue());
                default:
                    throw new ApiException(InternalErrorCode.INTERNAL_ERROR, StringDecoder.decode("", '{', '\u0003') + version);
            }
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e, StringDecoder.decode("", 'A', '\u0000'));
        }
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }

    public int getVersion() {
        return this.version;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }

    static {
        DEFAULT_TAG = new SeosTag(65281);
        UNKNOWN = new ParsedRecord(1, (String)null, -1);
    }
}
