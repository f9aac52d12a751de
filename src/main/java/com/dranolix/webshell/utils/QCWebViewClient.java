package com.dranolix.webshell.utils;

import android.webkit.WebViewClient;

/**
 * 游戏页面使用的WebViewClient，页面内的链接都留在当前webview中打开
 */
public class QCWebViewClient extends WebViewClient {
}
