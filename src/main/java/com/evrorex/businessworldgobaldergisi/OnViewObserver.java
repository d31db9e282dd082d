package com.evrorex.businessworldgobaldergisi;

/**
 * Callbacks a view uses to ask its host to share, page or react to an image.
 */
public interface OnViewObserver {
    public void share(int position);
    public void goNextPage();

    void imageClick(int size);
}
