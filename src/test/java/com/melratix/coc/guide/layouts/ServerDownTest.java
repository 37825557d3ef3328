/*
 * Robolectric tests of the photo browser and PhotoParser while the photo server is stopped. The
 * first test opens the browser and checks that only the error panel shows. It then restarts the
 * server, presses Retry and expects the list to come back. The second calls every listed
 * PhotoParser method and expects an empty list or null from each. Both stop the server at the
 * start and restart it in finally.
 */
package com.melratix.coc.guide.layouts;

import android.view.View;

import com.melratix.coc.guide.PhotoApi;
import com.melratix.coc.guide.R;
import com.melratix.coc.guide.TestSupport;
import com.melratix.coc.guide.layouts.parser.PhotoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    /** With the server down the error panel shows; Retry loads the rows once it is back. */
    @Test
    public void errorPanelThenRetryLoads() throws Exception {
        // Stopping before the browser opens makes its first load fail, which is what brings up the
        // error panel.
        PhotoApi.stop();
        try {
            final MapHomeActivity a = BrowserTest.open(1);
            assertTrue(BrowserTest.shown(a, R.id.errorContent));
            assertEquals(View.GONE, a.findViewById(R.id.listViewRecycle).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.empty_list).getVisibility());

            // The server has to be running again before Retry is pressed, or the reload fails the
            // same way.
            PhotoApi.start();
            BrowserTest.reload(a, () -> a.findViewById(R.id.btnReload).performClick());
            assertEquals(120, BrowserTest.rows(a).size());
            assertEquals(View.GONE, a.findViewById(R.id.errorContent).getVisibility());
            assertTrue(BrowserTest.shown(a, R.id.listViewRecycle));
        } finally {
            PhotoApi.start();
        }
    }

    /** Rule: every PhotoParser call with the server down gives an empty list or null, no exception. */
    @Test
    public void photoParserWithServerDown() throws Exception {
        PhotoApi.stop();
        try {
            String device = BrowserTest.device();
            assertEquals(0, PhotoParser.getListPhotoAll(1, 0, 120, 0, 0, 1).size());
            assertEquals(0, PhotoParser.getListPhotosAuto(1, 0, 0).size());
            assertEquals(0, PhotoParser.getListPhotoRandom(141, 9, 0, 10).size());
            assertEquals(0, PhotoParser.getListPhotosFavorites(device, 0, 120, 1).size());
            assertEquals(0, PhotoParser.getListPhotosFavoritesByCat(device, 0, 120, 5).size());
            // The single-item calls answer null rather than an empty list.
            assertNull(PhotoParser.getPhotoById(141, device));
            assertNull(PhotoParser.votePhoto(141, device));
            assertNull(PhotoParser.favoritePhoto(141, device));
            assertNull(PhotoParser.updateDownload(141));
        } finally {
            PhotoApi.start();
        }
    }
}
