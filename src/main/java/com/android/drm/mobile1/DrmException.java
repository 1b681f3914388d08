package com.android.drm.mobile1;

/**
 * DRM related exception.
 */
public class DrmException extends Exception {

    
    private DrmException() {};
    
    /**
     * Constructor.
     * @param message A string message describing the exception.
     */
    public DrmException(String message) {
        super(message);
    }

}
