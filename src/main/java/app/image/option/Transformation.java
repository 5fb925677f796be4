package app.image.option;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * A resource type specific method for transforming resources of that type.
 * @param <T> the type of resource being transformed.
 */
public interface Transformation<T>
    extends Key
{
    /**
     * Applies the transformation to the provided resource for the given width and height
     * and returns a {@code Resource} containing the transformed resource.
     * @param context the context of the transformation.
     * @param resource the resource to transform.
     * @param outWidth the target width of the transformed resource.
     * @param outHeight the target height of the transformed resource.
     */
    Resource transform(@NonNull Context context, @NonNull Resource resource, int outWidth, int outHeight);

}
