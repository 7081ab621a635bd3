// Back hides what the phone casts over the page: the app is told it is gone.
function hideRemoteVideo() {
    jRemoteVideoControlReceiver.onRemoteVideoHidden();
    jRemoteVideoControlReceiver.onHideRemoteVideo();
}

function hideRemoteImage() {
    jRemoteVideoControlReceiver.onRemoteImageHidden();
}
