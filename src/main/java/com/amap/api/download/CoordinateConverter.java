/*
 * Shifts longitude/latitude pairs forward with wgs2gcj and back with gcj2wgs or gcj2wgsApprox. A
 * static flag records whether the native conversion library has loaded, and all callers share it.
 * wgs2gcj wraps the point in a pooled DPoint and hands it to convertInChina, which shifts only
 * points inside GeoBoundsChecker's bounds. It uses CoordUtil first and falls back to
 * OffsetCalculator. gcj2wgs inverts the shift with two rounds of polar-offset estimation and
 * 8-decimal rounding. gcj2wgsApprox works in integer 1e-5 degree units and sends its estimate
 * through wgs2gcj.
 */
package com.amap.api.download;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.CoordUtil;
import com.autonavi.amap.mapcore.DPoint;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CoordinateConverter {
  /**
   * Becomes true only after System.load succeeds; once it is true, no caller tries to load the
   * library again.
   */
  private static boolean nativeLoaded = false;
  /**
   * Sine term for the polar radius, with the angle taken as 3000·a degrees and the result kept
   * within ±2e-5; for example, a = 0 gives 0.
   */
  private static double latOffset(double a) {
    return Math.sin(3000.0D * a * (Math.PI / 180.0D)) * 2.0E-05D;
  }

  /**
   * Offset term for longitude in gcj2wgsApprox, where both inputs are already scaled to 1e-5
   * degree units; (0, 0) gives 0.
   */
  private static double latLonOffset(double x0, double y0) {
    return Math.cos(y0 / 100000.0D) * (x0 / 18000.0D) + Math.sin(x0 / 100000.0D) * (y0 / 9000.0D);
  }

  /**
   * Returns null when context is null; otherwise wgsLoc must be non-null, because its fields are
   * read without a check.
   */
  public static LatLng wgs2gcj(Context context, LatLng wgsLoc) {
    if (context != null) {
      // A load is tried only when the resolved path is non-empty, the file exists and no earlier
      // load succeeded. A failed load is swallowed, so conversion falls back to OffsetCalculator.
      String libPath = ContextFileResolver.resolve(context, "libwgs2gcj.so");
      if ((!TextUtils.isEmpty(libPath)) && (new File(libPath).exists()) && 
        (!nativeLoaded)) {
        try {
          System.load(libPath);
          nativeLoaded = true;
        }
        catch (Throwable ignored) {
        }
      }
      // DPoint holds x as longitude and y as latitude, so the LatLng fields are swapped into that
      // order here and swapped back below.
      DPoint p0 = DPoint.obtain(wgsLoc.longitude, wgsLoc.latitude);
      DPoint p = convertInChina(p0, nativeLoaded);
      LatLng resultLatlng = new LatLng(p.y, p.x, false);
      // The pooled point is returned only after its values are copied into the new LatLng.
      p.recycle();
      return resultLatlng;
    }
    return null;
  }

  /**
   * A null input, or any thrown error, returns gcjLoc unchanged, so null maps to null.
   */
  public static LatLng gcj2wgs(LatLng gcjLoc) {
    try {
      if (gcjLoc != null) {
        double x = gcjLoc.longitude;
        double y = gcjLoc.latitude;
        double dx = 0.006401062D;
        double dy = 0.0060424805D;
        DPoint pointGcj = null;
        // Exactly two refinement rounds run. Each round starts from the offset left by the
        // previous one, beginning with dx 0.006401062 and dy 0.0060424805, and only the last
        // round's pointGcj is returned.
        for (int i = 0; i < 2; i++) {
          pointGcj = DPoint.obtain();
          double x_position = x - dx;
          double y_position = y - dy;
          DPoint pointGeo = DPoint.obtain();
          double sqrt = Math.sqrt(x_position * x_position + y_position * y_position);
          double lon = Math.atan2(y_position, x_position);

          // Polar form of the shifted point: the radius gets the latOffset term, the angle gets
          // the lonOffset term, and the constant shifts 0.0065 and 0.006 are added back.
          double x1 = (latOffset(y_position) + sqrt) * Math.cos(lonOffset(x_position) + lon) + 0.0065D;
          double y1 = (latOffset(y_position) + sqrt) * Math.sin(lonOffset(x_position) + lon) + 0.006D;

          pointGeo.x = roundTo8(x1);
          pointGeo.y = roundTo8(y1);

          // The estimate moves by the gap between the input and the re-shifted point, rounded to 8
          // decimals so both rounds work on the same precision.
          pointGcj.x = roundTo8(x_position + x - pointGeo.x);

          pointGcj.y = roundTo8(y_position + y - pointGeo.y);

          // The new offset is the distance from the input to this round's estimate and is used by
          // the next round.
          dx = x - pointGcj.x;
          dy = y - pointGcj.y;
        }

        LatLng resultLatlng = new LatLng(pointGcj.y, pointGcj.x, false);
        pointGcj.recycle();
        return resultLatlng;
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
    return gcjLoc;
  }

  /**
   * Takes ownership of wgsLoc. Inside the bounds it recycles the input and returns a new pooled
   * point; outside them, or on any outer error, it returns the same input point.
   */
  private static DPoint convertInChina(DPoint wgsLoc, boolean nativeLoaded) {
    try {
      // The bounds check takes latitude first, then longitude.
      if (GeoBoundsChecker.isInBounds(wgsLoc.y, wgsLoc.x)) {
        double[] gcj = new double[2];
        if (nativeLoaded) {
          double[] wgs = new double[2];
          wgs[0] = wgsLoc.x;
          wgs[1] = wgsLoc.y;
          try {
            // A non-zero result from the native call, or any throw from it, makes OffsetCalculator
            // produce the pair instead.
            int result = CoordUtil.convertToGcj(wgs, gcj);
            if (result != 0)
              gcj = OffsetCalculator.calculate(wgsLoc.x, wgsLoc.y);
          }
          catch (Throwable throwable) {
            throwable.printStackTrace();
            gcj = OffsetCalculator.calculate(wgsLoc.x, wgsLoc.y);
          }
        } else {
          gcj = OffsetCalculator.calculate(wgsLoc.x, wgsLoc.y);
        }
        // Recycling happens only on the converted path, because the input point is replaced by the
        // new point built from gcj[0] as x and gcj[1] as y.
        wgsLoc.recycle();
        return DPoint.obtain(gcj[0], gcj[1]);
      }
    } catch (Throwable ignored) {
    }
    return wgsLoc;
  }

  /**
   * Companion to latLonOffset with sine and cosine swapped, used for the latitude offset in
   * gcj2wgsApprox.
   */
  private static double lonLatOffset(double x, double y) {
    return Math.sin(y / 100000.0D) * (x / 18000.0D) + Math.cos(x / 100000.0D) * (y / 9000.0D);
  }

  /**
   * Cosine term for the polar angle, kept within ±3e-6; a = 0 gives 3e-6.
   */
  private static double lonOffset(double a) {
    return Math.cos(3000.0D * a * (Math.PI / 180.0D)) * 3.0E-06D;
  }

  /**
   * A null gcjLoc throws inside the try, and the catch returns null.
   */
  public static LatLng gcj2wgsApprox(Context context, LatLng gcjLoc)
  {
    try {
      double deltaLon = gcjLoc.longitude;
      double deltaLat = gcjLoc.latitude;
      // Scales to 1e-5 degree units; a latitude of 39.9 becomes 3990000.0.
      deltaLon *= 100000.0D;
      deltaLat *= 100000.0D;

      // Truncates to a whole unit and keeps the value within ±360 degrees; 3990000 % 36000000
      // stays 3990000.
      deltaLon = (long) deltaLon % 36000000L;
      deltaLat = (long) deltaLat % 36000000L;

      // First estimate: the scaled value minus its offset, truncated toward zero.
      double x = (int) (deltaLon - latLonOffset(deltaLon, deltaLat));
      double y = (int) (deltaLat - lonLatOffset(deltaLon, deltaLat));

      // Second pass: the offset is recomputed from the first estimate but subtracted from the
      // original scaled value.
      x = deltaLon - latLonOffset(x, y);
      // Moves a full unit away from zero before truncating. 1164000.3 becomes 1164001.3 and then
      // 1164001, and -5.3 becomes -6.3 and then -6. A value of exactly zero takes the negative
      // branch.
      if (deltaLon > 0.0D)
        x += 1.0D;
      else {
        x -= 1.0D;
      }
      x = (int) x;

      y = deltaLat - lonLatOffset(x, y);
      if (deltaLat > 0.0D)
        y += 1.0D;
      else
        y -= 1.0D;
      y = (int) y;
      // Back to degrees; 11640010 becomes 116.4001.
      x /= 100000.0D;
      y /= 100000.0D;
      DPoint pointGcj = DPoint.obtain(x, y);
      // The estimate goes through wgs2gcj. The result is null when context is null, and it is
      // shifted again if it lies inside the checked bounds.
      LatLng resultLatlng = wgs2gcj(context, new LatLng(pointGcj.y, pointGcj.x, false));
      pointGcj.recycle();
      return resultLatlng;
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return gcjLoc;
  }

  /**
   * Rounds half up, so 39.123456789 becomes 39.12345679.
   */
  private static double roundTo8(double lat)
  {
    BigDecimal b = new BigDecimal(lat);
    return b.setScale(8, RoundingMode.HALF_UP).doubleValue();
  }
}
