/*
 * Runs a web game inside a WebView and connects it to native Android services: game archives
 * bundled in assets are copied and unzipped into app storage, and their index.html is loaded from
 * a file URL. JavaScript calls the @JavascriptInterface methods with JSON strings. Replies come
 * back either as returned strings or as events that JsEventTask posts to the WebView thread as
 * calls to talneRo.<event>(json). Ad units live in adUnits, keyed by unit_id; adsFactory creates
 * them, and they are destroyed when the factory is replaced or a new game loads. Account, payment
 * and ad callbacks from the providers are turned into the same kind of JS events.
 */
package app.talnero.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import net.lingala.zip4j.core.ZipFile;

public class TalneRoBridge extends AdsBridgeBase implements SdkCallback, ActivityResultHandler {
    /**
     * Path relative to the app's files directory; saveToFile appends it to getFilesDir() to get
     * the file it overwrites.
     */
    public static String savePath = "/gs/_airg_goh_.sav";
    /**
     * JSON key under which loadMiniGame records the name of the game it most recently opened.
     */
    public static String lastOpenKey = "lastOpen";
    /**
     * Applied only when the unpacked archive reports itself as encrypted.
     */
    public static String archivePassword = "ARCHIVE_PASSWORD_PLACEHOLDER";
    public static String logTag = "TalneRoNative";
    /**
     * Reported to JS as the "version" field of getSystemInfo, separate from the app's own
     * versionName.
     */
    public static String sdkVersion = "1.0.0";

    //当前页面
    public WebView webView = null;
    public AppCompatActivity activity = null;
    /**
     * Web fallback target: the review, store and share fallbacks append a path or urlSuffix to it,
     * and openMoreGames opens it as is.
     */
    public String baseUrl = "";
    public String channel = "";
    /**
     * Appended to baseUrl when the market intent fails in openPageReview and in the text fallback
     * of shareAppMessage.
     */
    public String urlSuffix = "";
    /**
     * Chooses the share mode: when non-empty, shareAppMessage shares a link built from it; when
     * empty, it shares a game image.
     */
    public String appId = "";
    public String packageName = "";
    /**
     * Mixed into the game folder hash by md5WithVersion, so a new app version unpacks games into
     * fresh folders.
     */
    public String appVersion = "";

    public AccountProvider accountProvider = null;
    public PayProvider payProvider = null;
    public AdsFactory adsFactory = null;
    /**
     * Name of the game whose index.html was last queued for loading; loadMiniGame refuses to
     * reload the same name.
     */
    public String currentGame = "";
    /**
     * Absolute directory of the unpacked current game; used for its index.html and as the root for
     * share image paths.
     */
    public String gameDir = "";

    /**
     * Concurrent map from unit_id to live ad unit; setAdsFactory replaces it with an empty map
     * each time the factory changes.
     */
    public Map<String, AdUnit> adUnits = null;


    public TalneRoBridge(AppCompatActivity context_, WebView webView_, FrameLayout adsLayout, String url_, String channel_) {
        webView = webView_;
        activity = context_;
        baseUrl = url_;
        channel = channel_;

        accountProvider = null;
        payProvider = null;
        // Nulling the map first makes the destroyAllAds call inside setAdsFactory a no-op, since
        // there is no previous factory to clean up.
        adUnits = null;
        setAdsFactory(new AdsFactory(context_, webView_, adsLayout));
        currentGame = "";

        // If the package lookup throws, fixed placeholders are used so that md5WithVersion and the
        // store links still get non-null strings.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(context_.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            appVersion = "1.0.0";
            packageName = "unknow";
        }

        // Done last so the bridge is fully initialised before the page can call it through the
        // registered JS interface.
        configureWebView(webView_);
    }

    /**
     * Copies assets/games/<gameName>.bar to <parent><folder>.bar, then extracts that zip into
     * <parent><folder>. Any exception, or a failed mkdir or validity check, returns false; the
     * copied .bar file stays on disk either way. parent must end with a separator, because the
     * paths are built by plain concatenation.
     */
    public final boolean unpackGame(String gameName, String parent, String folder) {
        //把assets里的游戏解压缩到应用程序根目录(基本是可读写存储空间)中
        try {
            String outDir = parent;
            File dir = new File(outDir);
            if (!dir.exists()) {
                // mkdir creates only the last path level, so the directory above parent must
                // already exist; here that is the app files directory.
                if (!dir.mkdir()) {
                    return false;
                }
            }

            //生成要保存的游戏包名
            String barFile = parent + folder + ".bar";
            File gameFile = new File(barFile);
            // Try-with-resources closes both streams before ZipFile reopens the copied file, so it
            // sees the complete archive.
            try (InputStream is = activity.getAssets().open("games/" + gameName + ".bar");
                 FileOutputStream os = new FileOutputStream(gameFile)) {
                // Copies in 1 MiB chunks; read returns the number of bytes filled, so only that
                // many are written each time.
                byte[] bs = new byte[1024 * 1024];
                int i;
                while ((i = is.read(bs)) != -1) {
                    os.write(bs, 0, i);
                }
                os.flush();
            }

            //准备开始解压zip
            outDir = parent + folder;
            File nodeFile = new File(outDir);
            if (nodeFile.isDirectory()) {
                if (!nodeFile.exists()) {
                    if (!nodeFile.mkdir()) {
                        return false;
                    }
                }
            }

            //解压zip
            ZipFile zip = new ZipFile(barFile);
            // Entry names are decoded as GBK, so archives with non-ASCII names made on
            // Chinese-locale tools extract with readable file names.
            zip.setFileNameCharset("GBK");
            if (!zip.isValidZipFile()) {
                return false;
            }
            // The password is set only after the archive is found to be encrypted; plain archives
            // extract without one.
            if (zip.isEncrypted()) {
                zip.setPassword(archivePassword.toCharArray());
            }
            zip.extractAll(outDir);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hashes str + "_v" + appVersion with MD5 and returns 32 lowercase hex characters, or null for
     * an empty string or any failure. For example, "puzzle" with version "1.2" hashes the text
     * "puzzle_v1.2".
     */
    public final String md5WithVersion(String str) {
        if (str.length() <= 0) {
            return null;
        }

        try {
            str = str + "_v" + appVersion;
            MessageDigest md5MessageDigest = MessageDigest.getInstance("MD5");
            md5MessageDigest.update(str.getBytes(StandardCharsets.UTF_8));
            byte[] md5Bytes = md5MessageDigest.digest();

            if (md5Bytes.length <= 0) {
                return null;
            }
            StringBuilder md5StrBuff = new StringBuilder("");
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255. Values below 16 give one
                // hex digit, so a '0' is prepended: byte 0x0a becomes "0a", not "a".
                String tmp = Integer.toHexString(0xFF & md5Bytes[i]);
                if (tmp.length() < 2) {
                    md5StrBuff.append(0);
                }
                md5StrBuff.append(tmp);
            }
            return md5StrBuff.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives <filesDir>/gs/<md5WithVersion(gameName)> and unpacks the game there when its
     * index.html is missing or rebuild is true. Returns null if hashing or unpacking fails, so
     * callers can keep their previous state.
     */
    public final String resolveGameDir(String gameName, boolean rebuild) {
        //处理游戏目录
        String folder = md5WithVersion(gameName);
        if (folder == null) {
            return null;
        }
        String pathParent = activity.getFilesDir().getAbsolutePath() + "/gs/";
        String pathGame = pathParent + folder;
        String masterFile = pathGame + "/index.html";
        File file = new File(masterFile);
        // index.html serves as the marker of a finished unpack; a folder without it is unpacked
        // again even when rebuild is false.
        if ((!file.exists()) || rebuild) {
            if (!unpackGame(gameName, pathParent, folder)) {
                return null;
            }
        }
        return pathGame;
    }

    /**
     * True when the app was built with FLAG_DEBUGGABLE; loadMiniGame uses it to force a fresh
     * unpack on every load, and the console hooks use it to gate logging.
     */
    public final boolean isDebuggable() {
        boolean bIsDebuggable = false;
        try {
            int flags = activity.getApplicationInfo().flags;
            bIsDebuggable = (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ignored) {
        }

        return bIsDebuggable;
    }

    //发送到JS层的事件通知
    public class JsEventTask implements Runnable {
        public String eventName;
        public JSONObject eventData;

        public JsEventTask(String eventName_, JSONObject eventData_) {
            eventName = eventName_;
            eventData = eventData_;
        }

        @Override
        public void run() {
            String script = "talneRo." + eventName + "(" + eventData.toString() + ")";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                // Before KitKat the script goes through a javascript: URL, which is URL-decoded,
                // so each literal % in the JSON is escaped as %25 to keep it unchanged.
                webView.loadUrl("javascript:" + script.replace("%", "%25"));
            }
        }
    }

    /**
     * Returns false without doing anything when gameName is already current or its directory
     * cannot be prepared. On success it destroys all ads, records the name, queues the page load,
     * and saves the name to disk.
     */
    public boolean loadMiniGame(String gameName) {
        if (currentGame.equals(gameName)) {
            return false;
        }

        //init game's dir
        gameDir = resolveGameDir(gameName, isDebuggable());
        if (gameDir == null) {
            return false;
        }
        // Ads from the previous game are destroyed before the switch, so unit ids from the old
        // game no longer resolve.
        releaseAllAds();
        currentGame = gameName;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file://" + gameDir + "/index.html");
            }
        });


        //保存本次打开到磁盘文件
        try {
            // The saved file holds only this one key; saveToFile overwrites it whole, so any other
            // stored data is lost.
            JSONObject dataObj = new JSONObject();
            dataObj.put(lastOpenKey, currentGame);
            saveToFile(dataObj);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Replaces the whole contents of filesDir + savePath with the JSON text, creating missing
     * parent directories. getBytes() uses the platform default charset. Every error is swallowed,
     * so callers cannot tell whether the write succeeded.
     */
    public void saveToFile(JSONObject dataObj) {
        String data = dataObj.toString();
        String filePath = activity.getFilesDir().getAbsolutePath() + savePath;
        File file = new File(filePath);

        FileOutputStream out = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(out);
            bufferedOutputStream.write(data.getBytes());

            bufferedOutputStream.close();
            out.close();
        } catch (Exception e) {
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the system dimension resource status_bar_height and returns it in pixels.
     */
    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * On Lollipop and later, sets a black navigation bar and forces the window out of fullscreen
     * so the status bar shows. It is reapplied when the app is shown and after an ad closes.
     */
    public final void setupWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void configureWebView(WebView webView) {
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setAllowContentAccess(true);
        websettings.setAllowFileAccessFromFileURLs(true);
        websettings.setAllowUniversalAccessFromFileURLs(true);
        websettings.setDomStorageEnabled(true);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setDisplayZoomControls(false);
        websettings.setGeolocationEnabled(true);
        websettings.setDefaultTextEncodingName("UTF-8");
        webView.addJavascriptInterface(this, "TalneRoNative");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4版本及大于
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets a page mix insecure resources into a secure one.
            websettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Console output is mirrored to Logcat only in debuggable builds; the super call
                // still runs in every build.
                if (isDebuggable()) {
                    Log.d("console", message + "(" + sourceID + ":" + lineNumber + ")");
                }
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (isDebuggable()) {
                    Log.d("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() +
                            "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Returns the default display's size in pixels under keys "w" and "h", or null when no
     * WindowManager is available.
     */
    public Map<String, Integer> getScreenSize() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Map<String, Integer> screenSize = new HashMap<>();
        screenSize.put("w", metrics.widthPixels);
        screenSize.put("h", metrics.heightPixels);
        return screenSize;
    }

    /**
     * The old units are destroyed while adsFactory still points at the old factory, because the
     * assignment comes after destroyAllAds. The fresh empty map then belongs to the new factory.
     */
    public void setAdsFactory(AdsFactory factory) {
        destroyAllAds();
        adsFactory = factory;
        adUnits = new ConcurrentHashMap<>();
    }

    public void setAccountProvider(AccountProvider accountPvd) {
        accountProvider = accountPvd;
    }

    public void setPayProvider(PayProvider payPvd) {
        payProvider = payPvd;
    }

    public void setUrlSuffix(String url) {
        urlSuffix = url;
    }

    /**
     * The event carries an empty object.
     */
    public void notifyAppHide() {
        JSONObject eventData = new JSONObject();
        webView.post(new JsEventTask("onAppHide", eventData));
    }

    /**
     * Copies each query parameter of the launch intent's data URI into the event as strings. For
     * example, a launch URI ending in ?lv=3&src=push sends {"lv":"3","src":"push"}. Only the first
     * value of a repeated key is kept.
     */
    public void notifyAppShow() {
        setupWindowFlags();

        JSONObject eventData = new JSONObject();
        Uri data = activity.getIntent().getData();

        if (data != null) {
            Set<String> sets = data.getQueryParameterNames();
            for (String key : sets) {
                String value = data.getQueryParameter(key);
                try {
                    eventData.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        webView.post(new JsEventTask("onAppShow", eventData));
    }


    @JavascriptInterface
    public void openPageReview(String param) {
        Log.d(logTag, "openPageReview :" + param);

        try {
            String marketUrl = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            String pageUrl = baseUrl + urlSuffix;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pageUrl));
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void payItem(String param) {
        Log.d(logTag, "payItem :" + param);
        if (payProvider == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(param);
            String itemId = (String) jsonObj.get("item_id");
            String itemType = (String) jsonObj.get("item_type");
            payProvider.payItem(itemId, itemType);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void payServiceRegister(String param) throws JSONException {
        Log.d(logTag, "payServiceRegister :" + param);
        if (payProvider == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject(param);
        payProvider.register(jsonObj);
    }

    @JavascriptInterface
    public void quitApp(String param) {
        Log.d(logTag, "quitApp :" + param);
        System.exit(0);
    }

    @JavascriptInterface
    public void setPositionAds(String param) throws JSONException {
        Log.d(logTag, "setPositionAds :" + param);
        JSONObject jsonObj = new JSONObject(param);
        String unitId = (String) jsonObj.get("unit_id");
        AdUnit adUnit = adUnits.get(unitId);
        Integer left = (Integer) jsonObj.get("left");
        Integer top = (Integer) jsonObj.get("top");
        if (adsFactory.setAdPosition(adUnit, left, top)) {
            jsonObj.put("succ", true);
        } else {
            jsonObj.put("succ", false);
        }
        webView.post(new JsEventTask("onAdsSetPosition", jsonObj));
    }

    @JavascriptInterface
    public void shareAppMessage(String param) throws JSONException {
        Log.d(logTag, "shareAppMessage :" + param);
        JSONObject jsonObj = new JSONObject(param);

        String shareUrl;
        //判断是否是网页分享
        try {
            if (appId.length() > 0) {
                // Query keys and values are URL-encoded, but appId and packageName are not. For
                // example, appId "g1", package "p" and query {"lv":"3"} give
                // "/g1.html?app=g1&pkg=p&lv=3".
                shareUrl = "/" + appId + ".html?app=" + appId + "&pkg=" + packageName;
                JSONObject query = jsonObj.getJSONObject("query");
                Iterator<String> iterator = query.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    shareUrl += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(query.getString(key), "UTF-8");
                }
                shareUrl = "https://www.share-service.example/service/share" + shareUrl;

                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);

                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, jsonObj.getString("title") + " " + shareUrl);

                activity.startActivity(Intent.createChooser(textIntent, "Share"));
            } else {
                // imageUrl is relative to the current game folder; if it does not decode as a
                // bitmap, nothing is shared and no event is sent.
                shareUrl = gameDir + "/" + jsonObj.getString("imageUrl");
                Bitmap img = BitmapFactory.decodeFile(shareUrl);
                if (img == null) {
                    return;
                }
                // insertImage stores a copy in the shared media store and returns its content URI
                // string, or null when it cannot be stored.
                String imagePath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), img, null, null);
                if (imagePath != null) {
                    Uri uri = Uri.parse(imagePath);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, jsonObj.getString("title"));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                } else {
                    // Fallback when the image could not be stored: shares the title as subject and
                    // the web page as text.
                    Intent textIntent = new Intent();
                    textIntent.setAction(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");

                    textIntent.putExtra(Intent.EXTRA_SUBJECT, jsonObj.getString("title"));
                    textIntent.putExtra(Intent.EXTRA_TEXT, this.baseUrl + urlSuffix);
                    activity.startActivity(Intent.createChooser(textIntent, "Share"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIsLoginResult(boolean login) {
        Log.d(logTag, "isLogin: " + login);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("isLogin", login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (login) {
            webView.post(new JsEventTask("onIsLoginSucc", jsonObj));
        } else {
            webView.post(new JsEventTask("onIsLoginFail", jsonObj));
        }
    }

    @Override
    public void onLoginResult(boolean succ, JSONObject data) {
        if (succ) {
            webView.post(new JsEventTask("onLoginSucc", data));
        } else {
            webView.post(new JsEventTask("onLoginFail", data));
        }
    }

    @Override
    public void onAdsLoaded(String unitId) {
        super.onAdsLoaded(unitId);
        JSONObject param = new JSONObject();
        try {
            param.put("unit_id", unitId);
            webView.post(new JsEventTask("onAdsLoad", param));
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
    }

    @Override
    public void onAdsError(String unitId, int errorCode, String msg) {
        super.onAdsError(unitId, errorCode, msg);
        JSONObject param = new JSONObject();
        try {
            param.put("unit_id", unitId);
            param.put("code", errorCode);
            param.put("msg", msg);
            webView.post(new JsEventTask("onAdsError", param));
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
    }

    @Override
    public void onAdsShow(String unitId) {
        super.onAdsShow(unitId);
    }

    @Override
    public void onAdsClick(String unitId) {
        super.onAdsClick(unitId);
        JSONObject param = new JSONObject();
        try {
            param.put("unit_id", unitId);
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
    }

    @Override
    public void onAdsClose(String unitId, boolean complete) {
        super.onAdsClose(unitId, complete);
        JSONObject param = new JSONObject();
        try {
            param.put("unit_id", unitId);
            param.put("isComplete", complete);
            webView.post(new JsEventTask("onAdsClose", param));
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
        setupWindowFlags();
    }

    @Override
    public void onAdsResize(String unitId, int w, int h) {
        super.onAdsResize(unitId, w, h);
        JSONObject param = new JSONObject();
        try {
            param.put("unit_id", unitId);
            param.put("width", w);
            param.put("height", h);
            webView.post(new JsEventTask("onAdsResize", param));
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
    }

    @Override
    public void onPayItemResult(String itemId, boolean succ, String msg) {
        Log.d(logTag, "payItem :" + itemId + " succ: " + succ + " msg: " + msg);
        JSONObject param = new JSONObject();
        try {
            param.put("item_id", itemId);
            param.put("succ", succ);
            param.put("msg", msg);
            webView.post(new JsEventTask("onPayItemResp", param));
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
    }

    @Override
    public void onPayNotice(String evtName, String itemId, boolean succ, String msg) {
        Log.d(logTag, "payNotice :" + evtName + ";" + itemId + " succ: " + succ + " msg: " + msg);
        JSONObject param = new JSONObject();
        try {
            param.put("evt_name", evtName);
            param.put("item_id", itemId);
            param.put("succ", succ);
            param.put("msg", msg);
            webView.post(new JsEventTask("onPayNotice", param));
        } catch (Exception e) {
            Log.e(logTag, "param put error");
        }
    }

    @JavascriptInterface
    public String createBannerAd(String param) throws JSONException {
        Log.d(logTag, "createBannerAd :" + param);
        JSONObject dataObj = new JSONObject(param);

        String unitId = (String) dataObj.get("unit_id");
        AdUnit adUnit = adsFactory.createBannerAd(this, unitId);
        if (adUnit != null) {
            adUnits.put(unitId, adUnit);
            dataObj.put("succ", true);
            dataObj.put("msg", "create succ!");
        } else {
            dataObj.put("succ", false);
            dataObj.put("msg", "not support!");
        }
        return dataObj.toString();
    }

    @JavascriptInterface
    public String createInterstitialAd(String param) throws JSONException {
        Log.d(logTag, "createInterstitialAd :" + param);
        JSONObject dataObj = new JSONObject(param);

        String unitId = (String) dataObj.get("unit_id");
        AdUnit adUnit = adsFactory.createInterstitialAd(this, unitId);
        if (adUnit != null) {
            adUnits.put(unitId, adUnit);
            dataObj.put("succ", true);
            dataObj.put("msg", "create succ!");
        } else {
            dataObj.put("succ", false);
            dataObj.put("msg", "not support!");
        }
        return dataObj.toString();
    }

    @JavascriptInterface
    public String createRewardAd(String param) throws JSONException {
        Log.d(logTag, "createRewardAd :" + param);
        JSONObject dataObj = new JSONObject(param);

        String unitId = (String) dataObj.get("unit_id");
        AdUnit adUnit = adsFactory.createRewardAd(this, unitId);
        if (adUnit != null) {
            adUnits.put(unitId, adUnit);
            dataObj.put("succ", true);
            dataObj.put("msg", "create succ!");
        } else {
            dataObj.put("succ", false);
            dataObj.put("msg", "not support!");
        }
        return dataObj.toString();
    }

    /**
     * Has no effect for an unknown id; otherwise the factory destroys the unit before the map
     * forgets it.
     */
    public final void destroyAd(String unitId) {
        final AdUnit adUnit = adUnits.get(unitId);
        if (adUnit != null) {
            adsFactory.destroyAd(adUnit);
            adUnits.remove(unitId);
        }
    }

    /**
     * Copies the keys into a Vector first, so the loop runs over a fixed snapshot while destroyAd
     * removes entries. An exception from any destroy ends the loop and is ignored, and the later
     * units stay in the map.
     */
    public final void destroyAllAds() {
        try {
            if (adUnits != null) {
                Vector<String> ids = new Vector<>();

                Set<String> keys = adUnits.keySet();
                for (String id : keys) {
                    ids.add(id);
                }

                int count = ids.size();

                for (int i = 0; i < count; i++) {
                    String unitId = ids.get(i);
                    destroyAd(unitId);
                }
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public String destroyAds(String param) throws JSONException {
        Log.d(logTag, "destroyAds :" + param);
        JSONObject dataObj = new JSONObject(param);

        String unitId = (String) dataObj.get("unit_id");
        destroyAd(unitId);
        return param;
    }

    public final void releaseAllAds() {
        destroyAllAds();
    }

    @JavascriptInterface
    public String hideAds(String param) throws JSONException {
        Log.d(logTag, "hideAds :" + param);
        JSONObject dataObj = new JSONObject(param);

        String unitId = (String) dataObj.get("unit_id");
        AdUnit adUnit = adUnits.get(unitId);
        if (adUnit != null) {
            adUnit.hide();
        }
        return param;
    }

    @JavascriptInterface
    public String loadAds(String param) throws JSONException {
        Log.d(logTag, "loadAds :" + param);
        JSONObject dataObj = new JSONObject(param);

        String unitId = (String) dataObj.get("unit_id");
        AdUnit adUnit = adUnits.get(unitId);
        if (adUnit != null) {
            adUnit.load();
        }
        return param;
    }

    @JavascriptInterface
    public void navigateToMiniGame(String param) throws JSONException {
        Log.d(logTag, "navigateToMiniGame :" + param);
        final JSONObject jsonObj = new JSONObject(param);
        String[] appIdParts = ((String) jsonObj.get("appId")).split(":");
        String appType = appIdParts[0];
        final String target = appIdParts[1];

        if (appType.equals("m")) {
            // JS interface calls arrive on a background thread, so the load and its reply are
            // queued to the WebView thread. The reply echoes the request object.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (loadMiniGame(target)) {
                        webView.post(new JsEventTask("onNavigateToMiniGameSucc", jsonObj));
                    } else {
                        webView.post(new JsEventTask("onNavigateToMiniGameFail", jsonObj));
                    }
                }
            });
        } else if (appType.equals("n")) {
            // Only the first two '/'-separated parts are used, so a path with more segments keeps
            // just its first one.
            String[] storeTarget = target.split("/");
            openStorePage(storeTarget[0], storeTarget[1]);
        } else if (appType.equals("p")) {
            if (target.equals("moregame")) {
                openMoreGames();
            }
        }
    }

    /**
     * Tries the market: URI for pkgName; if no app handles it, opens baseUrl + gamePath in a
     * browser.
     */
    public void openStorePage(String pkgName, String gamePath) {
        try {
            String marketUrl = "market://details?id=" + pkgName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            String pageUrl = this.baseUrl + gamePath;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pageUrl));
            activity.startActivity(intent);
        }
    }

    public void openMoreGames() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(baseUrl));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void getSystemInfo(String param) throws JSONException {
        Log.d(logTag, "getSystemInfo :" + param);
        int screenW = 0, screenH = 0;
        Map<String, Integer> screenSize = this.getScreenSize();
        if (screenSize != null) {
            screenW = screenSize.get("w");
            screenH = screenSize.get("h");
        }

        String brand = Build.BRAND;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        String lang = Locale.getDefault().getLanguage();

        JSONObject resultObj = new JSONObject();
        resultObj.put("screenWidth", screenW);
        resultObj.put("screenHeight", screenH);
        resultObj.put("brand", brand);
        resultObj.put("model", model);
        resultObj.put("platform", "android");
        resultObj.put("version", sdkVersion);
        resultObj.put("pkgName", packageName);
        resultObj.put("channel", channel);
        resultObj.put("lang", lang);
        resultObj.put("statusH", this.getStatusBarHeight(activity));

        //add provider support info
        resultObj.put("accountSupport", accountProvider != null);
        resultObj.put("paySupport", payProvider != null);
        resultObj.put("adsSupport", adsFactory != null);
        // Sent as a plain string using single quotes, not as a nested JSON object, so JS must
        // parse it itself.
        String adsType =
                "{" +
                        "'banner':['admob', 'facebook', 'huawei'], " +
                        "'interstitial':['admob', 'facebook', 'huawei'], " +
                        "'reward':['admob', 'facebook', 'huawei']" +
                        "}";
        resultObj.put("adsSupportType", adsType);

        webView.post(new JsEventTask("onGetSystemInfoComplete", resultObj));
    }

    @JavascriptInterface
    public String showAds(String param) throws JSONException {
        Log.d(logTag, "showAds :" + param);
        JSONObject dataObj = new JSONObject(param);
        String unitId = (String) dataObj.get("unit_id");
        AdUnit adUnit = adUnits.get(unitId);
        if (adUnit != null) {
            adUnit.show();
        }
        return param;
    }

    /*
     * 通用的JS调本地函数接口, 在一个方法里通过函数名区分功能
     */
    @JavascriptInterface
    public void useNativeFunction(String param) throws JSONException {
        // Expects a string "func" and an object "param"; any other type for "param" throws to the
        // caller.
        Log.d(logTag, "useNativeFunction :" + param);
        JSONObject dataObj = new JSONObject(param);
        String functionName = (String) dataObj.get("func");
        JSONObject functionParam = (JSONObject) dataObj.get("param");

        JSONObject result = callNativeFunction(functionName, functionParam);
        webView.post(new JsEventTask("onUseNativeFunctionComplete", result));
    }

    /*
     * 供开发者扩展的本地函数入口, 默认原样返回参数
     */
    public JSONObject callNativeFunction(String functionName, JSONObject param) {
        // Subclasses override this to add named functions; its return value becomes the payload of
        // onUseNativeFunctionComplete.
        return param;
    }

    @JavascriptInterface
    public void showDialog(String param) throws JSONException {
        Log.d(logTag, "showDialog :" + param);
        final JSONObject dataObj = new JSONObject(param);
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle((String) dataObj.get("title"));
                    builder.setMessage((String) dataObj.get("content"));
                    builder.setPositiveButton(dataObj.getString("confirmText"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击“确认”后的操作
                            try {
                                JSONObject rslt = new JSONObject();
                                rslt.put("seqIdx", dataObj.get("seqIdx"));
                                rslt.put("button", "ok");
                                webView.post(new JsEventTask("onShowDialogComplete", rslt));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    String cancel = dataObj.getString("cancelText");
                    if (cancel.length() > 0) {
                        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击”返回“后的操作
                                try {
                                    JSONObject rslt = new JSONObject();
                                    rslt.put("seqIdx", dataObj.get("seqIdx"));
                                    rslt.put("button", "cancel");
                                    webView.post(new JsEventTask("onShowDialogComplete", rslt));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // The buttons are looked up only after show(), because the dialog creates its
                    // button views when it is shown.
                    Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    confirm.setTextColor(Color.BLUE);
                    cancelBtn.setTextColor(Color.BLUE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Short means 40 ms and long means 400 ms.
     */
    public void vibrate(boolean shortVibrate) {
        if (shortVibrate) {
            vibrateFor(40);
        } else {
            vibrateFor(400);
        }
    }

    /**
     * No vibration happens when the system returns no vibrator service.
     */
    public void vibrateFor(int milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    @JavascriptInterface
    public void vibrateDevice(String param) {
        Log.d(logTag, "vibrateDevice :" + param);
        try {
            JSONObject jsonObj = new JSONObject(param);
            boolean shortVibrate = (boolean) jsonObj.get("short");
            vibrate(shortVibrate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void login(String param) {
        Log.d(logTag, "login :" + param);
        if (accountProvider == null) {
            return;
        }
        accountProvider.login();
    }

    @JavascriptInterface
    public void isLogin(String param) {
        Log.d(logTag, "isLogin:");
        if (accountProvider == null) {
            return;
        }
        accountProvider.checkLogin();
    }

    /**
     * Passes every result to both providers; each one decides from requestCode whether the result
     * is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (accountProvider != null) {
            accountProvider.onActivityResult(requestCode, resultCode, data);
        }
        if (payProvider != null) {
            payProvider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
