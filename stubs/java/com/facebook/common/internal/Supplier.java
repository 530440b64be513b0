// Stand-in for Fresco's supplier interface (Fresco came with the React Native host, which can't run here).
package com.facebook.common.internal;

public interface Supplier<T> {
    T get();
}
