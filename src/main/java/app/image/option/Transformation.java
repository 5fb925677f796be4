package app.image.option;

import androidx.annotation.NonNull;

import app.image.context.ImageContext;
import app.image.resource.ImageResource;

/**
 * A resource type specific method for transforming resources of that type.
 * @param <T> the type of resource being transformed.
 */
public interface Transformation<T>
    extends Key
{
    /**
     * Applies the transformation to the provided resource for the given width and height
     * and returns an {@code ImageResource} containing the transformed resource.
     * @param context the context of the transformation.
     * @param resource the resource to transform.
     * @param outWidth the target width of the transformed resource.
     * @param outHeight the target height of the transformed resource.
     */
    ImageResource transform(@NonNull ImageContext context, @NonNull ImageResource resource, int outWidth, int outHeight);

}
