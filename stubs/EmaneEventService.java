/*
 * Stand-in for the EMANE emulator's event service, which is not on these machines.
 * It only prints what arrives: it joins the event channel 224.1.2.8 port 45703 (on the device of the
 * setting emane.eventservicedevice) and decodes each datagram, a 2-byte length and an EMANEMessage.Event.
 * Start: java -Demane.eventservicedevice=lo -cp "target/classes:target/dependency/*" stubs/EmaneEventService.java
 */

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

import EMANEMessage.BasicEvent.Event;
import EMANEMessage.Commeffectevent.CommEffectEvent;
import EMANEMessage.Locationevent.LocationEvent;
import EMANEMessage.Pathlossevent.PathlossEvent;
import us.quadenia.emane.EMANEEventGenerator;

public class EmaneEventService
{
   public static void main(String[] args) throws Exception
   {
      MulticastSocket socket = new MulticastSocket(45703);
      EMANEEventGenerator.setEventServiceDevice(socket);
      socket.setReceiveBufferSize(1 << 22);
      socket.joinGroup(InetAddress.getByName("224.1.2.8"));
      System.out.println("EMANE event service stand-in listening on 224.1.2.8:45703");
      byte[] buf = new byte[65536];
      while (true)
      {
         DatagramPacket dp = new DatagramPacket(buf, buf.length);
         socket.receive(dp);
         ByteBuffer bb = ByteBuffer.wrap(buf, 0, dp.getLength());
         int length = bb.getShort() & 0xffff;
         Event event = Event.parseFrom(ByteBuffer.wrap(buf, 2, length));
         for (Event.Data.Serialization s : event.getData().getSerializationsList())
            System.out.println(describe(s));
      }
   }

   static String describe(Event.Data.Serialization s) throws Exception
   {
      StringBuilder sb = new StringBuilder("event " + s.getEventId() + " nem " + s.getNemId() + ":");
      switch (s.getEventId())
      {
         case 100:
            for (LocationEvent.Location l : LocationEvent.parseFrom(s.getData()).getLocationsList())
               sb.append(" [nem " + l.getNemId() + " lat " + l.getPosition().getLatitudeDegrees()
                     + " lon " + l.getPosition().getLongitudeDegrees() + " alt " + l.getPosition().getAltitudeMeters() + "]");
            break;
         case 101:
            for (PathlossEvent.Pathloss p : PathlossEvent.parseFrom(s.getData()).getPathlossesList())
               sb.append(" [nem " + p.getNemId() + " forward " + p.getForwardPathlossdB() + " reverse " + p.getReversePathlossdB() + "]");
            break;
         case 103:
            for (CommEffectEvent.CommEffect c : CommEffectEvent.parseFrom(s.getData()).getCommEffectsList())
               sb.append(" [nem " + c.getNemId() + " latency " + c.getLatencySeconds() + " jitter " + c.getJitterSeconds()
                     + " loss " + c.getProbabilityLoss() + " duplicate " + c.getProbabilityDuplicate()
                     + " unicast " + c.getUnicastBitRatebps() + " broadcast " + c.getBroadcastBitRatebps() + "]");
            break;
         default:
            sb.append(" size " + s.getData().size());
      }
      return sb.toString();
   }
}
