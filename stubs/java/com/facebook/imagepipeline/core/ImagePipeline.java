// Stand-in for Fresco's image pipeline (Fresco came with the React Native host, which can't run
// here): it caches nothing, so there is nothing to clear.
package com.facebook.imagepipeline.core;

public class ImagePipeline {
    ImagePipeline() {
    }

    public void clearMemoryCaches() {
    }
}
