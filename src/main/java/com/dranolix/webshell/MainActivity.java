/*
 * Hosts an H5 game inside a WebView that is gated by the OUniApi account SDK. onCreate reads the
 * game URL and a decrypted signing key from assets and inflates the layout, then asks the SDK to
 * authorize. On success, authCallBack registers logout and switch handling and opens the SDK login
 * after 500 ms. A successful login creates the WebView, loads the base URL with signed user
 * parameters appended, and may show the speed float. The page calls back through the YLH5Interface
 * bridge for pay, role reports and logout, and showSource turns a finished page's body into a
 * warning dialog. These callbacks share baseURL, key, the current WebView and the dialog field,
 * and the lifecycle methods forward to OUniApi.
 */
package com.dranolix.webshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.gamesdk.callback.OUniAuthCallBack;
import com.dranolix.gamesdk.callback.OUniExitCallBack;
import com.dranolix.gamesdk.callback.OUniLoginCallBack;
import com.dranolix.gamesdk.callback.OUniLogoutCallBack;
import com.dranolix.gamesdk.callback.OUniPayCallBack;
import com.dranolix.gamesdk.model.params.OUniPayParams;
import com.dranolix.gamesdk.model.params.OUniRoleInfo;
import com.dranolix.gamesdk.model.params.OUniUserInfo;
import com.dranolix.webshell.gif.GifView;
import com.dranolix.webshell.speed.ActionCallBack;
import com.dranolix.webshell.speed.FloatWindowManager;
import com.dranolix.webshell.tool.AESHelper;
import com.dranolix.webshell.tool.Md5Util;
import com.dranolix.webshell.tool.ResUtils;
import com.dranolix.webshell.tool.ScreenUtil;
import com.dranolix.webshell.utils.QCWebViewClient;
import com.dranolix.webshell.utils.X5WebView;

import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端入口类
 * 通过修改assets目录下的H5Setting.ini中GameURL的参数可以打指定地址的H5包
 *
 * H5 启动地址修改 assets目录下的H5Setting.ini中GameURL的参数
 */

public class MainActivity extends Activity {

    /**
     * Holds the last warning dialog created by MyHandler. The switch and logout callbacks and the
     * dialog's own button dismiss it and reset the field to null.
     */
    private AlertDialog dialog; //提示dialog

    /**
     * Created in addwebView after each successful login and set back to null by deleteWebView and
     * onDestroy. Code that can run with no session loaded checks it for null first.
     */
    private X5WebView mX5WebView;
    /**
     * Parent that addwebView inserts the WebView into at index 0. It also carries the background
     * image.
     */
    private LinearLayout mLayoutWeb;
    /**
     * Loading overlay, made visible on login success and hidden again by onPageFinished.
     */
    private RelativeLayout mLayoutLoad;

    /**
     * Shown whenever no session is loaded, which is before login and after a logout or switch. Its
     * postDelayed also serves as a main-thread timer for the delayed login calls.
     */
    private ImageView mIvBackground; // 背景图片
    private ImageView mIvLoad; // 加载页面背景图片
    private GifView mGifViewLoad; // 加载页面中加载动画

    /**
     * Filled from GameURL in H5Setting.ini. It stays empty if the asset or the key is missing,
     * because the resulting exception is caught in initParamsAndScreen.
     */
    private String baseURL = ""; // H5游戏初始url
    /**
     * Decrypted from PKey in ouni_config.info and appended last to the strings hashed by
     * getUserGameUrl and isPaySignVaild. It stays empty if reading or decrypting fails.
     */
    private String key = ""; // 通讯密钥


    /**
     * sdk登陆成功回调
     */
    private OUniLoginCallBack mYlLoginCallBack = new OUniLoginCallBack() {
        // On success the background hides and the web container and loading overlay show together,
        // so the overlay covers the page until its first onPageFinished.
        @Override
        public void onLoginSuccess(OUniUserInfo userInfo) {
            mIvBackground.setVisibility(View.GONE);
            mLayoutWeb.setVisibility(View.VISIBLE);
            mLayoutLoad.setVisibility(View.VISIBLE);

            // 添加webview
            addwebView();
            // The URL is built after addwebView has attached the clients and settings, so the
            // first load already runs with JavaScript and the bridge enabled.
            String url = getUserGameUrl(baseURL);
            mX5WebView.loadUrl(url);

            // 是否加载加速器
            if (userInfo.getH5SpeedConfig() != null && userInfo.getH5SpeedConfig().getStatus() == 1) {
                // The float is shown only when the login result carries a speed config whose
                // status is exactly 1. Its min and max are passed on as the bounds of the speed
                // control.
                loadSpeedLogo(userInfo.getH5SpeedConfig().getMin(), userInfo.getH5SpeedConfig().getMax());
            }
        }

        @Override
        public void onLoginFailed() {

        }

        @Override
        public void onLoginCanceled() { // 取消登录
            // Cancelling does not end the flow: login is reopened 250 ms later on the main thread,
            // so the user is offered login again.
            mIvBackground.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OUniApi.login(MainActivity.this, mYlLoginCallBack);
                }
            }, 250);
        }
    };

    /**
     * webviewCallBack
     */

    QCWebViewClient webViewClient = new QCWebViewClient() {

        // Passes every request through unchanged.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // YLH5Interface交出会话并可支付，只有游戏站点的页面留在webview中，其他站点交给系统打开
            Uri target = Uri.parse(url), game = Uri.parse(baseURL);
            // Compares scheme and authority (host, port and any user info) but not path or query.
            // For example, a link to the game host on a different port has a different authority,
            // so it leaves the WebView.
            if (TextUtils.equals(target.getScheme(), game.getScheme()) && TextUtils.equals(target.getAuthority(), game.getAuthority())) {
                // Returning false lets the WebView load the game-site page itself.
                return false;
            }
            try {
                // Other hosts or schemes are handed to an external app. If no app accepts the
                // intent, the URL is only logged, and returning true still keeps the WebView from
                // loading it.
                startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (ActivityNotFoundException e) {
                Log.e("TAG", "no app opens " + url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fires for each finished page load, so each load hides the navigation bar again and
            // swaps the overlay for the web content.
            hideNavigationBar();
            mLayoutWeb.setVisibility(View.VISIBLE);
            mLayoutLoad.setVisibility(View.GONE);
            // Sends the body's innerHTML to showSource through the bridge. Only a body that parses
            // as a JSON object leads to a dialog there.
            view.loadUrl("javascript:window.YLH5Interface.showSource(document.getElementsByTagName('body')[0].innerHTML);");
        }
    };

    /**
     * 加载加速器浮标
     */
    private void loadSpeedLogo(double min, double max) {
        // The float reports the chosen speed, which is passed to the WebView's timer hook. The
        // null check covers a report that arrives after the WebView was removed, because onSwitch
        // deletes the WebView without releasing the float.
        FloatWindowManager.getInstance().showLogoFloatView(MainActivity.this, min, max, new ActionCallBack() {
            @Override
            public void onActionResult(double speed) {
                Log.i("TAG", "speed:" + speed);
                if (mX5WebView != null) {
                    mX5WebView.setQCTimerHookSpeed(speed, null);
                }
            }
        });
    }

    /**
     * onRequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results so the SDK can finish its own requests.
        OUniApi.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which initParamsAndScreen calls
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        OUniApi.onCreate(this); // 游戏创建

        // Order matters: initParamsAndScreen sets the content view, and initView's findViewById
        // calls would return null before it.
        initParamsAndScreen();
        initView();
        // 游戏授权
        OUniApi.auth(this, null, new authCallBack());
        hideNavigationBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("TAG", "onKeyDown:" + keyCode);
        // Back is taken over only once the SDK reports authorization, and then it shows the SDK
        // exit flow. Before that the default handling runs and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && OUniApi.isAuth()) {
            OUniApi.exit(this, new OUniExitCallBack() {
                @Override
                public void onExit() {
                    System.out.println("游戏退出了");
                    finish();
                    // After finish, the process is killed so no SDK or WebView state survives the
                    // exit.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        OUniApi.onPause(this);
        // Keeping the screen on is limited to the foreground, set in onResume and cleared here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideNavigationBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OUniApi.onResume(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Re-hides the navigation bar on return, since the system can show it again while paused.
        hideNavigationBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        OUniApi.onStart(this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        OUniApi.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OUniApi.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OUniApi.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OUniApi.onActivityResult(MainActivity.this, requestCode, resultCode, data);
    }

    /**
     * 销毁回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mX5WebView != null) {
            // Teardown repeats most of deleteCache, but unlike deleteWebView it keeps cookies and
            // the webview database files.
            WebIconDatabase.getInstance().close();

            mX5WebView.setVisibility(View.GONE);
            mX5WebView.stopLoading();
            mX5WebView.clearFormData();
            mX5WebView.clearCache(true);
            mX5WebView.clearHistory();
            mX5WebView.clearView();
            mX5WebView.removeAllViews();
            // The WebView is detached from its parent before destroy is called.
            mLayoutWeb.removeView(mX5WebView);
            mX5WebView.destroy();
            mX5WebView = null;
        }

        // The SDK is notified last, after the WebView is gone.
        OUniApi.onDestroy(this);
    }

    /**
     * 设置全屏窗口
     */
    public void setFullScreenWindowLayout(Window window) {
        // Any Throwable is swallowed, so an API that is missing on an older platform, such as
        // setStatusBarColor before API 21, leaves the window partly configured instead of
        // crashing.
        try {
            //布局延伸到状态栏区域
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态栏背景色设为黑色
            window.setStatusBarColor(Color.BLACK);
            // Cutout mode exists from API 28. SHORT_EDGES lets content draw into a display cutout
            // on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } catch (Throwable tr) {
            //忽略
        }
    }

    /**
     * Reads two asset files and then inflates the layout. Each read has its own try, so a failure
     * in one leaves its field empty without stopping the other or the layout.
     */
    private void initParamsAndScreen() {
        InputStream is = null;
        try {
            Properties properties = new Properties();
            is = getResources().getAssets().open("H5Setting.ini");
            properties.load(is);
            // Properties.get returns null for a missing GameURL, so toString throws and the catch
            // leaves baseURL empty.
            baseURL = properties.get("GameURL").toString();

        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 读取游戏配置信息
        try {
            InputStream open = getAssets().open("ouni_config.info");
            // The whole asset is read with a single read call into a buffer sized by available().
            int size = open.available();
            byte[] b = new byte[size];
            open.read(b);
            open.close();
            String s = new String(b, "UTF-8");
            JSONObject jsonObject = new JSONObject(s);
            String p_key_base64 = jsonObject.getString("PKey");
            // The PKey value is Base64 text that AESHelper turns into the key used for every MD5
            // signature in this class.
            key = AESHelper.aesDecrypt(p_key_base64);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout is looked up by name at runtime through getIdentifier, which returns 0 if no
        // layout of that name exists.
        setContentView(getResources().getIdentifier("main_layout", "layout", getPackageName()));
        // 设置全屏窗口
        setFullScreenWindowLayout(getWindow());
    }

    /**
     * 隐藏虚拟按键
     */
    public void hideNavigationBar() {
        // HIDE_NAVIGATION on its own is cleared by the first touch. IMMERSIVE_STICKY keeps the bar
        // hidden and lets a swipe show it only briefly. The flags are reapplied from onCreate,
        // onPause, onResume and onPageFinished because the system can reset them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * All views are resolved by name and need setContentView to have run first, which onCreate
     * ensures.
     */
    private void initView() {
        mLayoutLoad = findViewById(getResources().getIdentifier("layout_loading", "id", getPackageName()));
        mIvLoad = findViewById(getResources().getIdentifier("iv_loading_background", "id", getPackageName()));
        mGifViewLoad = findViewById(getResources().getIdentifier("gif_loading", "id", getPackageName()));
        mIvLoad.setImageDrawable(ResUtils.getAssetsDrawable(this, "H5Background.png"));
        // 46 dp is converted to pixels and used as both width and height of the loading animation.
        int px = ScreenUtil.dip2px(this, 46);
        mGifViewLoad.setShowDimension(px, px);
        mGifViewLoad.setGifImage(ResUtils.getAssetsInputStream(this, "H5Loading.gif"));

        mIvBackground = findViewById(getResources().getIdentifier("iv_background", "id", getPackageName()));
        mLayoutWeb = findViewById(getResources().getIdentifier("layout_web", "id", getPackageName()));

        mIvBackground.setImageDrawable(ResUtils.getAssetsDrawable(this, "H5Background.png"));
        // The same H5Background.png asset is used for the loading page, the full-screen background
        // and the web container.
        mLayoutWeb.setBackgroundDrawable(ResUtils.getAssetsDrawable(this, "H5Background.png"));
    }


    /**
     * 拼接用户登录参数
     */
    private String getUserGameUrl(String url) {
        String username = OUniApi.getUserName();
        // time is Unix seconds. sign is the lowercase MD5 of "android" + time + username + key.
        // For example, user alice at time 1234 hashes "android1234alice" followed by the key.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String token = OUniApi.getToken();
        String platform = "android";
        String sign = Md5Util.MD5(platform + time + username + key).toLowerCase();
        // A missing '?' yields "?username=alice&os=android&time=1234&token=…&sign=…", and any
        // existing '?' makes the parameters start with '&'. username and token are URL-encoded in
        // the query but hashed raw.
        if (url.lastIndexOf("?") < 0) { // 如果未找到后缀参数则使用"?"
            return url + "?username=" + Uri.encode(username) + "&os=" + platform + "&time=" + time + "&token=" + Uri.encode(token) + "&sign=" + sign;
        } else {
            return url + "&username=" + Uri.encode(username) + "&os=" + platform + "&time=" + time + "&token=" + Uri.encode(token) + "&sign=" + sign;
        }
    }

    /**
     * 支付验签
     */
    public boolean isPaySignVaild(String sign, String username, String price, String roleName, String orderId) {
        // The signature is the lowercase MD5 of username + price + roleName + orderId + key,
        // compared with equals, so the comparison is case-sensitive and an uppercase sign does not
        // match.
        String newSign = Md5Util.MD5(username + price + roleName + orderId + key).toLowerCase();
        return newSign.equals(sign);
    }

    /**
     * 初始化webview
     */
    private void initWebSetting() {
        // Called at the end of addwebView, before the first loadUrl, so these settings apply from
        // the first page.
        WebSettings webSetting = mX5WebView.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        String userAgent = webSetting.getUserAgentString();
        // Appends the marker ";H5toSDK" to the default user agent, which the page and its server
        // see on each request.
        webSetting.setUserAgentString(userAgent + ";H5toSDK");
        webSetting.setAllowFileAccess(true);// 设置可以访问文件
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Database and geolocation storage go in private app directories created by getDir.
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setAllowContentAccess(true);//是否允许在WebView中访问内容URL
        webSetting.setAllowFileAccessFromFileURLs(true); // 允许file URL中的脚本访问其他file URL
        webSetting.setDatabaseEnabled(true);

        // 同步cookie
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.getInstance throws if createInstance has not been called first, which
        // is why the two calls come in this order.
        CookieSyncManager.getInstance().sync();
        // The Safe Browsing setter exists from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(false);
        }
        webSetting.setBlockNetworkImage(false);
        // Compatibility mode lets a secure page load some insecure subresources, such as images.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 动态加载webview
     */
    public void addwebView() { // 添加webview
        // A fresh WebView is made for each login. The previous one is destroyed by deleteWebView
        // on logout or switch.
        mX5WebView = new X5WebView(this);

        // webview 全屏显示
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mX5WebView.setLayoutParams(layoutParams);
        // Index 0 places the WebView beneath any other children of the container.
        mLayoutWeb.addView(mX5WebView, 0);

        // The chrome client only logs JavaScript dialogs and leaves their handling to the default
        // implementation.
        mX5WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView paramWebView, int paramInt) {
                super.onProgressChanged(paramWebView, paramInt);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                System.out.println("onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                System.out.println("onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                System.out.println("onJsPrompt");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        mX5WebView.setWebViewClient(webViewClient);
        // The name YLH5Interface must match the javascript: call in onPageFinished. Annotated
        // bridge methods run on a WebView background thread, which is why the UI and SDK calls
        // below are moved with runOnUiThread.
        mX5WebView.addJavascriptInterface(new InJavaScriptYLH5Interface(), "YLH5Interface");
        initWebSetting();
    }

    /**
     * 删除webview
     */
    public void deleteWebView() {
        // Returns at once when no WebView exists, so onSwitch and onLogoutSuccess can both call
        // it.
        if (mX5WebView == null) {
            return;
        }
        // deleteCache dereferences mX5WebView, so it runs only after the null guard and before the
        // field is cleared.
        deleteCache();
        mLayoutWeb.removeView(mX5WebView);
        mX5WebView.destroy();
        mX5WebView = null;
    }

    /**
     * 删除webview缓存
     */
    private void deleteCache() {
        mX5WebView.stopLoading();
        mX5WebView.clearFormData();
        mX5WebView.clearCache(true);
        mX5WebView.clearHistory();
        mX5WebView.clearView();
        mX5WebView.removeAllViews();
        CookieSyncManager.createInstance(this);
        // Removes the cookies of every site, so the next session's WebView starts with none.
        CookieManager.getInstance().removeAllCookie();
        WebIconDatabase.getInstance().close();
        // deleteDatabase removes the named files from the app's database directory and simply
        // returns false if they are absent.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    /**
     * 鉴权回调 具体属性 参考回调参数
     */
    class authCallBack implements OUniAuthCallBack {
        @Override
        public void onAuthSuccess() {
            //注册切换/注销回调
            OUniApi.registerLogoutCallBack(new OUniLogoutCallBack() {
                @Override
                public void onSwitch() {
                    // onSwitch returns to the background and destroys the WebView. It neither
                    // releases the float windows nor starts login itself.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    mIvBackground.setVisibility(View.VISIBLE);
                    mLayoutWeb.setVisibility(View.GONE);
                    deleteWebView();
                }

                @Override
                public void onLogoutSuccess() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    // 注销账号
                    mIvBackground.setVisibility(View.VISIBLE);
                    mLayoutWeb.setVisibility(View.GONE);
                    // Unlike onSwitch, logout also releases the float windows and reopens login
                    // 500 ms after the WebView is gone.
                    FloatWindowManager.getInstance().releaseAllViews();
                    deleteWebView();

                    mIvBackground.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //注销成功切账号弹出账号登录界面
                            OUniApi.login(MainActivity.this, mYlLoginCallBack);
                        }
                    }, 500);
                }

                @Override
                public void onLogoutFail() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });

            // The first login opens 500 ms after authorization, posted to the main thread.
            mIvBackground.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 用户成功授权，可以调用登录接口了
                    OUniApi.login(MainActivity.this, mYlLoginCallBack);
                }
            }, 500);
        }

        @Override
        public void onAuthFailed() {
            // Authorization failure only shows a toast; nothing here retries it.
            Toast.makeText(MainActivity.this, "应用初始化失败，请退出游戏后重新启动游戏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注入js方法&回调
     */
    public class InJavaScriptYLH5Interface {

        InJavaScriptYLH5Interface() {
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void login() {
            // Logs the account out through the SDK and drops the float windows. Logging in again
            // then happens through the registered onLogoutSuccess, which reopens login.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OUniApi.logoutAccount();
                    FloatWindowManager.getInstance().releaseAllViews();
                }
            });
        }


        /**
         * 充值支付
         */
        @JavascriptInterface
        public void pay(
                final String userName,
                final String amount,
                final String orderId,
                final String gameName,
                final String roleId,
                final String roleName,
                final String serverId,
                final String serverName,
                final String productName,
                final String productDesc,
                final String productId,
                final String extra,
                final String sign
        ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fields are checked in a fixed order, and the first empty or invalid one
                    // shows its toast and returns before any pay call.
                    try {
                        if (TextUtils.isEmpty(userName)) {
                            Toast.makeText(MainActivity.this, "支付账号不得为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The amount must parse and exceed 0.01: "0.01" is rejected and "0.02"
                        // accepted. A non-numeric amount throws, which lands in the catch below.
                        if (TextUtils.isEmpty(amount) || (Double.parseDouble(amount) <= 0.01)) {
                            Toast.makeText(MainActivity.this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(serverName)) {
                            Toast.makeText(MainActivity.this, "请输入正确的服务器区服名称", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(serverId)) {
                            Toast.makeText(MainActivity.this, "请输入正确的服务器区服id", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(roleName)) {
                            Toast.makeText(MainActivity.this, "请输入正确的玩家游戏角色名", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(roleId)) {
                            Toast.makeText(MainActivity.this, "请输入正确的玩家游戏角色id", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(orderId)) {
                            Toast.makeText(MainActivity.this, "请输入正确的订单号", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(productName)) {
                            Toast.makeText(MainActivity.this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(productDesc)) {
                            Toast.makeText(MainActivity.this, "商品描述不得为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(extra)) {
                            Toast.makeText(MainActivity.this, "扩展信息不得为空", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // amount is parsed a second time here. The earlier check guarantees it
                        // parses.
                        OUniPayParams params = new OUniPayParams();
                        params.setUserName(userName); //支付账号
                        params.setAmount(Double.parseDouble(amount)); //支付金额
                        params.setOrderId(orderId); //订单号
                        params.setRoleName(roleName); //角色名称
                        params.setRoleId(roleId); //游戏内角色ID
                        params.setProductName(productName); //商品名称
                        params.setProductDesc(productDesc); //商品描述
                        params.setGameServerName(serverName); //区服名称
                        params.setGameServerId(serverId); //区服id
                        params.setExtra(extra); //扩展信息
                        if (!TextUtils.isEmpty(gameName)) {
                            params.setProductId(gameName);
                        }

                        // The outcome is only shown as a toast; nothing is reported back to the
                        // page.
                        OUniApi.pay(MainActivity.this, params, new OUniPayCallBack() {
                            @Override
                            public void onPaySuccess() {
                                Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPayFailed() {
                                Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPayCancel() {
                                Toast.makeText(MainActivity.this, "退出支付", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPayChecking() {
                                Toast.makeText(MainActivity.this, "支付检查中", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        // Any exception in the block, not only a bad number, shows this
                        // numeric-amount toast.
                        Toast.makeText(MainActivity.this, "充值金额必须为数值类型", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        /**
         * 获取用户名
         */
        @JavascriptInterface
        public String getUserName() {
            // Returns directly on the bridge thread without switching threads.
            return OUniApi.getUserName();
        }

        /**
         * 获取token
         */
        @JavascriptInterface
        public String getToken() {
            return OUniApi.getToken();
        }

        /**
         * 注销账号
         */
        @JavascriptInterface
        public void logout() {
            // Unlike login(), this does not release the float windows; onLogoutSuccess does that
            // once the SDK confirms.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OUniApi.logoutAccount();
                }
            });
        }


        @JavascriptInterface
        public void submitUserRole(final String userName, final String roleId, final String roleName, final String serverId, final String serverName,
                                   final String roleLevel) {
        }


        /**
         * 上报游戏角色相关属性
         */
        @JavascriptInterface
        public void submitRoleInfo(
                final String roleData
        ) {
            // Parses a JSON object. Missing keys fall back to defaults, "1" for the
            // numeric-looking fields, and this method runs on the bridge thread without posting to
            // the UI thread.
            try {
                if (TextUtils.isEmpty(roleData)) {
                    Log.d("tag", "submitRoleInfo is null:");
                    return;
                }
                final JSONObject jsonObject = new JSONObject(roleData);
                // getString turns non-string values into text, so "roleid":42 yields "42".
                final String userName = jsonObject.has("username") ? jsonObject.getString("username") : "";
                final String roleId = jsonObject.has("roleid") ? jsonObject.getString("roleid") : "";
                final String roleName = jsonObject.has("rolename") ? jsonObject.getString("rolename") : "";
                final String serverId = jsonObject.has("serverId") ? jsonObject.getString("serverId") : "1";
                final String serverName = jsonObject.has("serverName") ? jsonObject.getString("serverName") : "";
                final String roleLevel = jsonObject.has("roleLevel") ? jsonObject.getString("roleLevel") : "1";
                // getInt also accepts numeric strings such as "2". If datatype is absent it
                // defaults to 3.
                int dataType = jsonObject.has("datatype") ? jsonObject.getInt("datatype") : 3;
                final String balance = jsonObject.has("balance") ? jsonObject.getString("balance") : "1";
                final String vipLevel = jsonObject.has("vipLevel") ? jsonObject.getString("vipLevel") : "1";
                final String rolePower = jsonObject.has("rolePower") ? jsonObject.getString("rolePower") : "1";
                final String roleGender = jsonObject.has("roleGender") ? jsonObject.getString("roleGender") : "男";
                final String professionId = jsonObject.has("professionId") ? jsonObject.getString("professionId") : "";
                final String profession = jsonObject.has("profession") ? jsonObject.getString("profession") : "";
                final String onLineState = jsonObject.has("onLineState") ? jsonObject.getString("onLineState") : "1";
                final String country = jsonObject.has("country") ? jsonObject.getString("country") : "";
                final String towerLevel = jsonObject.has("towerLevel") ? jsonObject.getString("towerLevel") : "";
                final String roleCoord = jsonObject.has("roleCoord") ? jsonObject.getString("roleCoord") : "";
                final String roleIP = jsonObject.has("roleIP") ? jsonObject.getString("roleIP") : "";

                // H5上报的datatype转换为sdk的上报类型
                int submitType;
                // H5 types 1 to 4 map to SDK types 0 to 3 and any other value maps to 4. For
                // example, an absent datatype gives 3, which becomes 2.
                switch (dataType) {
                    case 1:
                        submitType = 0;
                        break;
                    case 2:
                        submitType = 1;
                        break;
                    case 3:
                        submitType = 2;
                        break;
                    case 4:
                        submitType = 3;
                        break;
                    default:
                        submitType = 4;
                        break;
                }

                Log.d("tag", "submitRoleInfo datatype:" + dataType + ",submitType:" + submitType);
                // Checks stop at the first empty required field. serverId and roleLevel default to
                // "1", so they fail only when sent as empty strings.
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(MainActivity.this, "角色采集账号不得为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(roleId)) {
                    Toast.makeText(MainActivity.this, "请输入正确的角色ID", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(roleName)) {
                    Toast.makeText(MainActivity.this, "请输入正确的角色名称", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(serverName)) {
                    Toast.makeText(MainActivity.this, "请输入正确的区服名称", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(serverId)) {
                    Toast.makeText(MainActivity.this, "请输入正确的区服id", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(roleLevel)) {
                    Toast.makeText(MainActivity.this, "请输入正确的等级信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    OUniRoleInfo oUniRoleInfo = new OUniRoleInfo();
                    oUniRoleInfo.setRoleId(roleId);
                    oUniRoleInfo.setRoleName(roleName);
                    oUniRoleInfo.setServiceId(serverId);
                    oUniRoleInfo.setServiceName(serverName);
                    // roleLevel and onLineState go through parseInt. A value like "3.5" in either
                    // throws and shows the level toast, even when onLineState is the cause.
                    oUniRoleInfo.setRoleLevel(Integer.parseInt(roleLevel));
                    oUniRoleInfo.setSubmitType(submitType);
                    oUniRoleInfo.setBalance(balance);
                    oUniRoleInfo.setVipLevel(vipLevel);
                    oUniRoleInfo.setRolePower(rolePower);
                    oUniRoleInfo.setRoleGender(roleGender);
                    oUniRoleInfo.setProfessionId(professionId);
                    oUniRoleInfo.setProfession(profession);
                    oUniRoleInfo.setOnLineState(Integer.parseInt(onLineState));
                    oUniRoleInfo.setCountry(country);
                    oUniRoleInfo.setTowerLevel(towerLevel);
                    oUniRoleInfo.setRoleCoord(roleCoord);
                    oUniRoleInfo.setRoleIP(roleIP);
                    // The role is filed under the SDK's current user name. The JSON username only
                    // has to be non-empty.
                    OUniApi.setUserGameRole(MainActivity.this, OUniApi.getUserName(), oUniRoleInfo);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "等级信息必须为数字类型", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Malformed JSON or a non-numeric datatype ends up here and is only logged.
                e.printStackTrace();
                Log.d("tag", "submitRoleInfo err:" + e.getMessage());
            }
        }

        /**
         * 输出html源码
         */
        @JavascriptInterface
        public void showSource(final String html) {

            // Receives the page body from onPageFinished. An empty body is ignored.
            if (TextUtils.isEmpty(html)) {
                return;
            }

            // The parse result reaches the UI through this handler, which builds the dialog.
            final MyHandler myHandler = new MyHandler();

            // Parsing runs on a new thread. An ordinary HTML body is not a JSON object, so
            // JSONException is thrown and only printed, and no dialog appears.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(html);
                        Message message = myHandler.obtainMessage();
                        message.what = 0;

                        // optString returns "" for a missing key, and then the whole body becomes
                        // the warning. For example, {"code":1,"message":"x"} shows x, while
                        // {"code":1} shows the full text.
                        String msg = jsonObject.optString("message");
                        if (TextUtils.isEmpty(msg)) {
                            message.obj = html;
                        } else {
                            message.obj = msg;
                        }
                        myHandler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }


        /**
         * 弹窗提示
         */
        class MyHandler extends Handler {
            /**
             * handleMessage runs on the Looper of the thread that created the handler, so the
             * dialog is built through runOnUiThread.
             */
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final String warning = (String) msg.obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The icon is looked up by the name ic_warn, and the message is a fixed
                        // prefix followed by the warning text.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("提示")
                                .setIcon(getResources().getDrawable(getResources().getIdentifier("ic_warn", "drawable", getPackageName())))
                                .setMessage("（警告）请联系客服：" + warning)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Dismisses only the dialog currently held in the field
                                        // and then clears it.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                });

                        // Stored in the shared field so the switch and logout callbacks can
                        // dismiss it later.
                        dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        }

    }

}
