/*
 * Averages compass headings over the last 20 samples as a circular mean: it keeps running sums of
 * sine and cosine and takes atan2 of their averages. For example, 350 and 10 average to 0 instead
 * of 180. The result lies between -180 and 180 degrees.
 */
package vn.tordavio.wifilist.core;

import java.util.ArrayDeque;

public class HeadingAverager {
    // Класс для усреднения получаемых значений датчика
    // ориентации устройства (компаса)

    public HeadingAverager() {
        headings = new ArrayDeque<Double>();
    }

    public double addHeading(double h) {
        h = Math.toRadians(h);
        sinSum += Math.sin(h);
        cosSum += Math.cos(h);

        headings.add(h);

        if (headings.size() > windowSize) {
            h = headings.poll();
            sinSum -= Math.sin(h);
            cosSum -= Math.cos(h);
        }

        return getAverageHeading();
    }

    public double getAverageHeading() {
        // With no samples added, both divisions are 0/0, so the result is NaN.
        double avgSin = sinSum / headings.size();
        double avgCos = cosSum / headings.size();
        double avgH = Math.atan2(avgSin, avgCos);
        return Math.toDegrees(avgH);
    }

    private final int windowSize = 20;  // Размер окна
    private ArrayDeque<Double> headings;
    private double sinSum, cosSum;
}
