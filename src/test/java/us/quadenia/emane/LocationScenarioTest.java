package us.quadenia.emane;

import static org.junit.jupiter.api.Assertions.*;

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

      List<EventChannel.Received> got = channel.await(4, r -> r.eventId() == 100, 4000);
      assertEquals(Set.of(List.of(3, 1), List.of(4, 1), List.of(3, 2), List.of(4, 2)), got.stream()
            .map(r -> List.of(r.locations().get(0).getNemId(), r.locations().get(1).getNemId())).collect(Collectors.toSet()));
      for (EventChannel.Received r : got)
      {
         assertEquals(r.locations().get(0).getNemId(), r.nemId());
         assertEquals(50.0, r.locations().get(0).getPosition().getLatitudeDegrees());
         assertEquals(10.0, r.locations().get(0).getPosition().getLongitudeDegrees());
      }
   }
}
