/*
 * Tests LogFileEntry's CSV line and LogFile's appending under Robolectric. entry builds a fixed
 * entry that varies only in its image number, so two writes give two distinct lines. The write
 * test points pref_data_directory at a folder that does not exist yet, writes twice, and checks
 * for one dated file holding a header and both lines that was also handed to the media scanner.
 * The failure test points the setting at a plain file and expects false.
 */
package yara.digitalfarming.onfield.onfieldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private static LogFileEntry entry(int imageNo) {
    return new LogFileEntry("161216_100000", 51.5f, -7.25f, 12.0f, "GPS", 1.5f, -2.5f, 180f,
        3, 4, 5, imageNo, 100, 2, 400, 1.5f, 0.25f, 2f,
        10.5f, 20.25f, 30f, 254.9f, 200f, 100f, 11.75f, 21f, 31.5f, 240.5f, 230f, 220f,
        75.9f, 0.5f, "0.87");
  }

  @Test
  public void toCsvStringFormatsEachField() {
    // The expected line shows each field's format. Coordinates get six decimals (51.5 gives
    // 51.500000), some fields get two or three decimals (1.5 gives 1.500), and some are cut to
    // whole numbers without rounding (254.9 gives 254, 75.9 gives 75).
    assertEquals("161216_100000,51.500000,-7.250000,12.0,GPS,1.5,-2.5,180.0,3,4,5,6,100,2,400,"
        + "1.500,0.250,2.000,10.50,20.25,30.00,254,200,100,11.75,21.00,31.50,240,230,220,"
        + "75,0.50,0.87", entry(6).toCsvString());
  }

  @Test
  public void writeNewEntryToLogFileAppendsToTodaysFile() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Not there yet: the first scan creates it.
    File dir = new File(folder.getRoot(), "YaraIrix");
    // commit writes synchronously, so LogFile sees the setting on its first read.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_data_directory", dir.getPath()).commit();

    assertTrue(LogFile.writeNewEntryToLogFile(entry(1), context));
    assertTrue(LogFile.writeNewEntryToLogFile(entry(2), context));

    File[] files = dir.listFiles();
    assertEquals(1, files.length);
    String today = new SimpleDateFormat("yyMMdd").format(new Date());
    // The name carries today's date as yyMMdd plus a six-digit suffix.
    assertTrue(files[0].getName(), files[0].getName().matches("FCLog_" + today + "_\\d{6}\\.csv"));
    List<String> lines = Files.readAllLines(files[0].toPath());
    assertEquals(3, lines.size());
    assertTrue(lines.get(0).startsWith("DateTime,Latitude,Longitude,"));
    assertTrue(lines.get(0).endsWith(",ExposureLevel,SignalLevel,FCI"));
    // The header and a data line have the same number of columns.
    assertEquals(lines.get(0).split(",").length, lines.get(1).split(",").length);
    // The second write appends rather than overwriting, and each line equals its entry's
    // toCsvString.
    assertEquals(List.of(entry(1).toCsvString(), entry(2).toCsvString()), lines.subList(1, 3));
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
  }

  @Test
  public void writeNewEntryToLogFileReportsAFileItCannotCreate() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // A data directory setting that names a plain file, so no log file can be made in it.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_data_directory", folder.newFile().getPath()).commit();

    assertFalse(LogFile.writeNewEntryToLogFile(entry(1), context));
  }
}
