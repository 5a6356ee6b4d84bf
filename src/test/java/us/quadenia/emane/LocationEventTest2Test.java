package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Locationevent.LocationEvent.Location.Position;

import java.util.List;

import org.junit.jupiter.api.Test;

class LocationEventTest2Test
{
   @Test
   void nemOneCirclesNemZeroAtTheGivenDistance() throws Exception
   {
      EventChannel channel = new EventChannel();
      EventChannel.inBackground(() -> LocationEventTest2.main(new String[] { "10.0", "50.0", "1000", "60" }));

      List<EventChannel.Received> got = channel.await(5, r -> r.eventId() == 100, 3000);
      assertEquals(5, got.size());
      for (EventChannel.Received r : got)
      {
         Position centre = r.position(0), uav = r.position(1);
         assertEquals(50.0, centre.getLatitudeDegrees());
         assertEquals(10.0, centre.getLongitudeDegrees());
         double dLat = Math.toRadians(uav.getLatitudeDegrees() - 50.0);
         double dLon = Math.toRadians(uav.getLongitudeDegrees() - 10.0) * Math.cos(Math.toRadians(50.0));
         assertEquals(1000, 6371000 * Math.hypot(dLat, dLon), 20, "distance from NEM 0");
      }
   }
}
