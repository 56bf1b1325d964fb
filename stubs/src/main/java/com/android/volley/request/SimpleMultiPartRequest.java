// Stands in for VolleyPlus's com.android.volley.request.SimpleMultiPartRequest.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A POST sent as multipart/form-data: the string params, then the files read from their paths.
 * The response body is delivered as a String.
 */
public class SimpleMultiPartRequest extends StringRequest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final String _boundary = "VolleyBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> _stringParams = new LinkedHashMap<>();
    private final Map<String, String> _files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public SimpleMultiPartRequest addStringParam(String name, String value) {
        _stringParams.put(name, value);
        return this;
    }

    /**
     * Adds the file at filePath (a plain path or a file:// URI) as the part called name.
     */
    public SimpleMultiPartRequest addFile(String name, String filePath) {
        _files.put(name, filePath);
        return this;
    }

    /**
     * Part name to file path, as added.
     */
    public Map<String, String> getFilesToUpload() {
        return _files;
    }

    public Map<String, String> getStringParams() {
        return _stringParams;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + _boundary;
    }

    /**
     * Builds the whole multipart body. A file that cannot be read fails the request.
     */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : getStringParams().entrySet()) {
                _write(body, "--" + _boundary + CRLF);
                _write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF);
                _write(body, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
                _write(body, (param.getValue() != null ? param.getValue() : "") + CRLF);
            }
            for (Map.Entry<String, String> file : getFilesToUpload().entrySet()) {
                String path = file.getValue();
                if (path.startsWith("file://")) path = path.substring("file://".length());
                File source = new File(path);
                String contentType = URLConnection.guessContentTypeFromName(source.getName());

                _write(body, "--" + _boundary + CRLF);
                _write(body, "Content-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + source.getName() + "\"" + CRLF);
                _write(body, "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + CRLF);
                _write(body, "Content-Transfer-Encoding: binary" + CRLF + CRLF);
                _copy(source, body);
                _write(body, CRLF);
            }
            _write(body, "--" + _boundary + "--" + CRLF);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot build multipart body: " + e.getMessage(), e);
        }
        return body.toByteArray();
    }

    private static void _write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static void _copy(File source, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
