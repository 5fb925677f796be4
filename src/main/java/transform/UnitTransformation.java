package transform;

import java.security.MessageDigest;

import androidx.annotation.NonNull;

import p0.f_2;

import app.image.option.i_2;

import v0.v_2;

/** A transformation that returns the given resource unchanged. */
public final class UnitTransformation<T> implements i_2<T> {
  /**
   * Shared raw-typed instance. The transformation holds no state, so one object serves every
   * resource type.
   */
  public static final UnitTransformation INSTANCE = new UnitTransformation<>();

  /**
   * Writes nothing to the digest, so this transformation adds no bytes to any cache key.
   */
  @Override
  public void a(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @NonNull
  @Override
  public v_2 b(@NonNull f_2 context, @NonNull v_2 resource, int outWidth,
      int outHeight) {
    // Returned as is; outWidth and outHeight are ignored.
    return resource;
  }
}
