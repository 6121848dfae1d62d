/*
 * Checks which game the app opens and the show and hide events. On a fresh start the first bundled
 * archive, alpha, is unpacked, loaded and recorded in the save file; after loadMiniGame switches
 * games, a restart opens the saved one. It also checks that the secret archive unpacks, that an
 * unknown game is refused, and that the launch URL's query reaches the page.
 */
package app.talnero.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BridgeTestBase {
    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void startOpensFirstGameThenTheSavedOne() throws Exception {
        start();
        assertEquals(gameUrl("alpha"), loadedUrl());
        assertTrue(read(gameUrl("alpha").substring(7)).contains("alpha"));
        String save = activity.getFilesDir().getAbsolutePath() + "/gs/_airg_goh_.sav";
        assertEquals("{\"lastOpen\":\"alpha\"}", read(save));

        // A successful load rewrites the save file with the new name.
        assertTrue(page.loadMiniGame("beta"));
        assertEquals("{\"lastOpen\":\"beta\"}", read(save));
        // Destroying the activity and starting a new one shows that the choice comes from the save
        // file, not from memory.
        controller.pause().stop().destroy();
        start();
        assertEquals(gameUrl("beta"), loadedUrl());
    }

    @Test
    public void protectedArchiveUnpacksAndMissingOneIsRefused() throws Exception {
        start();
        assertTrue(page.loadMiniGame("secret"));
        assertEquals(gameUrl("secret"), loadedUrl());
        assertTrue(read(gameUrl("secret").substring(7)).contains("secret"));

        // An unknown game returns false and leaves the current page loaded.
        assertFalse(page.loadMiniGame("nosuchgame"));
        assertEquals(gameUrl("secret"), loadedUrl());
    }

    @Test
    public void showAndHideReachThePage() {
        // Query parameters of the launch intent's URI reach onAppShow as string values.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.talnero.example/open?a=1&b=x")));
        assertEquals("talneRo.onAppShow({\"a\":\"1\",\"b\":\"x\"})", js());
        controller.pause();
        assertEquals("talneRo.onAppHide({})", js());
    }
}
