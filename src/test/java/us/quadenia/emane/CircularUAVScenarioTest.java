/*
 * Tests CircularUAVScenario started two ways: through main with five arguments, and through its
 * constructor with no UAVs and two ground nodes at the point 40.0, 20.0.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CircularUAVScenarioTest
{
   @Test
   void fiveArgumentsStartOneUAVAndOneGroundNode() throws Exception
   {
      EventChannel channel = new EventChannel();
      CircularUAVScenario.main(new String[] { "10.0", "50.0", "1000", "60", "1" });

      // The shared check from ScenarioTest is given one UAV, one ground node and the point 50.0,
      // 10.0.
      ScenarioTest.assertCirclingUAVsAndStandingGround(channel, 1, 1, 50.0, 10.0);
   }

   @Test
   void noUAVsStartsOnlyTheGroundNodes() throws Exception
   {
      EventChannel channel = new EventChannel();
      new CircularUAVScenario(0, 2, 40.0, 20.0, 1000, 60);

      // Two location events for NEM 2 within 4 s show that ground positions are sent more than
      // once.
      assertEquals(2, channel.await(2, EventChannel.location(2), 4000).size());
      // every event near the point is a ground node standing at it
      for (EventChannel.Received r : channel.received(r -> r.eventId() == 100
            && Math.abs(r.locations().get(0).getPosition().getLatitudeDegrees() - 40.0) < 1))
      {
         int nem = r.locations().get(0).getNemId();
         assertTrue(nem == 1 || nem == 2, "unexpected NEM " + nem);
         // Each such event must place its node exactly at the point, not merely near it.
         assertEquals(40.0, r.position(nem).getLatitudeDegrees());
         assertEquals(20.0, r.position(nem).getLongitudeDegrees());
      }
   }
}
