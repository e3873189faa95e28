package com.solberen.webclient.http;

/**
 * An abstraction over an HTTP Header
 */
public interface Header {}
