/*
 * Builds and runs an HTTPS GET request whose query string comes from a parameter map, and returns
 * the status code and body text. The caller sets the URL and parameters at construction and may
 * add headers with addHeader before calling execute. execute merges the parameters into the URL
 * with buildUrl and encodeParams, logs the final URL, then opens the connection. It applies the
 * stored headers, connects, and reads the success or error stream as UTF-8 through readBody.
 */
package app.network;

import app.diagnostics.CrashLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {
    private final String url;
    /**
     * Must be non-null: encodeParams iterates it without a null check, and an empty map leaves the
     * URL unchanged.
     */
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        headers = new HashMap<String,String>();
    }

    /**
     * Only values are URL-encoded; keys are appended as given, and a null value becomes an empty
     * value. Pairs follow the map's iteration order, e.g. {a="x y", b=null} gives "a=x+y&b=".
     */
    private String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        Iterator<Map.Entry<String,String>> it = params.entrySet().iterator();
        // With no entries, return early so the caller can detect the empty string and add no
        // separator.
        if (!it.hasNext()) {
            return "";
        }

        Map.Entry<String,String> param = it.next();
        result.append(param.getKey());
        result.append("=");
        result.append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");

        while (it.hasNext()) {
            param = it.next();
            result.append("&");
            result.append(param.getKey());
            result.append("=");
            result.append(param.getValue() != null ? URLEncoder.encode(param.getValue(), "UTF-8") : "");
        }

        return result.toString();
    }

    private String buildUrl(final String url, final Map<String, String> params) throws UnsupportedEncodingException {
        String encodedParams = encodeParams(params);
        if (encodedParams.isEmpty()) return url;
        if (url.contains("?")) {
            if (url.endsWith("&")) return url + encodedParams;
            else return url + "&" + encodedParams;
        } else {
            return url + "?" + encodedParams;
        }
    }

    /**
     * Reads the whole stream in 8192-char chunks, decoding as UTF-8. The stream itself is closed
     * by execute's finally block.
     */
    private String readBody(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(
                new InputStreamReader(stream, "UTF-8"));
        char[] rawBuffer = new char[8192];
        StringBuilder body = new StringBuilder();
        int readChars;

        // read returns -1 only at end of stream; each chunk appends just the readChars actually
        // filled.
        while ((readChars = reader.read(rawBuffer)) != -1) {
            body.append(rawBuffer, 0, readChars);
        }

        return body.toString();
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection conn = null;
        InputStream stream = null;
        try {
            String builtUrl = buildUrl(url, params);

            CrashLogger.getInstance().log("GET Request URL: " + builtUrl);

            URL urlObj = new URL(builtUrl);
            // The cast requires an https URL; any other scheme's connection fails here with a
            // ClassCastException.
            conn = (HttpsURLConnection) urlObj.openConnection();

            // Both timeouts are 10 seconds; exceeding either surfaces as an IOException from
            // execute.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");

            // Headers are applied in HashMap order, after the method is set and before connect.
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> param = it.next();
                conn.addRequestProperty(param.getKey(), param.getValue());
            }

            conn.connect();
            int responseCode = conn.getResponseCode();

            // Status 400 and above is read from the error stream. getErrorStream can return null,
            // in which case the response body stays null.
            stream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = null;
            if (stream != null) {
                body = readBody(stream);
            }
            return new HttpResponse(responseCode, body);
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns this so calls can be chained. A repeated key replaces the earlier value, and headers
     * only take effect if added before execute.
     */
    public HttpRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }
}
