/*
 * Mutable holder for the parts of an HTTP request: URL, method, headers, params, timeout, content
 * type, body and proxy. Setters store what they are given without checks or copies, and getters
 * return those same objects, so changing a header map afterwards changes the request. timeout
 * starts at 0, and proxy has a getter but no setter, only its public field.
 */
package unnamed;

import java.net.Proxy;
import java.util.HashMap;

public final class HttpRequest {
	public String url;
	public String method;
	public HashMap<String, String> headers;
	public HashMap<String, String> params;
	public int timeout;
	public String contentType;
	public byte[] body;
	public Proxy proxy;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public byte[] getBody() {
		return this.body;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public HashMap<String, String> getParams() {
		return this.params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return this.method;
	}

	public Proxy getProxy() {
		return this.proxy;
	}

	public HashMap<String, String> getHeaders() {
		return this.headers;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public String getUrl() {
		return this.url;
	}
}
