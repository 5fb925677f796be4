package activity.support;

import android.content.Context;

import androidx.annotation.NonNull;

import p0.j_2;
import p0.k_2;

public final class CustomRequestManager extends k_2 {

    public CustomRequestManager(@NonNull p0.e_2 glide, @NonNull i1.f_2 lifecycle,
                                @NonNull i1.k_2 requestManagerTreeNode, @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public void r(@NonNull l1.e_2 requestOptions) {
        // Only CacheRequestOptions reach super.r. Any other options are copied into a new
        // CacheRequestOptions first.
        if (requestOptions instanceof CacheRequestOptions) {
            super.r(requestOptions);
        } else {
            CacheRequestOptions customRequestOptions = new CacheRequestOptions().applyOptions(requestOptions);
            super.r(customRequestOptions);
        }
    }

    @NonNull
    @Override
    public j_2 l(@NonNull Class resourceClass) {
        // Each request builder is a TypedRequestBuilder, so the casts in m and n assume super
        // built them through this method.
        return new TypedRequestBuilder<>(a, this, resourceClass, b);
    }

    @NonNull
    @Override
    public j_2 m() {
        return (TypedRequestBuilder) super.m();
    }

    @NonNull
    @Override
    public j_2 n() {
        return (TypedRequestBuilder) super.n();
    }
}
