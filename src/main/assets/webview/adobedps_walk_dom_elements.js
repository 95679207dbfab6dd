// Injected when a page has loaded: walks the page's elements and marks with data-dps-touch those
// that handle touches themselves (form fields, media with controls, elements with their own touch
// handlers and elements whose content scrolls), so that a gesture that starts on one stays in the
// page (see adobe_event_bridge.js).
(function () {
    if (!document.body) {
        return;
    }

    function handlesTouches(element) {
        var name = element.nodeName;
        if (name === 'INPUT' || name === 'TEXTAREA' || name === 'SELECT') {
            return true;
        }
        if ((name === 'VIDEO' || name === 'AUDIO') && element.hasAttribute('controls')) {
            return true;
        }
        if (element.hasAttribute('ontouchstart') || element.hasAttribute('ontouchmove')) {
            return true;
        }
        var style = window.getComputedStyle(element);
        var scrolls = function (overflow) {
            return overflow === 'auto' || overflow === 'scroll';
        };
        return (scrolls(style.overflowY) && element.scrollHeight > element.clientHeight)
            || (scrolls(style.overflowX) && element.scrollWidth > element.clientWidth);
    }

    var elements = document.body.getElementsByTagName('*');
    for (var i = 0; i < elements.length; i++) {
        if (handlesTouches(elements[i])) {
            elements[i].setAttribute('data-dps-touch', 'true');
        }
    }
})();
