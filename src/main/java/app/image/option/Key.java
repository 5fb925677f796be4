package app.image.option;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An interface for keys whose identifying information can be added to a digest.
 */
public interface Key
{
    /**
     * A charset supported on all conforming platforms for safely converting keys to bytes.
     * This charset is guaranteed to be available on all standard JVM implementations.
     */
    Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Equal keys should add the same bytes to the digest, so equals, hashCode and
     * updateDiskCacheKey must stay consistent.
     */
    boolean equals(Object o);

    int hashCode();

    /**
     * Adds all uniquely identifying information to the given digest.
     * @param messageDigest the digest to update.
     */
    void updateDiskCacheKey(@NonNull MessageDigest messageDigest);

}
