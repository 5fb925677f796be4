package app.image.option;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * A mapping between {@code Option}s and their values.
 */
public final class Options
    implements Key
{
    /** The option type and value map. */
    public final CachedHashCodeArrayMap values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigester)
    {
        // The digest depends on the order of updates, which here is the map's index order.
        for (int index = 0; index < values.size(); ++index)
        {
            Option option = (Option) values.keyAt(index);
            Object value = this.values.valueAt(index);
            Option.CacheKeyUpdater updater = option.updater;
            byte[] keyBytes;

            // Key bytes are encoded once per option and reused on later calls.
            if (option.cachedKeyBytes == null)
                option.cachedKeyBytes = option.key.getBytes(CHARSET);

            keyBytes = option.cachedKeyBytes;
            // The updater decides what, if anything, of the key and value enters the digest.
            updater.update(keyBytes, value, messageDigester);
        }
    }
    /**
     * Returns the value set for the given {@code Option}, or its default value if none is set.
     * @param option an {@code Option}.
     * @param <T> the type of the object stored in the selected `Option`.
     * @return the {@code Option}'s value or its default value.
     */
    public <T> T get(Option<T> option)
    {
        T value;


        // Checking containsKey first lets a stored null be returned instead of the default.
        if(values.containsKey(option))
            value = (T) (values.getOrDefault(option, null));
        else
            value = option.defaultValue;

        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hash come from the value map only.
        Options other = o instanceof Options ? ((Options) o) : null;
        boolean result;

        if (other == null)
            result = false;
        else
            result = values.equals(other.values);

        return result;
    }

    @Override
    public int hashCode()
    {
        return values.hashCode();
    }

    @Override
    public String toString()
    {
        return "Options{" + "values=" + values + '}';
    }
}
