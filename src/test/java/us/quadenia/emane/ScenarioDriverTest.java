/*
 * Runs ScenarioDriver on a scenario file and checks which NEMs it starts, by the location events
 * each one sends.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScenarioDriverTest
{
   @Test
   void exampleScenarioStartsEachOfItsSixNodes() throws Exception
   {
      EventChannel channel = new EventChannel();
      ScenarioDriver.main(new String[] { "scenario.txt" });  // ../conf/scenario.txt from target/

      for (int nem = 1; nem <= 6; nem++)
         assertEquals(1, channel.await(1, EventChannel.location(nem), 5000).size(), "events of NEM " + nem);
      // A timeout of 0 only reads what has already arrived; the loop above already waited for NEM
      // 1's event.
      assertEquals(50.0, channel.await(1, EventChannel.location(1), 0).get(0).position(1).getLatitudeDegrees());
   }

   @Test
   void lineWithWrongFieldCountStartsNothing(@TempDir Path dir) throws Exception
   {
      Path file = Files.writeString(dir.resolve("short.txt"),
            "11, StaticGroundNode, 50.0\n12, StaticGroundNode, 51.0, 11.0\n13, PathBasedUAV, ../conf/uav-path.json\n");
      EventChannel channel = new EventChannel();
      // The driver reads its argument relative to ../conf, so the temporary file is given as a
      // path from there.
      ScenarioDriver.main(new String[] { Path.of("../conf").toAbsolutePath().relativize(file).toString() });

      assertEquals(2, channel.await(2, EventChannel.location(12), 4000).size());
      // Checked only after NEM 12 has sent twice, which gives the other lines time to have started
      // something. A StaticGroundNode line needs four fields, and three are not enough for a
      // PathBasedUAV either.
      assertEquals(List.of(), channel.received(EventChannel.location(11)));
      assertEquals(List.of(), channel.received(EventChannel.location(13)));
   }
}
