package com.lib.net;

public enum HttpMethod {
	GET, POST
}
