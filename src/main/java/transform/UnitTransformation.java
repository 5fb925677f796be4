/*
 * A stateless no-op Transformation with one shared INSTANCE; it neither alters the resource nor
 * adds bytes to the disk cache key.
 */
package transform;

import android.content.Context;

import java.security.MessageDigest;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

/** A transformation that returns the given resource unchanged. */
public final class UnitTransformation<T> implements Transformation<T> {
  /**
   * The raw type lets one instance serve any T, so callers cast at the point of use.
   */
  public static final UnitTransformation INSTANCE = new UnitTransformation<>();

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @NonNull
  @Override
  public Resource transform(@NonNull Context context, @NonNull Resource resource, int outWidth,
      int outHeight) {
    return resource;
  }
}
