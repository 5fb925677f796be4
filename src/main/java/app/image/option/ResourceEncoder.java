package app.image.option;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Writes resources of a given type to a file using a given set of options.
 * @param <DataType> the resource type.
 */
public interface ResourceEncoder<DataType>
    extends FileEncoder<Resource<DataType>>
{
    /**
     * Returns the encode strategy, as an int, to use with the given options.
     * @param options the set of options used to encode the data.
     */
    int getEncodeStrategy(@NonNull Options options);

}
