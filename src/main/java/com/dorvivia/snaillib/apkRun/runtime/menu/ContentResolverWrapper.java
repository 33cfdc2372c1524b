/*
 * Acts as a ContentResolver for the given Context over an existing resolver. Acquiring providers,
 * in all three forms, and stable release go through a ProviderClientProxy built on that resolver.
 * Unstable release and death notices bypass the proxy and go to the wrapped resolver directly.
 */
package com.dorvivia.snaillib.apkRun.runtime.menu;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

import com.dorvivia.snaillib.apkRun.reflect.ProviderClientProxy;

/**
 * 将Provider的获取与释放交给ProviderClientProxy处理的ContentResolver
 *
 */
public final class ContentResolverWrapper extends ContentResolver {

    private ContentResolver resolver;
    private ProviderClientProxy helper;

    public ContentResolverWrapper(Context context,
                                  ContentResolver resolver) {
        super(context);
        // The proxy and the direct calls below share one underlying resolver, so both paths act on
        // the same provider bookkeeping.
        this.helper = new ProviderClientProxy(resolver);
        this.resolver = resolver;
    }

    @Override
    protected final IContentProvider acquireExistingProvider(Context c, String name) {
        return helper.acquireExistingProvider(c, name);
    }

    @Override
    protected final IContentProvider acquireProvider(Context c, String name) {
        return helper.acquireProvider(c, name);
    }

    @Override
    protected final IContentProvider acquireUnstableProvider(Context c, String name) {
        return helper.acquireUnstableProvider(c, name);
    }

    @Override
    public final boolean releaseProvider(IContentProvider icp) {
        return helper.releaseProvider(icp);
    }

    @Override
    public final boolean releaseUnstableProvider(IContentProvider icp) {
        // Unlike releaseProvider, this does not use the proxy: a provider from
        // acquireUnstableProvider is acquired through the proxy but released by the wrapped
        // resolver.
        return resolver.releaseUnstableProvider(icp);
    }

    @Override
    public final void unstableProviderDied(IContentProvider icp) {
        // Death of an unstable provider is reported to the wrapped resolver alone.
        resolver.unstableProviderDied(icp);
    }
}
