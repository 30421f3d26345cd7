package com.calterex.internal.mesh.client.impl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 
 * CSRHttpClient class will perform http operations like constructing request
 * and sending to server and parsing the server response
 */
public class CSRHttpClient {

    /**
     * Tag used for this class's log lines.
     */
    public static final String TAG = "CSRHttpClient";

    public static final int DEFAULT_CONNECTION_RETRY_ATTEMPT = 3;

    public static final int MAX_CONNECTION_RETRY_ATTEMPT = 5;

    /**
     * Pause in milliseconds between retry attempts in execute().
     */
    public static final int CONNECTION_RETRY_INTERVAL = 1000; // in ms

    public static final String METHOD_GET = "GET";

    public static final String METHOD_POST = "POST";

    public static final String METHOD_PUT = "PUT";

    public static final String METHOD_DELETE = "DELETE";

    URL url;

    /**
     * 0 is HttpURLConnection's "no timeout", so reads wait indefinitely unless setCsrSOTimeout()
     * is called first.
     */
    private int soTimeout = 0;

    /**
     * 0 means connects wait indefinitely unless setCsrConnTimeout() is called first.
     */
    private int connTimeout = 0;

    private int defaultConnTimeout = 0x3a98;

    private int defaultSoTimeout = 0x2710;

    /**
     * With the default of 0, execute() makes exactly one attempt and never retries.
     */
    int recoverRetryAttempts = 0;

    HttpURLConnection httpConnection;

    byte[] responseBody = null;

    int responseCode = -1;

    Map<String, List<String>> responseHeaders;

    public static final int DEFAULT_CONN_TIMEOUT = 60000;

    public static final int DEFAULT_SO_TIMEOUT = 30000;

    /**
     * Only stores the URL; no connection exists until connection() is called.
     */
    public CSRHttpClient(URL url) {
        this.url = url;
    }

    /**
     * Closes the given stream, logging any failure
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ex) {
            // Close failures are logged, not thrown, so they cannot replace the result or
            // exception of the read.
            CSRLog.e(TAG, (new StringBuilder()).append("Could not close response stream: ")
                    .append(ex).toString());
        }
    }

    /**
     * Read the input stream fully
     * 
     * @return content of input stream as a byte array, or null if the stream is null
     */
    public static byte[] readStream(InputStream in) throws IOException {

        // A null stream gives null, while an empty stream gives an empty array.
        if (in == null)
            return null;
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(in);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[512];
            // Reads 512-byte chunks until end of stream.
            for (int len; (len = buf.read(data)) != -1;)
                output.write(data, 0, len);

            return output.toByteArray();
        } finally {
            // Closing the buffer also closes the wrapped stream.
            if (buf != null)
                buf.close();
        }
    }

    /**
     * Adds specified header name/value pair to existing http connection.
     */
    public void addHeader(String headerName, String headerValue) {
        // addRequestProperty appends a value and keeps any existing ones under the same name.
        httpConnection.addRequestProperty(headerName, headerValue);
    }

    /**
     * Adds specified headers to existing http connection.
     */
    public void addHeaders(HashMap<String, String> headers) {
        // A null map adds no headers.
        if (headers == null) {
            return;
        }
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            // setRequestProperty replaces existing values, so a map entry can override
            // Content-Type and similar headers set before addHeaders() is called.
            httpConnection.setRequestProperty(key, value);
        }

    }

    /**
     * Creates and sets http connection.
     */
    public void connection() throws IOException {
        this.httpConnection = (HttpURLConnection) url.openConnection();
    }

    /**
     * Disconnects and releases the current http connection.
     */
    public void disconnection() {
        // Does nothing when no connection is held, so it may be called more than once.
        if (httpConnection != null) {
            httpConnection.disconnect();
            httpConnection = null;
        }
    }

    /**
     * Requests to construct the HTTP request
     * 
     * {@link #request(String, String, long, String, HashMap, byte[])} for
     * sending the HTTP request to server
     * 
     * {@link #response()} for
     * retrieving the response from the server
     * 
     * Retry the complete process of sending request and getting response if
     * there is a connection failure
     * 
     * @param method
     *            argument type is use to perform the action specified in method
     * @param contentType
     *            argument type is string header value
     * @param contentLength
     *            argument type is long
     * @param headers
     *            argument type is hashmap
     * @return array of status code, response headers and response body
     * @throws IOException when no response could be obtained from the server
     * 
     */
    public Object execute(String method, String contentType, long contentLength,
            String contentEncoding, HashMap<String, String> headers, byte[] requestBody) throws IOException {

        Object responseObject = null;
        IOException ex = null;
        boolean proceed = true;
        int recoveryAttemptsRemaining;
        // Retries are capped at 5. Setting 8 gives 5 retries (6 attempts), setting 2 gives 3
        // attempts, and 0 or a negative value gives a single attempt.
        recoveryAttemptsRemaining = MAX_CONNECTION_RETRY_ATTEMPT;
        if (getRecoverConnectionRetryAttempts() < MAX_CONNECTION_RETRY_ATTEMPT) {
            recoveryAttemptsRemaining = getRecoverConnectionRetryAttempts();
        }

        do {

            proceed = false;
            boolean responseReceived = false;
            // Send the HTTP request and receive response from the server
            try {
                // Each attempt opens a fresh connection, because an HttpURLConnection cannot be
                // reused once a request has been sent on it.
                connection();
                request(method, contentType, contentLength, contentEncoding, headers, requestBody);
                responseObject = response();
                responseReceived = true;

            } catch (IOException e) {
                ex = e;
                // Only connectivity failures are retried. SocketTimeoutException is not a
                // SocketException, so it is listed separately. Any other IOException ends the loop
                // at once and is rethrown.
                if ((ex instanceof UnknownHostException || ex instanceof SocketException || ex instanceof SocketTimeoutException)
                        && recoveryAttemptsRemaining > 0) {

                    proceed = true;
                    try {
                        recoveryAttemptsRemaining--;
                        // wait() must hold this object's monitor or it throws
                        // IllegalMonitorStateException. A notify on this client cuts the pause
                        // short.
                        synchronized (this) {
                            wait(CONNECTION_RETRY_INTERVAL);
                        }

                    } catch (InterruptedException e1) {
                        // An interrupt stops further retries, and the last IOException is thrown.
                        recoveryAttemptsRemaining = 0;
                        proceed = false;
                    }
                }
            } finally {
                // disconnect the current connection unless a response was read
                if (!responseReceived) {
                    // After a successful read the connection is kept, so getContentType() and
                    // getContentEncoding() still work. Releasing it is left to disconnection().
                    disconnection();
                }
            }

        } while (proceed);

        // responseObject is non-null only if response() returned; otherwise ex holds the last
        // failure.
        if (responseObject != null) {
            return responseObject;
        } else {
            throw ex;
        }

    }

    /**
     * Returns content encoding type of existing http connection
     */
    public String getContentEncoding() {
        // Only valid while a connection is held.
        return httpConnection.getContentEncoding();
    }

    /**
     * Returns content type of existing http connection
     */
    public String getContentType() {
        return httpConnection.getContentType();
    }

    /**
     * Gets connection timeout.
     */
    public int getCsrConnTimeout() {
        return this.connTimeout;
    }

    /**
     * Gets socket read timeout.
     */
    public int getCsrSOTimeout() {
        return this.soTimeout;
        
    }

    /**
     * @return the recoverRetryAttempts
     */
    public int getRecoverConnectionRetryAttempts() {
        return recoverRetryAttempts;
    }

    /**
     * 
     * Construct the HTTP request
     * 
     * @param method
     *            argument type is use to perform the action specified in method
     * @param contentType argument type is string header value 
     * @param contentLength argument type is long 
     * @param headers argument type is hashmap  
     * 
     */
    public void request(String method, String contentType, long contentLength,
            String contentEncoding, HashMap<String, String> headers, byte[] requestBody) throws IOException {

        // Sets the read timeout to a specified timeout, in milliseconds
        httpConnection.setReadTimeout(getCsrSOTimeout());

        // Sets the connect timeout to a specified timeout, in milliseconds
        httpConnection.setConnectTimeout(getCsrConnTimeout());

        // Specifies whether HTTP redirects should be automatically followed
        httpConnection.setInstanceFollowRedirects(false);

        // whether the mathod should be get or post
        
        httpConnection.setRequestMethod(method);

        // disable caching
        httpConnection.setUseCaches(false);

        // Adds headers to the HTTP request
        if (contentType != null) {
            addHeader("Content-Type", contentType);
        }
        // A negative length means unknown: no Content-Length header is sent, and POST/PUT use
        // chunked mode.
        if (contentLength >= 0L) {
            addHeader("Content-Length", Long.toString(contentLength));
        }
        if (contentEncoding != null) {
            addHeader("Content-Encoding", contentEncoding);
        }
        addHeaders(headers);

        // Only GET asks for gzip, but response() unwraps gzip whenever the server declares it.
        // DELETE sends no body.
        if (METHOD_GET.equals(method)) {
            // Setting the GZIP compression for the response from server if
            // the server supports.
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpConnection.setRequestProperty("Cache-Control", "max-age=0");
        } else if (METHOD_POST.equals(method) || METHOD_PUT.equals(method)) {

            // Sets the flag of whether data will be sent with the request
            httpConnection.setDoOutput(true);

            // setFixedLengthStreamingMode takes an int, so lengths above 2147483647 fall back to
            // chunked mode. In fixed mode the body must be exactly contentLength bytes, or writing
            // or closing fails.
            if (contentLength >= 0L && contentLength <= 0x7fffffffL) {
                // known length that fits in an int: stream with fixed length,
                // otherwise chunk the request body
                httpConnection.setFixedLengthStreamingMode((int) contentLength);
            } else {
                // A chunk length of 0 selects the default chunk size.
                httpConnection.setChunkedStreamingMode(0);
            }

            // Sending content data to server
            if (requestBody != null) {

                // Open output stream to write the data
                DataOutputStream wr = new DataOutputStream(
                        httpConnection.getOutputStream());
                try {

                    // write the data to output stream and send the data to
                    // destination
                    wr.write(requestBody);
                    wr.flush();
                } finally {
                    // close the stream after sending the data
                    wr.close();
                }

            }
        }

    }

    /**
     * Get the response from server.
     * 
     * @return array of status code, response headers and response body
     * 
     */
    public Object response() throws IOException {
        InputStream inputStream = null;
        Object responseArray[] = new Object[3];
        IOException ex = null;
        try {
            // Fails with IOException for error statuses, in which case the error stream is read
            // instead so the caller still gets the status and body. That error body is read as
            // sent, without the gzip check.
            inputStream = httpConnection.getInputStream();
            String contentEncoding = getContentEncoding();
            CSRLog.v(TAG,"Content Encoding: "+contentEncoding);
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")){
            	CSRLog.v(TAG,"Converting to GZIPInputStream");
            	inputStream = new GZIPInputStream(inputStream);
            }
        } catch (IOException e) {

            ex = e;

            inputStream = httpConnection.getErrorStream();
        }
        // No error stream means no response was obtained, so the original exception is rethrown
        // for execute() to retry or report.
        if (inputStream == null && ex != null) {
            throw ex;
        }

        // Reading the server response
        try {
            // Retrieve the response body as a byte array

            responseBody = readStream(inputStream);
        } finally {
            closeQuietly(inputStream);
        }

        // retrieving response status code
        responseCode = httpConnection.getResponseCode();
        responseHeaders = httpConnection.getHeaderFields();
        CSRLog.v(TAG,(new StringBuilder()).append("Received HTTP response, Status=")
                .append(responseCode).toString());
        CSRLog.v(TAG,(new StringBuilder()).append("Response Headers:")
                .append(responseHeaders != null ? responseHeaders.keySet() : null)
                .toString());
        CSRLog.v(TAG,(new StringBuilder()).append("Response Body length:")
                .append(responseBody != null ? responseBody.length : 0)
                .toString());
        // Result layout: [0] Integer status, [1] header map, [2] body bytes (null when there was
        // no stream).
        responseArray[0] = Integer.valueOf(responseCode);
        responseArray[1] = responseHeaders;
        responseArray[2] = responseBody;

        return responseArray;
    }

    /**
     * Sets connection timeout.
     */
    public void setCsrConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /**
     * Sets socket read timeout.
     */
    public void setCsrSOTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * @param recoverRetryAttempts
     *            the recoverRetryAttempts to set
     */
    public void setRecoverConnnectionRetryAttempts(int recoverRetryAttempts) {
        this.recoverRetryAttempts = recoverRetryAttempts;
    }
}
