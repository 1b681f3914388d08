package com.talrerio.android.camera.gallery;

/**
 * An image of an IImageList.
 */
public interface IImage {
}
