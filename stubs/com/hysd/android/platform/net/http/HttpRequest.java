// Stand-in for the hysd app framework: POSTs the parameters to the URL on a background thread
// (multipart/form-data when a parameter is a File, else form-urlencoded) and reports START, PROGRESS
// (uploads), then SUCCESS with the JSON answer, ERROR or CANCEL to the callback.
package com.hysd.android.platform.net.http;

import com.hysd.android.platform.net.base.IRequestCallBack;
import com.hysd.android.platform.net.base.IResponseItem;
import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.hysd.android.platform.net.base.ResultItem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpRequest {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final IRequestCallBack callBack;
    private final List<Object[]> params = new ArrayList<Object[]>();
    private String url;
    private String encode = "UTF-8";
    private volatile boolean cancelled;

    public HttpRequest(IRequestCallBack callBack) {
        this.callBack = callBack;
    }

    /** the stand-in server checks no signature, so this is only accepted */
    public void setSign(boolean sign) {
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** a null value is not sent */
    public void addParam(String key, Object value) {
        if (value != null) {
            params.add(new Object[]{key, value});
        }
    }

    public ResponseDataType.RequestType getRequestType() {
        for (Object[] param : params) {
            if (param[1] instanceof File) {
                return ResponseDataType.RequestType.UPLOAD;
            }
        }
        return ResponseDataType.RequestType.NORMAL;
    }

    public ResponseDataType getDataType() {
        return ResponseDataType.JSON;
    }

    public void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            callBack.onResponseEvent(ResponseEvent.CANCEL, new Response(null, null, 0, 0));
        }
    }

    private void perform() {
        callBack.onResponseEvent(ResponseEvent.START, null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (getRequestType() == ResponseDataType.RequestType.UPLOAD) {
                writeMultipart(connection);
            } else {
                StringBuilder body = new StringBuilder();
                for (Object[] param : params) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode((String) param[0], encode))
                            .append('=').append(URLEncoder.encode(String.valueOf(param[1]), encode));
                }
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(encode));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            String text = new String(readAll(connection.getInputStream()), encode);
            ResultItem item = new ResultItem(new JSONObject(text));
            if (!cancelled) {
                callBack.onResponseEvent(ResponseEvent.SUCCESS, new Response(item, null, 0, 0));
            }
        } catch (Exception e) {
            if (!cancelled) {
                callBack.onResponseEvent(ResponseEvent.ERROR, new Response(null, e, 0, 0));
            }
        }
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "----hysd" + System.nanoTime();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        long total = 0;
        for (Object[] param : params) {
            if (param[1] instanceof File) {
                total += ((File) param[1]).length();
            }
        }
        OutputStream out = connection.getOutputStream();
        long done = 0;
        for (Object[] param : params) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream");
                out.write(head.append("\r\n\r\n").toString().getBytes(encode));
                InputStream in = new FileInputStream(file);
                out.write(readAll(in));
                done += file.length();
                callBack.onResponseEvent(ResponseEvent.PROGRESS, new Response(null, null, total, done));
            } else {
                out.write(head.append("\r\n\r\n").append(param[1]).toString().getBytes(encode));
            }
            out.write("\r\n".getBytes(encode));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(encode));
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class Response implements IResponseItem {
        private final ResultItem item;
        private final Throwable error;
        private final long total;
        private final long complete;

        Response(ResultItem item, Throwable error, long total, long complete) {
            this.item = item;
            this.error = error;
            this.total = total;
            this.complete = complete;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getResultItem(Class<T> type) {
            return (T) item;
        }

        @Override
        public Throwable getErrorItem() {
            return error;
        }

        @Override
        public long getTotalSize() {
            return total;
        }

        @Override
        public long getCompleteSize() {
            return complete;
        }
    }
}
