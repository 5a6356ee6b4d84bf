package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import java.util.List;

import org.junit.jupiter.api.Test;

class PathlossScenarioTest
{
   @Test
   void firstEventHoldsPathloss30ForNemOne() throws Exception
   {
      EventChannel channel = new EventChannel();
      EventChannel.inBackground(() -> PathlossScenario.main(new String[] { "3" }));

      List<Pathloss> first = channel.await(1, r -> r.eventId() == 101, 3000).get(0).pathlosses();
      assertEquals(2, first.size());
      assertFalse(first.get(0).hasNemId());
      assertEquals(1, first.get(1).getNemId());
      assertEquals(30f, first.get(1).getForwardPathlossdB());
      assertEquals(30f, first.get(1).getReversePathlossdB());
   }
}
