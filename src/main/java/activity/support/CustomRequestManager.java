/*
 * A Glide RequestManager whose default options and request builders use the typed subclasses of
 * this package. setRequestOptions turns incoming defaults into CacheRequestOptions, and as()
 * creates TypedRequestBuilder instances, which asBitmap and asGif then return with the narrower
 * type.
 */
package activity.support;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class CustomRequestManager extends RequestManager {

    public CustomRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected synchronized void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Only CacheRequestOptions reach super.setRequestOptions. Any other options are copied into
        // a new CacheRequestOptions first.
        if (requestOptions instanceof CacheRequestOptions) {
            // Already typed: stored as given, with no copy.
            super.setRequestOptions(requestOptions);
        } else {
            // Copying into a fresh instance leaves the caller's options object as it was, while
            // applyOptions carries over every setting from it.
            CacheRequestOptions customRequestOptions = new CacheRequestOptions().applyOptions(requestOptions);
            super.setRequestOptions(customRequestOptions);
        }
    }

    @NonNull
    @Override
    public <ResourceType> TypedRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Each request builder is a TypedRequestBuilder, so the casts in asBitmap and asGif assume
        // super built them through this method.
        return new TypedRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public TypedRequestBuilder<Bitmap> asBitmap() {
        return (TypedRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    public TypedRequestBuilder<GifDrawable> asGif() {
        // Same assumption as asBitmap, here for animated GIF requests.
        return (TypedRequestBuilder<GifDrawable>) super.asGif();
    }
}
