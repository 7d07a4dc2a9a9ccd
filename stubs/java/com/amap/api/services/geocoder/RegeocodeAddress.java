// Stands in for the AMap SDK (class RegeocodeAddress), written from its callers.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    /**
     * Only the formatted address is kept in this stub, unlike AMap's fuller RegeocodeAddress.
     */
    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
