/*
 * Robolectric checks of the DatabaseFile plugin. It writes a language's database file in base64
 * chunks. It applies SQL diffs under a hash check and restores a backup when one fails. It also
 * installs the language, English or bundled database as the app's database, deletes downloads, and
 * removes older runtime files. Each test starts a fresh activity and reads the files the plugin
 * leaves in the data folder.
 */
package com.intel.ark;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFileTest {

    // SHA-256 of "555777": Category's and Product's key sums, maxima and minima after one row each.
    private static final String HASH = "07de6df7b781bd3ebea90dd5f5d448451e05f2d7b13fee6e19061fdfb7515857";

    private ark activity;
    private File dataDir;
    private File installed;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ark.class).setup().get();
        dataDir = new File(activity.getApplicationInfo().dataDir);
        // The installed database the app opens, kept apart from the per-language files
        // ark-<lang>.sqlite in the data folder.
        installed = activity.getDatabasePath("ark.db");
    }

    private String call(String action, String rawArgs) throws Exception {
        return Bridge.describe(Bridge.call(activity, "DatabaseFile", action, rawArgs));
    }

    private byte[] bundled() throws Exception {
        return activity.getAssets().open("ark-en.sqlite").readAllBytes();
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Diffs travel as base64 of UTF-16LE text, one statement per line.
     */
    private static String diffs(String statements) throws Exception {
        return Base64.getEncoder().encodeToString(statements.getBytes("UTF-16LE"));
    }

    /**
     * Reads the downloaded English file directly, so the tests can see whether a diff was kept or
     * rolled back.
     */
    private List<String> categories() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dataDir, "ark-en.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> ids = new ArrayList<String>();
        Cursor rows = db.rawQuery("SELECT pkCategoryID FROM Category ORDER BY pkCategoryID", null);
        while (rows.moveToNext()) {
            ids.add(rows.getString(0));
        }
        rows.close();
        db.close();
        return ids;
    }

    @Test
    public void writePartialStartsAtChunkZeroAndAppendsLaterChunks() throws Exception {
        // Over 0x4000 base64 characters, with padding: decoded in blocks.
        byte[] large = new byte[20000];
        // The repeating pattern makes a misplaced or dropped block show up in the byte comparison.
        for (int i = 0; i < large.length; i++) {
            large[i] = (byte) (i * 7);
        }
        // The arguments are language, base64 data, chunk index and a number. Chunk 0 creates the
        // file with the five bytes "first", and the answer echoes 20000.
        assertEquals("OK 20000", call("writePartial", "[\"de\",\"Zmlyc3Q=\",0,20000]"));
        // 20000 bytes encode to 26,668 base64 characters, one of them padding, which is more than
        // 0x4000. This chunk is appended, and the answer is its index.
        assertEquals("OK 1", call("writePartial", "[\"de\",\"" + Base64.getEncoder().encodeToString(large) + "\",1,0]"));
        byte[] expected = new byte[5 + large.length];
        System.arraycopy("first".getBytes("UTF-8"), 0, expected, 0, 5);
        System.arraycopy(large, 0, expected, 5, large.length);
        File database = new File(dataDir, "ark-de.sqlite");
        assertArrayEquals(expected, read(database));

        // A new chunk 0 truncates the file, which afterwards holds only "second".
        call("writePartial", "[\"de\",\"c2Vjb25k\",0,0]");
        assertArrayEquals("second".getBytes("UTF-8"), read(database));
    }

    // An applyDiffs call, waited for until its backup is deleted, which the plugin does after answering.
    private String applyDiffs(String lang, String statements) throws Exception {
        String answer = call("applyDiffs", "[\"" + lang + "\",\"" + diffs(statements) + "\",\"" + HASH + "\"]");
        File backup = new File(dataDir, "ark-" + lang + ".sqlite.backup");
        // Waits at most 500 × 10 ms, that is 5 s, so a backup that is never deleted can't hang the
        // run.
        for (int wait = 0; backup.exists() && wait < 500; wait++) {
            Thread.sleep(10);
        }
        return answer;
    }

    @Test
    public void applyDiffsCountsStatementsAndRestoresTheBackupOnFailure() throws Exception {
        // Two newline-ended statements, one row in each table, which is what HASH stands for. The
        // answer counts the statements.
        String rows = "INSERT INTO Category (pkCategoryID) VALUES (5)\nINSERT INTO Product (pkProductID) VALUES (7)\n";
        assertEquals("OK 2", applyDiffs("en", rows));
        assertEquals(List.of("5"), categories());

        // A single different row would give different key sums from HASH, so the diff is refused
        // and row 6 is not kept.
        String mismatch = applyDiffs("en", "INSERT INTO Category (pkCategoryID) VALUES (6)\n");
        assertTrue(mismatch, mismatch.startsWith("ERROR App hashes don't match"));
        assertEquals(List.of("5"), categories());

        // The first statement succeeds and the second names a missing table. Restoring the backup
        // removes row 8 as well.
        String failed = applyDiffs("en", "INSERT INTO Category (pkCategoryID) VALUES (8)\nINSERT INTO Nowhere VALUES (1)\n");
        assertTrue(failed, failed.startsWith("ERROR Failed to apply diff"));
        assertEquals(List.of("5"), categories());

        // No ark-de.sqlite was written in this test, so there is nothing to apply to.
        assertEquals("ERROR No database available to apply diffs to.", applyDiffs("de", rows));
    }

    @Test
    public void copyInstallsTheLanguageElseEnglishElseTheBundledDatabase() throws Exception {
        // With no downloaded file for de or en, the bundled asset is installed.
        call("copy", "[\"de\"]");
        assertArrayEquals(bundled(), read(installed));

        Files.write(new File(dataDir, "ark-en.sqlite").toPath(), "english".getBytes("UTF-8"));
        // An English download takes precedence over the bundled asset when the language has none.
        call("copy", "[\"de\"]");
        assertArrayEquals("english".getBytes("UTF-8"), read(installed));

        Files.write(new File(dataDir, "ark-de.sqlite").toPath(), "german".getBytes("UTF-8"));
        // The language's own download wins over both.
        assertEquals("OK OK", call("copy", "[\"de\"]"));
        assertArrayEquals("german".getBytes("UTF-8"), read(installed));
    }

    @Test
    public void overwriteDeletesDownloadsAndInstallsTheBundledDatabase() throws Exception {
        // Every language whose download overwrite must remove.
        String[] languages = {"en", "zh-cn", "zh-tw", "de", "es", "ja", "ru"};
        for (String lang : languages) {
            Files.write(new File(dataDir, "ark-" + lang + ".sqlite").toPath(), lang.getBytes("UTF-8"));
        }
        // The database folder may not exist yet in a fresh data folder.
        installed.getParentFile().mkdirs();
        Files.write(installed.toPath(), "old".getBytes("UTF-8"));

        assertEquals("OK OK", call("overwrite", "[]"));
        for (String lang : languages) {
            assertFalse(lang, new File(dataDir, "ark-" + lang + ".sqlite").exists());
        }
        assertArrayEquals(bundled(), read(installed));
    }

    @Test
    public void deleteOldRuntimeFilesDeletesBoth() throws Exception {
        // The folder and file names the action is expected to clear.
        File folder = new File(dataDir, "app_database/file__0");
        folder.mkdirs();
        File[] old = {new File(folder, "0000000000000001.db"), new File(folder, "Databases.db")};
        for (File file : old) {
            file.createNewFile();
        }
        assertEquals("OK OK", call("deleteOldRuntimeFiles", "[]"));
        for (File file : old) {
            assertFalse(file.getName(), file.exists());
        }
    }
}
