package com.brivirex.sdk.internal.request;

/**
 * Holds the source that portal requests are made from.
 */
public interface SourceHolder {
}
