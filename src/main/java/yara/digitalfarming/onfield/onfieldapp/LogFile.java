package yara.digitalfarming.onfield.onfieldapp;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends scan rows to a per-day CSV log in the user-selected data directory and announces the
 * files to the media scanner. The row field order must stay in step with the header.
 */
public class LogFile {

    /**
     * Names follow FCLog_yyMMdd_HHmmss.csv. The substring offsets in
     * getLatestLogFileFromTodayInCurrentDir depend on the lengths of this prefix and of the name
     * delimiter.
     */
    public static final String LOG_FILE_PREFIX  = "FCLog_";
    public static final String LOG_FILE_DELIMITER = ",";
    public static final String LOG_FILE_EOL_DELIMITER = "\n";
    public static final String LOG_FILE_EXTENSION = ".csv";
    public static final String LOG_FILE_NAME_DELIMITER = "_";

    /**
     * Writes a new LogFileEntry to the latest LogFile from today in the current data dir or
     * creates a new LogFile if there's no matching LogFile.
     *
     * @param logFileEntry The Entry of the current scan.
     * @param context This is required to get the CurrentPath from {@link #getLatestLogFileFromTodayInCurrentDir(Context)} and
     * allows to announce the new created file to Android's Media Store.
     * @return True if the entry was written, false if the log file could not be created or
     * written.
     *
     */
    public static boolean writeNewEntryToLogFile(LogFileEntry logFileEntry, Context context) {

        // retrieve latest Logfile from today
        String latestLogFileFromTodayInCurrentDir = getLatestLogFileFromTodayInCurrentDir(context);
        FileWriter fileWriter;
        // createNewLogFileInCurrentDir returns null when the file exists or cannot be created.
        File logFile;
        boolean written = false;

        // if no LogFile exists for today create new LogFile otherwise append to existing one
        if (latestLogFileFromTodayInCurrentDir.equals("")) {
            // create new LogFile
            String newLogFile = createNewLogFileInCurrentDir(context);
            if (newLogFile == null) {
                return false;
            }
            logFile = new File(newLogFile);
        } else {
            // Uses the same preference key and default directory as the other two methods. All
            // three must agree, or the name found is resolved against a different folder.
            logFile = new File(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_data_directory",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/YaraIrix")
                , latestLogFileFromTodayInCurrentDir);
        }

        System.out.println(logFile.getAbsolutePath());

        // write content
        try {
            // Opened in append mode, so the header and earlier rows are kept.
            fileWriter = new FileWriter(logFile, true);

            try {
                // write logFileRow + EOL
                fileWriter.write(logFileEntry.getDateTime());
                // Values are written as returned, with no quoting. A comma inside a value shifts
                // every later column.
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getLatitude());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getLongitude());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getAltitude());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getPosSource());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getTiltAngleX());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getTiltAngleY());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getCompass());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getSiteID());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getTreatment());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getReplication());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getImageNo());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getShutterSpeed());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getDelay());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getIso());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getrCal());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getgCal());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getbCal());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getAvgR0());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getAvgG0());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getAvgB0());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getMaxR0());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getMaxG0());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getMaxB0());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getAvgR1());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getAvgG1());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getAvgB1());
                fileWriter.write(LOG_FILE_DELIMITER);

                fileWriter.write(logFileEntry.getMaxR1());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getMaxG1());
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getMaxB1());

                // From here on the delimiter comes before each field, so FCI ends the row with no
                // trailing comma.
                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getExposureLevel());

                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getSignalLevel());

                fileWriter.write(LOG_FILE_DELIMITER);
                fileWriter.write(logFileEntry.getFci());

                // Each entry is exactly one line.
                fileWriter.write(LOG_FILE_EOL_DELIMITER);

                // flush written rows
                fileWriter.flush();
                written = true;

            } finally {
                // close FileWriter
                fileWriter.close();
            }
        } catch (FileNotFoundException e1) {
            // Write failures are printed; the method still reads back and scans, and returns
            // false.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Print each line of the file
        try {
            // Reads the whole file back and prints every line to standard output on each call, so
            // the cost grows with the file.
            FileInputStream fileInputStream = new FileInputStream(logFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }

            reader.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Media scanner stuff
        String[] LocationName = new String[1];
        LocationName[0] = logFile.getAbsolutePath();

        // With null MIME types the scanner takes the type from the extension. With a null
        // callback, completion is not reported.
        MediaScannerConnection.scanFile(context, LocationName, null, null);

        System.out.println("Scanned: "+LocationName[0]);

        return written;
    }

    /**
     * Creates a new log file in the current data directory
     *
     * @param context This is required to allow to announce the new created file to Android's Media Store.
     * @return The new FilePath of the new created LogFile, or null if it could not be created
     * with its header.
     */
    public static String createNewLogFileInCurrentDir(Context context) {
        FileWriter fileWriter;
        // The name carries the current second, so two calls within the same second target the same
        // file.
        File logFile = new File(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_data_directory",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/YaraIrix"),
                getLogFileName());
        String[] LocationName = new String[1];
        LocationName[0] = logFile.getAbsolutePath();

        // create and write file
        try {
            // The data directory may not exist yet.
            logFile.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists. Then null is returned and
            // nothing is written, so a header only ever goes into a newly created file.
            if (logFile.createNewFile()) {
                try {
                    // prepare FileWriter
                    fileWriter = new FileWriter(logFile, true);

                    // Header columns must match the field order in writeNewEntryToLogFile.
                    // TShutter and TPause head the shutter speed and delay fields.
                    try {
                        // write header
                        fileWriter.write("DateTime" + LOG_FILE_DELIMITER + "Latitude" + LOG_FILE_DELIMITER +
                                "Longitude" + LOG_FILE_DELIMITER + "Altitude" + LOG_FILE_DELIMITER + "PosSource" +
                                LOG_FILE_DELIMITER + "TiltAngleX" + LOG_FILE_DELIMITER + "TiltAngleY" + LOG_FILE_DELIMITER +
                                "Compass" + LOG_FILE_DELIMITER + "SiteID" + LOG_FILE_DELIMITER +
                                "Treatment" + LOG_FILE_DELIMITER + "Replication" + LOG_FILE_DELIMITER + "ImageNo" +
                                LOG_FILE_DELIMITER + "TShutter" + LOG_FILE_DELIMITER + "TPause" + LOG_FILE_DELIMITER +
                                "ISO" + LOG_FILE_DELIMITER +
                                "RCal" + LOG_FILE_DELIMITER +
                                "GCal" + LOG_FILE_DELIMITER +
                                "BCal" + LOG_FILE_DELIMITER +
                                "AvgR0" + LOG_FILE_DELIMITER + "AvgG0" + LOG_FILE_DELIMITER +
                                "AvgB0" + LOG_FILE_DELIMITER +
                                "MaxR0" + LOG_FILE_DELIMITER + "MaxG0" + LOG_FILE_DELIMITER + "MaxB0" +
                                LOG_FILE_DELIMITER +
                                "AvgR1" + LOG_FILE_DELIMITER + "AvgG1" + LOG_FILE_DELIMITER +
                                "AvgB1" + LOG_FILE_DELIMITER +
                                "MaxR1" + LOG_FILE_DELIMITER + "MaxG1" + LOG_FILE_DELIMITER + "MaxB1" +
                                LOG_FILE_DELIMITER +
                                "ExposureLevel" + LOG_FILE_DELIMITER + "SignalLevel" +
                                LOG_FILE_DELIMITER + "FCI" + LOG_FILE_EOL_DELIMITER);

                        // write header end
                        fileWriter.flush();

                    } finally {
                        // close fileWriter
                        fileWriter.close();
                    }
                } catch (FileNotFoundException e1) {
                    // A file without its header is removed, and null is returned.
                    e1.printStackTrace();
                    logFile.delete();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    logFile.delete();
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Null is returned on creation failure as well as when the file already exists.
            return null;
        }

        // send newly created LogFile to Android's Media Store
        MediaScannerConnection.scanFile(context, LocationName, null, null);

        // Returns the absolute path, while getLatestLogFileFromTodayInCurrentDir returns only the
        // name.
        return LocationName[0];
    }

    /**
     * Gets the latest log file from today in the current data directory.
     *
     * The CurrentPath is defined by {@link android.preference.PreferenceManager} and can be changed by the end-user.
     *
     * @param context Is used to get the Default Path for the data directory. This only works
     *                if the input context contains a certain key-value-pair.
     * @return The file name of the latest log file from today, or an empty string if there is none.
     */
    public static String getLatestLogFileFromTodayInCurrentDir(Context context) {
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Matches today's prefix only, so the first entry of each day starts a new file.
                if (name.startsWith(getTodaysPrefixLogFileName())) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // File.list returns null when the directory is missing or unreadable: no matching files.
        String[] files = new File(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_data_directory",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/YaraIrix")).list(filter);
        // there are matching logfiles
        if (files != null && files.length > 0) {
            String latestFile = files[0];
            for (String file: files) {
                // Offsets 6+1+6=13 to 6+1+12=19 select HHmmss in FCLog_yyMMdd_HHmmss.csv. Fixed
                // width makes the parsed numbers order by time. A matching name that is shorter or
                // not numeric there throws.
                if (Integer.parseInt(file.substring(LOG_FILE_PREFIX.length() + LOG_FILE_NAME_DELIMITER.length() + 6, LOG_FILE_PREFIX.length() + LOG_FILE_NAME_DELIMITER.length() + 12)) >
                        Integer.parseInt(latestFile.substring(LOG_FILE_PREFIX.length() + LOG_FILE_NAME_DELIMITER.length() + 6, LOG_FILE_PREFIX.length() + LOG_FILE_NAME_DELIMITER.length() + 12))) {
                    latestFile = file;
                }
            }
            // Returns only the file name, which callers resolve against the data directory.
            return latestFile;
        }

        // no matching logfile
        return "";
    }

    /**
     * Generates the name prefix of the LogFile for today. The filename Prefix starts with the
     * defined LOG_FILE_PREFIX constant followed by the current day in a numeric representation
     * formatted by yyMMdd.
     *
     * (!) In contrast to {@link #getLogFileName()} the filename of the return value
     * only contains the prefix without the whole time HHmmss and file extension.
     *
     * This is used by {@link #getLatestLogFileFromTodayInCurrentDir(Context)} to query the filenames of
     * today. You may also use this method if you only need the prefix of the logfile. Otherwise
     * consider to use {@link #getLogFileName()} to retrieve the filename of the LogFile.
     *
     * @return The filename Prefix of the LogFile for today starting with a defined prefix.
     */
    private static String getTodaysPrefixLogFileName() {
        SimpleDateFormat format = new SimpleDateFormat();
        // Default locale and time zone decide which day counts as today. The pattern gives a
        // two-digit year.
        format.applyPattern("yyMMdd");
        return LOG_FILE_PREFIX + format.format(new Date());
    }

    /**
     * Creates a LogFile name by using the predefined LOG_FILE_PREFIX concatenated
     * with the current date and time formatted by "yyMMdd_HHmmss" and a file extension.
     *
     * The full filename is generated based on the follows patterns:
     * defaultPrefix_date_time.extension
     *
     * @return The filename of the LogFile in the following style prefixForLogFileName_date_time.csv.
     */
    private static String getLogFileName() {
        SimpleDateFormat format = new SimpleDateFormat();
        // Shares its date part with getTodaysPrefixLogFileName, so files created today match that
        // prefix.
        format.applyPattern("yyMMdd_HHmmss");
        return LOG_FILE_PREFIX + format.format(new Date()) + LOG_FILE_EXTENSION;
    }

}
