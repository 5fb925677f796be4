package activity.support;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrorix.news.ui.ActivityNewsIntro;

import p0.j_2;
import p0.k_2;

import v0.l_2;

/**
 * Overrides re-cast the parent's result so that chained calls keep the TypedRequestBuilder type.
 */
public final class TypedRequestBuilder<TranscodeType> extends j_2 {

    public TypedRequestBuilder(@NonNull p0.e_2 glide, @NonNull k_2 requestManager, @NonNull Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final j_2 B(ActivityNewsIntro.ImageLoadHandler handler) {
        return (TypedRequestBuilder) super.B(handler);
    }

    @Override
    public final j_2 C(Integer resourceId) {
        return (TypedRequestBuilder) super.C(resourceId);
    }

    @Override
    public final j_2 D(String string) {
        // Stores the string in I, sets K and returns this same builder. D and E share this pattern
        // and do not call super.
        I = string;
        K = true;
        return this;
    }

    @Override
    public final j_2 E(r0.a_2 source) {
        // Same as D, but for an r0.a_2 source.
        I = source;
        K = true;
        return this;
    }

    @Override
    public final l1.a_2 a(l1.a_2 options) {
        // Routed through y_3, so a and y_3 share one path and one cast.
        return (TypedRequestBuilder) super.y_3(options);
    }

    @Override
    public final Object clone() {
        // clone, d_5 and z_3 all end in super.z_3.
        return (TypedRequestBuilder) super.z_3();
    }

    @Override
    public final l1.a_2 d_5() {
        return (TypedRequestBuilder) super.z_3();
    }

    @Override
    public final l1.a_2 e(Class resourceClass) {
        return (TypedRequestBuilder) super.e(resourceClass);
    }

    @Override
    public final l1.a_2 f(l_2 strategy) {
        return (TypedRequestBuilder) super.f(strategy);
    }

    @Override
    public final l1.a_2 h(c1.j_2 strategy) {
        return (TypedRequestBuilder) super.h(strategy);
    }

    @Override
    public final l1.a_2 k() {
        return (TypedRequestBuilder) super.k();
    }

    @Override
    public final l1.a_2 l() {
        return (TypedRequestBuilder) super.l();
    }

    @Override
    public final l1.a_2 m() {
        return (TypedRequestBuilder) super.m();
    }

    @Override
    public final l1.a_2 o(int width, int height) {
        return (TypedRequestBuilder) super.o(width, height);
    }

    @Override
    public final l1.a_2 p() {
        return (TypedRequestBuilder) super.p();
    }

    @Override
    public final l1.a_2 r(s0.e_2 option, Object value) {
        return (TypedRequestBuilder) super.r(option, value);
    }

    @Override
    public final l1.a_2 s(s0.d_2 key) {
        return (TypedRequestBuilder) super.s(key);
    }

    @Override
    public final l1.a_2 t() {
        return (TypedRequestBuilder) super.t();
    }

    @Override
    public final l1.a_2 w() {
        return (TypedRequestBuilder) super.w();
    }

    @Override
    public final j_2 x(l1.d_2 listener) {
        // The parent's return value is dropped and this builder is returned, so the chain stays
        // typed.
        super.x(listener);
        return this;
    }

    @NonNull
    @Override
    public j_2 y_3(@NonNull l1.a_2 other) {
        return (TypedRequestBuilder) super.y_3(other);
    }

    @Override
    public final j_2 z_3() {
        return (TypedRequestBuilder) super.z_3();
    }
}
