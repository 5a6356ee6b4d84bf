/*
 * Tests CommEffectScenario.main with the argument 3. The scenario runs in the background while the
 * test reads its comm effect events, id 103, from the channel.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Commeffectevent.CommEffectEvent.CommEffect;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class CommEffectScenarioTest
{
   /** With the default single UAV, NEM 1 transmits to ground nodes 2 to 4; the cycle of 4 events then starts again with NEM 1. */
   @Test
   void cyclesTheLossOfTheOneUAVAndItsGroundNodes() throws Exception
   {
      EventChannel channel = new EventChannel();
      long before = EventChannel.openSockets();
      EventChannel.inBackground(() -> CommEffectScenario.main(new String[] { "3" }));

      // Events with four entries and NEM 2 in second place mark this scenario's events among any
      // others on the channel.
      Predicate<EventChannel.Received> scenario = r -> r.eventId() == 103 && r.commEffects().size() == 4
            && r.commEffects().get(1).getNemId() == 2;
      EventChannel.Received first = channel.await(1, scenario, 3000).get(0);
      // The first event lists NEMs 1 to 4, each with a loss of 30.
      assertEquals(List.of(1, 2, 3, 4), first.commEffects().stream().map(CommEffect::getNemId).toList());
      for (CommEffect effect : first.commEffects())
         assertEquals(30f, effect.getProbabilityLoss());
      // The socket count after the first event must not exceed the count from before, so sending
      // is expected to close its sockets.
      assertTrue(EventChannel.openSockets() - before < 1, "socket left open");

      List<EventChannel.Received> got = channel.await(5, scenario, 50000);
      // Five events, the first one included, show the cycle. The first entry's loss runs 30, 10,
      // 30, 100, 30, and every event is sent to NEM 1.
      assertEquals(List.of(30f, 10f, 30f, 100f, 30f), got.stream().map(r -> r.commEffects().get(0).getProbabilityLoss()).toList());
      assertEquals(List.of(1, 1, 1, 1, 1), got.stream().map(EventChannel.Received::nemId).toList(), "ground nodes as transmitters");
   }
}
