package com.brivirex.sdk.internal.di;

import com.brivirex.sdk.internal.core.SdkCore;
import com.brivirex.sdk.internal.core.SdkInitializer;
import com.brivirex.sdk.utils.Logger;

/**
 * What the SDK's Android components (its initializer, activities and fragments) take from the
 * SDK.
 */
public class ActivityComponent {
    public final Logger logger;
    public final SdkInitializer sdkInitializer;

    public ActivityComponent(SdkCore sdk) {
        this.logger = sdk.logger;
        this.sdkInitializer = new SdkInitializer(sdk.context, sdk.logger);
    }
}
