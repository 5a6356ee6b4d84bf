package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Commeffectevent.CommEffectEvent.CommEffect;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommEffectScenarioTest
{
   @Test
   void firstEventHoldsTransmitterOneAndTheGroundNodesAtLoss30() throws Exception
   {
      EventChannel channel = new EventChannel();
      EventChannel.inBackground(() -> CommEffectScenario.main(new String[] { "3", "2" }));

      EventChannel.Received first = channel.await(1, EventChannel.event(103, 1), 3000).get(0);
      assertEquals(List.of(1, 3, 4, 5), first.commEffects().stream().map(CommEffect::getNemId).toList());
      for (CommEffect effect : first.commEffects())
         assertEquals(30f, effect.getProbabilityLoss());
   }
}
