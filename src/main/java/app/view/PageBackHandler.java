/*
 * CpuAdFragment implements it; that page never consumes the back key and always reports its list
 * at the top.
 */
package app.view;

/**
 * A page of the news feed that can take the back key and tell whether its list is at the top.
 */
public interface PageBackHandler {
    /** True when the page consumed the back key. */
    boolean onBackPressed();

    boolean isListTop();
}
