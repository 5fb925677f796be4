package app.image.option;

import androidx.annotation.NonNull;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for decoding resources.
 * @param <T> the type of the data that the resource will be decoded from.
 * @param <Z> the type of the resource that will be decoded.
 */
public interface ResourceDecoder<T, Z>
{
    /**
     * Returns {@code true} if this decoder can decode the given source.
     * @param source the input data.
     * @param options the set of options.
     */
    boolean handles(@NonNull T source, @NonNull Options options)
        throws IOException;

    /**
     * Decodes the given source.
     * @param source the input data.
     * @param width the target width of the decoded resource.
     * @param height the target height of the decoded resource.
     * @param options the set of options.
     */
    Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
        throws IOException;
}
