/*
 * Shared stateless Mapper that unwraps a ValueHolder by returning its getValue() result. The
 * composition methods delegate to the default implementations in Mapper$_CC, passing this mapper
 * as the receiver.
 */
package com.brivirex.sdk.portal;

import com.brivirex.sdk.internal.data.ValueHolder;
import com.brivirex.sdk.internal.functional.Mapper;
import com.brivirex.sdk.internal.functional.Mapper$_CC;

public final class PortalFragmentViewModel$$ExternalSyntheticLambda5 implements Mapper {
    /**
     * One shared instance, and the private constructor prevents creating others.
     */
    public static final PortalFragmentViewModel$$ExternalSyntheticLambda5 INSTANCE = new PortalFragmentViewModel$$ExternalSyntheticLambda5();

    private PortalFragmentViewModel$$ExternalSyntheticLambda5() {
    }

    @Override
    public Object composeApply(Mapper next, Object obj) {
        return Mapper$_CC.$default$composeApply(this, next, obj);
    }

    @Override
    public Mapper andThen(Mapper next) {
        return Mapper$_CC.$default$andThen(this, next);
    }

    @Override
    public final Object apply(Object obj) {
        // The input must be a ValueHolder, otherwise the cast throws ClassCastException.
        return ((ValueHolder) obj).getValue();
    }

    @Override
    public Object andThenApply(Mapper next, Object obj) {
        return Mapper$_CC.$default$andThenApply(this, next, obj);
    }

    @Override
    public Mapper compose(Mapper next) {
        return Mapper$_CC.$default$compose(this, next);
    }
}
