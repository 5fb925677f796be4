package app.image.option;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

/**
 * An option identified by its key, holding a default value and an updater that adds the
 * option's key bytes and value to a digest.
 * @param <T> the type of the object stored as the value of the option
 */
public final class Option<T>
{
    /** A {@code CacheKeyUpdater} that does nothing when given the key and object. */
    public static final CacheKeyUpdater<Object> EMPTY_UPDATER = new CacheKeyUpdater<Object>()
    {
        // Options using this updater add nothing to the digest, so their values never change a
        // disk cache key.
        @Override
        public void update(@NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest)
        {  // Do nothing
        }
    };

    public final String key;
    public final T defaultValue;
    public final CacheKeyUpdater<T> updater;
    /**
     * Filled lazily by Options.updateDiskCacheKey. Racing fills produce equal bytes from the same
     * key.
     */
    public volatile byte[] cachedKeyBytes;

    public Option(String key, T defaultValue, CacheKeyUpdater<T> updater)
    {
        // The key alone determines equality and hash, so it must be non-empty.
        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException("Must not be null or empty");

        this.key = key;
        this.defaultValue = defaultValue;
        this.updater = updater;
    }

    /**
     * Returns a new {@code Option} for the given default value and key.
     * @param defaultValue the default value of this option, may be null.
     * @param key the key used to uniquely identify this option.
     */
    public static Option memorize(@Nullable Object defaultValue, String key)
    {
        // The option uses EMPTY_UPDATER, so its value is left out of the digest.
        return new Option<>(key, defaultValue, EMPTY_UPDATER);
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result;

        // Only the keys are compared; the default value and the updater are ignored.
        if (o instanceof Option)
            result = key.equals(((Option<?>) o).key);
        else
            result = false;

        return result;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return "Option{key='" + key + '\'' + '}';
    }

    /**
     * Updates a digest with an option's key bytes and value.
     */
    public interface CacheKeyUpdater<T>
    {
        /**
         * @param keyBytes the bytes of the key to update.
         * @param value the current value for this update.
         * @param messageDigest the digest to update.
         */
        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);

    }
}
