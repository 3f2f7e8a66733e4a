package com.nordavik.album;

/**
 * The album's host, handed to AlbumHelper.setCallback. AlbumHelper keeps it but nothing in the
 * album calls it yet, so it declares nothing.
 */
public interface AlbumCallback {
}
