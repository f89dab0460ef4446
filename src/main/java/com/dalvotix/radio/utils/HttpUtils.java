/*
 * Static helpers that make HTTP requests with the Apache HttpClient, creating a fresh
 * DefaultHttpClient on every call so no cookies, connections or other state are shared between
 * calls. Text results come from a form POST or a GET decoded into a String, and one variant hands
 * back the open response stream instead. Image downloads read a body of known length into memory
 * in 1 KB chunks and decode it into a Bitmap, optionally reporting progress through
 * DownloadImageProgressListener after each chunk. Several methods print failures and return null
 * or an empty result, while the getHttp overloads and convertStreamToString let IOException reach
 * the caller.
 */
package com.dalvotix.radio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    // 得到网页整体输出，使用Post()方法。
    public static String postHttp(String url, List<NameValuePair> params) {

        // Stays null when execute or the read fails, so the caller then gets null rather than an
        // exception.
        String content = null;

        BufferedReader reader = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        // Cookies use the browser-compatible policy; since the client is built per call, no cookie
        // carries over to a later request.
        HttpClientParams.setCookiePolicy(httpclient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        try {
            HttpPost httppost = new HttpPost(url);
            // With null params the POST has no body; otherwise the pairs are form-encoded as
            // UTF-8, so name="a b" is sent as name=a+b.
            if (params != null) {
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            }
            // The status code is never checked, so an error page's body is returned just like a
            // successful one.
            HttpResponse response = httpclient.execute(httppost);
            // The reader decodes with the platform default charset, not the UTF-8 used for the
            // request body.
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer strBuffer = new StringBuffer("");
            String line = null;
            // Every line, the last included, gets the system separator appended, so a body
            // "a\r\nb" comes back as "a\nb\n" where the separator is "\n".
            String NL = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line + NL);
            }
            // Closed here on success; the finally block closes again for paths that throw, and a
            // second close of a BufferedReader has no effect.
            reader.close();
            content = strBuffer.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only &lt; and &gt; are unescaped, after the whole body is read. Other entities are left
        // as they are.
        if (content != null) {
            content = content.replace("&lt;", "<").replace("&gt;", ">");
        }
        return content;

    }

    /**
     * GET that returns the body as text whatever the status code; a malformed URL yields "", while
     * connection and read failures propagate as IOException.
     */
    public static String getHttp(String url) throws ConnectTimeoutException, IOException {
        String content = "";
        HttpParams params = new BasicHttpParams();
        // The 30000 ms limit covers only connection setup; no socket read timeout is set.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);

        HttpProtocolParams.setUserAgent(params, "Android/Seafarer");

        HttpClient client = new DefaultHttpClient(params);
        HttpGet request = new HttpGet();
        try {
            URI uri = new URI(url);
            request.setURI(uri);
            HttpResponse response = client.execute(request);
            // Both branches decode the same way, so a 404 page body is returned just like a 200
            // body; UTF-8 applies only when the response's Content-Type names no charset.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 将String转换为utf-8编码
                content = EntityUtils.toString(response.getEntity(), "UTF-8");
            } else {
                content = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            // 取消请求
            request.abort();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 将输入流转化为String
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        // Null input returns "" without touching any stream.
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // Decodes as UTF-8 and appends "\n" after every line, so "a\r\nb" becomes
                // "a\nb\n".
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                // The caller's stream is closed even when readLine throws, so it cannot be reused
                // afterwards.
                is.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Unlike the one-argument overload, a non-200 status or a malformed URL gives null, and the
     * body is decoded with the charset named by encoder.
     */
    public static String getHttp(String url, String encoder) throws ConnectTimeoutException,
            IOException {
        String content = null;
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
        HttpProtocolParams.setUserAgent(params, "Android/Seafarer");
        HttpClient client = new DefaultHttpClient(params);
        HttpGet request = new HttpGet();

        try {
            URI uri = new URI(url);
            request.setURI(uri);

            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // encoder is used only when the response's Content-Type names no charset; an
                // unknown name raises UnsupportedEncodingException, which is an IOException and
                // reaches the caller.
                content = EntityUtils.toString(response.getEntity(), encoder);
            }
            // 取消请求
            request.abort();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns the open body stream of a 200 response for the caller to read and close; any other
     * status or any exception yields null. The connection stays held until that stream is closed
     * or read to the end.
     */
    public static InputStream getInputStream(String url) {
        InputStream inputStream;
        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);

            HttpProtocolParams.setUserAgent(httpParams, "Android/Seafarer");
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet request = new HttpGet();
            URI uri = new URI(url);
            request.setURI(uri);

            HttpResponse response = client.execute(request);

            if (200 == response.getStatusLine().getStatusCode()) {
                inputStream = response.getEntity().getContent();
            } else {
                inputStream = null;
            }
        } catch (Exception e) {
            inputStream = null;
            e.printStackTrace();
        }
        return inputStream;
    }

    // 得到图片的二进制流做成Bitmap
    public static Bitmap downloadImage(String path, DownloadImageProgressListener down) {
        // Stays null on a non-200 status, an unknown length, a failed decode or any exception.
        Bitmap bit = null;
        InputStream inputStream = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);

            HttpProtocolParams.setUserAgent(httpParams, "Android/Seafarer");
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet request = new HttpGet();
            URI uri = new URI(path);
            request.setURI(uri);
            HttpResponse response = client.execute(request);
            if (200 == response.getStatusLine().getStatusCode()) {
                HttpEntity entity = response.getEntity();
                // 获取后台来的总长度
                long length = entity.getContentLength();
                int total = (int) length;
                inputStream = entity.getContent();
                // getContentLength returns -1 when the server sends no length, as with chunked
                // bodies, so such images are never decoded and null is returned; the upper bound
                // makes the int cast above exact.
                if (length >= 0 && length <= Integer.MAX_VALUE) {
                    // 按实际收到的数据存放图片，最多读取总长度
                    ByteArrayOutputStream byt = new ByteArrayOutputStream();
                    // 每次读取的长度
                    final byte[] temp = new byte[1024];
                    int readLen;
                    // 为了不保存读取的次数我们需要记录当前存放的位置
                    int destPos = 0;
                    // 循环读取
                    while (destPos < total
                            && (readLen = inputStream.read(temp, 0, Math.min(temp.length, total - destPos))) > 0) {
                        // Reading stops at total bytes or at end of stream; e.g. total 2500 reads
                        // 1024, 1024 and 452 bytes.
                        byt.write(temp, 0, readLen);
                        destPos += readLen;
                        // Runs on the calling thread after each chunk, reporting 1024/2500,
                        // 2048/2500 and 2500/2500 for the example above; down must not be null, or
                        // the first chunk throws and the method returns null.
                        down.DownSizeProgress(destPos, total);
                    }
                    // With total 0 the loop never runs, the array is empty and decodeByteArray
                    // returns null.
                    byte[] data = byt.toByteArray();
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution, so the whole image is held in
                    // memory at once.
                    op.inSampleSize = 1;
                    bit = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                }
            }
        } catch (Exception e) {
            // Every failure, including a malformed URI or an interrupted read, ends here with one
            // console line and a null result.
            System.out.println("yichang");
        } finally {
            // Closing the entity's stream also gives its connection back.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bit;

    }

    // 得到图片的二进制流做成Bitmap
    public static Bitmap downloadImage(String path) {
        // Same download and decode steps as the listener overload, without progress reporting;
        // failures here print a stack trace.
        Bitmap bit = null;
        InputStream inputStream = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);

            HttpProtocolParams.setUserAgent(httpParams, "Android/Seafarer");
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpGet request = new HttpGet();
            URI uri = new URI(path);
            request.setURI(uri);
            HttpResponse response = client.execute(request);
            if (200 == response.getStatusLine().getStatusCode()) {
                HttpEntity entity = response.getEntity();
                // 获取后台来的总长度
                long length = entity.getContentLength();
                int total = (int) length;
                inputStream = entity.getContent();
                if (length >= 0 && length <= Integer.MAX_VALUE) {
                    // 按实际收到的数据存放图片，最多读取总长度
                    ByteArrayOutputStream byt = new ByteArrayOutputStream();
                    // 每次读取的长度
                    final byte[] temp = new byte[1024];
                    int readLen;
                    // 为了不保存读取的次数我们需要记录当前存放的位置
                    int destPos = 0;
                    // 循环读取
                    while (destPos < total
                            && (readLen = inputStream.read(temp, 0, Math.min(temp.length, total - destPos))) > 0) {
                        byt.write(temp, 0, readLen);
                        destPos += readLen;
                    }
                    byte[] data = byt.toByteArray();
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inSampleSize = 1;
                    bit = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the entity's stream also gives its connection back.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bit;

    }

}
