package com.brivirex.sdk.internal.flow;

import com.brivirex.sdk.internal.subject.CompletionSubject;

/**
 * Portal flows can start once the SDK has been initialized.
 */
public class FlowManager {
    public final CompletionSubject ready = new CompletionSubject();
}
