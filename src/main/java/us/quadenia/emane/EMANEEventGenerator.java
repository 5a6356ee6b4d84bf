package us.quadenia.emane;

import EMANEMessage.BasicEvent.Event;
import EMANEMessage.BasicEvent.Event.Data;
import EMANEMessage.Commeffectevent.CommEffectEvent;
import EMANEMessage.Commeffectevent.CommEffectEvent.CommEffect;
import EMANEMessage.Locationevent;
import EMANEMessage.Locationevent.LocationEvent;
import EMANEMessage.Pathlossevent.PathlossEvent;
import EMANEMessage.Pathlossevent.PathlossEvent.Pathloss;

import com.google.protobuf.ByteString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Random;

/** Generates EMANE Event messages and then publishes to the EMANE channel via a multicast socket
 * 
 *
 */
public class EMANEEventGenerator
{

   public EMANEEventGenerator()
   {
      init();

   }

   public EMANEEventGenerator(String mappingFilePath)
   {
      init();
      System.out.println("EEG**mappingFilePath: " + mappingFilePath);
      // mappingFilePath must not be null. An empty path skips the mapping, and the pathloss
      // methods then use node ids as NEM ids unchanged.
      if(!mappingFilePath.equals(""))
      {
         // The path is stored only when it is non-empty. The pathloss methods test this field, not
         // _fileReadingCompleted, to decide whether to map.
         _mappingFilePath = mappingFilePath;
         readMappingFile(mappingFilePath);
      }
      
   }

   public void init()
   {
      try
      {
         _multicastSock = new MulticastSocket(45703);
         // This must run before joinGroup so that the join, and later sends, use the configured
         // interface.
         setEventServiceDevice(_multicastSock);
         _group = InetAddress.getByName("224.1.2.8");
         _multicastSock.joinGroup(_group);
      }
      catch (Exception xp)
      {
         // A failure here leaves _multicastSock or _group null. Each generate method then fails
         // inside its own try around send, prints the exception and sends nothing.
         xp.printStackTrace();         
      }
   }

   /** Sets the network interface named by the system property emane.eventservicedevice (e.g. lo) on the socket,
    * so that it sends to and joins the EMANE event channel on that device. Without the property nothing changes.
    * @param socket
    */
   public static void setEventServiceDevice(MulticastSocket socket) throws IOException
   {
      String device = System.getProperty("emane.eventservicedevice");
      if (device != null)
         socket.setNetworkInterface(NetworkInterface.getByName(device));
   }

   /**
    * Sends one LocationEvent holding a single NEM's position in degrees and meters, broadcast to
    * all NEMs.
    */
   public void generateLocationEvent(int nodeId, double latitude, double longitude, double altitude)
   {
      Locationevent.LocationEvent.Builder locationEventBuilder = LocationEvent.newBuilder();
      Locationevent.LocationEvent.Location.Position.Builder position = LocationEvent.Location.Position.newBuilder();

      position.setLatitudeDegrees(latitude);
      position.setLongitudeDegrees(longitude);
      position.setAltitudeMeters(altitude);

      Locationevent.LocationEvent.Location.Builder locationBuilder = LocationEvent.Location.newBuilder();
      locationBuilder.setNemId(nodeId);
      locationBuilder.setPosition(position);

      locationEventBuilder.addLocations(locationBuilder);

      ByteString locEventBA = locationEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      serialBuilder.setNemId(0); // 0 means broadcast to all NEMs
      serialBuilder.setEventId(100); // specific to LocationEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(locEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      // Each of the 16 bytes is drawn from 0..99, so values 100..255 never occur; for example,
      // draws 7 and 42 give bytes 0x07 and 0x2A. A new Random is created on every call.
      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      evtBuilder.setUuid(uuidByteStr); // random unique fixed 16 byte for the event object
      // Every event goes out with sequence number 1, whatever was sent before.
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      // The datagram is a two-byte length prefix followed by the serialized Event. ByteBuffer
      // writes the short big-endian, so a 300-byte event gives a 302-byte datagram starting 0x01
      // 0x2C. The cast keeps only the low 16 bits of the length.
      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         // The port and group must match the ones init() bound and joined.
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }
   }
   
   
   /**
    * Sends one comm effect for the given NEM with only the loss probability set. Latency, jitter,
    * duplicate probability and both bit rates are 0. The event is broadcast to all NEMs.
    */
   public void generateCommEffectEvent(int nemID, int probabilityLoss)
   {
      CommEffectEvent.Builder commEffectEventBuilder = CommEffectEvent.newBuilder();

      CommEffect.Builder commEffectBuilder = CommEffect.newBuilder();
      commEffectBuilder.setLatencySeconds(0);
      commEffectBuilder.setNemId(nemID);
      commEffectBuilder.setJitterSeconds(0);
      commEffectBuilder.setBroadcastBitRatebps(0);
      commEffectBuilder.setProbabilityDuplicate(0);
      commEffectBuilder.setUnicastBitRatebps(0);
      commEffectBuilder.setProbabilityLoss(probabilityLoss);

      commEffectEventBuilder.addCommEffects(commEffectBuilder);

      ByteString commEffectEventBA = commEffectEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      serialBuilder.setNemId(0); // 0 means broadcast to all NEMs
      serialBuilder.setEventId(103); // specific to CommEffectEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(commEffectEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      evtBuilder.setUuid(uuidByteStr); // random unique fixed 16 byte for the event object
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }
   }

   /**
    * Generates Pathloss event for a single node. Should not be used in practice. 
    * @param nodeId
    * @param pathlossValue
    */
   public void generatePathlossEvent(int nodeId, float pathlossValue)
   {
      PathlossEvent.Builder pathlossEventBuilder = PathlossEvent.newBuilder();
      Pathloss.Builder pathlossBuilder = Pathloss.newBuilder();

      pathlossBuilder.setForwardPathlossdB(0);
      pathlossBuilder.setNemId(nodeId);
      pathlossBuilder.setReversePathlossdB(0);

      pathlossEventBuilder.addPathlosses(pathlossBuilder);

      ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      serialBuilder.setNemId(0); // 0 means broadcast to all NEMs
      serialBuilder.setEventId(101); // specific to PathlossEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(pathlossEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      evtBuilder.setUuid(uuidByteStr); // random unique fixed 16 byte for the event object
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }
   }

   /**Generates pathloss event between two nodes
    * @param receiverNode: this node is the subject node that experiences/hears the pathloss to target node
    * @param transmitterNode: this is transmitter node that hears the link will full perfect pathloss (assuming 0) but
    * receiverNode should experience different because of the impact of receiverNode
    * @param pathlossValue
    */
   
   public void generatePathlossEvent2(int transmitterNode, int receiverNode, float pathlossValue)
   {
      System.out.println("**gen pathloss event:receiverNode: " + receiverNode + " and transmitterNode " + transmitterNode);
      System.out.println("**gen pathlossValue: " + pathlossValue);
      
      int receiveNode = receiverNode;
      int targetNode = transmitterNode;
      
      // Here the mapping array is indexed by the node id directly, counting from 0.
      // generatePathlossEvent(int, int, float) subtracts 1 instead. With mapping {4,5,6}, node 1
      // maps to NEM 5 here but to NEM 4 there. An id at or beyond the array length throws
      // ArrayIndexOutOfBoundsException outside the try.
      if ( _mappingFilePath != null && !_mappingFilePath.equals("") )
      {
         targetNode = _mappingArray[transmitterNode];
         receiveNode = _mappingArray[receiverNode];                
      }
      
      System.out.println("**gen pathloss event:receiveNode: " + receiveNode + " and targetNode " + targetNode);
      
      PathlossEvent.Builder pathlossEventBuilder = PathlossEvent.newBuilder();
      Pathloss.Builder pathlossBuilder = Pathloss.newBuilder();

      // The receiver's own entry carries 0 dB in both directions. The second entry gives the
      // pathloss toward the transmitter's NEM, the same value forward and reverse.
      pathlossBuilder.setForwardPathlossdB(0);
      pathlossBuilder.setNemId(receiveNode);
      pathlossBuilder.setReversePathlossdB(0);

      pathlossEventBuilder.addPathlosses(pathlossBuilder);

      Pathloss.Builder pathlossBuilder2 = Pathloss.newBuilder();

      pathlossBuilder2.setForwardPathlossdB(pathlossValue);
      pathlossBuilder2.setNemId(targetNode);
      pathlossBuilder2.setReversePathlossdB(pathlossValue);

      pathlossEventBuilder.addPathlosses(pathlossBuilder2);

      ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      // This event is addressed to the receiving NEM only, not broadcast with 0 as in the location
      // and comm-effect events.
      serialBuilder.setNemId(receiveNode);
      serialBuilder.setEventId(101); // specific to PathlossEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(pathlossEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      evtBuilder.setUuid(uuidByteStr); // random unique fixed 16 byte for the event object
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }
   }
      
   
   /** Generates path loss event between two nodes. The target node and receiver NEM is based on 
    * the mapping file
    * @param transmitterNode : this is the transmitter node in subscenario simulated by CORE/ns3
    * @param receiverNode : this is receiver node in subscenario simulated by CORE/ns3
    * @param pathlossValue
    */
   public void generatePathlossEvent(int transmitterNode, int receiverNode, float pathlossValue)
   {
      int receiveNode = receiverNode;
      int targetNode = transmitterNode;
      
      // Node ids count from 1 here: node n reads _mappingArray[n - 1], so node 0 throws
      // ArrayIndexOutOfBoundsException.
      if ( _mappingFilePath != null && !_mappingFilePath.equals("") )
      {
         targetNode = _mappingArray[transmitterNode - 1];
         receiveNode = _mappingArray[receiverNode - 1];                
      }
      
      PathlossEvent.Builder pathlossEventBuilder = PathlossEvent.newBuilder();
      Pathloss.Builder pathlossBuilder = Pathloss.newBuilder();

      pathlossBuilder.setForwardPathlossdB(0);
      pathlossBuilder.setNemId(receiveNode);
      pathlossBuilder.setReversePathlossdB(0);

      pathlossEventBuilder.addPathlosses(pathlossBuilder);

      Pathloss.Builder pathlossBuilder2 = Pathloss.newBuilder();

      pathlossBuilder2.setForwardPathlossdB(pathlossValue);
      pathlossBuilder2.setNemId(targetNode);
      pathlossBuilder2.setReversePathlossdB(pathlossValue);

      pathlossEventBuilder.addPathlosses(pathlossBuilder2);

      ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      // This event is addressed to the receiving NEM only.
      serialBuilder.setNemId(receiveNode);
      serialBuilder.setEventId(101); // specific to PathlossEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(pathlossEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      evtBuilder.setUuid(uuidByteStr); // random unique fixed 16 byte for the event object
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }
   }
   
   /** Generates a pathloss event for the target NEM towards each listed NEM; ids of 0 or the target itself are skipped
    * @param targetNEMId
    * @param nemIds 
    * @param pathlossValues 
    */
   public void generatePathlossEvent(int targetNEMId, int[] nemIds, float[] pathlossValues)
   {
      // When the lengths differ, nothing is built or sent.
      if (nemIds.length != pathlossValues.length)
      {
         System.out.println("Error - lengths of nemIds and pathloss arrays must match");
         return;
      }
      PathlossEvent.Builder pathlossEventBuilder = PathlossEvent.newBuilder();
      Pathloss.Builder pathlossBuilder = Pathloss.newBuilder();

      pathlossBuilder.setNemId(targetNEMId);
      pathlossBuilder.setForwardPathlossdB(0);
      pathlossBuilder.setReversePathlossdB(0);

      pathlossEventBuilder.addPathlosses(pathlossBuilder);

      for (int i = 0; i < nemIds.length ; i++)
      {
         // Entries for NEM 0 and for the target itself are dropped. If all are dropped, the event
         // holds only the target's 0 dB entry.
         if(nemIds[i] != 0 && nemIds[i] != targetNEMId)
         {
            Pathloss.Builder pathlossBuilder2 = Pathloss.newBuilder();
            pathlossBuilder2.setNemId(nemIds[i]);
            pathlossBuilder2.setForwardPathlossdB(pathlossValues[i]);
            pathlossBuilder2.setReversePathlossdB(pathlossValues[i]);
            pathlossEventBuilder.addPathlosses(pathlossBuilder2);
         }

      }


      ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      // This event is addressed to the target NEM only.
      serialBuilder.setNemId(targetNEMId);
      serialBuilder.setEventId(101); // specific to PathlossEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(pathlossEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      evtBuilder.setUuid(generateUUID()); // random unique fixed 16 byte for the event object
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }
   }

   /** Generates a pathloss event for a given NEM for a list of NEMs in 
    * as a single event object. The node IDs and pathlosses must be placed in an array
    * @param targetNode: node for which pathloss values are specified in pathlosses array
    * @param pathlossArray
    */
   public void generatePathlossEvent(int targetNode, float[] pathlossArray)
   {
      PathlossEvent.Builder pathlossEventBuilder = PathlossEvent.newBuilder();
      Pathloss.Builder pathlossBuilder = Pathloss.newBuilder();
      
      // This stays 0 without a mapping, and that branch never compares against it.
      int mappTarget = 0;
      if ( _mappingFilePath != null && !_mappingFilePath.equals(""))
      {
         // targetNode is used here as an index into the mapping array, counting from 0, the same
         // as i below.
         mappTarget = _mappingArray[targetNode];
         pathlossBuilder.setNemId(mappTarget);
      }
      else
         pathlossBuilder.setNemId(targetNode);
      
      pathlossBuilder.setForwardPathlossdB(0);
      pathlossBuilder.setReversePathlossdB(0);

      pathlossEventBuilder.addPathlosses(pathlossBuilder);

      int nemId = 1;
      // Iterate through the arrays
      // NOTE: The assumption is that the size of the pathloss array with respect to 
      // EMANE nodes is as follows e.g. say nemId = 10 then array{0,1,2,...,nemId-1,nemId} 
      // The index value corresponds to nemId == index position in the array 
      int matrixSize = 157;
      int mappRec = 0;
      // The bound is inclusive, so i runs from 0 to 157 and there are 158 entries. pathlossArray
      // therefore needs at least 158 values. Without a mapping, index i is reported for NEM i + 1,
      // so nemId runs 1..158. With a mapping, index i is reported for NEM _mappingArray[i].
      for (int i = 0; i <= matrixSize ; i++)
      {
         Pathloss.Builder pathlossBuilder2 = Pathloss.newBuilder();
         
         if ( _mappingFilePath != null && !_mappingFilePath.equals(""))
         {
            mappRec = _mappingArray[i];
            
            // The target already has its 0 dB entry, so any index whose mapped NEM equals the
            // target's NEM is skipped. Slots the file never filled are 0 and go out as NEM 0.
            if(mappRec != mappTarget)
            {
               pathlossBuilder2.setNemId(mappRec);
               pathlossBuilder2.setForwardPathlossdB(pathlossArray[i]);
               pathlossBuilder2.setReversePathlossdB(pathlossArray[i]);
               pathlossEventBuilder.addPathlosses(pathlossBuilder2);
            }
         }
         else
         {
            // Without a mapping nothing is skipped, so the target's NEM can appear a second time
            // with the value at its index.
            pathlossBuilder2.setNemId(nemId);
            pathlossBuilder2.setForwardPathlossdB(pathlossArray[i]);
            pathlossBuilder2.setReversePathlossdB(pathlossArray[i]);
            pathlossEventBuilder.addPathlosses(pathlossBuilder2);
         }
         
         nemId++;
      }

      ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();

      Event.Data.Serialization.Builder serialBuilder = Event.Data.Serialization.newBuilder();
      
      // The serialization must use the same NEM id as the target's pathloss entry, mapped or not.
      if ( _mappingFilePath != null && !_mappingFilePath.equals(""))
         serialBuilder.setNemId(mappTarget); 
      else
         serialBuilder.setNemId(targetNode);
      
      serialBuilder.setEventId(101); // specific to PathlossEvent eventID those are defined by EMANE emulator
      serialBuilder.setData(pathlossEventBA); // serialized data
      serialBuilder.build();

      Event.Builder evtBuilder = Event.newBuilder();
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      evtBuilder.setUuid(uuidByteStr); // random unique fixed 16 byte for the event object
      evtBuilder.setSequenceNumber(1); // event sequence number indicates the evolution of events as they
                                       // change

      Event.Data.Builder dataBuilder = Event.Data.newBuilder();
      dataBuilder.addSerializations(serialBuilder);
      Data data = dataBuilder.build();

      byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
      int arrayLen = fullDataByteArray.length;

      byte[] newbuf = new byte[fullDataByteArray.length + 2];
      ByteBuffer bb = ByteBuffer.wrap(newbuf);
      bb.putShort((short) arrayLen);
      bb.put(fullDataByteArray);

      try
      {
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, _group, 45703);
         _multicastSock.send(dp);
      }
      catch (Exception xp)
      {
         xp.printStackTrace();
      }

   }

   /** Checks if mapping file reading is completed.
    * @return
    */
   public boolean checkIfMappingFileReadCompleted()
   {
      // This is true only after readMappingFile read the whole file without an exception. The
      // no-argument constructor reads no file, so it stays false there.
      if(_fileReadingCompleted)
         return true;
      else
         return false;
   }

   /** Generates a unique ID for Event message
    * @return
    */
   public ByteString generateUUID()
   {
      // These bytes are drawn the same way as the inline copies in the other methods: 16 values,
      // each in 0..99.
      byte[] randomUUIDByteArray = new byte[16];
      Random randomGenerator = new Random();

      for (int i = 0; i < 16; i++)
      {
         int randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
      }
      ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
      
      return uuidByteStr;
   }

   /** Reads the mapping file for mapping between the CORE/ns-3 node ID and NEM ID
    * <this <node number,NEM ID> array is used to send multiple pathloss event object with their respective
    * NEM Ids>
    * @param filename
    */
   protected void readMappingFile(String filename)
   {
      try
      {
         FileInputStream fstream = new FileInputStream(filename);
         BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
         // The flag becomes true only after the whole file is read without an exception.
         _fileReadingCompleted = false;
         String strLine = "";
         //this gets the size of the node+NEM pair... update if configuration changes
         _mappingArray = new int[162];
         //read File Line By Line

         int i = 0;

         // The array has a fixed 162 slots. A file with more data lines throws, is caught, and
         // leaves the read marked incomplete. Slots not filled stay 0.
         while ((strLine = br.readLine()) != null)
         {
            // Any line containing "Data" is treated as a header and takes no slot.
            if(strLine.contains("Data"))
               continue;

            // Only the second whitespace-separated column is kept, and line order, not the first
            // column, decides the index. For example, "3 7" as the third data line stores 7 at
            // index 2. An empty or single-column line throws, so the read is marked incomplete.
            String[] lineArray = strLine.split("\\s+");

            // each line array is a node-NEM pair 
            int nemId = Integer.parseInt(lineArray[1]);
            _mappingArray[i++] = nemId;

         }
         _fileReadingCompleted = true;
         // This prints the array capacity, always 162, not the number of lines read.
         System.out.println("----Finished reading the mapping file: " + _mappingArray.length);
      }
      catch (Exception exp)
      {
         _fileReadingCompleted = false;
         exp.printStackTrace();      
      }

   }


   protected MulticastSocket _multicastSock;
   protected InetAddress _group;
   protected boolean _fileReadingCompleted = false;
   
   /**
    * When this is non-null and non-empty, the pathloss methods look node ids up in _mappingArray.
    * That holds even if reading the file failed.
    */
   protected String _mappingFilePath;
   /** NEM Id indexed based on the node ID from the CORE
    * e.g. _mappingArray{4,5,6,7,1,2,3}
    */
   protected int _mappingArray[] = null;

}
