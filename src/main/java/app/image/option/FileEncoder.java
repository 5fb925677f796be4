package app.image.option;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Writes data from a given source to a given file using a given set of options.
 * @param <DataType> the source type.
 */
public interface FileEncoder<DataType>
{
  /**
    * Writes data from the given source using the given options into the given file.
    * @param data The data to convert to bytes and write.
    * @param file The file to write the data to.
    * @param options The set of options to apply when encoding.
    * @return true if successfully encoded.
    */
    boolean encode(@NonNull DataType data, @NonNull File file, @NonNull Options options);

}
