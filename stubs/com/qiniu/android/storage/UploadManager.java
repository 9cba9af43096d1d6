// Stand-in for the Qiniu cloud-storage SDK: "uploads" a file by copying its bytes into a local folder under its key.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

/**
 * Unlike the Qiniu SDK, which sends the file over the network to Qiniu's cloud storage, this stub
 * only copies it into a local folder under its key, and it checks the upload token for nothing
 * beyond being non-empty.
 */
public class UploadManager {

    private static File storeDir = new File(System.getProperty("java.io.tmpdir"), "qiniu");

    public static void setStoreDir(File dir) {
        storeDir = dir;
    }

    public static File getStoreDir() {
        return storeDir;
    }

    // 完成回调在主线程
    public void put(File file, String key, String token, final UpCompletionHandler handler) {
        ResponseInfo info;
        JSONObject response = null;
        if (token == null || token.isEmpty()) {
            info = new ResponseInfo(401, "empty token");
        } else if (file == null || !file.isFile()) {
            info = new ResponseInfo(400, "file not found");
        } else {
            try {
                String hash = sha1Hex(Files.readAllBytes(file.toPath()));
                if (key == null) {
                    key = hash;
                }
                File target = new File(storeDir, key);
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                response = new JSONObject();
                response.put("key", key);
                response.put("hash", hash);
                info = new ResponseInfo(200, null);
            } catch (Exception e) {
                info = new ResponseInfo(500, e.toString());
                response = null;
            }
        }
        final String k = key;
        final ResponseInfo i = info;
        final JSONObject r = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(k, i, r);
            }
        });
    }

    private static String sha1Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
