/*
 * Runs EmaneControlClient's main once and checks, on the event channel, that a single comm effect
 * event (id 103) for NEM 4 arrives with one effect holding the eight given values.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Commeffectevent.CommEffectEvent.CommEffect;

import java.util.List;

import org.junit.jupiter.api.Test;

class EmaneControlClientTest
{
   @Test
   void sendsOneCommEffectWithTheGivenValues() throws Exception
   {
      EventChannel channel = new EventChannel();
      EmaneControlClient.main(new String[] { "3", "4", "0.05", "0.01", "1000000", "2000000", "0.2", "0.1" });

      // Two events are asked for but one is expected, so the full 2 s wait also shows that no
      // second event goes out for NEM 4.
      List<EventChannel.Received> got = channel.await(2, EventChannel.event(103, 4), 2000);
      assertEquals(1, got.size());
      assertEquals(1, got.get(0).commEffects().size());
      CommEffect effect = got.get(0).commEffects().get(0);
      assertEquals(3, effect.getNemId());
      assertEquals(0.05f, effect.getLatencySeconds());
      assertEquals(0.01f, effect.getJitterSeconds());
      assertEquals(1000000, effect.getUnicastBitRatebps());
      assertEquals(2000000, effect.getBroadcastBitRatebps());
      assertEquals(0.2f, effect.getProbabilityLoss());
      assertEquals(0.1f, effect.getProbabilityDuplicate());
   }
}
