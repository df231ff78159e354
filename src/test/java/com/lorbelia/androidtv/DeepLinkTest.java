/*
 * Checks how a view-intent deep link becomes a web app URL: the setup route gets section, three
 * filter keys, id and type, plus play for a play link. A link arrives through launch at a cold
 * start or through newIntent while the app runs.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A deep link opens its page of the web app, at a cold start or while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Every expected URL starts with the setup route of the android env and es market, then lists
     * all six keys, including empty ones.
     */
    private static final String SETUP = "https://prod-tv-app-android.tvapp.example/es/#/setup?";

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String loadedUrl() {
        return shadowOf(MainActivity.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void aColdStartOpensTheLinkedMediaAndPlaysIt() {
        App.launch(link("lorbelia://media/123/play"));

        assertEquals(SETUP + "section=detail&filter_entity=&filter_id=&filter_order=&id=123&type=&play", loadedUrl());
    }

    @Test
    public void aLinkWhileRunningClosesThePlayerAndLoadsItsFilters() {
        App app = App.launch();

        // The link's order parameter lands in filter_order, and a link opened while the app runs
        // stops the player service.
        app.controller.newIntent(link("lorbelia://collection/id=7&type=serie&filter_entity=genre&filter_id=3&order=new"));

        assertEquals(SETUP + "section=collection&filter_entity=genre&filter_id=3&filter_order=new&id=7&type=serie", loadedUrl());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void aFilterWithNoValueIsLeftEmpty() {
        App app = App.launch();

        // Both type= and a bare order give empty values.
        app.controller.newIntent(link("lorbelia://collection/id=7&type=&order"));

        assertEquals(SETUP + "section=collection&filter_entity=&filter_id=&filter_order=&id=7&type=", loadedUrl());
    }

    @Test
    public void aTicketOpensTheTicketsPack() {
        App app = App.launch();

        app.controller.newIntent(link("lorbelia://ticket/5"));

        // This link's 5 is dropped, and the link maps to the subscription section with type
        // ticketsPack.
        assertEquals(SETUP + "section=subscription&filter_entity=&filter_id=&filter_order=&id=&type=ticketsPack", loadedUrl());
    }

    @Test
    public void aPathOfThreeSegmentsLeavesThePageAsItWas() {
        App app = App.launch();

        app.controller.newIntent(link("lorbelia://media/1/2/3"));

        // With three path segments nothing new loads, so the last URL is still the base one from
        // launch.
        assertEquals("https://prod-tv-app-android.tvapp.example/es/", loadedUrl());
    }
}
