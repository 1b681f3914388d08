package com.talrerio.android.camera.gallery;

import android.net.Uri;

/**
 * This interface provide necessary methods to access the list of images
 */
public interface IImageList {

    /**
     * Get the ImageList element count.
     */
    public int getCount();

    /**
     * Get the image at the specified index.
     */
    public IImage getImageAt(int i);

    /**
     * Get the image with the specified content URI.
     */
    public IImage getImageForUri(Uri uri);


    /**
     * Get the index of the image in the image list.
     */
    public int getImageIndex(IImage image);

    /**
     * Check if the list is empty.
     */
    public boolean isEmpty();

    /**
     * Close the ImageList.
     */
    public void close();

    /**
     * Remove the image from ImageList.
     */
    public boolean removeImage(IImage image);

    /**
     * Remove the image at the index.
     */
    public boolean removeImageAt(int i);

}
