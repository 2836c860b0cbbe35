package app.ble;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * How the SDK talks to its statistics server; written as text by toString and read back by Parser.
 */
public interface ReportConfig {

    enum Mode {
        GET
    }

    HttpURLConnection buildRequest(String url, Mode mode) throws IOException;

    final class Parser {

        private Parser() {
        }

        /** The configuration written by EnvironmentBase.toString, null for null text. */
        public static ReportConfig parse(String text) {
            return text == null ? null : EnvironmentBase.fromString(text);
        }
    }
}
