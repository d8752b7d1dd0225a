package com.jalriro.jsenv;

/**
 * Exposed to scripts only as the class handle EventLoop.ChangeStreaming; no member of it is used.
 */
public class ChangeStreaming {
}
