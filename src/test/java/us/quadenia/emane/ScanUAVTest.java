/*
 * Runs each of the four scan UAV programs over the same box, with corners (50.0, 10.0) and (50.01,
 * 10.02) and 100 and 5 as the last arguments. Each run's first three positions must stay on the
 * first corner's line and advance by equal steps of the expected size.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Locationevent.LocationEvent.Location.Position;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** Each scan starts at the first corner of the box and steps along one axis: longitude for a horizontal scan, latitude for a vertical one. */
class ScanUAVTest
{
   /** 100 km/h for 5 s, as degrees of arc; the 2 versions step 100 m. */
   static final double KM_STEP = Math.toDegrees(100 / 3600.0 * 5 / 6371);

   static void assertFirstSteps(int nem, Consumer<String[]> main, boolean horizontal, double step) throws Exception
   {
      EventChannel channel = new EventChannel();
      main.accept(new String[] { String.valueOf(nem), "50.0", "10.0", "50.01", "10.02", "100", "5" });

      List<EventChannel.Received> got = channel.await(3, EventChannel.location(nem), 5000);
      assertEquals(3, got.size());
      double[] along = new double[3];
      for (int i = 0; i < 3; i++)
      {
         Position p = got.get(i).position(nem);
         double lat = p.getLatitudeDegrees(), lon = p.getLongitudeDegrees();
         if (horizontal)
            assertEquals(50.0, lat, 1e-6, "latitude of a horizontal scan");
         else
            assertEquals(10.0, lon, 1e-6, "longitude of a vertical scan");
         along[i] = horizontal ? lon : lat;
      }
      assertEquals(horizontal ? 10.0 : 50.0, along[0], 1e-6, "first corner");
      // A zero step would also pass the equal-steps check, so movement is asserted first.
      assertNotEquals(0.0, along[1] - along[0], 1e-6);
      assertEquals(along[1] - along[0], along[2] - along[1], 1e-9, "equal steps");
      // For example, 100 km/h for 5 s is 0.1389 km, which is 0.1389 / 6371 rad, about 0.00125
      // degrees. The 2 versions instead step 100 / 71555 degrees of longitude at latitude 50, or
      // 100 / 111111 degrees of latitude.
      assertEquals(step, along[1] - along[0], 1e-9, "a step of the speed, towards the second corner");
   }

   @Test
   void horizontalScan() throws Exception
   {
      assertFirstSteps(51, HorizontalScanUAV::main, true, KM_STEP);
   }

   @Test
   void horizontalScan2() throws Exception
   {
      assertFirstSteps(52, HorizontalScanUAV2::main, true, 100 / (111320 * Math.cos(Math.toRadians(50))));
   }

   @Test
   void verticalScan() throws Exception
   {
      assertFirstSteps(53, VerticalScanUAV::main, false, KM_STEP);
   }

   @Test
   void verticalScan2() throws Exception
   {
      assertFirstSteps(54, VerticalScanUAV2::main, false, 100 / 111111.0);
   }
}
