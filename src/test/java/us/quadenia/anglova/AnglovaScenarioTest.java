/*
 * Tests AnglovaScenario with the combined and the header file forms, the company and UAV check
 * boxes and the skip field. It also holds the helpers that the other scenario tests import. Each
 * test loads its files by running the reader threads to their end, clicks Play and then checks the
 * EventChannel. Location events have id 100 and pathloss events id 101, with one pathloss event
 * for each ordered pair of sent nodes. Playback is over once the status area shows DONE.
 */
package us.quadenia.anglova;

import static org.junit.jupiter.api.Assertions.*;
import static us.quadenia.anglova.AnglovaFiles.*;

import EMANEMessage.Locationevent.LocationEvent.Location.Position;
import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.quadenia.emane.EventChannel;

class AnglovaScenarioTest
{
   /**
    * This is the status text shown when playback has finished; tests wait for it before counting
    * events.
    */
   static final String DONE = "Position or/and Pathloss events done";

   /** The pathloss event from node l to node m: sent to m, with l's pathloss as its second entry. */
   static EventChannel.Received pathlossEvent(EventChannel channel, int l, int m, int index) throws Exception
   {
      // The helper waits for index + 1 matching events, so index picks the nth event for the pair.
      // For example, index 1 picks the second of a wideband and narrowband pair.
      List<EventChannel.Received> got = channel.await(index + 1,
            r -> r.eventId() == 101 && r.nemId() == m && r.pathlosses().get(1).getNemId() == l, 5000);
      assertTrue(got.size() > index, "pathloss event " + index + " from " + l + " to " + m);
      return got.get(index);
   }

   /**
    * step names the data line whose latitude is expected: NEM 5 at step 1 is at 50 + 0.005 + 0.01
    * = 50.015. Longitude stays 10 + nem / 1000 at every step.
    */
   static void assertPosition(EventChannel channel, int nem, int step, int index) throws Exception
   {
      // Waiting for index + 1 location events of the NEM picks the index-th one, which each test
      // ties to a step.
      List<EventChannel.Received> got = channel.await(index + 1, EventChannel.location(nem), 5000);
      assertTrue(got.size() > index, "location event " + index + " of NEM " + nem);
      Position position = got.get(index).position(nem);
      assertEquals(latitude(nem, step), position.getLatitudeDegrees());
      assertEquals(10 + nem / 1000.0, position.getLongitudeDegrees());
   }

   @Test
   void combinedFilesPlayTheirPositionsAndPathloss(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenario scenario = new AnglovaScenario();
      load(scenario.new ReadCombPositionFileThread(combinedPositions(dir, 1).toString()));
      load(scenario.new ReadCombPathlossFileThread(combinedPathloss(dir, "combined-pathloss.txt", 0, 1).toString()));

      click(scenario._playButton);
      assertPosition(channel, 5, 0, 0);
      assertPosition(channel, 159, 0, 0);
      // The combined file is a full matrix, so both 3 to 7 and 159 to 1 take the value at row l,
      // column m.
      assertEquals(pathloss(0, 0, 3, 7), pathlossEvent(channel, 3, 7, 0).pathlosses().get(1).getForwardPathlossdB());
      assertEquals(pathloss(0, 0, 159, 1), pathlossEvent(channel, 159, 1, 0).pathlosses().get(1).getForwardPathlossdB());
      assertTrue(shows(scenario._statusArea, DONE, 10000));
   }

   @Test
   void headerFormsLoadAndAHeaderOnLine7IsRefused(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenario refused = new AnglovaScenario();
      load(refused.new ReadPathlossFileThread(headerPathloss(dir, "wrong.txt", "[Header]", nodes(1, 3), 1).toString()));
      assertTrue(refused._totalList.isEmpty());
      assertTrue(shows(refused._statusArea, "*File Reading Error. Might be a wrong file*", 2000));

      AnglovaScenario scenario = new AnglovaScenario();
      load(scenario.new ReadPositionFileThread(headerPositions(dir, "position.txt", nodes(1, 3), 1).toString()));
      load(scenario.new ReadPathlossFileThread(headerPathloss(dir, "pathloss.txt", "Type = pathloss", nodes(1, 3), 1).toString()));
      click(scenario._playButton);

      assertPosition(channel, 2, 0, 0);
      // The header form lists only the upper triangle, where i is less than j, so 1 to 3 is read
      // as it is: 1003.
      assertEquals(pathloss(0, 0, 1, 3), pathlossEvent(channel, 1, 3, 0).pathlosses().get(1).getForwardPathlossdB());
      // The pair 3 to 2 has no entry of its own and takes the 2 to 3 value, 2003.
      assertEquals(pathloss(0, 0, 2, 3), pathlossEvent(channel, 3, 2, 0).pathlosses().get(1).getForwardPathlossdB(), "mirrored");
      assertTrue(shows(scenario._statusArea, DONE, 5000));
      // Three nodes give 3 × 2 = 6 ordered pairs, with one pathloss event each for the single
      // step.
      assertEquals(6, channel.received(r -> r.eventId() == 101).size());
   }

   @Test
   void aCompanyCheckBoxSendsOnlyThatCompanysNodes(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenario scenario = new AnglovaScenario();
      load(scenario.new ReadPositionFileThread(headerPositions(dir, "position.txt", nodes(1, 26), 1).toString()));
      load(scenario.new ReadPathlossFileThread(headerPathloss(dir, "pathloss.txt", "Type = pathloss", nodes(1, 26), 1).toString()));
      SwingUtilities.invokeAndWait(() -> scenario._comp1CB.setSelected(true));  // nodes 1 to 24
      click(scenario._playButton);

      assertTrue(shows(scenario._statusArea, DONE, 5000));
      // With only company 1 selected, 24 location events are sent, one per node, for the single
      // step.
      assertEquals(24, channel.received(r -> r.eventId() == 100).size());
      assertEquals(List.of(), channel.received(EventChannel.location(25)));
      // 24 nodes make 24 × 23 = 552 ordered pairs, and no event may go to or mention a NEM above
      // 24.
      assertEquals(24 * 23, channel.received(r -> r.eventId() == 101).size());
      assertEquals(List.of(), channel.received(r -> r.eventId() == 101 && (r.nemId() > 24
            || r.pathlosses().stream().map(Pathloss::getNemId).anyMatch(nem -> nem > 24))));
   }

   @Test
   void skipValuesTwoSendsEverySecondStep(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenario scenario = new AnglovaScenario();
      load(scenario.new ReadPositionFileThread(headerPositions(dir, "position.txt", nodes(1, 3), 4).toString()));
      // Skip 2 sends steps 0 and 2 out of steps 0 to 3, so NEM 1 gets two location events.
      SwingUtilities.invokeAndWait(() -> scenario._skipDataArea.setText("2"));
      click(scenario._playButton);

      assertTrue(shows(scenario._statusArea, DONE, 6000));
      assertEquals(2, channel.received(EventChannel.location(1)).size());
      assertPosition(channel, 1, 0, 0);
      // The second event carries step 2's latitude: 50 + 0.001 + 0.02 = 50.021.
      assertPosition(channel, 1, 2, 1);
   }

   @Test
   void theUAVCheckBoxAloneSendsOnlyTheUAVs(@TempDir Path dir) throws Exception
   {
      EventChannel channel = new EventChannel();
      AnglovaScenario scenario = new AnglovaScenario();
      load(scenario.new ReadPositionFileThread(headerPositions(dir, "position.txt", nodes(1, 160), 1).toString()));
      SwingUtilities.invokeAndWait(() -> scenario._uavCB.setSelected(true));  // nodes 158 to 160
      click(scenario._playButton);

      assertTrue(shows(scenario._statusArea, DONE, 5000));
      // Only events whose longitude matches this file's 10 + nem / 1000 are kept, so location
      // events from elsewhere on the channel don't count. The UAVs 158 to 160 must be the only
      // nodes sent, in that order.
      assertEquals(List.of(158, 159, 160), channel.received(r -> r.eventId() == 100).stream().map(r -> r.locations().get(0))
            .filter(l -> l.getPosition().getLongitudeDegrees() == 10 + l.getNemId() / 1000.0).map(l -> l.getNemId()).toList());
   }
}
