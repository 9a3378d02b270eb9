/*
 * The HTTP verbs an HttpTask can send; run passes name() to setRequestMethod.
 */
package com.lib.net;

public enum HttpMethod {
	POST
}
