/*
 * Checks that TransBean's Parcelable form keeps type, text and data through a write and a read,
 * for one bean with a byte payload and one with none.
 */
package com.braratia.sunmiprinterutill.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransBeanTest {

    private static TransBean[] roundTrip(TransBean... beans) {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(beans, 0);
        // Rewinds the parcel to its start; without this the read would begin after the written
        // data.
        parcel.setDataPosition(0);
        TransBean[] read = parcel.createTypedArray(TransBean.CREATOR);
        // The beans have already been read into new objects, so the parcel can go back to the
        // pool.
        parcel.recycle();
        return read;
    }

    @Test
    public void beansComeBackWholeWithAndWithoutPayload() {
        byte[] payload = {0x1b, 0x40, 0x0a};
        TransBean[] read = roundTrip(new TransBean((byte) 2, "receipt", payload),
                new TransBean((byte) 1, "plain text", null));

        assertEquals(2, read[0].getType());
        assertEquals("receipt", read[0].getText());
        assertArrayEquals(payload, read[0].getData());
        assertEquals(1, read[1].getType());
        assertEquals("plain text", read[1].getText());
        assertNull(read[1].getData());
    }
}
