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
 * Replays a text file of time and RESULT lines as multicast location events, one event per RESULT
 * line.
 */
public class LocationEventTest
{
	public LocationEventTest()
	{
		readTextFile();
	}
	
	protected void readTextFile()
	{
		try{
			// The file name is relative, so it is resolved against the working directory.
			FileInputStream fstream = new FileInputStream("DARPA_WND_Pathloss.txt");

			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String strLine ="";
			//Read File Line By Line
	        long startTime = System.currentTimeMillis();
			int i = 0;
			
			
			
			
			
			while ((strLine = br.readLine()) != null) {
				
				System.out.println("----------------------------------------------");

				String time = "<time=";
				//Schedule generation of next location event. 
				if (strLine.startsWith(time))
				{
					String[] timeArray = strLine.split(time);
					String[] timeCorrected = timeArray[1].split(">");
					System.out.println("****time: " + timeCorrected[0]);
					// The tagged time is only printed. The i-th time line waits until 5 s × (i+1)
					// after start, so the third waits until 15 s. A late line does not sleep,
					// which lets the schedule catch up.
					long timeForEvent = startTime +(i+1)*5000;
	                long timeToSleep = timeForEvent - System.currentTimeMillis();
	                try {
	                    if (timeToSleep > 0) {
	                        Thread.sleep(timeToSleep);
	                    }
	                } catch (InterruptedException ex) {
	                    // Restoring the flag makes every later sleep throw at once, so the
	                    // remaining lines go out unpaced.
	                    Thread.currentThread().interrupt();

	                }
					i+=1;
				}
				else if (strLine.startsWith("RESULT"))
				{
					String delims = "[ ]+";
					// Fields are split on runs of spaces: 2 is the transmitter, 3 the receiver, 4
					// to 6 the transmitter's longitude, latitude and altitude, 7 to 9 the same for
					// the receiver, and 10 the distance. Longitude comes before latitude.
					String[] locationArray = strLine.split(delims);
					String transmitterStr = locationArray[2];
					int transmitter = Integer.parseInt(transmitterStr);
					System.out.println("****transmitter is: " + transmitter);
					String receiverStr = locationArray[3];
					int receiver = Integer.parseInt(receiverStr);
					System.out.println("****Receiver is: " + receiver);
    
					String transmLongStr = locationArray[4];
					double trLongitude = Double.parseDouble(transmLongStr);

					String transmLatStr = locationArray[5];
					double trLatitude = Double.parseDouble(transmLatStr);

					String transmAltStr = locationArray[6];
					double trAltitude = Double.parseDouble(transmAltStr);

					
					String recLongStr = locationArray[7];
					double rLongitude = Double.parseDouble(recLongStr);

					String recLatStr = locationArray[8];
					double rLatitude = Double.parseDouble(recLatStr);

					String recAltStr = locationArray[9];
					double recAltitude = Double.parseDouble(recAltStr);
					
					String distanceStr = locationArray[10];
					// The distance is parsed only so that a non-numeric value fails; any bad or
					// short line throws and ends the whole read.
					Double.parseDouble(distanceStr);
					
					generateLocationEvent(transmitter, trLongitude, trLatitude, 
							trAltitude, receiver, rLongitude, rLatitude, recAltitude);
				}


			}
			//Close the input stream
			br.close();
		}catch (Exception e){//Catch exception if any
			e.printStackTrace();
		}
	}

	/**
	 * Builds one LocationEvent holding both nodes, each with zero velocity, and sends it over its
	 * own socket.
	 */
	protected void generateLocationEvent(int transmitterNode, double trLongitude, 
			double trLatitude, double trAltitude, int receiverNode, 
			double rLongitude, double rLatitude, double recAltitude)
	{
		Locationevent.LocationEvent.Builder locationEventBuilder = Locationevent.LocationEvent.newBuilder();
		Locationevent.LocationEvent.Location.Position.Builder position =
			Locationevent.LocationEvent.Location.Position.newBuilder();
		position.setLatitudeDegrees(trLatitude);
		position.setLongitudeDegrees(trLongitude);
		position.setAltitudeMeters(trAltitude);


		// set the velocity
		Locationevent.LocationEvent.Location.Velocity.Builder velocity = 
			Locationevent.LocationEvent.Location.Velocity.newBuilder();
		velocity.setAzimuthDegrees(0);
		velocity.setElevationDegrees(0);
		velocity.setMagnitudeMetersPerSecond(0);
		Locationevent.LocationEvent.Location.Builder locationBuilder1 = 
			Locationevent.LocationEvent.Location.newBuilder();
		locationBuilder1.setNemId(transmitterNode);
		locationBuilder1.setPosition(position);
		locationBuilder1.setVelocity(velocity);
		locationEventBuilder.addLocations(locationBuilder1);


		Locationevent.LocationEvent.Location.Position.Builder position2 =
			Locationevent.LocationEvent.Location.Position.newBuilder();
		position2.setLatitudeDegrees(rLatitude);
		position2.setLongitudeDegrees(rLongitude);
		position2.setAltitudeMeters(recAltitude);

		Locationevent.LocationEvent.Location.Velocity.Builder velocity2 =
			Locationevent.LocationEvent.Location.Velocity.newBuilder();
		velocity2.setAzimuthDegrees(0);
		velocity2.setElevationDegrees(0);
		velocity2.setMagnitudeMetersPerSecond(0);
		Locationevent.LocationEvent.Location.Builder locationBuilder2 =
			Locationevent.LocationEvent.Location.newBuilder();
		locationBuilder2.setNemId(receiverNode);
		locationBuilder2.setPosition(position2);
		locationBuilder2.setVelocity(velocity2);
		locationEventBuilder.addLocations(locationBuilder2);

		ByteString locEventBA = locationEventBuilder.build().toByteString();

		BasicEvent.Event.Data.Serialization.Builder serialBuilder =
			BasicEvent.Event.Data.Serialization.newBuilder();

		// The serialization is addressed to NEM 1 whatever the two nodes are.
		serialBuilder.setNemId(1);
		serialBuilder.setEventId(100);
		serialBuilder.setData(locEventBA);
		serialBuilder.build();
		
		System.out.println("**locEventBA: " + locEventBA.size());

		BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();

		byte[] randomUUIDByteArray = new byte[16];
		Random randomGenerator = new Random();
		int randomInt;
		for (int i = 0; i < 16; i++)
		{
			randomInt = randomGenerator.nextInt(100);
			ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
			bb.put(i, (byte) randomInt); 
		}
		ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);

		evtBuilder.setUuid(uuidByteStr);

		evtBuilder.setSequenceNumber(1);

		BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
		dataBuilder.addSerializations(serialBuilder);

		System.out.println("**Serial NemId: " + serialBuilder.getNemId());
		System.out.println("**Serial EventId: " + serialBuilder.getEventId());
        
		BasicEvent.Event.Data data = dataBuilder.build(); 

		byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
		int arrayLen = fullDataByteArray.length;
		System.out.println("**arrayLen: " + arrayLen);
		// the event is sent prefixed with its length as a 2-byte short
		byte[] newbuf = new byte[fullDataByteArray.length+2];
		ByteBuffer bb = ByteBuffer.wrap(newbuf);
		// Big-endian, so a 300-byte event gets 0x01 0x2C ahead of it.
		bb.putShort((short)arrayLen);
		bb.put(fullDataByteArray);


		try{

			MulticastSocket mcs = new MulticastSocket();
			EMANEEventGenerator.setEventServiceDevice(mcs);
			InetAddress group = InetAddress.getByName("224.1.2.8"); // change as needed

			mcs.joinGroup(group);

			DatagramPacket dp = 
				new DatagramPacket(newbuf, newbuf.length, group, 45703); 
			mcs.send(dp);
			mcs.close();
			// This sleep adds at least a second per RESULT line, which counts against the
			// five-second spacing of time lines.
			Thread.sleep(1000);
		}
		catch(Exception xp)
		{
			xp.printStackTrace();
		}


	}
	
	
	
	
	public static void main(String[] args) {
		new LocationEventTest();
	}
}
