// Stand-in for Fresco's pipeline factory (Fresco came with the React Native host, which can't run
// here): one pipeline that holds no images.
package com.facebook.imagepipeline.core;

public class ImagePipelineFactory {
    private static final ImagePipelineFactory sInstance = new ImagePipelineFactory();
    private final ImagePipeline mImagePipeline = new ImagePipeline();

    private ImagePipelineFactory() {
    }

    public static ImagePipelineFactory getInstance() {
        return sInstance;
    }

    public ImagePipeline getImagePipeline() {
        return mImagePipeline;
    }
}
