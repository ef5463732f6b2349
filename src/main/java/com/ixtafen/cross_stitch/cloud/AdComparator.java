/*
 * Orders ResourceInfo ads by descending weight, so sorting with it puts the heaviest ads first;
 * the raw compare casts both arguments to ResourceInfo.
 */
package com.ixtafen.cross_stitch.cloud;

import com.ixtafen.cross_stitch.bean.ResourceInfo;

import java.util.Comparator;

public class AdComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAd((ResourceInfo) lhs, (ResourceInfo) rhs);
    }

    public int compareAd(ResourceInfo lhs, ResourceInfo rhs) {
        // Equal weights compare equal; callers shuffle first for a random order among them.
        return rhs.getWeight() - lhs.getWeight();
    }
}
