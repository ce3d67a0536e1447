/*
 * Checks that UtilR.getResourceID maps a drawable name to its R.drawable id and returns NO_ID when
 * no such field exists.
 */
package jp.co.torrerex.android.comic_nose;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilRTest {
    @Test
    public void findsDrawablesByNameAndNoIdForMissingNames() {
        R.drawable drawables = new R.drawable();
        assertEquals(R.drawable.imagee0012, UtilR.getResourceID(drawables, "imagee0012"));
        assertEquals(UtilR.NO_ID, UtilR.getResourceID(drawables, "imagej0013"));
    }
}
