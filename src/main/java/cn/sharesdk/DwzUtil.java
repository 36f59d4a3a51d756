/*
 * Shortens a long URL through a web service on a new thread and reports the outcome through
 * DwxCallback. create builds an instance and starts its thread; run posts the long URL as a form
 * field, reads the whole response body as text, and takes "url_short" from the first object of the
 * returned JSON array. success is posted to the main looper, while fail is called directly on the
 * worker thread.
 */
package cn.sharesdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪短连接
 */

public class DwzUtil implements Runnable {

    /**
     * Bound to the main looper, so success runs on the UI thread whichever thread called create.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String longUrl;
    private final DwxCallback callback;

    public interface DwxCallback {

        void success(String shortUrl);

        void fail();

    }

    public DwzUtil(String longUrl, DwxCallback callback) {
        this.longUrl = longUrl;
        this.callback = callback;
    }

    /**
     * Returns at once; each call makes a new instance and a new thread, so nothing is shared
     * between requests.
     */
    public static void create(String url, DwxCallback callback) {
        new DwzUtil(url, callback).createDwz();
    }

    private void createDwz() {
        new Thread(this).start();
    }

    @Override
    public void run() {

        final String json = request(longUrl);

        // request returns null for a non-200 status or any exception, and both cases end here.
        if (TextUtils.isEmpty(json)) {
            callback.fail();
            return;
        }

        // A body that is not a JSON array, or whose first object lacks "url_short", gives null and
        // so fail.
        final String shortUrl = parserJson(json);

        if (TextUtils.isEmpty(shortUrl)) {
            callback.fail();
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.success(shortUrl);
            }
        });
    }

    private String request(String url) {

        InputStream is = null;
        ByteArrayOutputStream outSteam = null;
        String result = null;

        try {

            // 访问的服务器地址
            final String requestUrl = "http://api.t.sina.com.cn/short_url/shorten.json";
            final URL getUrl = new URL(requestUrl);

            // 根据拼凑的URL，打开连接，URL.openConnection函数会根据URL的类型，
            // 返回不同的URLConnection子类的对象，这里URL是一个http，因此实际返回的是HttpURLConnection
            HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // Encoding keeps '&', '=' and '?' inside the long URL from splitting the form fields,
            // e.g. "a?b=c&d" becomes "a%3Fb%3Dc%26d".
            String content = "source=YOUR_SINA_APP_KEY&url_long=" + URLEncoder.encode(url, "utf-8");
            // After URL-encoding the body is plain ASCII, so its byte count matches its length
            // under any default charset.
            byte[] data = content.getBytes();
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setDoOutput(true);
            conn.getOutputStream().write(data);
            int responseCode = conn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // 取得inputStream，并进行读取
            is = conn.getInputStream();

            outSteam = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                outSteam.write(buf, 0, len);
            }
            // Decodes the collected bytes with the platform default charset.
            result = outSteam.toString();

        } catch (Exception e) {
            // Connection, timeout and read failures all collapse to null here.
            result = null;
        } finally {
            try {
                outSteam.close();
                is.close();
            } catch (Exception ee) {
            }
        }

        return result;
    }

    private String parserJson(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            // Expects an array whose first object carries "url_short"; a missing entry or field throws
            // JSONException and yields null.
            JSONArray array = new JSONArray(result);
            JSONObject obj = array.getJSONObject(0);
            return obj.getString("url_short");
        } catch (JSONException e) {
            return null;
        }
    }

}
