package com.synelix.commonlib;

/**
 * Points the backend URLs at another server. Where the system property server.origin is set (for
 * example "http://127.0.0.1:8089"), a URL keeps its path and query and takes that scheme, host and
 * port; unset, the URL stands as given.
 */
public class ServerOrigin {

    public static String apply(String url) {
        String origin = System.getProperty("server.origin");
        if (origin == null || origin.isEmpty() || url == null) {
            return url;
        }
        // Without "://" there is no host to replace, so the URL is returned unchanged.
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        int query = url.indexOf('?', scheme + 3);
        int cut = path < 0 ? query : (query < 0 ? path : Math.min(path, query));
        return origin + (cut < 0 ? "" : url.substring(cut));
    }
}
