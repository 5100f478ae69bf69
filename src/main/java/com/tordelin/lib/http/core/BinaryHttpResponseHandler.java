package com.tordelin.lib.http.core;

/**
 * A handler of binary replies: HttpRequestTask hands its failures their (absent) body as bytes.
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
}
