/*
 * Tests AnglovaDriver2's command-line playback against files written into a temporary folder.
 * writeFiles builds three inputs and returns them as the -pos, -pl and -nem arguments: a position
 * file, a full N by N pathloss file with three time steps, and a three-line NEM mapping.
 * AnglovaScenarioConsoleTest reuses writeFiles. Each test opens an EventChannel before calling
 * main, so the channel receives the events sent during playback. It then checks what arrived:
 * pathloss events for row 4 in one test, and nothing at all in the other.
 */
package us.quadenia.anglova;

import static org.junit.jupiter.api.Assertions.*;
import static us.quadenia.emane.EventChannel.event;

import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.quadenia.emane.EventChannel;

class AnglovaDriver2Test
{
   /**
    * N is taken from AnglovaDriver2 itself, so each data line always holds as many nodes as the
    * driver reads per step.
    */
   static final int N = AnglovaDriver2.NODE_COUNT;

   /** Three data points; the pathloss from node i to node j at a step is step * 100000 + i * 1000 + j. */
   static String[] writeFiles(Path dir) throws Exception
   {
      StringBuilder pos = new StringBuilder("[Header]\nNodes = 161\n[Data]\n");
      StringBuilder pl = new StringBuilder("[Header]\n[Data]\n");
      for (int step = 0; step < 3; step++)
      {
         for (int i = 0; i < N; i++)
         {
            // Latitude grows with the node index and longitude with the step; for example, node 4
            // at step 1 is at 50.004, 10.001.
            pos.append(50 + i / 1000.0).append(' ').append(10 + step / 1000.0).append(' ');
            for (int j = 0; j < N; j++)
               pl.append(step * 100000 + i * 1000 + j).append(' ');
         }
         // There is one line per step in both files, so data line k is step k.
         pos.append('\n');
         pl.append('\n');
      }
      Path position = Files.writeString(dir.resolve("pos.txt"), pos);
      Path pathloss = Files.writeString(dir.resolve("pl.txt"), pl);
      // Each mapping line pairs a node index with a NEM: node 1 with NEM 5, node 2 with NEM 0 and
      // node 3 with NEM 7. The first test expects the node mapped to NEM 0 to be left out of the
      // events.
      Path mapping = Files.writeString(dir.resolve("Mapping.txt"), "[Header]\n[Data]\n1 5\n2 0\n3 7\n");
      // The values come in flag-then-value order, so callers can pass files[0] to files[5]
      // straight to main.
      return new String[] { "-pos", position.toString(), "-pl", pathloss.toString(), "-nem", mapping.toString() };
   }

   @Test
   void mainPlaysTheStepsAndReturnsAfterThem(@TempDir Path dir) throws Exception
   {
      String[] files = writeFiles(dir);
      // The channel is opened before main so that it is already listening while the steps play.
      EventChannel channel = new EventChannel();

      long start = System.currentTimeMillis();
      AnglovaDriver2.main(new String[] { files[0], files[1], files[2], files[3], files[4], files[5], "-start", "0", "-end", "2" });
      // With start 0 and end 2 the run is expected to last at least 1900 ms, so main must block
      // until playback ends rather than return at once.
      assertTrue(System.currentTimeMillis() - start >= 1900, "main returned before the playback ended");

      // Asking for three events while expecting two shows that only steps 0 and 1 play and step 2
      // does not.
      List<EventChannel.Received> row4 = channel.await(3, event(101, 4), 1500);
      assertEquals(2, row4.size());
      for (int step = 0; step < 2; step++)
      {
         List<Pathloss> pathlosses = row4.get(step).pathlosses();
         assertEquals(4, pathlosses.get(0).getNemId());
         // Node 2 maps to NEM 0 and is absent, which leaves only NEMs 5 and 7 after the receiver's
         // own entry.
         assertEquals(List.of(5, 7), pathlosses.stream().skip(1).map(Pathloss::getNemId).collect(Collectors.toList()));
         // This is the row 4, column 1 value; at step 1 it is 100000 + 4000 + 1 = 104001.
         assertEquals(step * 100000 + 4001f, pathlosses.get(1).getForwardPathlossdB());
         // The reverse pathloss of the NEM 7 entry is expected to be the row 4, column 3 value,
         // for example 4003 at step 0.
         assertEquals(step * 100000 + 4003f, pathlosses.get(2).getReversePathlossdB());
      }
   }

   @Test
   void endBeforeStartPrintsUsageAndSendsNothing(@TempDir Path dir) throws Exception
   {
      String[] files = writeFiles(dir);
      EventChannel channel = new EventChannel();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // Standard output is redirected to catch the usage text. It is restored in finally so that
      // later tests print normally even if main throws.
      System.setOut(new PrintStream(out, true));
      try
      {
         AnglovaDriver2.main(new String[] { files[0], files[1], files[2], files[3], files[4], files[5], "-start", "2", "-end", "1" });
      }
      finally
      {
         System.setOut(stdout);
      }
      assertTrue(out.toString().contains("usage: java AnglovaDriver2"));
      // Waiting 1.5 s for any event at all and getting none shows that main sent nothing.
      assertEquals(List.of(), channel.await(1, r -> true, 1500));
   }
}
