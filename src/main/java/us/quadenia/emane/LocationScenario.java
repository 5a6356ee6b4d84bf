/*
 * Simulates up to four UAVs circling near a ground point and multicasts location events that pair
 * each ground node with each UAV. main parses the ground point, radius, step count and node
 * counts, and the constructor stores the counts in _numUAVs and _numGrdNodes before calling
 * getUAVsPosition. getUAVsPosition places each UAV's start point at a fixed bearing from the
 * ground point and passes the list to generateUAVEventCoordinates. That method loops without end,
 * moving each UAV around its own start point. For every ground-UAV pair it calls
 * generateLocationEvent, which builds the event, adds a length prefix and multicasts it.
 */
package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Locationevent;

import com.google.protobuf.ByteString;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

/**
 * Generates LocationEvent Messages - Multiple UAV scenario 
 */
public class LocationScenario {
    
    /**
     * UAV count; UAV node ids run from 1 to this value, and ground node ids start right after it.
     */
    protected int _numUAVs = 0; 
    /**
     * Ground node count; with 0 the inner loop of generateUAVEventCoordinates sends no events.
     */
    protected int _numGrdNodes = 0;
    
    /**
     * Does not return, because the call chain ends in the endless loop of
     * generateUAVEventCoordinates.
     */
    public LocationScenario(double latitude, double longitude, double distance, long totalTime, int numOfUAVs, int numGrNodes) {
        _numUAVs = numOfUAVs;
        _numGrdNodes = numGrNodes;
        System.out.println("**_numGrdNodes: " + _numGrdNodes);
        System.out.println("**distance: " + distance);
        getUAVsPosition(latitude, longitude, numOfUAVs, distance, totalTime);
    }
 
    /**
     * Start points lie distance meters from the ground point at bearings 45, 135, 225 and 315
     * degrees, using the first numOfUAVs of them; e.g. 2 UAVs start to the northeast and
     * southeast.
     */
    public void getUAVsPosition(double latitude, double longitude, int numOfUAVs, double distance, long totalTime) {
        double pi = 3.14159;
        double[] dArray = null;
        double angle = 0;
        double rdist = ( ( pi / 10800.0 ) * ( distance /1852 ) ); // meters -> nautical miles -> radians
        System.out.println("**numUAVs: " + numOfUAVs);
        ArrayList<double[]> coordArray = new ArrayList<double[]>();
        
        // Counts of 0 or less print a message, and counts above 4 match no branch; both leave
        // coordArray empty, so the loop that follows sends nothing.
        if (numOfUAVs <= 0) {
            System.out.println("**Please enter a number between 1 and 4 **");
        }
        else if (numOfUAVs == 1) {
            angle = 45;
            dArray = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray);
        }
        else if (numOfUAVs == 2) {
            angle = 45;
            double[] dArray1 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray1);
            angle = 135;
            double[] dArray2 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray2);
        }
        else if (numOfUAVs == 3) {
            angle = 45;
            double[] dArray1 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray1);
            angle = 135;
            double[] dArray2 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray2);
            angle = 225;
            double[] dArray3 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray3);
        }
        else if (numOfUAVs == 4) {
            angle = 45;
            double[] dArray1 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray1);
            angle = 135;
            double[] dArray2 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray2);
            angle = 225;
            double[] dArray3 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray3);
            angle = 315;
            double[] dArray4 = getUAVCoordinatesAtAngle(latitude, longitude, rdist, angle);
            coordArray.add(dArray4);
        }
        
        // longitude and latitude arrive as grLong and grLat, the fixed ground-node position placed
        // in every event.
        generateUAVEventCoordinates(coordArray, distance, totalTime, longitude, latitude);
        
    } 
    
    /**
     * Returns degrees in a 3-element array, latitude at index 0 and longitude at index 1; index 2
     * stays 0.0 and is not read by generateUAVEventCoordinates.
     */
    public double[] getUAVCoordinatesAtAngle(double latitude, double longitude, double rdist, double angle) {         		
        double ulat, ulon, udlon;
        
        double[] dArray = new double[3];
        double pi = 3.14159;
        System.out.println("****angle is: " + angle);
        System.out.println("****Gr longitude is: " + longitude);
        System.out.println("****Gr latitude is: " + latitude);
        System.out.println("***Orig dist is: " + rdist);
           
        double latr = Math.toRadians(latitude);
        double lonr = Math.toRadians(longitude);    
            
        // Great-circle destination latitude with angle as the bearing clockwise from north; e.g.
        // angle 45 moves the point northeast by rdist radians.
        ulat = Math.asin( Math.sin(latr)*Math.cos(rdist) + 
            Math.cos(latr)*Math.sin(rdist)*Math.cos(Math.toRadians(angle)) );
      
        udlon = Math.atan2( Math.sin(Math.toRadians(angle))*Math.sin(rdist)*Math.cos(latr), 
            Math.cos(rdist)-Math.sin(latr)*Math.sin(ulat) );
        // Wraps into about -pi..pi, so a start point that crosses 180° east comes back as a
        // negative longitude.
        ulon = ( ( lonr + udlon + pi ) % (2*pi) ) - pi;
        
        dArray[0] = Math.toDegrees(ulat);
        dArray[1] = Math.toDegrees(ulon);
        
        return dArray;        
         
    }
    
    /**
     * Each UAV circles its own start point at radius dist, so its distance from the ground point
     * swings between about 0 and 2 × dist over one lap.
     */
    public void generateUAVEventCoordinates(ArrayList<double[]> coordArray, double dist, long totalTime, double grLong, double grLat) {        

        double pi = 3.14159;
        double latitude = 0;
        double longitude = 0;
        double radial;
        // Derived from dist the same way as in getUAVsPosition, so the circle radius equals the
        // start-point offset.
        double rdist = ( ( pi / 10800.0 ) * ( dist /1852 ) ); // meters -> nautical miles -> radians
        double altitude = 2;
        
        // each UAV circles its starting point indefinitely
        while (true) {
            // One step for each i from 1 to totalTime - 1; within a step every UAV sits at the
            // same bearing, e.g. totalTime 120 puts all of them at 3° on step 1.
            for (int i = 1; i < totalTime; i++) {
                // Reset on each step and advanced in list order, so the k-th entry of coordArray
                // is reported as node k.
                int iuavNum = 1;
                for (double[] dArray : coordArray) {
      
                    double latR = Math.toRadians(dArray[0]);
                    double lonR = Math.toRadians(dArray[1]);
                    radial = (360.0 / totalTime) * i;
                    
                    latitude = Math.asin( Math.sin(latR)*Math.cos(rdist) + 
                        Math.cos(latR)*Math.sin(rdist)*Math.cos(Math.toRadians(radial)) );
            
                    double dlon = Math.atan2( Math.sin(Math.toRadians(radial))*Math.sin(rdist)*Math.cos(latR), 
                        Math.cos(rdist)-Math.sin(latR)*Math.sin(latitude) );

                    longitude=(( lonR + dlon + pi ) % (2*pi)) - pi;	            
                    
                    // Ground ids run from _numUAVs + 1 to _numUAVs + _numGrdNodes; e.g. 2 UAVs and
                    // 3 ground nodes give ids 3, 4 and 5, and each sends one event against the
                    // current UAV.
                    int totNumGrNodes = _numUAVs + _numGrdNodes;
                    System.out.println("***tot num of GrdNodes: " + totNumGrNodes);
                     for (int grdId = _numUAVs + 1; grdId <= totNumGrNodes; grdId++)
                     {
                        System.out.println("***grdId1: " + grdId);
                        System.out.println("***iuavNum: " + iuavNum);
                        // Every ground node is placed at the same ground point, and both ends use
                        // altitude 2 m.
                        generateLocationEvent(grdId, grLong, grLat, altitude, iuavNum, Math.toDegrees(longitude), Math.toDegrees(latitude), altitude);
                        
                        
                    }             
                    
                    // Stops the id at _numUAVs; for counts 1..4 the list length equals _numUAVs,
                    // so each UAV gets its own id.
                    if (iuavNum < _numUAVs)
                    {
                        iuavNum ++;
                    }
                       
                    try {
                    // Runs once per UAV, so a step takes _numUAVs seconds and a lap about
                    // (totalTime - 1) × _numUAVs seconds; e.g. 120 steps with 2 UAVs take about
                    // 238 s.
                    Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        
    }
    
  /**
     * Generates the Location protobuf message for a ground node and a UAV
     * and multicasts it as a length-prefixed event
     */
    protected void  generateLocationEvent(int targetNode, double trLongitude, double trLatitude, double trAltitude, int referenceNode, double rLongitude, double rLatitude, double recAltitude) {
        
        //LocationEvent
        System.out.println("****targetNode is: " + targetNode);
        System.out.println("****trLongitude is: " + trLongitude);
        System.out.println("****trLatitude: " + trLatitude);
        System.out.println("****rLongitude is: " + rLongitude);
        System.out.println("****rLatitude: " + rLatitude);
        
        // Builds a two-entry LocationEvent: targetNode at the tr position first, then
        // referenceNode at the r position, both with zero velocity.
        Locationevent.LocationEvent.Builder locationEventBuilder = Locationevent.LocationEvent.newBuilder();
        
        //Location
        Locationevent.LocationEvent.Location.Position.Builder position = Locationevent.LocationEvent.Location.Position.newBuilder();
        position.setLatitudeDegrees(trLatitude);  //lat
        position.setLongitudeDegrees(trLongitude); //lng
        position.setAltitudeMeters(trAltitude);
        
        Locationevent.LocationEvent.Location.Velocity.Builder velocity = Locationevent.LocationEvent.Location.Velocity.newBuilder();
        velocity.setAzimuthDegrees(0);
        velocity.setElevationDegrees(0);
        velocity.setMagnitudeMetersPerSecond(0);
         
        Locationevent.LocationEvent.Location.Builder locationBuilder1 = Locationevent.LocationEvent.Location.newBuilder();
        locationBuilder1.setNemId(targetNode);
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
        locationBuilder2.setNemId(referenceNode);
        locationBuilder2.setPosition(position2);
        locationBuilder2.setVelocity(velocity2);
        
        locationEventBuilder.addLocations(locationBuilder2);

     
             
        // The encoded LocationEvent becomes the opaque payload of the Serialization entry.
        ByteString locEventBA = locationEventBuilder.build().toByteString();
        

        //Serialization
        BasicEvent.Event.Data.Serialization.Builder serialBuilder = BasicEvent.Event.Data.Serialization.newBuilder();
        // The header nem id follows the ground node passed as targetNode; the event id is always
        // 100.
        serialBuilder.setNemId(targetNode);
        serialBuilder.setEventId(100);
        serialBuilder.setData(locEventBA);
        serialBuilder.build(); 
       

        //Event
        BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
        
        // Sixteen pseudo-random bytes, each 0..99; the wrapped ByteBuffer writes straight into the
        // array.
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

        // Every event carries sequence number 1.
        evtBuilder.setSequenceNumber(1);
       
        //data
        BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
        // The Serialization is built from its builder here, so its fields must be set before this
        // line.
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
        // A big-endian two-byte length, the low 16 bits of arrayLen, is followed by the encoded
        // Event.
        bb.putShort((short)arrayLen);
        bb.put(fullDataByteArray);

        try {
            // One socket is opened, joined, used and closed for each ground-UAV pair on every
            // step; failures are printed and the loop keeps going.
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
        int numUAVs = 1;
        int numGRNodes = 1;
        String usageMsg = "LocationEvent <longitude> <latitude> <distance> <totalTime> <numUAVs> <groundNode>";

        // Five or more arguments are read as longitude, latitude, distance in meters, step count
        // and UAV count; a sixth sets the ground-node count, which otherwise stays 1.
        if (args.length > 4) {
    
            longitude = Double.parseDouble(args[0]);
            System.out.println("**lon: " + args[0]);
            latitude = Double.parseDouble(args[1]);
            System.out.println("**lat: " + args[1]);
            distance = Double.parseDouble(args[2]);
            System.out.println("**dist: " + args[2]);
            totalTime = Long.parseLong(args[3]);
            System.out.println("**time: " + args[3]);
            numUAVs = Integer.parseInt(args[4]);
            System.out.println("**numUAVs: " + args[4]);    
            if (args.length > 5) {
                numGRNodes = Integer.parseInt(args[5]);
                System.out.println("**numGrds: " + args[5]);
            }
                
        }
        else if (args.length < 5) {
            // Fewer than five arguments print the usage line and exit with status 1.
            System.out.println(usageMsg);
            System.exit(1);
        }
        
        // Latitude comes before longitude here, the reverse of the command-line order.
        new LocationScenario(latitude, longitude, distance, totalTime, numUAVs, numGRNodes); 
                     
    
    }
    

 
}
