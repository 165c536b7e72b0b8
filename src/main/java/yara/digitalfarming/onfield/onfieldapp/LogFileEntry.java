/*
 * Holds one measurement record and turns it into one delimited text row. The record covers
 * position, tilt and compass readings, site, treatment and image numbering, camera settings,
 * calibration values, two groups of average and maximum values, an exposure and signal level, and
 * an fci string. Only the constructor assigns the fields. Each getter converts its field to text
 * at a fixed precision. toCsvString strings the getters together in column order, so a field's
 * text in the row is exactly what its getter returns.
 */
package yara.digitalfarming.onfield.onfieldapp;

import android.text.TextUtils;

import java.util.Locale;

public class LogFileEntry {

    private String dateTime;
    private float latitude;
    private float longitude;
    private float Altitude;
    private String posSource;
    private float tiltAngleX;
    private float tiltAngleY;
    private float compass;
    private int siteID;
    private int treatment;
    private int replication;
    private int imageNo;
    private int shutterSpeed;
    private int delay;
    private int iso;
    private float rCal;
    private float gCal;
    private float bCal;
    private float avgR0;
    private float avgG0;
    private float avgB0;
    private float maxR0;
    private float maxG0;
    private float maxB0;
    private float avgR1;
    private float avgG1;
    private float avgB1;
    private float maxR1;
    private float maxG1;
    private float maxB1;
    private float exposureLevel;
    private float SignalLevel;
    private String fci;

    /**
     * Parameters come in the same order as the fields and the CSV columns; many neighbouring
     * floats share a type, so swapping two arguments at a call site still compiles and silently
     * moves values between columns.
     */
    public LogFileEntry(String dateTime, float latitude, float longitude, float altitude, String posSource, float tiltAngleX, float tiltAngleY, float compass, int siteID, int treatment, int replication, int imageNo, int shutterSpeed, int delay, int iso, float rCal, float gCal, float bCal, float avgR0, float avgG0, float avgB0, float maxR0, float maxG0, float maxB0, float avgR1, float avgG1, float avgB1, float maxR1, float maxG1, float maxB1, float exposureLevel, float signalLevel, String fci) {
        this.dateTime = dateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        // The field name differs from the parameter only by its capital letter, so no this
        // qualifier is needed here.
        Altitude = altitude;
        this.posSource = posSource;
        this.tiltAngleX = tiltAngleX;
        this.tiltAngleY = tiltAngleY;
        this.compass = compass;
        this.siteID = siteID;
        this.treatment = treatment;
        this.replication = replication;
        this.imageNo = imageNo;
        this.shutterSpeed = shutterSpeed;
        this.delay = delay;
        this.iso = iso;
        this.rCal = rCal;
        this.gCal = gCal;
        this.bCal = bCal;
        this.avgR0 = avgR0;
        this.avgG0 = avgG0;
        this.avgB0 = avgB0;
        this.maxR0 = maxR0;
        this.maxG0 = maxG0;
        this.maxB0 = maxB0;
        this.avgR1 = avgR1;
        this.avgG1 = avgG1;
        this.avgB1 = avgB1;
        this.maxR1 = maxR1;
        this.maxG1 = maxG1;
        this.maxB1 = maxB1;
        this.exposureLevel = exposureLevel;
        // Same case-only difference as Altitude; the parameter does not shadow the field.
        SignalLevel = signalLevel;
        this.fci = fci;
    }

    /**
     * Returned as stored. Strings are joined without quoting, so a delimiter inside this value,
     * posSource or fci would add an extra column to the row.
     */
    public String getDateTime() {
        return dateTime;
    }

    public String getLatitude() {
        // Locale.US keeps '.' as the decimal separator whatever the device locale; 51.5f with %.6f
        // gives "51.500000".
        return String.format(Locale.US, "%.6f", latitude);
    }

    public String getLongitude() {
        return String.format(Locale.US, "%.6f", longitude);
    }

    public String getAltitude() {
        // One decimal place, rounded rather than cut: 12.36f gives "12.4".
        return String.format(Locale.US, "%.1f", Altitude);
    }

    public String getPosSource() {
        return posSource;
    }

    public String getTiltAngleX() {
        return String.format(Locale.US, "%.1f", tiltAngleX);
    }

    public String getTiltAngleY() {
        return String.format(Locale.US, "%.1f", tiltAngleY);
    }

    public String getCompass() {
        return String.format(Locale.US, "%.1f", compass);
    }

    public String getSiteID() {
        // Plain decimal text with no grouping separators, e.g. 1200 gives "1200".
        return Integer.toString(siteID);
    }

    public String getTreatment() {
        return Integer.toString(treatment);
    }

    public String getReplication() {
        return Integer.toString(replication);
    }

    public String getImageNo() {
        return Integer.toString(imageNo);
    }

    public String getShutterSpeed() {
        return Integer.toString(shutterSpeed);
    }

    public String getDelay() {
        return Integer.toString(delay);
    }

    public String getIso() {
        return Integer.toString(iso);
    }

    public String getrCal() {
        // Three decimal places, so 1.2f gives "1.200".
        return String.format(Locale.US, "%.3f", rCal);
    }

    public String getgCal() {
        return String.format(Locale.US, "%.3f", gCal);
    }

    public String getbCal() {
        return String.format(Locale.US, "%.3f", bCal);
    }

    public String getAvgR0() {
        // Averages keep two decimals: 87.456f gives "87.46".
        return String.format(Locale.US, "%.2f", avgR0);
    }

    public String getAvgG0() {
        return String.format(Locale.US, "%.2f", avgG0);
    }

    public String getAvgB0() {
        return String.format(Locale.US, "%.2f", avgB0);
    }

    public String getMaxR0() {
        // The int cast truncates toward zero instead of rounding: 254.9f gives "254" and -0.7f
        // gives "0". NaN becomes "0", and values beyond the int range clamp to Integer.MAX_VALUE
        // or MIN_VALUE.
        return Integer.toString((int)maxR0);
    }

    public String getMaxG0() {
        return Integer.toString((int)maxG0);
    }

    public String getMaxB0() {
        return Integer.toString((int)maxB0);
    }

    public String getAvgR1() {
        return String.format(Locale.US,"%.2f", avgR1);
    }

    public String getAvgG1() {
        return String.format(Locale.US, "%.2f", avgG1);
    }

    public String getAvgB1() {
        return String.format(Locale.US, "%.2f", avgB1);
    }

    public String getMaxR1() {
        return Integer.toString((int)maxR1);
    }

    public String getMaxG1() {
        return Integer.toString((int)maxG1);
    }

    public String getMaxB1() {
        return Integer.toString((int)maxB1);
    }

    public String getExposureLevel() {
        // Truncated through the int cast like the maxima, so 3.99f gives "3", unlike the signal
        // level, which keeps two decimals.
        return Integer.toString((int)exposureLevel);
    }

    public String getSignalLevel() {
        return String.format(Locale.US, "%.2f",SignalLevel);
    }

    public String getFci() {
        return fci;
    }

    /**
     * The entry as one row of the log file, in the order of its header and without the line end.
     */
    public String toCsvString() {
        // Thirty-three values are joined, giving thirty-two delimiters per row. Adding a column
        // means changing the constructor, a getter and this array together.
        return TextUtils.join(LogFile.LOG_FILE_DELIMITER, new String[]{
                getDateTime(), getLatitude(), getLongitude(), getAltitude(), getPosSource(),
                getTiltAngleX(), getTiltAngleY(), getCompass(), getSiteID(), getTreatment(),
                getReplication(), getImageNo(), getShutterSpeed(), getDelay(), getIso(),
                getrCal(), getgCal(), getbCal(),
                getAvgR0(), getAvgG0(), getAvgB0(), getMaxR0(), getMaxG0(), getMaxB0(),
                getAvgR1(), getAvgG1(), getAvgB1(), getMaxR1(), getMaxG1(), getMaxB1(),
                getExposureLevel(), getSignalLevel(), getFci()});
    }
}
