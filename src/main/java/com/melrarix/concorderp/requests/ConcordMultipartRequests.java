package com.melrarix.concorderp.requests;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A multipart/form-data POST that runs itself: add the text fields and files, then execute().
 * The request runs on its own thread. The reply body reaches the ResponseListener on the main
 * thread whatever the HTTP status, or null when the server sent no body; a failure to connect,
 * send or read reaches the ErrorListener, also on the main thread. Several files may be added
 * under one field name; each is sent as its own part with that name.
 */
public class ConcordMultipartRequests {

    private static final String LINE_END = "\r\n";
    private static final int TIMEOUT = 60000;

    private final String url;
    private final ResponseListener responseListener;
    private final ErrorListener errorListener;
    private final String boundary = "----ConcordFormBoundary" + System.currentTimeMillis();
    private final ArrayList<Part> parts = new ArrayList<>();

    public ConcordMultipartRequests(String url, ResponseListener responseListener, ErrorListener errorListener) {
        this.url = url;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    // A null value is sent as the text "null", as String.valueOf would give.
    public void addFormData(String name, String value) throws UnsupportedEncodingException {
        String head = "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END;
        parts.add(new Part(head.getBytes("UTF-8"), String.valueOf(value).getBytes("UTF-8"), null));
    }

    public void addSingleFile(String name, File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        String head = "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END;
        parts.add(new Part(head.getBytes(StandardCharsets.UTF_8), null, file));
    }

    public void addMultipleFiles(String name, ArrayList<String> paths) {
        for (String path : paths) {
            addSingleFile(name, new File(path));
        }
    }

    public void addMultipleFilesUsingFileArray(String name, ArrayList<File> files) {
        for (File file : files) {
            addSingleFile(name, file);
        }
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = post();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private String post() throws IOException {
        byte[] closing = ("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8);
        long length = closing.length;
        for (Part part : parts) {
            length += part.head.length + (part.file != null ? part.file.length() : part.data.length) + LINE_END.length();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(length);

            try (OutputStream out = connection.getOutputStream()) {
                for (Part part : parts) {
                    out.write(part.head);
                    if (part.file != null) {
                        try (InputStream in = new FileInputStream(part.file)) {
                            copy(in, out);
                        }
                    } else {
                        out.write(part.data);
                    }
                    out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
                }
                out.write(closing);
            }

            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                return body.size() > 0 ? body.toString("UTF-8") : null;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static class Part {
        final byte[] head;
        final byte[] data;
        final File file;

        Part(byte[] head, byte[] data, File file) {
            this.head = head;
            this.data = data;
            this.file = file;
        }
    }

    public interface ResponseListener {
        void onResponse(String response);
    }

    public interface ErrorListener {
        void onError(Exception e);
    }
}
