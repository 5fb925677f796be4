/*
 * A Glide RequestBuilder whose chainable methods return TypedRequestBuilder, so a chain such as
 * asBitmap().load(url).override(100, 100).listener(l) keeps this type without casts at the call
 * site. CustomRequestManager.as() creates instances of it. Each override here delegates to Glide
 * and casts the result back. The casts hold because the superclass returns this builder or a copy
 * of its runtime class.
 */
package activity.support;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    public TypedRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, Context context) {
        // transcodeClass is the resource type the finished request delivers, such as Bitmap or
        // GifDrawable when created from CustomRequestManager.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> handler) {
        // listener replaces any listeners set before, while addListener below adds to them; both
        // return this type.
        return (TypedRequestBuilder<TranscodeType>) super.listener(handler);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> load(Integer resourceId) {
        // There are three load overloads, for a resource id, a string such as a URL or path, and
        // any other model object; Glide picks the loader from the model's type.
        return (TypedRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> load(String string) {
        return (TypedRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> load(Object source) {
        return (TypedRequestBuilder<TranscodeType>) super.load(source);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> clone() {
        // A clone keeps its runtime class, so the copy is still a TypedRequestBuilder with the
        // same model and options.
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (TypedRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (TypedRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (TypedRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> optionalCenterInside() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> optionalFitCenter() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> override(int width, int height) {
        // Example: override(200, 100) asks for a 200 by 100 pixel target regardless of the view's
        // size.
        return (TypedRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> priority(Priority priority) {
        return (TypedRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> set(Option option, Object value) {
        // Option is raw here, so the value's type is not checked against the option at compile
        // time.
        return (TypedRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> signature(Key key) {
        return (TypedRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // skipMemoryCache(true) bypasses the memory cache for this request only; disk caching
        // still follows diskCacheStrategy.
        return (TypedRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (TypedRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public final TypedRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (TypedRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
        // Merges every option set on other into this builder, with the values from other taking
        // precedence, and returns it typed.
        return (TypedRequestBuilder<TranscodeType>) super.apply(other);
    }
}
