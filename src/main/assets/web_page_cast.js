// Calls the app makes into the shell page.
var AppContextReciever = {
    invokeBaiduSearch: function(text) {
        iframe_page_cast_.src = 'http://www.baidu.com/s?wd=' + encodeURIComponent(text);
    },
    setTopWindowToIframe: function() {
        iframe_moretv_.style.display = 'none';
        iframe_livetv_.style.display = 'none';
        iframe_page_cast_.style.display = '';
        iframe_page_cast_.focus();
    }
};
