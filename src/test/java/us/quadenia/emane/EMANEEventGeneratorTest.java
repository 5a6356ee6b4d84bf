/*
 * Tests EMANEEventGenerator's location, comm effect and pathloss events, with and without a NEM
 * mapping file. All tests share one EventChannel opened before they run. Each test uses its own
 * NEM numbers so that it finds only its own events. The mapping file maps nodes 1, 2 and 3 to NEMs
 * 11, 12 and 13.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;
import static us.quadenia.emane.EventChannel.event;

import EMANEMessage.Locationevent.LocationEvent;
import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import com.google.protobuf.ByteString;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EMANEEventGeneratorTest
{
   /**
    * Shared by every test and opened once in join.
    */
   static EventChannel channel;

   @BeforeAll
   static void join() throws Exception
   {
      channel = new EventChannel();
   }

   static Map<Integer, Float> forward(EventChannel.Received r)
   {
      // Drops the first entry, which names the receiving NEM, and maps each other NEM to its
      // forward pathloss. A NEM listed twice makes toMap throw, so the test fails.
      return r.pathlosses().stream().skip(1).collect(Collectors.toMap(Pathloss::getNemId, Pathloss::getForwardPathlossdB));
   }

   static String mappingFile(Path dir) throws Exception
   {
      Path mapping = dir.resolve("Mapping.txt");
      // Node i in the calls below is data line i, counted from 1 or from 0 depending on the
      // method.
      Files.writeString(mapping, "[Data]\n1 11\n2 12\n3 13\n");
      return mapping.toString();
   }

   @Test
   void locationEventCarriesNemAndPosition() throws Exception
   {
      new EMANEEventGenerator().generateLocationEvent(7, 50.5, 10.25, 120.0);

      List<EventChannel.Received> got = channel.await(1, EventChannel.location(7), 5000);
      assertEquals(1, got.size());
      assertEquals(100, got.get(0).eventId());
      LocationEvent.Location location = got.get(0).locations().get(0);
      assertEquals(50.5, location.getPosition().getLatitudeDegrees());
      assertEquals(10.25, location.getPosition().getLongitudeDegrees());
      assertEquals(120.0, location.getPosition().getAltitudeMeters());
      // Bytes 4 to 15 of the decoded uuid must not all be zero.
      assertNotEquals(ByteString.copyFrom(new byte[12]), EventChannel.decode(got.get(0).datagram()).getUuid().substring(4),
            "uuid bytes 4 to 15");
   }

   @Test
   void commEffectAndSingleNodePathloss() throws Exception
   {
      EMANEEventGenerator eeg = new EMANEEventGenerator();
      eeg.generateCommEffectEvent(21, 30);
      eeg.generatePathlossEvent(22, 40f);

      List<EventChannel.Received> comm = channel.await(1, r -> r.eventId() == 103
            && r.commEffects().get(0).getNemId() == 21, 5000);
      assertEquals(30f, comm.get(0).commEffects().get(0).getProbabilityLoss());
      List<EventChannel.Received> pathloss = channel.await(1, r -> r.eventId() == 101
            && r.pathlosses().get(0).getNemId() == 22, 5000);
      // A single-node pathloss event holds only the receiver's own entry.
      assertEquals(1, pathloss.get(0).pathlosses().size());
   }

   @Test
   void transmitterAndReceiverThroughMappingFile(@TempDir Path dir) throws Exception
   {
      EMANEEventGenerator eeg = new EMANEEventGenerator(mappingFile(dir));
      assertTrue(eeg.checkIfMappingFileReadCompleted());

      // Node 1 is NEM 11 and transmits, and node 3 is NEM 13 and receives: the event goes to 13
      // with 11 at 77.
      eeg.generatePathlossEvent(1, 3, 77f);   // nodes counted from 1
      EventChannel.Received oneBased = channel.await(1, event(101, 13), 5000).get(0);
      assertEquals(Map.of(11, 77f), forward(oneBased));
      assertEquals(13, oneBased.pathlosses().get(0).getNemId());

      // Counted from 0, node 1 is the second line, NEM 12, and node 0 is NEM 11, so the event goes
      // to 11 with 12 at 66.
      eeg.generatePathlossEvent2(1, 0, 66f);  // nodes counted from 0
      EventChannel.Received zeroBased = channel.await(1, event(101, 11), 5000).get(0);
      assertEquals(Map.of(12, 66f), forward(zeroBased));
   }

   @Test
   void targetTowardsNemArraysSkipsZeroAndItself() throws Exception
   {
      EMANEEventGenerator eeg = new EMANEEventGenerator();
      eeg.generatePathlossEvent(32, new int[] { 31, 32 }, new float[] { 1f });  // lengths differ: nothing sent
      // Target 0 and the receiver 32 itself are skipped, which leaves 31 with 6 and 33 with 8.
      eeg.generatePathlossEvent(32, new int[] { 0, 31, 32, 33 }, new float[] { 5f, 6f, 7f, 8f });

      // Awaiting two events but finding one shows that the call with mismatched lengths sent
      // nothing.
      List<EventChannel.Received> got = channel.await(2, event(101, 32), 3000);
      assertEquals(1, got.size());
      assertEquals(32, got.get(0).pathlosses().get(0).getNemId());
      assertEquals(Map.of(31, 6f, 33, 8f), forward(got.get(0)));
   }

   @Test
   void targetWith158PathlossValues(@TempDir Path dir) throws Exception
   {
      float[] values = new float[158];
      for (int i = 0; i < values.length; i++)
         values[i] = 100 + i;

      new EMANEEventGenerator().generatePathlossEvent(42, values);
      EventChannel.Received plain = channel.await(1, event(101, 42), 5000).get(0);
      // Without a mapping the event holds the receiver 42 plus one entry per value, 1 + 158 = 159
      // in all. The entry for NEM n carries values[n - 1], so NEM 1 gets 100.
      assertEquals(159, plain.pathlosses().size());
      assertEquals(42, plain.pathlosses().get(0).getNemId());
      for (Pathloss p : plain.pathlosses().subList(1, 159))
         assertEquals(values[p.getNemId() - 1], p.getForwardPathlossdB());

      EMANEEventGenerator mapped = new EMANEEventGenerator(mappingFile(dir));
      mapped.generatePathlossEvent(1, values);  // node 1 is the mapping's second line: NEM 12
      EventChannel.Received got = channel.await(1, event(101, 12), 5000).get(0);
      // Entries with NEM 0 are filtered out so that only mapped nodes are compared. values[0] =
      // 100 goes to node 0, which is NEM 11, and values[2] = 102 goes to node 2, which is NEM 13.
      // Node 1 is the receiver itself and is left out.
      Map<Integer, Float> forward = got.pathlosses().stream().skip(1).filter(p -> p.getNemId() != 0)
            .collect(Collectors.toMap(Pathloss::getNemId, Pathloss::getForwardPathlossdB));
      assertEquals(Map.of(11, 100f, 13, 102f), forward);
   }

   @Test
   void missingMappingFileIsNotRead()
   {
      // A mapping path that does not exist reports the read as not completed instead of throwing.
      assertFalse(new EMANEEventGenerator("no-such-mapping.txt").checkIfMappingFileReadCompleted());
   }
}
