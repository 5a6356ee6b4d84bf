/*
 * Tests AnglovaScenarioConsole with the driver files from AnglovaDriver2Test. The console takes
 * its file names from fields that the File menu fills. The first test sets those fields directly,
 * waits for the console to build its AnglovaDriver2 scenario, and then plays, pauses and resumes.
 * The second test clicks the buttons with nothing loaded and then offers files under names the
 * console refuses.
 */
package us.quadenia.anglova;

import static org.junit.jupiter.api.Assertions.*;
import static us.quadenia.emane.EventChannel.event;

import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.quadenia.emane.EventChannel;

class AnglovaScenarioConsoleTest
{
   @Test
   void loadsTheChosenFilesThenPlaysPausesAndResumes(@TempDir Path dir) throws Exception
   {
      String[] files = AnglovaDriver2Test.writeFiles(dir);
      EventChannel channel = new EventChannel();
      AnglovaScenarioConsole console = new AnglovaScenarioConsole();

      // what the File menu sets once each file is chosen
      console._positionFile = files[1];
      console._narrowbandPathlossFile = files[3];
      console._mappingNemsFile = files[5];
      // The console loads the files on its own once the fields are set, so the test polls for up
      // to 10 s until the scenario exists.
      long end = System.currentTimeMillis() + 10000;
      while (console._scenario == null && System.currentTimeMillis() < end)
         Thread.sleep(50);
      assertNotNull(console._scenario, "files not loaded into AnglovaDriver2");

      AnglovaFiles.click(console._playButton);
      List<EventChannel.Received> row4 = channel.await(2, event(101, 4), 4000);
      assertEquals(2, row4.size());
      for (int step = 0; step < 2; step++)
      {
         List<Pathloss> pathlosses = row4.get(step).pathlosses();
         assertEquals(5, pathlosses.get(1).getNemId());
         assertEquals(step * 100000 + 4001f, pathlosses.get(1).getForwardPathlossdB());
      }
      // The Event Count area must contain a 1 once events have been sent.
      assertTrue(AnglovaFiles.shows(console._eventDataArea, "1", 2000), "Event Count");

      AnglovaFiles.click(console._pauseButton);
      assertEquals("Resume", console._pauseButton.getText());
      // Waiting 1.2 s after Pause lets a step already under way land before the counts are taken,
      // so only steps sent during the pause would show up in the comparison.
      Thread.sleep(1200);
      int paused = channel.received(event(101, 4)).size();
      String count = console._eventDataArea.getText();
      Thread.sleep(1500);
      // Neither the received events nor the event count may change during 1.5 s of pause.
      assertEquals(paused, channel.received(event(101, 4)).size(), "steps played while paused");
      assertEquals(count, console._eventDataArea.getText());

      AnglovaFiles.click(console._pauseButton);
      // Clicking the button again resumes playback, and the next step must arrive within 3 s.
      assertEquals(paused + 1, channel.await(paused + 1, event(101, 4), 3000).size(), "no step after Resume");
   }

   @Test
   void buttonsBeforeTheFilesAndARefusedFileLeaveNothingToPlay(@TempDir Path dir) throws Exception
   {
      AnglovaScenarioConsole console = new AnglovaScenarioConsole();
      // invokeAndWait passes on any exception thrown by the handlers, so these clicks fail the
      // test if a button breaks with no files loaded.
      AnglovaFiles.click(console._playButton);
      AnglovaFiles.click(console._pauseButton);
      AnglovaFiles.click(console._stopButton);

      // A wideband pathloss file named Mapping.txt and a mapping file with any other name are both
      // refused. Both files are empty, so only their names decide.
      AnglovaFiles.choose(console::openWideBandPathlossFile, Files.writeString(dir.resolve("Mapping.txt"), ""));
      AnglovaFiles.choose(console::openNemMapFile, Files.writeString(dir.resolve("pathloss.txt"), ""));
      assertTrue(AnglovaFiles.shows(console._statusArea, "Wrong File selection", 2000));
      assertEquals("", console._widebandPathlossFile, "a pathloss file named Mapping");
      assertEquals("", console._mappingNemsFile, "a mapping file not named Mapping");
   }
}
