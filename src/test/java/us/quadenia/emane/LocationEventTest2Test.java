/*
 * Starts LocationEventTest2 in the background and checks its location events (id 100). Each must
 * place NEM 0 at latitude 50, longitude 10, and NEM 1 about 1000 m from it; the first five must
 * put NEM 1 east of NEM 0. The test also checks that events keep coming and that 200 of them do
 * not leave a socket open for each one.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Locationevent.LocationEvent.Location.Position;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class LocationEventTest2Test
{
   @Test
   void nemOneCirclesNemZeroAtTheGivenDistance() throws Exception
   {
      EventChannel channel = new EventChannel();
      // The baseline is taken after the channel's own socket is open and before the program
      // starts, so only the program's sockets add to the difference.
      long before = EventChannel.openSockets();
      EventChannel.inBackground(() -> LocationEventTest2.main(new String[] { "10.0", "50.0", "1000", "60" }));

      Predicate<EventChannel.Received> circling = r -> r.eventId() == 100 && r.locations().size() == 2
            && r.locations().get(0).getNemId() == 0 && r.locations().get(0).getPosition().getLongitudeDegrees() == 10.0;
      List<EventChannel.Received> got = channel.await(5, circling, 3000);
      assertEquals(5, got.size());
      for (EventChannel.Received r : got)
      {
         Position centre = r.position(0), uav = r.position(1);
         assertEquals(50.0, centre.getLatitudeDegrees());
         assertEquals(10.0, centre.getLongitudeDegrees());
         double dLat = Math.toRadians(uav.getLatitudeDegrees() - 50.0);
         double dLon = Math.toRadians(uav.getLongitudeDegrees() - 10.0) * Math.cos(Math.toRadians(50.0));
         // A flat approximation of distance: for a point 1000 m due north, dLat is 1000 / 6371000
         // rad, about 0.009 degrees. The result must match 1000 m within 20 m.
         assertEquals(1000, 6371000 * Math.hypot(dLat, dLon), 20, "distance from NEM 0");
         assertTrue(uav.getLongitudeDegrees() > 10.0, "the first radials lie east of north");
      }
      assertEquals(200, channel.await(200, circling, 10000).size());
      assertTrue(EventChannel.openSockets() - before < 50, "sockets left open");
   }
}
