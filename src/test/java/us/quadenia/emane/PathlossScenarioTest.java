/*
 * Runs PathlossScenario in the background with arguments 3 and 1, and checks the pathloss values
 * it cycles through for its one UAV, NEM 1.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class PathlossScenarioTest
{
   /** With one UAV, the cycle of 4 events starts again with NEM 1. */
   @Test
   void cyclesThePathlossOfTheGivenUAVs() throws Exception
   {
      EventChannel channel = new EventChannel();
      long before = EventChannel.openSockets();
      EventChannel.inBackground(() -> PathlossScenario.main(new String[] { "3", "1" }));

      // Its events hold two pathlosses, the first with no NEM id. This keeps out the file-driven
      // pathloss events of other tests, whose first entry has one.
      Predicate<EventChannel.Received> scenario = r -> r.eventId() == 101 && r.pathlosses().size() == 2
            && !r.pathlosses().get(0).hasNemId();
      List<Pathloss> first = channel.await(1, scenario, 3000).get(0).pathlosses();
      assertEquals(2, first.size());
      assertFalse(first.get(0).hasNemId());
      assertEquals(1, first.get(1).getNemId());
      assertEquals(30f, first.get(1).getForwardPathlossdB());
      assertEquals(30f, first.get(1).getReversePathlossdB());
      assertTrue(EventChannel.openSockets() - before < 1, "socket left open");

      List<EventChannel.Received> got = channel.await(5, scenario, 50000);
      // The forward pathloss runs 30, 10, 30, 100 and then back to 30, a cycle of four.
      assertEquals(List.of(30f, 10f, 30f, 100f, 30f), got.stream().map(r -> r.pathlosses().get(1).getForwardPathlossdB()).toList());
      assertEquals(List.of(1, 1, 1, 1, 1), got.stream().map(r -> r.pathlosses().get(1).getNemId()).toList(), "UAVs beyond the one given");
   }
}
