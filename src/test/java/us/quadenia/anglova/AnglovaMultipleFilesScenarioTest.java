/*
 * Tests AnglovaMultipleFilesScenario, where a second pathloss file and a second position file add
 * nodes to those loaded first. The files are built with AnglovaFiles. Each reader runs to its end
 * on its own thread before the next one starts, and only then is Play clicked. The first test
 * checks that events from both file pairs are sent. The second checks that a speed set on the
 * slider during a pause still holds after Resume.
 */
package us.quadenia.anglova;

import static org.junit.jupiter.api.Assertions.*;
import static us.quadenia.anglova.AnglovaFiles.*;
import static us.quadenia.anglova.AnglovaScenarioTest.assertPosition;
import static us.quadenia.anglova.AnglovaScenarioTest.pathlossEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.quadenia.emane.EventChannel;

class AnglovaMultipleFilesScenarioTest
{
   @Test
   void addedFilesSendTheAddedNodesBesideTheFirstOnes(@TempDir Path dir) throws Exception
   {
      // the added pathloss file holds, for each node i, the values towards nodes 158 and 159
      Path addPathloss = headerPathloss(dir, "add-pathloss.txt", "Type = pathloss", new int[] { 158, 159 }, 0);
      // The added file's header has no data steps, so one line is appended by hand. It holds two
      // values per node i, towards 158 and towards 159, offset by 500000 so they can be told apart
      // from the main file's values.
      StringBuilder values = new StringBuilder();
      for (int i = 1; i <= 159; i++)
         values.append((int) pathloss(500000, 0, i, 158)).append(' ').append((int) pathloss(500000, 0, i, 159)).append(' ');
      Files.writeString(addPathloss, Files.readString(addPathloss) + values + "\n");

      EventChannel channel = new EventChannel();
      AnglovaMultipleFilesScenario scenario = new AnglovaMultipleFilesScenario();
      // The main pathloss file holds the upper triangle of all 159 nodes for one step.
      load(scenario.new ReadPathlossFileThread(headerPathloss(dir, "pathloss.txt", "Type = pathloss", nodes(1, 159), 1).toString()));
      load(scenario.new ReadPathlossAddFileThread(addPathloss.toString()));
      load(scenario.new ReadPositionFileThread(headerPositions(dir, "position.txt", nodes(1, 3), 1).toString()));
      load(scenario.new ReadPositionAddFileThread(headerPositions(dir, "add-position.txt", nodes(158, 159), 1).toString()));

      click(scenario._playButton);
      assertPosition(channel, 2, 0, 0);
      assertPosition(channel, 159, 0, 0);
      // Pairs among the first nodes take the main file's value; for example, 3 to 7 gives 3000 + 7
      // = 3007.
      assertEquals(pathloss(0, 0, 3, 7), pathlossEvent(channel, 3, 7, 0).pathlosses().get(1).getForwardPathlossdB());
      // The pair 3 to 158 comes from the added file: 500000 + 3000 + 158 = 503158.
      assertEquals(pathloss(500000, 0, 3, 158), pathlossEvent(channel, 3, 158, 0).pathlosses().get(1).getForwardPathlossdB());
      // The value listed for node 5 towards 159 is expected in the event sent to NEM 5, with 159
      // as the transmitter.
      assertEquals(pathloss(500000, 0, 5, 159), pathlossEvent(channel, 159, 5, 0).pathlosses().get(1).getForwardPathlossdB());
      assertTrue(shows(scenario._statusArea, AnglovaScenarioTest.DONE, 10000));
   }

   @Test
   void aSpeedSetWhilePausedHoldsAfterResume(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaMultipleFilesScenario scenario = new AnglovaMultipleFilesScenario();
      // Six steps leave playback enough time to be paused and resumed before it ends.
      load(scenario.new ReadPositionFileThread(headerPositions(dir, "position.txt", nodes(1, 3), 6).toString()));
      click(scenario._playButton);
      click(scenario._pauseButton);
      SwingUtilities.invokeAndWait(() -> scenario._slider.setValue(75));  // 5x: a step each 200 ms
      click(scenario._pauseButton);

      // The last two of four location events for NEM 2 are compared so that the measured gap falls
      // after Resume. That gap must be within 150 ms of 200 ms.
      List<EventChannel.Received> got = channel.await(4, EventChannel.location(2), 10000);
      assertEquals(4, got.size());
      assertEquals(200, got.get(3).millis() - got.get(2).millis(), 150, "interval between steps after Resume");
   }
}
