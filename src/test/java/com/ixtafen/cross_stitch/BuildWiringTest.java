package com.ixtafen.cross_stitch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void appResourcesLoadThroughR() {
        assertEquals("Cross Stitch", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
