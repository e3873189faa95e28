/*
 * Converts points to and from a compact printable string: each coordinate is scaled to an integer,
 * stored as the difference from the previous point's value, and written as 5-bit chunks offset
 * into printable characters. Encoding and decoding must use the same withEle flag, because it
 * decides whether each point takes two or three values in the stream.
 */
package com.aldaria.driver.core.algorithm;

import com.aldaria.driver.core.domain.Point;

import java.util.ArrayList;
import java.util.List;

public final class PolylineEncoder {

    /**
     * Elevation keeps two decimals, so 123.456 is stored as 12345.
     */
    public static final double ELE_PRECISION = 100.0;
    public static final double PRECISION = 1e6;
    /**
     * Continuation bit of a chunk: any chunk value at or above it means more chunks follow for the
     * same value.
     */
    public static final int THRESHOLD = 32;

    private PolylineEncoder() {
        super();
    }

    public static String encode(List<Point> pointList) {
        return encode(pointList, false);
    }

    public static String encode(List<Point> pointList, boolean withELe) {
        // Starting from 0 makes the first point's values go out as absolute numbers rather than
        // differences.
        int lastLat = 0;
        int lastLon = 0;
        int lastEle = 0;

        StringBuilder stringBuilder = new StringBuilder();

        for (Point point : pointList) {
            lastLat = encode(stringBuilder, lastLat, reducePrecision(point.getLat(), PRECISION));
            lastLon = encode(stringBuilder, lastLon, reducePrecision(point.getLon(), PRECISION));

            if (withELe) {
                lastEle = encode(stringBuilder, lastEle, reducePrecision(point.getEle(), ELE_PRECISION));
            }
        }

        return stringBuilder.toString();
    }

    // Appends the delta to the previous value as 5-bit chunks, sign folded into the lowest bit
    private static int encode(StringBuilder stringBuilder, int prev, int current) {
        int temp = current - prev;
        // Doubling and then inverting negatives puts the sign in bit 0, so delta 1 becomes 2 and
        // delta -1 becomes 1.
        temp = temp << 1;
        if (temp < 0) {
            temp = ~temp;
        }

        // Example: a delta of 17 gives temp 34, written as 'a' (34 & 31 = 2, with the continuation
        // bit 34, plus 63) and then '@' (34 >> 5 = 1, plus 63).
        while (temp >= THRESHOLD) {
            int nextValue = (temp & (THRESHOLD - 1)) | (THRESHOLD);
            stringBuilder.append((char) (nextValue + 63));
            temp >>= 5;
        }

        stringBuilder.append((char) (temp + 63));

        return current;
    }

    /**
     * Floors rather than rounds, so a latitude of 0.0000019 is stored as 1, not 2.
     */
    private static int reducePrecision(double coordinate, double p) {
        return (int) Math.floor(coordinate * p);
    }

    public static List<Point> decode(String track) {
        return decode(track, false);
    }

    public static List<Point> decode(String track, boolean withEle) {
        int coordSize = withEle ? 3 : 2;
        int index = 0;
        int offset = 0;
        int[] coordinate = new int[coordSize];
        char[] chars = track.toCharArray();
        List<Point> points = new ArrayList<Point>();

        while (offset < chars.length) {
            offset = decode(offset, chars, index, coordinate);
            // A point is built only after two or three values have been read, and values left over
            // at the end of the string are dropped.
            if (++index == coordSize) {
                Point point = createPoint(coordinate, withEle);
                points.add(point);
                index = 0;
            }
        }
        return points;
    }

    // Reads one encoded delta starting at offset, adds it to coordinate[index] and returns the next offset
    private static int decode(int offset, char[] chars, int index, int[] coordinate) {
        int shift = 0;
        int result = 0;
        int temp;
        do {
            temp = chars[offset++] - 63;
            result |= (temp & (THRESHOLD - 1)) << shift;
            shift += 5;
        } while (temp >= THRESHOLD);
        // Undoes the sign folding: an odd result was a negative delta, so result 1 gives ~0 = -1.
        temp = result >> 1;
        if ((result & 1) != 0) {
            temp = ~temp;
        }
        coordinate[index] += temp;

        return offset;
    }

    private static Point createPoint(int[] coordinate, boolean withEle) {
        Double lat = increasePrecision(coordinate[0], PRECISION);
        Double lon = increasePrecision(coordinate[1], PRECISION);

        Double ele = null;
        if (withEle) {
            ele = increasePrecision(coordinate[2], ELE_PRECISION);
        }

        return new Point(lat, lon, ele);
    }

    private static double increasePrecision(int coordinate, double by) {
        return (double) coordinate / by;
    }

}
