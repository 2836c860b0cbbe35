/*
 * Holds one client session's handshake state and converts it to request headers and back from
 * responses. buildHeaders packs the client's random challenge, sync code and hardware info into an
 * encrypted Auth header. parseAuth decrypts the server's Auth header and accepts it only if the
 * server echoes the same challenge. parseBody then decrypts the body into a parsed value or a
 * streaming JsonReader stored in the public body field. All of these share the key, iv, challenge
 * and encryptionVersion fields, and they report failure as a TRError, with null meaning success.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonReader;

import com.brivono.fs.trframework.TRError;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AuthSession
{
    // Vars.  
    public Object body;
    public int apiVersion = 7;
    public int serverApiVersion = 0;
    /**
     * Version 2 makes isEncrypted true, so a new session takes the encrypted paths unless a caller
     * lowers this value.
     */
    public int encryptionVersion = 2;
    public String clientChallenge;
    public String serverChallenge;
    public String serverSyncCode;
    public String syncCode;
    public String hardwareInfo;
    public byte[] key;
    public byte[] iv;
    public byte[] sessionKeyBytes;
    public String authorizationId;

    // Constructor.  
    public AuthSession(byte[] key, String hardwareInfo)
    {
        this.key = key;  
        this.hardwareInfo = hardwareInfo;  
        // Each session gets a fresh random challenge, and the server must return it unchanged for
        // parseAuth to succeed.
        this.clientChallenge = generateClientChallenge();
        this.syncCode = "0000";
    }

	public final TRError parseAuth(HttpResponse2 httpResp)
	{
		try
		{
			String authString = httpResp.getHeader("Auth");

			if (authString != null)
			{
				boolean encrypted = isEncrypted();
				// Decrypts the Base64 header with this session's iv and key; a null result means
				// decryption failed.
				String decrypted = CryptoUtils.decryptBase64String(iv, key, authString, encrypted);

				if (decrypted == null)
				{
					return TRError.fromHttpResponse(com.brivono.fs.trframework.ServerErrorCode.TRServerErrorCodeDecryptFailed, httpResp, null);
				}

				AppLogger.debug(AuthSession.class, "parseResponse", "Auth Header JSON: " + decrypted);
				JSONObject authData = new JSONObject(decrypted);
				serverSyncCode = JsonUtils2.getString(authData, "SyncCode");
				serverChallenge = JsonUtils2.getString(authData, "ClientChallenge");
				JsonUtils2.getBoolean(authData, "ServerSupportsVersionInfo", false);

				if (serverChallenge == null)
				{
					return TRError.missingHeaderField("Auth.ClientChallenge", httpResp);
				}

				if (serverSyncCode == null)
				{
					return TRError.missingHeaderField("Auth.SyncCode", httpResp);
				}

				if (!verifyChallenge())
				{
					return TRError.fromHttpResponse(com.brivono.fs.trframework.ServerErrorCode.TRServerErrorCodeClientChallengeMismatch, httpResp, null);
				}

				String apiVersionString	= httpResp.getHeader("ApiVersion");
				// A missing or unparsable ApiVersion header leaves serverApiVersion at 0.
				serverApiVersion		= NumberUtils.parseInt(apiVersionString, 0);
			}
			else
			{
				return TRError.missingHeaderField("Auth", httpResp);
			}

			return null;
		}
		catch (Exception ex)
		{
			// Any exception, including malformed JSON in the decrypted header, becomes a generic
			// framework error instead of propagating.
			return new TRError(com.brivono.fs.trframework.TRFrameworkErrorCode.TRFrameworkErrorUndefined, ex);
		}
	}

	public final TRError parseBody(HttpResponse2 resp, boolean legacy)
	{
		try
		{
			byte[] key = this.key;

			if (isEncrypted())
			{
				// In encrypted mode the body key is the client challenge's 16 decoded bytes, not
				// the key passed to the constructor.
				key = Base64.decode(clientChallenge, Base64.DEFAULT);
			}

			Object data = resp.getBody();
			
			if (data != null && data instanceof byte[])
			{
				byte[] responseBytes = (byte[]) data;

				if (responseBytes.length > 0)
				{
					responseBytes = Base64.decode(responseBytes, Base64.DEFAULT);

					if (legacy)
					{
						String json = CryptoUtils.decryptToString(iv, key, responseBytes, isEncrypted());
						// Tries a JSON object first, then an array; if neither parses, body keeps
						// the raw decrypted string.
						body = parseValue(json);

						if (body == null)
						{
							body = json;
						}

						AppLogger.debug(AuthSession.class, "parseBody", "Body JSON: " + json);
					}
					else
					{
						byte[] decrypted = CryptoUtils.aesDecrypt(iv, key, responseBytes, !isEncrypted());
						ByteArrayInputStream inputStream = new ByteArrayInputStream(decrypted);
						InputStreamReader streamReader;

						// Encrypted bodies are gzip-compressed.
						if (isEncrypted())
						{
							GZIPInputStream gzipStream	= new GZIPInputStream(new BufferedInputStream(inputStream));
							streamReader				= new InputStreamReader(gzipStream);
						}
						else
						{
							streamReader				= new InputStreamReader(inputStream);
						}

						// Body is left as an unread JsonReader, so the caller consumes the stream
						// after this method returns.
						body = new JsonReader(streamReader);
					}
				}
			}

			// Only for sessions below version 2 that produced nothing above, the raw response body
			// is kept unchanged.
			if (encryptionVersion < 2 && body == null && resp.getBody() != null)
			{
				body = resp.getBody();
			}

			return null;
		}
		catch (Exception e)
		{
			return new TRError(com.brivono.fs.trframework.TRFrameworkErrorCode.TRFrameworkErrorUndefined, e);
		}
	}

	public final Object parseValue(String jsonStr)
	{
		Object output = JsonUtils2.parseJsonObject(jsonStr);

		if (output == null)
		{
			output = JsonUtils2.parseJsonArray(jsonStr);
		}

		return output;
	}

	public final boolean isEncrypted()
	{
		return encryptionVersion >= 2;
	}

	public final String buildAuthJson()
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("AuthorizationID",	authorizationId);
		params.put("SyncCode",			syncCode);
		params.put("HardwareInfo",		hardwareInfo);
		params.put("ClientChallenge",	clientChallenge);

		return JsonUtils2.toJson(params);
	}

	public final boolean verifyChallenge()
	{
		return clientChallenge != null && serverChallenge != null && clientChallenge.equals(serverChallenge);
	}

	public final String buildRequestId()
	{
		if (sessionKeyBytes != null)
		{
			// As a side effect, a session key overrides authorizationId, and buildAuthJson later
			// reads that field.
			authorizationId = Base64.encodeToString(sessionKeyBytes, Base64.NO_WRAP);
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("AuthorizationID",	authorizationId);
		params.put("EncryptionVersion",	encryptionVersion);

		return JsonUtils2.toJson(params);
	}

	public final HashMap<String, String> buildHeaders()
	{
		// buildRequestId must run first so that the Auth JSON carries the updated authorizationId.
		String id		= buildRequestId();
		String authString = buildAuthJson();
		// Only the Auth header is encrypted; the ID header is sent as plain JSON.
		String auth		= CryptoUtils.encryptBase64String(iv, key, authString, isEncrypted());
		
		final HashMap<String, String> headers = new HashMap<>();
		headers.put("ID", id);
		headers.put("Auth", auth);
		headers.put("apiVersion", String.valueOf(apiVersion));
		return headers;
	}

	public final String generateClientChallenge()
	{
		byte[] bytes = CryptoUtils.generateRandomBytes(16);
	    // 16 bytes encode to a 24-character Base64 string ending in "==", with no line breaks
	    // because of NO_WRAP.
	    return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
