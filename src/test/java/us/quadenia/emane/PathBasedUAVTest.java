/*
 * Checks PathBasedUAV on json paths. It must send the origin, an interpolated point and the last
 * waypoint with the gaps the waits give, then end instead of repeating. Its constructor must place
 * waypoints by their time from the beginning, as MobileGroundEntity's does.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathBasedUAVTest
{
   @Test
   void jsonPathEndsAtItsLastWaypointAfterItsWait(@TempDir Path dir) throws Exception
   {
      Path path = Files.writeString(dir.resolve("path.json"), "{\"origin\": {\"lat\": 40.0, \"lng\": 20.0, \"wait\": 1},"
            + " \"waypoints\": [{\"lat\": 40.002, \"lng\": 20.002, \"wait\": 2, \"timeFromPrevious\": 2, \"totalTimeFromBeginning\": 2}]}");
      EventChannel channel = new EventChannel();
      PathBasedUAV.main(new String[] { "41", path.toString(), "1" });
      // main starts a PathBasedUAV thread and returns. The thread is found among all live threads
      // so the test can later wait for it to end; orElseThrow fails the test if none is running.
      Thread uav = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PathBasedUAV).findFirst().orElseThrow();

      List<EventChannel.Received> got = channel.await(3, EventChannel.location(41), 8000);
      MobileGroundEntityTest.assertPositions(got, 41, new double[][] { { 40.0, 20.0 }, { 40.001, 20.001 }, { 40.002, 20.002 } });
      assertEquals(1000, got.get(1).millis() - got.get(0).millis(), 300, "the origin's wait");
      assertEquals(3000, got.get(2).millis() - got.get(1).millis(), 300, "a point without a wait");

      // The thread must finish within 5 s, about 2 s after the last event, and no further event
      // may follow, so the path is sent only once.
      uav.join(5000);
      assertFalse(uav.isAlive());
      assertEquals(2000, System.currentTimeMillis() - got.get(2).millis(), 300, "the last waypoint's wait");
      assertEquals(3, channel.received(EventChannel.location(41)).size());
   }

   @Test
   void jsonPathPlacesEachWaypointAtItsTimeFromTheBeginning(@TempDir Path dir) throws Exception
   {
      Path path = Files.writeString(dir.resolve("path.json"), MobileGroundEntityTest.THREE_WAYPOINTS);
      List<PathBasedUAV.Position> positions = new PathBasedUAV(43, path.toString(), 1)._totalCoordinatesList;

      double[][] expected = MobileGroundEntityTest.THREE_WAYPOINT_POSITIONS;
      assertEquals(expected.length, positions.size());
      for (int i = 0; i < positions.size(); i++)
      {
         assertEquals(expected[i][0], positions.get(i)._latitude, 1e-9, "latitude " + i);
         assertEquals(expected[i][1], positions.get(i)._longitude, 1e-9, "longitude " + i);
      }
   }
}
