/*
 * Sends encrypted POST requests and returns the decoded reply text. post writes a body that is
 * already encoded and reads the response body for HTTP 200 or the error stream for 600. It
 * substitutes a busy marker for 599 and passes any other text read to CommonUtils.decodeResult
 * with the same api_id and api_key. postReport builds on post: it encodes a parameter map first
 * and turns the decoded reply into a boolean with ReportResponse.isOK.
 */
package cn.dradaria.upgrade.http;

import android.text.TextUtils;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.model.ReportResponse;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.Ulog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Returned verbatim by post for status 599. Callers compare against it before parsing.
     */
    public static final String SERVER_BUSY = "server_busy";

    public static boolean postReport(Map<String, Object> param, String url, String api_id,
            String api_key) {
        boolean result = false;
        // Any missing input returns false without a network call.
        if (param == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(api_id) || TextUtils.isEmpty(api_key)) {
            return result;
        }

        try {
            String params = CommonUtils.getInstance().encodeParam(param, api_id, api_key);
            String resultString = post(url, params, api_id, api_key);
            Ulog.w(TAG, "post json string:" + resultString);
            result = ReportResponse.isOK(resultString);
        } catch (IOException e) {
            e.printStackTrace();
            Ulog.w(TAG, "e:" + e.getMessage());
        } catch (Exception e) {
            Ulog.w(TAG, "e:" + e.getMessage());
        }

        return result;
    }

    /**
     * Logs and rethrows malformed-URL and network IOExceptions. It returns null when no text was
     * read, SERVER_BUSY for status 599, and otherwise the decoded text.
     */
    public static String post(String url, String postParams, String api_id, String api_key) throws IOException {
        HttpURLConnection httpClient = null;
        String content = null;
        try {
            URL mURL = new URL(url);
            httpClient = (HttpURLConnection) mURL.openConnection();
            httpClient.setDoOutput(true);
            httpClient.setRequestMethod("POST");
            httpClient.setUseCaches(false);
            httpClient.setConnectTimeout(5000);
            httpClient.setReadTimeout(HttpConstants.HTTP_READ_TIME_OUT);
            DataOutputStream DOS = new DataOutputStream(httpClient.getOutputStream());
            // DataOutputStream.writeBytes writes only the low byte of each char, so the body must
            // already be single-byte text such as URL-encoded form data.
            DOS.writeBytes(postParams);
            DOS.flush();
            int responseCode = httpClient.getResponseCode();
            Ulog.d(TAG, "HttpResponseCode:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = httpClient.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings and the loop appends "\n" after each line. A
                    // reply without a final newline therefore gains one, and CRLF becomes LF.
                    sb.append(line).append("\n");
                }
                content = sb.toString();
                is.close();
            } else if (responseCode == 600){
                InputStream is = httpClient.getErrorStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                is.close();
                content = sb.toString();
                Ulog.e(TAG, "encrypt 600 Error!!!:" + sb.toString());
            } else if (responseCode == 599) {
                content = SERVER_BUSY;
            }
            // A status other than 200, 600 or 599 leaves content null, which leads to the null
            // return below.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Ulog.e(TAG, "getVersion error response code is " + responseCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Ulog.e(TAG,
                    "getVersion error " + e.getMessage()
                            + "  check whether you network traffic is normal?");
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            Ulog.e(TAG, "getVersion error " + e.getMessage() + "  network is not available?");
            throw e;
        } finally {
            if (httpClient != null) {
                // Runs after success and also when an exception is rethrown.
                httpClient.disconnect();
            }
        }
        Ulog.d(TAG, "httpContent:" + content);
        if (content == null || TextUtils.isEmpty(content))
            return null;

        // Only non-busy content goes through decodeResult with the caller's api_id and api_key.
        return content.equals(SERVER_BUSY) ? content : CommonUtils.getInstance().decodeResult(
                content, api_id, api_key);
    }
}
