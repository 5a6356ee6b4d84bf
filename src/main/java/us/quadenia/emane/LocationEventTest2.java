/*
 * Streams two-node location events for a receiver that circles a fixed center point. main parses
 * the center longitude and latitude, a radius in meters and a step count, and the constructor
 * passes them to getUAVCoordinates. That method loops without end, computing each next point on
 * the circle with great-circle formulas and handing it to generateLocationEvent.
 * generateLocationEvent wraps both positions in a Locationevent message, nests that in a
 * BasicEvent Event, adds a two-byte length prefix and multicasts the result on a fresh socket.
 * readTextFile reads positions from a space-delimited text file and feeds them to the same sender.
 */
package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Locationevent;

import com.google.protobuf.ByteString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Random;

/**
* Generates LocationEvent Messages - Receiver test case
*/
public class LocationEventTest2 {

 /**
  * The call below loops without end, so the constructor does not return and the event stream runs
  * on the calling thread.
  */
 public LocationEventTest2(double latitude, double longitude, double distance, long totalTime) {
     getUAVCoordinates(latitude, longitude, distance, totalTime);
 }

 /**
  * lat and lon give the circle center in degrees, dist its radius in meters and totalTime the
  * steps per lap; each step sends one event with node 0 at the center and node 1 on the circle,
  * then pauses.
  */
 public void getUAVCoordinates(double lat, double lon, double dist, long totalTime) {
     double pi = 3.14159;
     double latitude = 0;
     double longitude = 0;
     System.out.println("****Receiver totalTime init is: " + totalTime);
     // Example: dist = 1852 is one nautical mile, which is pi/10800 (one arcminute), so about
     // 0.000291 rad of angular radius for the sphere formulas below.
     double rdist = ( ( pi / 10800.0 ) * ( dist /1852 ) ); // meters -> nautical miles -> radians
     System.out.println("****Receiver rdist is: " + rdist);
     double altitude = 2;
     double radial;
     double latR = Math.toRadians(lat);
     double lonR = Math.toRadians(lon);       
             
     // circle the center point indefinitely
     while (true) {
         // i runs from 1 to totalTime - 1, so bearing 0 is never produced; with totalTime = 120
         // the radial steps 3, 6, ..., 357 degrees before the outer loop starts the next lap.
         for (int i = 1; i < totalTime; i++) {             
             radial = (360.0 / totalTime) * i;
             System.out.println("****Receiver radial init is: " + radial);
             System.out.println("***i: " + i);
     
             // Great-circle destination latitude in radians: the point rdist radians from the
             // center along bearing radial, measured in degrees clockwise from north.
             latitude = Math.asin( Math.sin(latR)*Math.cos(rdist) + 
                 Math.cos(latR)*Math.sin(rdist)*Math.cos(Math.toRadians(radial)) );
     
             // Longitude offset for the same destination; it reads the latitude just computed, so
             // it must stay after the line above.
             double dlon = Math.atan2( Math.sin(Math.toRadians(radial))*Math.sin(rdist)*Math.cos(latR), 
                 Math.cos(rdist)-Math.sin(latR)*Math.sin(latitude) );

             // Wraps center plus offset back into about -pi..pi, e.g. 179° plus a 2° offset gives
             // 181°, which becomes about -179°.
             longitude=(( lonR + dlon + pi ) % (2*pi)) - pi;	  
             
             System.out.println("****Receiver longitude is: " + Math.toDegrees(longitude));
             System.out.println("****Receiver latitude is: " + Math.toDegrees(latitude));
     
             // The center is sent unchanged in degrees as node 0; the moving point is converted
             // back to degrees as node 1, both at altitude 2 m.
             generateLocationEvent(0, lon, lat, altitude, 1, Math.toDegrees(longitude), Math.toDegrees(latitude), altitude);              
             
             try {
             // Sets the pace: one lap takes about totalTime × 10 ms plus send time, e.g. roughly
             // 1.2 s for 120 steps.
             Thread.sleep(10);
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
         }
     }
     
 }
 
 /**
 * Reads GPSCoordinates.txt: lines starting with "sensor" set the transmitter position,
 * every other line gives a receiver node and its position, which is sent as an event
 */

 protected void  readTextFile() {

     // Any IO or parse failure, such as a line with too few tokens or a non-numeric field, lands
     // in the catch below and stops reading the rest of the file.
     try {

         FileInputStream fstream = new FileInputStream("GPSCoordinates.txt");
         BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
         String strLine = "";

         //Read File Line By Line
         double trLongitude = 0;
         // The transmitter position carries over between lines; receiver lines read before any
         // sensor line go out with a transmitter at 0, 0, 0.
         double trLatitude = 0;
         double trAltitude = 0;
        
         while ((strLine = br.readLine()) != null) {

             System.out.println("----------------------------------------------");
             String delims = "[ ]+";
             // Splits on runs of spaces; a line with a leading space yields an empty token 0,
             // which fails the integer parse on receiver lines.
             String[] locationArray = strLine.split(delims);

             if (strLine.startsWith("sensor")) { 
                 System.out.println("****Here is the : " + strLine);
                 // Sensor line layout: token 1 longitude, token 2 latitude, token 3 altitude;
                 // token 0 is not read.
                 String transmLongStr = locationArray[1];
                 trLongitude = Double.parseDouble(transmLongStr);
                 System.out.println("****transmitter long is: " + trLongitude);
                 String transmLatStr = locationArray[2];
                 trLatitude = Double.parseDouble(transmLatStr);
                 System.out.println("****transmitter lat is: " + trLatitude);
                 String transmAltStr = locationArray[3]; 
                 trAltitude = Double.parseDouble(transmAltStr);
                 System.out.println("****transmitter alt is: " + trAltitude);
             }
             else {
                 // Receiver line layout: integer node id, then longitude, latitude and altitude.
                 String recStr = locationArray[0]; 
                 int rec = Integer.parseInt(recStr);
                 System.out.println("****Receiver is: " + rec);   
                 String recLongStr = locationArray[1];
                 double recLongitude = Double.parseDouble(recLongStr);
                 System.out.println("****Receiver long is: " + recLongitude);
                 String recLatStr = locationArray[2];
                 double recLatitude = Double.parseDouble(recLatStr);
                 System.out.println("****Receiver lat is: " + recLatitude);
                 String recAltStr = locationArray[3];
                 double recAltitude = Double.parseDouble(recAltStr);
                 System.out.println("****Receiver alt is: " + recAltitude);
                 // One event per receiver line, pairing transmitter node 0 at the latest sensor
                 // position with this receiver.
                 generateLocationEvent(0, trLongitude, trLatitude, trAltitude, rec, recLongitude, recLatitude, recAltitude);                 
             }
   
         }
     //Close the input stream
     br.close();
     } catch (Exception e) {
         e.printStackTrace();
     }
 }
 
 /**
  * Generates the Location protobuf message for a transmitter and a receiver node
  * and multicasts it as a length-prefixed event
  */
 protected void  generateLocationEvent(int transmitterNode, double trLongitude, double trLatitude, double trAltitude, int receiverNode, double rLongitude, double rLatitude, double recAltitude) {
     
     //LocationEvent
     Locationevent.LocationEvent.Builder locationEventBuilder = Locationevent.LocationEvent.newBuilder();
     
     //Location
     Locationevent.LocationEvent.Location.Position.Builder position = Locationevent.LocationEvent.Location.Position.newBuilder();
     // First location entry is the transmitter with zero velocity; entries appear in the message
     // in the order addLocations is called.
     position.setLatitudeDegrees(trLatitude);  //lat
     position.setLongitudeDegrees(trLongitude); //lng
     position.setAltitudeMeters(trAltitude);
     
     Locationevent.LocationEvent.Location.Velocity.Builder velocity = Locationevent.LocationEvent.Location.Velocity.newBuilder();
     velocity.setAzimuthDegrees(0);
     velocity.setElevationDegrees(0);
     velocity.setMagnitudeMetersPerSecond(0);
      
     Locationevent.LocationEvent.Location.Builder locationBuilder1 = Locationevent.LocationEvent.Location.newBuilder();
     locationBuilder1.setNemId(transmitterNode);
     locationBuilder1.setPosition(position);
     locationBuilder1.setVelocity(velocity);
     locationEventBuilder.addLocations(locationBuilder1);
 
     //Location
     Locationevent.LocationEvent.Location.Position.Builder position2 = Locationevent.LocationEvent.Location.Position.newBuilder();
     position2.setLatitudeDegrees(rLatitude);
     position2.setLongitudeDegrees(rLongitude);
     position2.setAltitudeMeters(recAltitude);
 
     Locationevent.LocationEvent.Location.Velocity.Builder velocity2 = Locationevent.LocationEvent.Location.Velocity.newBuilder();
     velocity2.setAzimuthDegrees(0);
     velocity2.setElevationDegrees(0);
     velocity2.setMagnitudeMetersPerSecond(0);
 
     Locationevent.LocationEvent.Location.Builder locationBuilder2 = Locationevent.LocationEvent.Location.newBuilder();
     locationBuilder2.setNemId(receiverNode);
     locationBuilder2.setPosition(position2);
     locationBuilder2.setVelocity(velocity2);
     
     locationEventBuilder.addLocations(locationBuilder2);
 
  
          
     // The LocationEvent is encoded to bytes here and travels as opaque data inside the
     // Serialization entry.
     ByteString locEventBA = locationEventBuilder.build().toByteString();
     
 
     //Serialization
     BasicEvent.Event.Data.Serialization.Builder serialBuilder = BasicEvent.Event.Data.Serialization.newBuilder();
     // The Serialization header uses nem id 1 and event id 100 whatever node ids were passed in.
     serialBuilder.setNemId(1);
     serialBuilder.setEventId(100);
     serialBuilder.setData(locEventBA);
     serialBuilder.build(); 
    
 
     //Event
     BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
     
     // Sixteen bytes, each drawn from 0..99; wrap shares the array, so each absolute put writes
     // straight into randomUUIDByteArray.
     byte[] randomUUIDByteArray = new byte[16];
     Random randomGenerator = new Random();
     int randomInt = 0;
     
     for (int i=0; i < 16; i++)
     {
         randomInt = randomGenerator.nextInt(100);
         ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
         bb.put(i, (byte) randomInt);
     }
  
     ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray); 
     evtBuilder.setUuid(uuidByteStr);
 
     evtBuilder.setSequenceNumber(1);
    
     //data
     BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
     // Adding a builder builds the Serialization at this point, so all its fields must already be
     // set.
     dataBuilder.addSerializations(serialBuilder);
     
     System.out.println("**Serial NemId: " + serialBuilder.getNemId());
     System.out.println("**Serial EventId: " + serialBuilder.getEventId());  
          
     BasicEvent.Event.Data data = dataBuilder.build();
     evtBuilder.setData(data);
       
     //EventBA
     byte [] fullDataByteArray = evtBuilder.build().toByteArray();
     int arrayLen = fullDataByteArray.length;
     System.out.println("**arrayLen: " + arrayLen);
     
     // 2-byte length prefix followed by the event
     byte[] newbuf = new byte[fullDataByteArray.length + 2];
     ByteBuffer bb = ByteBuffer.wrap(newbuf);
     // ByteBuffer defaults to big-endian, so the high byte goes first; the short cast keeps the
     // low 16 bits, e.g. a length of 300 is written as 0x01 0x2C.
     bb.putShort((short)arrayLen);
     bb.put(fullDataByteArray);
 
     try {
         // Each call opens, joins, sends on and closes its own socket after passing it to
         // EMANEEventGenerator.setEventServiceDevice; any failure is printed and the caller goes
         // on to its next event.
         MulticastSocket mcs = new MulticastSocket();
         EMANEEventGenerator.setEventServiceDevice(mcs);
         InetAddress group = InetAddress.getByName("224.1.2.8");
         mcs.joinGroup(group);
         DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, group, 45703);
         mcs.send(dp);
         mcs.close();
     }
     catch(Exception xp) {
         xp.printStackTrace();
     }    
     
 }
     
   /**
   * main method - starting point of the application
   * @param args any input arguments
   */
      
 public static void main(String[] args) {
     double latitude = 0;
     double longitude = 0;
     double distance = 1;
     long totalTime = 120;
     String usageMsg = "LocationEvent <longitude> <latitude> <distance> <totalTime>";

     // Four or more arguments are read as longitude, latitude, distance in meters and step count;
     // extra arguments are ignored, and a parse failure throws out of main.
     if (args.length > 3) {
 
         longitude = Double.parseDouble(args[0]);
         System.out.println("**lon: " + args[0]);
         latitude = Double.parseDouble(args[1]);
         System.out.println("**lat: " + args[1]);
         distance = Double.parseDouble(args[2]);
         System.out.println("**dist: " + args[2]);
         totalTime = Long.parseLong(args[3]);
         System.out.println("**time: " + args[3]);
             
     }
     else if (args.length < 4) {
         // Fewer than four arguments print the usage line and exit with status 1.
         System.out.println(usageMsg);
         System.exit(1);
     }
     
     // The constructor takes latitude before longitude, the reverse of the command-line order.
     new LocationEventTest2(latitude, longitude, distance, totalTime);        
 
 }
 
}
