package com.android.drm.mobile1;

import java.util.Date;

/**
 * Describes DRM constraints of a particular media file.
 */
public class DrmConstraintInfo {
    
    private int count;
    
    private long startDate;

    private long endDate;

    private long interval;
    
    /**
     * Constructor.
     */
    DrmConstraintInfo() {
        count = -1;
        startDate = -1;
        endDate = -1;
        interval = -1;
    }

    /**
     * Returns the number of times the content may be consumed.
     * @return -1 if there is now limit defined.
     */
    public int getCount() {
        return count;
    }
    
    /**
     * Returns the start date.
     * @return {@code null} if there is no start date.
     */
    public Date getStartDate() {
        return startDate == -1 ? null : new Date(startDate);
    }
    
    /**
     * Returns the end date.
     * @return {@code null} if there is no end date.
     */
    public Date getEndDate() {
        return endDate == -1 ? null : new Date(endDate);
    }
    
    /**
     * Returns the time period the content may be consumed.
     * @return -1 if unlimited.
     */
    public long getInterval() {
        return interval;
    }


}
