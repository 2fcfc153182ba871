/*
 * Holds one VendorMappingVo, given to the constructor and read back through the getter; no setter
 * exists, so the reference stays the one passed in.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.VendorMappingVo;

public class CloudCheckVendorUserEvent {
    private VendorMappingVo vendorMappingVo;

    public CloudCheckVendorUserEvent(VendorMappingVo vendorMappingVo) {
        this.vendorMappingVo = vendorMappingVo;
    }

    public VendorMappingVo getVendorMappingVo() {
        return vendorMappingVo;
    }
}
