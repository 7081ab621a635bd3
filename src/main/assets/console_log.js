// Script errors of the shell page go to the console, which the app logs.
window.onerror = function(msg, src, line) {
    console.log('my_app error: ' + msg + ' at ' + src + ':' + line);
};
