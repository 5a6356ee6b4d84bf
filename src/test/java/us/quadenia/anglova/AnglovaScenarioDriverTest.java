/*
 * Tests AnglovaScenarioDriver, which plays a narrowband and a wideband pathloss array alongside
 * the combined positions. Both pathloss files come from AnglovaFiles.combinedPathloss. The
 * wideband file is offset by 500000 so that the two values for a pair can be told apart. The
 * second test checks that a skip value of 0 still plays each step exactly once.
 */
package us.quadenia.anglova;

import static org.junit.jupiter.api.Assertions.*;
import static us.quadenia.anglova.AnglovaFiles.*;
import static us.quadenia.anglova.AnglovaScenarioTest.assertPosition;
import static us.quadenia.anglova.AnglovaScenarioTest.pathlossEvent;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.quadenia.emane.EventChannel;

class AnglovaScenarioDriverTest
{
   @Test
   void playsBothPathlossArraysAndThePositions(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenarioDriver driver = new AnglovaScenarioDriver();
      load(driver.new ReadNarrowBandPathlossFileThread(combinedPathloss(dir, "narrowband.txt", 0, 1).toString()));
      load(driver.new ReadWideBandPathlossFileThread(combinedPathloss(dir, "wideband.txt", 500000, 1).toString()));
      load(driver.new ReadCombPositionFileThread(combinedPositions(dir, 1).toString()));

      click(driver._playButton);
      assertPosition(channel, 5, 0, 0);
      // For each pair the wideband event is received first and the narrowband event second; for 3
      // to 7 that is 503007, then 3007.
      assertEquals(pathloss(500000, 0, 3, 7), pathlossEvent(channel, 3, 7, 0).pathlosses().get(1).getForwardPathlossdB(), "wideband");
      assertEquals(pathloss(0, 0, 3, 7), pathlossEvent(channel, 3, 7, 1).pathlosses().get(1).getForwardPathlossdB(), "narrowband");
      assertTrue(shows(driver._statusArea, AnglovaScenarioTest.DONE, 10000));
   }

   @Test
   void skipValueZeroPlaysEachStepOnce(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenarioDriver driver = new AnglovaScenarioDriver();
      load(driver.new ReadCombPositionFileThread(combinedPositions(dir, 2).toString()));
      // A skip of 0 must neither stall playback nor drop steps.
      SwingUtilities.invokeAndWait(() -> driver._skipDataArea.setText("0"));
      click(driver._playButton);

      assertTrue(shows(driver._statusArea, AnglovaScenarioTest.DONE, 6000));
      assertPosition(channel, 5, 0, 0);
      // Step 1 is the second location event for NEM 5, at latitude 50 + 0.005 + 0.01 = 50.015.
      assertPosition(channel, 5, 1, 1);
      assertEquals(2, channel.received(EventChannel.location(5)).size());
   }
}
