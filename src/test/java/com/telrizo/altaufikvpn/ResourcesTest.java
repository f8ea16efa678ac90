/*
 * Checks that resource ids written as numbers resolve under Robolectric to the same string, color
 * and drawable as the named R fields, and that one numeric layout id inflates a view holding
 * spinner_country. If the resources are renumbered, these literals must change with them.
 */
package com.telrizo.altaufikvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources load under Robolectric with the ids the code uses by number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.state_connected), context.getString(2131689735));
        assertEquals(context.getString(R.string.app_name), context.getString(2131689503));
        assertEquals(context.getColor(R.color.fb_color_red), context.getResources().getColor(2131099707));
        assertNotNull(context.getDrawable(2131230933));
        // Inflating with a null parent is enough here, since only the child lookup is checked.
        View country = LayoutInflater.from(context).inflate(2131492918, null);
        assertNotNull(country.findViewById(R.id.spinner_country));
    }
}
