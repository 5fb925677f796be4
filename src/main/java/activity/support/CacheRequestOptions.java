package activity.support;

import c1.j_2;

import v0.l_2;

/**
 * Every override re-casts the parent's result so that chained calls keep the CacheRequestOptions
 * type.
 */
public final class CacheRequestOptions extends l1.e_2 {

    /**
     * Typed wrapper around a, so callers need no cast of their own.
     */
    public CacheRequestOptions applyOptions(l1.a_2<?> requestOptions) {
        return (CacheRequestOptions) super.a(requestOptions);
    }

    @Override
    public final l1.a_2 a(l1.a_2 options) {
        return (CacheRequestOptions) super.a(options);
    }

    @Override
    public final l1.a_2 b() {
        return (CacheRequestOptions) super.b();
    }

    @Override
    public final Object clone() {
        // clone delegates to d_5, so both return the same kind of result.
        return (CacheRequestOptions) super.d_5();
    }

    @Override
    public final l1.a_2 d_5() {
        return (CacheRequestOptions) super.d_5();
    }

    @Override
    public final l1.a_2 e(Class resourceClass) {
        return (CacheRequestOptions) super.e(resourceClass);
    }

    @Override
    public final l1.a_2 f(l_2 strategy) {
        return (CacheRequestOptions) super.f(strategy);
    }

    @Override
    public final l1.a_2 h(j_2 strategy) {
        return (CacheRequestOptions) super.h(strategy);
    }

    @Override
    public final l1.a_2 j() {
        // Sets the inherited flag w directly and returns this instance instead of delegating to
        // super.
        w = true;
        return this;
    }

    @Override
    public final l1.a_2 k() {
        return (CacheRequestOptions) super.k();
    }

    @Override
    public final l1.a_2 l() {
        return (CacheRequestOptions) super.l();
    }

    @Override
    public final l1.a_2 m() {
        return (CacheRequestOptions) super.m();
    }

    @Override
    public final l1.a_2 o(int width, int height) {
        return (CacheRequestOptions) super.o(width, height);
    }

    @Override
    public final l1.a_2 p() {
        return (CacheRequestOptions) super.p();
    }

    @Override
    public final l1.a_2 r(s0.e_2 option, Object value) {
        return (CacheRequestOptions) super.r(option, value);
    }

    @Override
    public final l1.a_2 s(s0.d_2 key) {
        return (CacheRequestOptions) super.s(key);
    }

    @Override
    public final l1.a_2 t() {
        return (CacheRequestOptions) super.t();
    }

    @Override
    public final l1.a_2 w() {
        return (CacheRequestOptions) super.w();
    }
}
