/*
 * Runs Scenario with two UAVs and one ground node and checks their location events. A second test
 * checks CoordinatesGenerator's point at a bearing against great-circle distance and direction.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Locationevent.LocationEvent.Location.Position;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScenarioTest
{
   /** UAVs 1..uavs move from event to event; the ground nodes after them stand at the given point. */
   static void assertCirclingUAVsAndStandingGround(EventChannel channel, int uavs, int ground, double lat, double lon)
         throws Exception
   {
      for (int nem = 1; nem <= uavs; nem++)
      {
         List<EventChannel.Received> got = channel.await(2, EventChannel.location(nem), 4000);
         assertEquals(2, got.size(), "events of UAV " + nem);
         Position first = got.get(0).position(nem), second = got.get(1).position(nem);
         // Positions are compared as "lat,lon" strings, so a change in either coordinate counts as
         // moving.
         assertNotEquals(first.getLatitudeDegrees() + "," + first.getLongitudeDegrees(),
               second.getLatitudeDegrees() + "," + second.getLongitudeDegrees(), "UAV " + nem + " did not move");
      }
      // Only the first event of UAV 1 is checked for the north-east quadrant.
      Position uav1 = channel.await(1, EventChannel.location(1), 4000).get(0).position(1);
      assertTrue(uav1.getLatitudeDegrees() > lat && uav1.getLongitudeDegrees() > lon, "UAV 1 circles north-east of the ground");
      for (int nem = uavs + 1; nem <= uavs + ground; nem++)
      {
         List<EventChannel.Received> got = channel.await(2, EventChannel.location(nem), 4000);
         assertEquals(2, got.size(), "events of ground node " + nem);
         for (EventChannel.Received r : got)
         {
            assertEquals(lat, r.position(nem).getLatitudeDegrees());
            assertEquals(lon, r.position(nem).getLongitudeDegrees());
         }
      }
   }

   @Test
   void circlesTheUAVsAndKeepsTheGroundNode() throws Exception
   {
      EventChannel channel = new EventChannel();
      // The arguments match the helper call: longitude 10, latitude 50, then the fifth argument is
      // the UAV count (NEMs 1 and 2) and the sixth the ground count (NEM 3).
      Scenario.main(new String[] { "10.0", "50.0", "1000", "60", "2", "1" });

      assertCirclingUAVsAndStandingGround(channel, 2, 1, 50.0, 10.0);
      // NEM 4 is checked last, after the other nodes' events have arrived, so a fourth node would
      // have had time to send.
      assertEquals(List.of(), channel.received(EventChannel.location(4)));
   }

   /** The point at a distance and angle from a reference: the distance in nautical miles of 1852 m, the angle clockwise from north. */
   @Test
   void coordinatesAtAnAngleLieAtThatDistanceAndBearing()
   {
      double[] east = new CoordinatesGenerator().getRefCoordinatesAtAngle(50.0, 10.0, 1000000, 90);

      double lat1 = Math.toRadians(50.0), lat2 = Math.toRadians(east[0]), dLon = Math.toRadians(east[1] - 10.0);
      // The spherical law of cosines gives the central angle. Its degrees times 60 are arc minutes
      // of 1852 m each, so 1,000,000 m is about 540 arc minutes, or 9 degrees.
      double arc = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon));
      assertEquals(1000000, Math.toDegrees(arc) * 60 * 1852, 100, "distance");
      assertTrue(east[1] > 10.0, "east of the reference, not west: " + east[1]);
      assertTrue(east[0] < 50.0, "a great circle towards the east bends towards the equator");
   }
}
