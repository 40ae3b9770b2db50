package ren.yale.android.cachewebviewlib;

/**
 * Replacement for CacheWebView's cache types (no registry here serves the library). FORCE keeps and serves every
 * answer from the disk cache whatever its cache headers say.
 */
public enum CacheType {
    /**
     * This stub lacks the library's NORMAL type.
     */
    FORCE
}
