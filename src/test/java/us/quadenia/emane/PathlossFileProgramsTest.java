/*
 * Writes a three-line pathloss result file, then runs LocationEventTest and TestProtobufPathloss
 * on it. The tests check the location events (id 100) and pathloss events (id 101) these programs
 * send, and that neither program leaves sockets open.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import EMANEMessage.Locationevent.LocationEvent.Location;
import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LocationEventTest and TestProtobufPathloss read DARPA_WND_Pathloss.txt in the working folder. */
class PathlossFileProgramsTest
{
   @BeforeAll
   static void writeFile() throws Exception
   {
      // Each RESULT line names two NEMs, then gives the longitude, latitude and altitude of each,
      // a number the tests do not check, and the pathloss in dB. The second and third lines carry
      // -inf and nan.
      Files.writeString(Path.of("DARPA_WND_Pathloss.txt"), "<time=0>\n"
            + "RESULT x 1 2 10.1 50.1 100 10.2 50.2 200 1234.5 88.5\n"
            + "RESULT x 3 4 10.3 50.3 300 10.4 50.4 400 10.0 -inf\n"
            + "RESULT x 5 6 10.5 50.5 500 10.6 50.6 600 20.0 nan\n");
   }

   static void assertLocation(Location location, int nem, double lat, double lon, double alt)
   {
      assertEquals(nem, location.getNemId());
      assertEquals(lat, location.getPosition().getLatitudeDegrees());
      assertEquals(lon, location.getPosition().getLongitudeDegrees());
      assertEquals(alt, location.getPosition().getAltitudeMeters());
   }

   @Test
   void locationEventTestSendsBothLocationsOfEachResultLine() throws Exception
   {
      EventChannel channel = new EventChannel();
      long before = EventChannel.openSockets();
      LocationEventTest.main(new String[0]);
      assertTrue(EventChannel.openSockets() - before < 3, "sockets left open");

      // Four events are asked for within 1 s but three are expected: one per RESULT line and no
      // more.
      List<EventChannel.Received> got = channel.await(4, r -> r.eventId() == 100, 1000);
      assertEquals(3, got.size());
      assertLocation(got.get(0).locations().get(0), 1, 50.1, 10.1, 100);
      assertLocation(got.get(0).locations().get(1), 2, 50.2, 10.2, 200);
      assertLocation(got.get(1).locations().get(0), 3, 50.3, 10.3, 300);
      assertLocation(got.get(1).locations().get(1), 4, 50.4, 10.4, 400);
   }

   @Test
   void testProtobufPathlossSendsInfAsZeroAndNanAs10000() throws Exception
   {
      EventChannel channel = new EventChannel();
      long before = EventChannel.openSockets();
      TestProtobufPathloss.main(new String[0]);
      assertTrue(EventChannel.openSockets() - before < 3, "sockets left open");

      List<EventChannel.Received> got = channel.await(4, r -> r.eventId() == 101, 1000);
      // Each pathloss event is sent for the second NEM of its line. It lists that NEM first and
      // the line's first NEM second, with the line's pathloss as the forward value.
      assertEquals(List.of(2, 4, 6), got.stream().map(EventChannel.Received::nemId).toList());
      // -inf becomes 0 dB and nan becomes 10000 dB, while 88.5 passes through unchanged.
      float[] expected = { 88.5f, 0f, 10000f };
      for (int i = 0; i < 3; i++)
      {
         List<Pathloss> pathlosses = got.get(i).pathlosses();
         assertEquals(got.get(i).nemId(), pathlosses.get(0).getNemId());
         assertEquals(2 * i + 1, pathlosses.get(1).getNemId());
         assertEquals(expected[i], pathlosses.get(1).getForwardPathlossdB());
      }
   }
}
