package com.qualadex.android.network;

/**
 * The result of a backend call: whether it succeeded (HTTP 2xx) and the body it returned.
 */
public class Response {

    public boolean successful;
    public String content;
}
