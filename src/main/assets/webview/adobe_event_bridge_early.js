// Injected when a page starts loading, before its own scripts run: a page that opens a new
// window hands the address to the app (DpsWebViewJavascriptInterface.openInNewWindow) instead.
(function () {
    var bridge = window._dps_webview_bridge;
    if (!bridge || window.__dpsEarlyBridge) {
        return;
    }
    window.__dpsEarlyBridge = true;

    window.open = function (url) {
        if (url) {
            var anchor = document.createElement('a');
            anchor.href = String(url);
            bridge.openInNewWindow(anchor.href);
        }
        return null;
    };
})();
