/*
 * Robolectric checks of the Badges plugin. It reports the badge folder and downloads badge images
 * through a local BadgeServer. The app's own URLs reach that server through the JVM proxy
 * properties. The asserted request list shows which URLs are fetched, in which order, and when
 * fetching stops.
 */
package com.intel.ark;

import com.intel.ark.stubs.BadgeServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    /**
     * Same prefix as BadgeServer's pattern, so the request paths logged there can be compared
     * whole.
     */
    private static final String BADGES = "/content/dam/www/global/ark/badges/";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private ark activity;
    private File dataDir;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ark.class).setup().get();
        dataDir = new File(activity.getApplicationInfo().dataDir);
    }

    @Test
    public void getPathAnswersTheBadgeFolder() throws Exception {
        // The answer is the data folder plus "/badges/", ending in a separator.
        assertEquals("OK " + dataDir + "/badges/", Bridge.describe(Bridge.call(activity, "Badges", "getPath", "[]")));
    }

    @Test
    public void downloadFetchesBothSizesAndSkipsWhatItCannotKeep() throws Exception {
        // The served folder holds both sizes of 7001, only the 64 file of 7002, and nothing for
        // 7003.
        Files.write(new File(served.getRoot(), "7001_64.gif").toPath(), "a64".getBytes("UTF-8"));
        Files.write(new File(served.getRoot(), "7001_128.gif").toPath(), "a128".getBytes("UTF-8"));
        Files.write(new File(served.getRoot(), "7002_64.gif").toPath(), "b64".getBytes("UTF-8"));
        // PATHS is static and outlives a single test, so it is cleared before this server starts.
        BadgeServer.PATHS.clear();
        // Port 0 lets the system pick a free port, which is read back on the next lines.
        HttpServer server = BadgeServer.start(served.getRoot(), 0);
        // The app's requests keep their own host, and these properties send them to the local
        // server. The finally block clears them so later tests don't route through it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        String answer;
        try {
            // One JSON string with comma-separated IDs. "../x" checks that an ID reaching outside
            // the badge folder is neither fetched nor written.
            answer = Bridge.describe(Bridge.call(activity, "Badges", "download", "[\"7001,7002,7003,../x\"]"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }

        assertEquals("OK OK", answer);
        File badges = new File(dataDir, "badges");
        assertEquals("a64", read(new File(badges, "7001_64.gif")));
        assertEquals("a128", read(new File(badges, "7001_128.gif")));
        // 7002's 128 request answers 404 (see PATHS), yet its 128 file is expected to hold the 64
        // rendition's bytes.
        assertEquals("b64", read(new File(badges, "7002_128.gif")));
        // 7003's first request answers 404, and the request list shows no second one for it.
        assertFalse(new File(badges, "7003_64.gif").exists());
        assertFalse(new File(badges, "7003_128.gif").exists());
        // "../x" makes no request at all and leaves no file beside the badge folder.
        assertFalse(new File(dataDir, "x_64.gif").exists());
        // For each ID the 64-pixel rendition is requested first and the 128 file second. After the
        // rendition's 404, 7003 gets no 128 request.
        String rendition = "_128.gif/jcr:content/renditions/_64.gif";
        assertEquals(List.of(BADGES + "7001" + rendition, BADGES + "7001_128.gif", BADGES + "7002" + rendition,
                BADGES + "7002_128.gif", BADGES + "7003" + rendition), BadgeServer.PATHS);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
