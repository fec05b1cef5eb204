package com.brivirex.sdk.internal.config;

import com.brivirex.sdk.internal.subject.OptionalSubject;
import com.brivirex.sdk.internal.optional.SdkOptional;

/**
 * The portal configuration, empty until one is known.
 */
public class ConfigStore {
    public final OptionalSubject configs = OptionalSubject.create(SdkOptional.EMPTY);
}
