/*
 * Carries a snapshot request's conditional inputs, filled from HTTP headers by
 * ApiSnapshotRequestArgumentResolver.
 */
package com.ixnerex.library.api.snapshot;

import java.util.Date;

public class ApiSnapshotRequest {
    
    /**
     * Null when the If-Modified-Since header is missing or empty.
     */
    private Date modifiedSince;
    private String version;

    public Date getModifiedSince() {
        return modifiedSince;
    }

    
    public void setModifiedSince(Date modifiedSince) {
        this.modifiedSince = modifiedSince;
    }

    
    public String getVersion() {
        return version;
    }

    
    public void setVersion(String version) {
        this.version = version;
    }

}
