/*
 * Adapts Volley requests to Apache HttpClient. performRequest turns each Volley request into a
 * method-specific HttpUriRequest, adds headers and timeouts, runs it on the held client, and
 * returns a rebuilt copy of the response. Request headers are applied after the additional
 * headers, so on a name clash the request's value wins. The constructor is private, so instances
 * are made only inside this class.
 */
package com.ralbetec.ads.advertiser.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An {@link HttpStack} based on {@link HttpClient}.
 */
public final class HttpClientStack implements HttpStack {
    protected final HttpClient httpClient;

    private final static String HEADER_CONTENT_TYPE = "Content-Type";

    private HttpClientStack(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * setHeader replaces any existing header of the same name, so a later call overrides an
     * earlier one.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @SuppressWarnings("unused")
    private static List<NameValuePair> getPostParameterPairs(Map<String, String> postParams) {
        // The pairs follow the map's key iteration order, sized up front to the map's entry count.
        List<NameValuePair> result = new ArrayList<NameValuePair>(postParams.size());
        for (String key : postParams.keySet()) {
            result.add(new BasicNameValuePair(key, postParams.get(key)));
        }
        return result;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createRequest(request);
        // The order matters here: additional headers go first so the request's own headers can
        // overwrite them.
        addHeaders(httpRequest, additionalHeaders);
        // add all headers
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms. The read timeout follows the request's current
        // retry-policy timeout, e.g. 10000 ms on the first attempt of these SDK requests.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        return copyResponse(httpClient.execute(httpRequest));
    }

    private static void doNothing() throws IOException {

        // This is a no op call
    }

    /**
     * Copies the status line, entity and headers of a response into a new one.
     */
    private static HttpResponse copyResponse(HttpResponse response) throws IllegalStateException,
            IOException {

        // The protocol, major and minor numbers are copied field by field into a new version
        // object.
        ProtocolVersion protocol = new ProtocolVersion(response.getProtocolVersion().getProtocol(),
                response.getProtocolVersion().getMajor(),
                response.getProtocolVersion().getMinor());

        StatusLine status = new BasicStatusLine(protocol, response.getStatusLine().getStatusCode(),
                response.getStatusLine().getReasonPhrase());
        HttpResponse copy = new BasicHttpResponse(status);
        HttpEntity entity = response.getEntity();

        BasicHttpEntity copyEntity = new BasicHttpEntity();

        // The content stream is handed over without being read, so the body still streams from the
        // live connection. The length may be -1 when unknown. A null entity leaves the copy
        // without one.
        if (entity != null) {
            copyEntity.setContent(entity.getContent());
            copyEntity.setContentLength(entity.getContentLength());

            Header header = entity.getContentEncoding();
            if (header != null) {
                copyEntity.setContentEncoding(cloneHeader(header));
            }
            header = entity.getContentType();
            if (header != null) {
                copyEntity.setContentType(cloneHeader(header));
            }
            copy.setEntity(copyEntity);
        }
        // Every header is copied as a plain name/value BasicHeader.
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            copy.addHeader(cloneHeader(header));
        }

        return copy;
    }

    /**
     * Same copying as in copyResponse, except that a null input yields an empty BasicHttpEntity
     * instead of no entity.
     */
    private static HttpEntity copyEntity(HttpEntity entity) throws IllegalStateException,
            IOException {

        BasicHttpEntity copyEntity = new BasicHttpEntity();

        if (entity != null) {
            copyEntity.setContent(entity.getContent());
            copyEntity.setContentLength(entity.getContentLength());

            Header header = entity.getContentEncoding();
            if (header != null) {
                copyEntity.setContentEncoding(cloneHeader(header));
            }
            header = entity.getContentType();
            if (header != null) {
                copyEntity.setContentType(cloneHeader(header));
            }

        }

        return copyEntity;
    }

    private static Header cloneHeader(Header header) {
        return new BasicHeader(header.getName(), header.getValue());
    }

    @SuppressWarnings("deprecation")
	private static HttpUriRequest createRequest(Request<?> request)
            throws AuthFailureError {
        // The codes match Volley's Request.Method values: -1 legacy GET-or-POST, 0 GET, 1 POST, 2
        // PUT, 3 DELETE. Any other value throws IllegalStateException.
        switch (request.getMethod()) {
            case -1: {
                // This is the deprecated way that needs to be handled for
                // backwards compatibility.
                // If the request's post body is null, then the assumption is
                // that the request is
                // GET. Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                // The legacy mode decides by the deprecated post body: non-null means POST with
                // the legacy content type, and null means GET.
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    postRequest.addHeader(HEADER_CONTENT_TYPE, request.getPostBodyContentType());
                    HttpEntity entity;
                    entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            }
            case 0: // GET
                return new HttpGet(request.getUrl());
            case 1: { // POST
                HttpPost postRequest = new HttpPost(request.getUrl());
                // The Content-Type header is set even when the body turns out to be null.
                postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                addBody(postRequest, request);
                return postRequest;
            }
            case 2: { // PUT
                HttpPut putRequest = new HttpPut(request.getUrl());
                putRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                addBody(putRequest, request);
                return putRequest;
            }
            // DELETE is built without a body, even if the request has one.
            case 3: // DELETE
                return new HttpDelete(request.getUrl());
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private static void addBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
        throws AuthFailureError {
        byte[] body = request.getBody();
        // A null body leaves no entity, so the request goes out without a body.
        if (body != null) {
            HttpEntity entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }

}
