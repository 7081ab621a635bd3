// Video and images cast from the phone, shown over the page; hiding one tells the app.
function hideRemoteVideo() {
    remote_video_.pause();
    remote_video_.removeAttribute('src');
    remote_video_.style.display = 'none';
    jRemoteVideoControlReceiver.onRemoteVideoHidden();
    jRemoteVideoControlReceiver.onHideRemoteVideo();
}

function hideRemoteImage() {
    remote_image_.removeAttribute('src');
    remote_image_.style.display = 'none';
    jRemoteVideoControlReceiver.onRemoteImageHidden();
}
