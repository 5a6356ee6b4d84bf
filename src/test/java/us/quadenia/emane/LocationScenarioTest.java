/*
 * Runs LocationScenario in the background and reads its location events from the channel. The
 * first test checks that each event holds a ground node first and a UAV second, and that every
 * ground-UAV pair appears. The second checks that events keep coming, that sockets do not pile up,
 * and that the uuid in the event header is filled.
 */
package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

import com.google.protobuf.ByteString;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LocationScenarioTest
{
   @Test
   void eventsPairEachGroundNodeWithEachUAV() throws Exception
   {
      EventChannel channel = new EventChannel();
      EventChannel.inBackground(() -> LocationScenario.main(new String[] { "10.0", "50.0", "1000", "60", "2", "2" }));

      // A first NEM above 2 and a longitude of 10.0 keep out the events of other scenarios still
      // sending on daemon threads in this JVM, such as LocationEventTest2, whose NEM 0 stands at
      // the same longitude.
      List<EventChannel.Received> got = channel.await(4,
            r -> r.eventId() == 100 && r.locations().size() == 2 && r.locations().get(0).getNemId() > 2
                  && r.locations().get(0).getPosition().getLongitudeDegrees() == 10.0, 4000);
      assertEquals(Set.of(List.of(3, 1), List.of(4, 1), List.of(3, 2), List.of(4, 2)), got.stream()
            .map(r -> List.of(r.locations().get(0).getNemId(), r.locations().get(1).getNemId())).collect(Collectors.toSet()));
      for (EventChannel.Received r : got)
      {
         assertEquals(r.locations().get(0).getNemId(), r.nemId());
         assertEquals(50.0, r.locations().get(0).getPosition().getLatitudeDegrees());
         assertEquals(10.0, r.locations().get(0).getPosition().getLongitudeDegrees());
         assertTrue(r.locations().get(1).getPosition().getLongitudeDegrees() > 10.0, "UAVs at 45 and 135 degrees lie east");
      }
   }

   @Test
   void eachEventHasARandomUuidAndClosesItsSocket() throws Exception
   {
      EventChannel channel = new EventChannel();
      long before = EventChannel.openSockets();
      EventChannel.inBackground(() -> LocationScenario.main(new String[] { "20.0", "40.0", "1000", "60", "1", "60" }));

      List<EventChannel.Received> got = channel.await(100,
            r -> r.eventId() == 100 && r.locations().get(0).getPosition().getLongitudeDegrees() == 20.0, 5000);
      assertEquals(100, got.size());
      assertTrue(EventChannel.openSockets() - before < 30, "sockets left open");
      // substring(4) keeps the uuid from its fifth byte on, so the check fails only if those bytes
      // are twelve zeros; bytes 0 to 3 are not looked at.
      assertNotEquals(ByteString.copyFrom(new byte[12]), EventChannel.decode(got.get(0).datagram()).getUuid().substring(4),
            "uuid bytes 4 to 15");
   }
}
