/*
 * Runs the TestProtoBuf programs and checks each event they send against the file the program
 * saved. Then it checks the text TestData prints for a saved datagram.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Commeffectevent.CommEffectEvent.CommEffect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;

/** TestProtoBuf, TestProtoBuf2 and TestProtobuf3 send fixed comm effects and save the datagram to Testfile.bytes; TestData decodes one. */
class TestProtoBufTest
{
   /**
    * Waits for the one event whose serialization NEM and ordered list of effect NEMs both match,
    * then checks the leading latencies. Finally it compares the whole datagram, 2-byte length
    * prefix included, byte for byte with Testfile.bytes.
    */
   static void assertSentAndSaved(EventChannel channel, Runnable main, int serializationNem, List<Integer> nems, float[] latencies)
         throws Exception
   {
      main.run();
      List<EventChannel.Received> got = channel.await(1, r -> r.eventId() == 103 && r.nemId() == serializationNem
            && r.commEffects().stream().map(CommEffect::getNemId).toList().equals(nems), 3000);
      assertEquals(1, got.size());
      List<CommEffect> effects = got.get(0).commEffects();
      for (int i = 0; i < latencies.length; i++)
         assertEquals(latencies[i], effects.get(i).getLatencySeconds());
      assertArrayEquals(got.get(0).datagram(), Files.readAllBytes(Path.of("Testfile.bytes")));
   }

   @Test
   void testProtoBufResendsCommEffectsOfNems2To4() throws Exception
   {
      EventChannel channel = new EventChannel();
      long before = EventChannel.openSockets();
      // TestProtoBuf keeps resending, so it is started in the background and run() returns at
      // once.
      assertSentAndSaved(channel, () -> EventChannel.inBackground(() -> TestProtoBuf.main(new String[0])), 1, List.of(2, 3, 4),
            new float[] { 0.5f, 0.5f, 0.5f });
      // At least two matching events within 3 s show that the event is sent again; the count may
      // include the one already checked.
      assertEquals(2, channel.await(2, r -> r.eventId() == 103 && r.commEffects().size() == 3, 3000).size(), "resent");
      assertTrue(EventChannel.openSockets() - before < 2, "sockets left open");
   }

   @Test
   void testProtoBuf2SendsNem4Twice() throws Exception
   {
      assertSentAndSaved(new EventChannel(), () -> TestProtoBuf2.main(new String[0]), 3, List.of(1, 2, 4, 4),
            new float[] { 0.5f, 0.5f, 0.5f, 0.5f });
   }

   @Test
   void testProtobuf3() throws Exception
   {
      assertSentAndSaved(new EventChannel(), () -> TestProtobuf3.main(new String[0]), 1, List.of(1, 2, 3, 4),
            new float[] { 0f, 0f, 0.5f, 0.5f });
   }

   @Test
   void testDataPrintsEachCommEffectOfASavedEvent() throws Exception
   {
      TestProtoBuf2.main(new String[0]);
      // TestData reads commevent.bytes, so TestProtoBuf2's saved datagram, with effect NEMs 1, 2,
      // 4 and 4, is copied there.
      Files.copy(Path.of("Testfile.bytes"), Path.of("commevent.bytes"), StandardCopyOption.REPLACE_EXISTING);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      System.setOut(new PrintStream(out, true));
      try
      {
         TestData.main(new String[0]);
      }
      finally
      {
         // Restored in finally so that a throwing main does not leave System.out captured for
         // later tests.
         System.setOut(stdout);
      }
      String printed = out.toString();
      assertTrue(printed.contains("***BasicEvent:SequenceStr: 1"), printed);
      for (String nem : new String[] { "1", "2", "4" })
         assertTrue(printed.contains("***Message:commeffect nemid: " + nem), printed);
      assertTrue(printed.contains("***Message:commeffect latency: 0.5"), printed);
      assertTrue(printed.contains("***Message:commeffect jitter: 0.0"), printed);
   }
}
