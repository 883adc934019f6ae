package app.network;

/**
 * Stands in for Firebase Crashlytics' network HttpResponse (firebase-crashlytics is not served):
 * the status code and body of one request.
 */
public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
