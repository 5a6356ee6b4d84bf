package us.quadenia.emane;

import EMANEMessage.BasicEvent.Event;
import EMANEMessage.Commeffectevent.CommEffectEvent;
import EMANEMessage.Locationevent.LocationEvent;
import EMANEMessage.Pathlossevent.PathlossEvent;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Test helper: joins the EMANE event channel on the device of the setting and decodes every datagram. */
public class EventChannel
{
   /** One serialization of a received event, with the datagram that carried it and when it arrived. */
   public record Received(byte[] datagram, Event.Data.Serialization serialization, long millis)
   {
      public int eventId() { return serialization.getEventId(); }
      public int nemId() { return serialization.getNemId(); }
      /**
       * Nothing checks the event id, so filters test eventId() before calling these.
       */
      public List<LocationEvent.Location> locations() { return parse(LocationEvent.parser()).getLocationsList(); }
      public List<PathlossEvent.Pathloss> pathlosses() { return parse(PathlossEvent.parser()).getPathlossesList(); }
      public List<CommEffectEvent.CommEffect> commEffects() { return parse(CommEffectEvent.parser()).getCommEffectsList(); }

      /** The position of the location with this NEM id. */
      public LocationEvent.Location.Position position(int nemId)
      {
         // Throws NoSuchElementException if the NEM is not listed. On duplicates, the first entry
         // wins.
         return locations().stream().filter(l -> l.getNemId() == nemId).findFirst().orElseThrow().getPosition();
      }

      private <T> T parse(Parser<T> parser)
      {
         // Rethrown unchecked so the accessors can be used inside lambdas.
         try { return parser.parseFrom(serialization.getData()); }
         catch (InvalidProtocolBufferException e) { throw new IllegalStateException(e); }
      }
   }

   /**
    * Build the channel before starting the program under test, because datagrams sent before the
    * join are never recorded.
    */
   public EventChannel() throws IOException
   {
      _socket = new MulticastSocket(45703);
      EMANEEventGenerator.setEventServiceDevice(_socket);
      // Asks for a 4 MiB (4194304-byte) receive buffer so bursts are not dropped while the
      // receiver waits on the lock.
      _socket.setReceiveBufferSize(1 << 22);
      _socket.joinGroup(InetAddress.getByName("224.1.2.8"));
      Thread receiver = new Thread(this::receive);
      // Daemon, because the receive loop never ends and must not keep the JVM alive after the
      // tests.
      receiver.setDaemon(true);
      receiver.start();
   }

   /** Runs a program that never returns, such as a scenario's main, on a daemon thread. */
   public static void inBackground(Runnable program)
   {
      Thread thread = new Thread(program);
      thread.setDaemon(true);
      thread.start();
   }

   /** Decodes a datagram: a 2-byte big-endian length, then the serialized Event. */
   public static Event decode(byte[] datagram) throws InvalidProtocolBufferException
   {
      // The mask reads the length as unsigned, 0 to 65535: the bytes 0x80 0x00 give 32768, not
      // -32768. Bytes after 2 + length are ignored.
      int length = ByteBuffer.wrap(datagram).getShort() & 0xffff;
      return Event.parseFrom(ByteString.copyFrom(datagram, 2, length));
   }

   /** Waits up to timeoutMillis for count serializations that pass the filter and returns them, or fewer at the timeout. */
   public List<Received> await(int count, Predicate<Received> filter, long timeoutMillis) throws InterruptedException
   {
      long end = System.currentTimeMillis() + timeoutMillis;
      while (true)
      {
         List<Received> matching;
         // The receiver thread appends concurrently and ArrayList is not thread-safe, so filter a
         // snapshot under the lock.
         synchronized (_received)
         {
            matching = _received.stream().filter(filter).limit(count).toList();
         }
         // The timeout is checked only after one look, so a timeout of 0 still returns what has
         // already arrived.
         if (matching.size() >= count || System.currentTimeMillis() > end)
            return matching;
         Thread.sleep(20);
      }
   }

   /** Every serialization that passed the filter so far. */
   public List<Received> received(Predicate<Received> filter)
   {
      synchronized (_received)
      {
         return _received.stream().filter(filter).toList();
      }
   }

   /** The UDP sockets this process holds open: the fewest of five looks 20 ms apart, so a socket that is only being sent on is left out. */
   public static long openSockets() throws Exception
   {
      long fewest = Long.MAX_VALUE;
      for (int look = 0; look < 5; look++, Thread.sleep(20))
      {
         Set<String> udp = new HashSet<>();
         for (String table : new String[] { "udp", "udp6" })
            for (String line : Files.readAllLines(Path.of("/proc/self/net", table)))
               udp.add("socket:[" + line.trim().split("\\s+")[9] + "]");
         try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
         {
            fewest = Math.min(fewest, fds.filter(fd -> {
               // An fd that closes between the listing and the read is not counted.
               try { return udp.contains(Files.readSymbolicLink(fd).toString()); }
               catch (IOException e) { return false; }
            }).count());
         }
      }
      return fewest;
   }

   public static Predicate<Received> event(int eventId, int nemId)
   {
      return r -> r.eventId() == eventId && r.nemId() == nemId;
   }

   public static Predicate<Received> location(int nemId)
   {
      // Matches any location event that lists this NEM, even one that lists several NEMs.
      return r -> r.eventId() == 100 && r.locations().stream().anyMatch(l -> l.getNemId() == nemId);
   }

   private void receive()
   {
      // 65536 bytes holds any UDP payload.
      byte[] buf = new byte[65536];
      try
      {
         while (true)
         {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            _socket.receive(dp);
            // Copy out, because buf is reused by the next receive.
            byte[] datagram = Arrays.copyOf(buf, dp.getLength());
            // All serializations of one datagram share its arrival time.
            long millis = System.currentTimeMillis();
            for (Event.Data.Serialization s : decode(datagram).getData().getSerializationsList())
               synchronized (_received) { _received.add(new Received(datagram, s, millis)); }
         }
      }
      catch (IOException e)
      {
         // InvalidProtocolBufferException is an IOException, so a datagram that fails to decode
         // ends this thread, and later datagrams are not recorded.
         e.printStackTrace();
      }
   }

   private final MulticastSocket _socket;
   private final List<Received> _received = new ArrayList<>();
}
