// Injected when a page has loaded: links the web view does not follow itself go to the app
// (DpsWebViewJavascriptInterface.openInNewWindow): links that open a new window (a target other
// than the page's own frames), links inside the folio (navto:, goto:) and links to other apps
// (mailto:, tel: and every scheme a web view does not load). Pages that call window.open are
// covered too, in case the early script came before the page was there.
(function () {
    var bridge = window._dps_webview_bridge;
    if (!bridge || window.__dpsNewWindows) {
        return;
    }
    window.__dpsNewWindows = true;

    var loadedSchemes = ['http:', 'https:', 'file:', 'data:', 'about:', 'javascript:'];
    var ownTargets = ['', '_self', '_parent', '_top'];

    function absolute(url) {
        var anchor = document.createElement('a');
        anchor.href = String(url);
        return anchor.href;
    }

    window.open = function (url) {
        if (url) {
            bridge.openInNewWindow(absolute(url));
        }
        return null;
    };

    document.addEventListener('click', function (event) {
        var node = event.target;
        while (node && node.nodeName !== 'A') {
            node = node.parentNode;
        }
        if (!node || !node.href) {
            return;
        }
        var target = (node.getAttribute('target') || '').toLowerCase();
        var scheme = (node.protocol || '').toLowerCase();
        if (ownTargets.indexOf(target) < 0 || loadedSchemes.indexOf(scheme) < 0) {
            event.preventDefault();
            bridge.openInNewWindow(node.href);
        }
    }, true);
})();
