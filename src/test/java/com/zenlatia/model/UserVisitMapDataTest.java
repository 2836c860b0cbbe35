/*
 * Checks how UserVisit.mapDataSuccess turns a JSON object of named point lists into
 * UserVisit.mapCategories and posts a MapCategoriesLoadedEvent. The test subscribes itself to the
 * default EventBus, counts those posts in loaded, feeds one filled response and then null, and
 * unregisters in finally so no stray subscriber outlives it.
 */
package com.zenlatia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ColoredSymbol;
import unnamed.MapCategoriesLoadedEvent;

/** The map data becomes one coloured category per key, colours cycling through pin_colors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserVisitMapDataTest {
    private int loaded;

    @Subscribe
    public void onEvent(MapCategoriesLoadedEvent e) {
        loaded++;
    }

    @Test
    public void categoriesCycleColoursKeepSlotsOfBadPointsAndAlwaysNotify() throws Exception {
        // Two colours for three keys force the colour cycle to wrap.
        UserVisit.pinColors = new String[]{"#FF0000", "#00FF00"};
        EventBus.getDefault().register(this);
        try {
            new UserVisit().mapDataSuccess(new JSONObject("{\"Bars\":[{\"title\":\"A\",\"location\":\"43.6,1.44\",\"address\":\"quai\"},"
                    + "{\"title\":\"B\",\"location\":\"nowhere\"}],\"Beach\":[],\"Shops\":[]}"));
            assertEquals(1, loaded);
            ColoredSymbol bars = UserVisit.mapCategories.get(0);
            assertEquals('B', bars.getSymbol());
            assertEquals(43.6, bars.getElements()[0].getLatitude(), 0);
            assertEquals("quai", bars.getElements()[0].getDescription());
            // The point whose location does not parse keeps its slot as null, so element indices
            // still match the JSON array.
            assertNull(bars.getElements()[1]);
            // Shops is the third key, index 2, and 2 mod 2 picks the first colour, "#FF0000",
            // which equals Color.RED.
            assertEquals(Color.RED, UserVisit.mapCategories.get(2).getColor());
            // A missing response still clears the categories and notifies the map.
            new UserVisit().mapDataSuccess(null);
            assertEquals(2, loaded);
            assertEquals(0, UserVisit.mapCategories.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
