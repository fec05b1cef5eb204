package com.brivirex.sdk.internal.settings;

import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.request.SourceHolder;
import com.brivirex.sdk.internal.subject.SingleValueSubject;

/**
 * No source is set: portal requests are made without one.
 */
public class DefaultSourceHolder implements SourceHolder {
    public final SingleValueSubject source = new SingleValueSubject();

    public DefaultSourceHolder() {
        source.onSuccess(SdkOptional.EMPTY);
    }
}
