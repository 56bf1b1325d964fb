// Part of the local stand-in for the member-portal backend API (R.string.host): an error that
// the server answers as application/problem+json.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * A failed request. The body is a problem document with type, title, status and detail; detail is
 * a text, or an object when the caller reads coded entries from it (user-request validate).
 */
public class ApiError extends RuntimeException {

    public final int status;
    public final String title;
    public final JsonElement detail;

    public ApiError(int status, String detail) {
        this(status, null, new JsonPrimitive(detail));
    }

    public ApiError(int status, String title, JsonElement detail) {
        super(detail.isJsonPrimitive() ? detail.getAsString() : detail.toString());
        this.status = status;
        this.title = title != null ? title : defaultTitle(status);
        this.detail = detail;
    }

    public JsonObject toJson() {
        JsonObject problem = new JsonObject();
        problem.addProperty("type", "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html");
        problem.addProperty("title", title);
        problem.addProperty("status", status);
        problem.add("detail", detail);
        return problem;
    }

    static String defaultTitle(int status) {
        switch (status) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 422: return "Unprocessable Entity";
            case 461: return "Update Required";
            default: return status >= 500 ? "Internal Server Error" : "Error";
        }
    }

    static ApiError badRequest(String detail) {
        return new ApiError(400, detail);
    }

    static ApiError notFound(String detail) {
        return new ApiError(404, detail);
    }

    static ApiError unprocessable(String detail) {
        return new ApiError(422, detail);
    }
}
