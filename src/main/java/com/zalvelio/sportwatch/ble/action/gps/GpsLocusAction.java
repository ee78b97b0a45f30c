/*
 * Downloads the points of one GPS track into a single GpsLocusPoint that all notifications share.
 * Each 11-byte packet is decoded into an index and a GpsPoint and recorded under that index.
 * Progress is measured against the point count from a GpsLocusFile. A packet of any other length
 * ends the download, as success only if its text is "GLEND".
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsFileInfo;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusFile;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsLocusPoint;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsPoint;

/**
 * Downloads a GPS track: "RGL" + file name. Each point comes as an 11-byte packet [index, 2 bytes
 * big-endian][latitude, 4 bytes big-endian, millionths of a degree][longitude, likewise][1 valid,
 * 0 invalid]; the text "GLEND" ends the track.
 */
public class GpsLocusAction extends BaseAction<GpsLocusPoint> {

    private final GpsFileInfo fileInfo;

    private final GpsLocusFile locusFile;

    private final GpsLocusPoint locus = new GpsLocusPoint();

    private GpsLocusAction(GpsFileInfo fileInfo, GpsLocusFile locusFile) {
        this.fileInfo = fileInfo;
        this.locusFile = locusFile;
    }

    public static GpsLocusAction newInstance(GpsFileInfo fileInfo, GpsLocusFile locusFile) {
        return new GpsLocusAction(fileInfo, locusFile);
    }

    @Override
    protected String getCommand() {
        return "RGL" + fileInfo.getFileName();
    }

    @Override
    public boolean onReceive(byte[] data) {
        if (data.length != 11) {
            return finish("GLEND".equals(text(data)), locus);
        }
        // Unsigned big-endian index: bytes 0x01 0x02 give 258.
        int index = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        // readInt returns a signed int, so a set top bit comes through as a negative value.
        // 22543096 becomes 22.543096 degrees.
        double latitude = readInt(data, 2) / 1000000.0D;
        double longitude = readInt(data, 6) / 1000000.0D;
        String key = String.valueOf(index);
        locus.getRevicePackage().add(key);
        locus.getReviceMap().put(key, new GpsPoint(latitude, longitude, data[10] == 1));
        // Skipped when the count is zero, since the division would fail. With 30 of 120 points
        // received it reports 25. min holds the value at 100 if more packets arrive than were
        // counted.
        if (locusFile.getPointCount() > 0) {
            notifyProgress(Math.min(100, locus.getRevicePackage().size() * 100 / locusFile.getPointCount()));
        }
        // Returns without finishing, so the result stays pending until a packet of another length
        // arrives.
        return false;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
