// Stand-in for the Go service worker's binding (worker package): a local API answer.
package worker;

public class ApiResponse {
    private final String code;
    private final byte[] body;
    private final String header;

    public ApiResponse(String code, byte[] body, String header) {
        this.code = code;
        this.body = body;
        this.header = header;
    }

    /** HTTP status as text, e.g. "200". */
    public String getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    /** Headers as a JSON object: name -> array of values. */
    public String getHeader() {
        return header;
    }
}
