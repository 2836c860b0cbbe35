package app.ble;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.SeosResource;
import com.assaabloy.mobilekeys.api.SeosResourceException;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import java.util.Arrays;
import app.ble.ConfigBuilderMarker;
import unnamed.NullChecks;

public final class SocketResource implements SeosResource {
    private final Socket socket;
    private final Uri uri;
    private final NetworkParameters parameters;
    private final byte[] buffer;

    public SocketResource(NetworkParameters networkParameters, Uri uri, int length) {
        try {
            NullChecks.checkParameter(networkParameters, StringDecoder.decodeFirst("", 'T', '\u0001'));
            NullChecks.checkParameter(uri, StringDecoder.decodeSecond("", '+', '\u008a', '\u0003'));
            this.parameters = networkParameters;
            this.uri = uri;
            Socket socket = new Socket();
            socket.setSoTimeout(this.parameters.packetTimeout());
            this.socket = socket;
            this.buffer = new byte[length];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Uses a 1 MiB buffer when bit 4 of the mask is set.
    public SocketResource(NetworkParameters networkParameters, Uri uri, int length, int mask, ConfigBuilderMarker marker) {
        this(networkParameters, uri, (mask & 4) != 0 ? 1048576 : length);
    }

    @Override
    public final void close() {
        try {
            try {
                Method method = Class.forName(ClassNameDecoder.decodeFirst("", '0', '\u0003')).getMethod(ClassNameDecoder.decodeFirst("", '\u00f5', '\u0002'));
                Object[] objArr = new Object[0];
                try {
                    method.invoke(this.socket, objArr);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            } catch (IOException e2) {
                throw new SeosResourceException(StringDecoder.decodeSecond("", '\u00f2', 'a', '\u0002'), e2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void open() {
        try {
            try {
                Socket socket = this.socket;
                StringBuilder sb = new StringBuilder();
                String host = this.uri.getHost();
                if (host == null) {
                    NullChecks.throwNullPointer();
                }
                String address = sb.append(host).toString();
                int port = this.uri.getPort();
                socket.connect(new InetSocketAddress(address, port), this.parameters.connectionTimeout());
            } catch (Exception e) {
                if (e instanceof IOException ? true : e instanceof SocketTimeoutException ? true : false) {
                    throw new SeosResourceException(StringDecoder.decodeFirst("", '\u001d', '\u0005'), e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final ApduCommand read() {
        try {
            int length;
            try {
                Method method = Class.forName(ClassNameDecoder.decodeFirst("", 'q', '\u0002')).getMethod(ClassNameDecoder.decodeFirst("", '\u00d9', '\u0002'));
                Object[] objArr = new Object[0];
                Object invoke;
                try {
                    invoke = method.invoke(this.socket, objArr);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                InputStream inputStream = (InputStream) invoke;
                length = inputStream.read(this.buffer);
                if (length == -1) {
                    return null;
                }
            } catch (Exception e) {
                if (e instanceof IOException ? true : e instanceof SocketTimeoutException ? true : false) {
                    throw new SeosResourceException(StringDecoder.decodeFirst("", '\u008c', '\u0005'), e);
                }
                throw e;
            }
            return ApduCommand.parse(Arrays.copyOfRange(this.buffer, 0, length));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void write(ApduResult apduResponse) {
        try {
            NullChecks.checkParameter(apduResponse, StringDecoder.decodeFirst("", '\u00fb', '\u0001'));
            try {
                Method method = Class.forName(ClassNameDecoder.decodeFirst("", 'g', '\u0002')).getMethod(ClassNameDecoder.decodeSecond("", 'V', '\u00c6', '\u0001'));
                Object[] objArr = new Object[0];
                Object invoke;
                try {
                    invoke = method.invoke(this.socket, objArr);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((OutputStream) invoke).write(apduResponse.toBytes());
            } catch (IOException e2) {
                throw new SeosResourceException(StringDecoder.decodeSecond("", '[', '>', '\u0003'), e2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
