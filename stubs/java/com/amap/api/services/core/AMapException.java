// Stands in for the AMap SDK (class AMapException), written from its callers.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
