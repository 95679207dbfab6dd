// Injected when a page has loaded: reports every touch on the page to the app
// (DpsWebViewJavascriptInterface.jsEvent) with its position, its velocity in pixels a second and
// whether an element that handles touches itself (marked by adobedps_walk_dom_elements.js) got
// it. The app replaces the token below with true on systems whose web view cannot tell whether
// the page scrolls; there a move the web view can scroll counts as handled by the page.
(function (isApi15) {
    var bridge = window._dps_webview_bridge;
    if (!bridge || window.__dpsEventBridge) {
        return;
    }
    window.__dpsEventBridge = true;

    var last = null;

    function handledByElement(node) {
        for (; node && node.getAttribute; node = node.parentNode) {
            if (node.getAttribute('data-dps-touch') === 'true') {
                return true;
            }
        }
        return false;
    }

    function report(type, event) {
        var touch = event.changedTouches && event.changedTouches.length ? event.changedTouches[0] : event;
        var x = Math.round(touch.clientX);
        var y = Math.round(touch.clientY);
        var time = Date.now();
        var velocityX = 0;
        var velocityY = 0;
        if (type !== 'touchstart' && last && time > last.time) {
            velocityX = Math.round((x - last.x) * 1000 / (time - last.time));
            velocityY = Math.round((y - last.y) * 1000 / (time - last.time));
        }
        last = { x: x, y: y, time: time };

        var consumed = handledByElement(event.target);
        if (isApi15 && type === 'touchmove' && !consumed) {
            consumed = bridge.api15CanScroll(x, y, velocityX, velocityY);
        }
        bridge.jsEvent(type, x, y, velocityX, velocityY, consumed);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
        document.addEventListener(type, function (event) {
            report(type, event);
        }, true);
    });
})(VALUE_FROM_JAVA__IS_API_15);
