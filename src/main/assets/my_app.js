// The shell page: loads target_url (or the home page) into iframe_page_cast_, hosts the MoreTV and
// LiveTV iframes and plays MoreTV video in moretv_video_.
function startMyApp() {
    // Each page that iframe_page_cast_ loads goes to the app, not the blank page it starts with; the
    // URL the frame was given stands for a page whose location can't be read (another origin).
    iframe_page_cast_.addEventListener('load', function() {
        var url = iframe_page_cast_.getAttribute('src'), title = '';
        try {
            url = iframe_page_cast_.contentWindow.location.href;
            title = iframe_page_cast_.contentDocument.title;
        } catch (e) {}
        if (/^about:blank$|blank\.html$/.test(url)) return;
        jNewPageSensorR.OnIframeUrlChange('ifr_page_cast', url);
        jNewPageSensorR.OnIframeTitleChange(title);
    });
    var i = location.href.indexOf('target_url=');
    iframe_page_cast_.src = i >= 0 ? location.href.substring(i + 11) : jContentShellJBridge.getHomePageUrl();

    var v = moretv_video_;
    v.addEventListener('playing', function() { jContentShellJBridge.onMoretvVideoPlaying(); });
    v.addEventListener('canplay', function() { jContentShellJBridge.onBufferedMoretvVideo(); });
    v.addEventListener('timeupdate', function() {
        jContentShellJBridge.reportMoretvVideoStatus(Math.floor(v.duration || 0), Math.floor(v.currentTime));
    });
    v.addEventListener('ended', function() { quitMoretvPlaying('end'); });
    v.addEventListener('error', function() { quitMoretvPlaying('error'); });

    ConditionTimer(function() { return document.readyState == 'complete'; },
            function() { jContentShellJBridge.onSystemJsReady(); }, 100);
}

function receiveAndDisplayMoretvVideo(url) {
    moretv_video_.src = url;
    moretv_video_.style.display = '';
    moretv_video_.play();
    jContentShellJBridge.onPlayMoretvVideo();
}

function playVideoWithAdotUrl(ok, url) {
    if (ok == 'true') {
        receiveAndDisplayMoretvVideo(url);
    } else if (iframe_page_cast_.contentWindow.playErrorCallback) {
        iframe_page_cast_.contentWindow.playErrorCallback();
    }
}

function quitMoretvPlaying(reason) {
    moretv_video_.pause();
    moretv_video_.removeAttribute('src');
    moretv_video_.style.display = 'none';
    jContentShellJBridge.onHideMoretvVideo(reason);
}

function setMoretvVideoAspectRatio(ar) {
    moretv_video_.style.objectFit = ar == 'full' ? 'fill' : 'contain';
    moretv_video_.style.aspectRatio = (ar == '4:3' || ar == '16:9') ? ar.replace(':', '/') : '';
}

function enterMoretvItem(item_json) {
    iframe_moretv_.style.display = '';
    iframe_moretv_.contentWindow.postMessage(item_json, '*');
}

function enterLivetv() {
    iframe_livetv_.style.display = '';
}
