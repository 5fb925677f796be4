/*
 * Narrows the return type of Glide's chainable RequestOptions methods to CacheRequestOptions, so a
 * chain such as new CacheRequestOptions().override(100, 100).skipMemoryCache(true) keeps this type
 * without casts at the call site. Each override only delegates to the superclass and casts its
 * result back. Each cast relies on the superclass returning this same instance or a copy of its
 * runtime class.
 */
package activity.support;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class CacheRequestOptions extends RequestOptions {

    /**
     * Typed wrapper around apply, so callers need no cast of their own.
     */
    public CacheRequestOptions applyOptions(BaseRequestOptions<?> requestOptions) {
        // Same call as apply: it merges the given options into this one and returns it typed, for
        // callers such as CustomRequestManager that start from a fresh instance.
        return (CacheRequestOptions) super.apply(requestOptions);
    }

    @Override
    public final CacheRequestOptions apply(BaseRequestOptions<?> options) {
        return (CacheRequestOptions) super.apply(options);
    }

    @Override
    public final CacheRequestOptions autoClone() {
        // After autoClone, later chained calls work on a copy, and the cast still holds because a
        // clone keeps the runtime class.
        return (CacheRequestOptions) super.autoClone();
    }

    @Override
    public final CacheRequestOptions clone() {
        return (CacheRequestOptions) super.clone();
    }

    @Override
    public final CacheRequestOptions decode(Class<?> resourceClass) {
        return (CacheRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final CacheRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (CacheRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final CacheRequestOptions downsample(DownsampleStrategy strategy) {
        return (CacheRequestOptions) super.downsample(strategy);
    }

    @Override
    public final CacheRequestOptions lock() {
        // After lock, Glide rejects further changes unless autoClone was set, so a typed chain
        // must be finished before this call.
        return (CacheRequestOptions) super.lock();
    }

    @Override
    public final CacheRequestOptions optionalCenterCrop() {
        return (CacheRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final CacheRequestOptions optionalCenterInside() {
        return (CacheRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final CacheRequestOptions optionalFitCenter() {
        return (CacheRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final CacheRequestOptions override(int width, int height) {
        return (CacheRequestOptions) super.override(width, height);
    }

    @Override
    public final CacheRequestOptions priority(Priority priority) {
        return (CacheRequestOptions) super.priority(priority);
    }

    @Override
    public final CacheRequestOptions set(Option option, Object value) {
        // Option is raw here, so the value's type is not checked against the option at compile
        // time.
        return (CacheRequestOptions) super.set(option, value);
    }

    @Override
    public final CacheRequestOptions signature(Key key) {
        return (CacheRequestOptions) super.signature(key);
    }

    @Override
    public final CacheRequestOptions skipMemoryCache(boolean skip) {
        return (CacheRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final CacheRequestOptions useAnimationPool(boolean flag) {
        return (CacheRequestOptions) super.useAnimationPool(flag);
    }
}
