package com.ixtafen.cross_stitch.cloud;

import com.ixtafen.cross_stitch.bean.ResourceInfo;

import java.util.Comparator;
import java.util.Random;

public class AdComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAd((ResourceInfo) lhs, (ResourceInfo) rhs);
    }

    public int compareAd(ResourceInfo lhs, ResourceInfo rhs) {
        int w = rhs.getWeight() - lhs.getWeight();
        if (w == 0) {
            w = new Random().nextInt(2) * 2 - 1;
        }
        return w;
    }
}
