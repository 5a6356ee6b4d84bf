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
         assertNotEquals(first.getLatitudeDegrees() + "," + first.getLongitudeDegrees(),
               second.getLatitudeDegrees() + "," + second.getLongitudeDegrees(), "UAV " + nem + " did not move");
      }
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
      Scenario.main(new String[] { "10.0", "50.0", "1000", "60", "2", "1" });

      assertCirclingUAVsAndStandingGround(channel, 2, 1, 50.0, 10.0);
      assertEquals(List.of(), channel.received(EventChannel.location(4)));
   }
}
