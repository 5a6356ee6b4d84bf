/*
 * Checks the positions MobileGroundEntity produces from text and json path files written to a
 * temporary folder. Each test compares the location events sent, or the list the constructor
 * builds, with positions interpolated one second apart between the file's points.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobileGroundEntityTest
{
   /**
    * Positions are matched by index to the events in arrival order, within 1e-9 degrees, and the
    * counts must match as well.
    */
   static void assertPositions(List<EventChannel.Received> got, int nem, double[][] expected)
   {
      assertEquals(expected.length, got.size());
      for (int i = 0; i < expected.length; i++)
      {
         assertEquals(expected[i][0], got.get(i).position(nem).getLatitudeDegrees(), 1e-9, "latitude " + i);
         assertEquals(expected[i][1], got.get(i).position(nem).getLongitudeDegrees(), 1e-9, "longitude " + i);
      }
   }

   @Test
   void textPathGivesInterpolatedPositionsASecondApart(@TempDir Path dir) throws Exception
   {
      // After the header line, each line gives a time, a latitude, a longitude and a fourth value.
      // With a step of 1, time 2 lies halfway between the points at 1 and 3, which gives longitude
      // 10.0 + 0.004 / 2 = 10.002.
      Path path = Files.writeString(dir.resolve("path.txt"),
            "Path of a ground node\n0, 50.0, 10.0, 0\n1, 50.002, 10.0, 0\n3, 50.002, 10.004, 0\n");
      EventChannel channel = new EventChannel();
      MobileGroundEntity.main(new String[] { "31", path.toString(), "1" });

      List<EventChannel.Received> got = channel.await(5, EventChannel.location(31), 7000);
      // The fifth event is back at the first point, so the path starts over after its last point.
      assertPositions(got, 31, new double[][] { { 50.0, 10.0 }, { 50.002, 10.0 }, { 50.002, 10.002 }, { 50.002, 10.004 },
            { 50.0, 10.0 } });
      for (int i = 1; i < got.size(); i++)
         assertEquals(1000, got.get(i).millis() - got.get(i - 1).millis(), 300);
   }

   @Test
   void jsonPathGoesFromOriginThroughWaypoints(@TempDir Path dir) throws Exception
   {
      Path path = Files.writeString(dir.resolve("path.json"), "{\"origin\": {\"lat\": 40.0, \"lng\": 20.0, \"wait\": 0},"
            + " \"waypoints\": [{\"lat\": 40.002, \"lng\": 20.002, \"wait\": 0, \"timeFromPrevious\": 2, \"totalTimeFromBeginning\": 2}]}");
      EventChannel channel = new EventChannel();
      MobileGroundEntity.main(new String[] { "32", path.toString(), "1" });

      assertPositions(channel.await(3, EventChannel.location(32), 5000), 32,
            new double[][] { { 40.0, 20.0 }, { 40.001, 20.001 }, { 40.002, 20.002 } });
   }

   /** A json path of three waypoints, two seconds apart: times from the beginning place them. */
   static final String THREE_WAYPOINTS = "{\"origin\": {\"lat\": 40.0, \"lng\": 20.0, \"wait\": 0}, \"waypoints\": ["
         + "{\"lat\": 40.002, \"lng\": 20.002, \"wait\": 0, \"timeFromPrevious\": 2, \"totalTimeFromBeginning\": 2},"
         + " {\"lat\": 40.004, \"lng\": 20.0, \"wait\": 0, \"timeFromPrevious\": 2, \"totalTimeFromBeginning\": 4}]}";

   static final double[][] THREE_WAYPOINT_POSITIONS = { { 40.0, 20.0 }, { 40.001, 20.001 }, { 40.002, 20.002 }, { 40.003, 20.001 },
         { 40.004, 20.0 } };

   @Test
   void jsonPathPlacesEachWaypointAtItsTimeFromTheBeginning(@TempDir Path dir) throws Exception
   {
      Path path = Files.writeString(dir.resolve("path.json"), THREE_WAYPOINTS);
      // Reads the list the constructor builds, without calling main. The second waypoint's total
      // time of 4 puts it at index 4, so index 3 is the midpoint of the last leg: (40.003,
      // 20.001).
      List<MobileGroundEntity.Position> positions = new MobileGroundEntity(33, path.toString(), 1)._totalCoordinatesList;

      assertEquals(THREE_WAYPOINT_POSITIONS.length, positions.size());
      for (int i = 0; i < positions.size(); i++)
      {
         assertEquals(THREE_WAYPOINT_POSITIONS[i][0], positions.get(i)._latitude, 1e-9, "latitude " + i);
         assertEquals(THREE_WAYPOINT_POSITIONS[i][1], positions.get(i)._longitude, 1e-9, "longitude " + i);
      }
   }
}
