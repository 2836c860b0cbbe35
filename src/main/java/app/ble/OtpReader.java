package app.ble;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpReader {

    private final SessionOpener sessionOpener;
    private final MobileKey mobileKey;

    public OtpReader(SessionOpener sessionOpener, MobileKey mobileKey) {
        this.sessionOpener = sessionOpener;
        this.mobileKey = mobileKey;
    }

    public String readOtpValue() throws SessionException {
        Session session = null;
        try {
            SessionParameters sessionParameters = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                    .build();

            session = sessionOpener.openSession(sessionParameters);

            CommandResult readOtpValue = session
                    .execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));

            ResultChecker.checkResult(readOtpValue,
                    StringCipher.decodeKeyed("", '\u00a8', '#', '\u0003'));

            if (readOtpValue.hasResponseData()) {
                return ((OtpValue) readOtpValue.responseData()).formatted();
            } else {
                throw new SecureElementException(
                        StringCipher.decodeKeyed("", '\u00f2', '\u00c2', '\u0003') + mobileKey);
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    public long readOtpCounter() throws SessionException {
        Session session = null;
        try {
            SessionParameters params = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                    .build();

            session = sessionOpener.openSession(params);

            CommandResult readOtpCounter = session.execute(Commands
                    .getSeosObject(SeosObjects.OTP_COUNTER_VALUE));

            ResultChecker.checkResult(readOtpCounter,
                    StringCipher.decodeKeyed("", '\u008f', '\u00ce', '\u0002'));

            if (readOtpCounter.hasResponseData()) {
                return ((OtpCounter) readOtpCounter.responseData()).counter();
            } else {
                throw new SecureElementException(
                        StringCipher.decodeKeyed("", '\u0091', '\u00e1', '\u0001') + mobileKey);
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
