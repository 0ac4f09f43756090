/*
 * Two static coordinate transforms that mirror each other. encrypt shifts the point by -0.0065
 * longitude and -0.006 latitude, then nudges its polar radius and angle. decrypt nudges radius and
 * angle the opposite way, then adds the same shifts back. Both return {latitude, longitude}.
 */
package com.garnonia.mo.client.im.ui.map;

public class LocationUtils {

    /**
     * Equals pi*3000/180 and scales the coordinate inside the sine and cosine nudges.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    public static double[] encrypt(double bd_lat, double bd_lon) {
        double gg_lat = 0;
        double gg_lon = 0;
        try {
            double x = bd_lon - 0.0065, y = bd_lat - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
            gg_lon = z * Math.cos(theta);
            gg_lat = z * Math.sin(theta);

            double[] ll = new double[]{gg_lat, gg_lon};
            return ll;
        } catch (Exception e) {
            double[] ll = new double[]{bd_lat, bd_lon};
            return ll;
        }
    }

    /**
     * Example: decrypt(0, 0) gives z = 0 and theta = 0.000003, so the result is {0.006, 0.0065}.
     */
    public static double[] decrypt(double gg_lat, double gg_lon) {
        double bd_lat = 0.00;
        double bd_lon = 0.00;
        try {
            double x = gg_lon, y = gg_lat;
            double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
            double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
            bd_lon = z * Math.cos(theta) + 0.0065;
            bd_lat = z * Math.sin(theta) + 0.006;

            double[] ll = new double[]{bd_lat, bd_lon};
            return ll;
        } catch (Exception e) {
            double[] ll = new double[]{gg_lat, gg_lon};
            return ll;
        }
    }
}
