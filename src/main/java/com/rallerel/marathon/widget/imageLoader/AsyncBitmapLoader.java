package com.rallerel.marathon.widget.imageLoader;

/**
 * Kept by the event screens but never called: images load through ImageLoader.
 */
public class AsyncBitmapLoader {
}
