package com.zaltarix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** A string id that the code holds as a number keeps its value and resolves to the app's text. */
    @Test
    public void pinnedStringIdResolves() {
        assertEquals(0x7f12002e, R.string.app_name);
        assertEquals("Zaltarix", RuntimeEnvironment.getApplication().getString(0x7f12002e));
        RuntimeEnvironment.getApplication().getString(2131886580); // ImagePickerDialog's storage message
    }
}
