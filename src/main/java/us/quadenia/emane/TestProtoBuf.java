package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Commeffectevent;

import com.google.protobuf.ByteString;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Builds one fixed event and multicasts the same bytes once a second until an exception stops it.
 */
public class TestProtoBuf {

	public TestProtoBuf() {
		try {
			//Create Comm builder object for setting the contents of the commeffect message
			Commeffectevent.CommEffectEvent.Builder commEffectEventBuilder = Commeffectevent.CommEffectEvent.newBuilder();
			//Code to create the commeffectevent message with commeffect objects
			for (int id=2; id<=4; id++){
				// Three identical effects are added, for nem ids 2, 3 and 4.
				Commeffectevent.CommEffectEvent.CommEffect.Builder commEffectBuilder = Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
				// Set up the commeffect fields
				commEffectBuilder.setLatencySeconds(0.5f);
				commEffectBuilder.setNemId(id);
				commEffectBuilder.setJitterSeconds(0.0f);
				commEffectBuilder.setBroadcastBitRatebps(0);
				commEffectBuilder.setProbabilityDuplicate(0.0f);
				commEffectBuilder.setUnicastBitRatebps(0);
				commEffectBuilder.setProbabilityLoss(0.0f);
				
				commEffectEventBuilder.addCommEffects(commEffectBuilder);
			}

			// The inner message is serialized first and carried as opaque bytes inside the
			// serialization entry.
			ByteString commEffectEventBA = commEffectEventBuilder.build().toByteString();

			//Create the serialization object for the commeffectevent message and add nemid, eventid for the commeffectevent message
			BasicEvent.Event.Data.Serialization.Builder serialBuilder = BasicEvent.Event.Data.Serialization.newBuilder();
			serialBuilder.setNemId(1);
			serialBuilder.setEventId(103);
			serialBuilder.setData(commEffectEventBA);
			serialBuilder.build();
			
			//Create the builder for the top level event of type Basicevent
			BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
			//Create UUID byte array for the basic event UUID
			byte[] randomUUIDByteArray = new byte[16];
			// Each of the 16 bytes is random in 0 to 99, so the id changes per run only within
			// that range.
			Random randomGenerator = new Random();
			for (int i=0; i < 16 ; i++) {
			   int randomInt = randomGenerator.nextInt(100);
			   ByteBuffer bb=ByteBuffer.wrap(randomUUIDByteArray);
			   bb.put(i, (byte) randomInt);
			}
			//Create ByteString from the byte array for the basicevent UUID
			ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
			evtBuilder.setUuid(uuidByteStr);
			//Set the sequence number for the basicevent message
			evtBuilder.setSequenceNumber(1);
			//Set the Serialization object as data for basic event 
			BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
			dataBuilder.addSerializations(serialBuilder);
			BasicEvent.Event.Data data = dataBuilder.build();
			evtBuilder.setData(data);
			
			//Build the basic event protobuff object
			BasicEvent.Event ev = evtBuilder.build();
			//Convert the Basicevent object to bytearray
			byte[] fullDataByteArray= ev.toByteArray();

			//Create a buffer with two extra bytes (ahead) for storing the message size
			byte[] newbuf = new byte[fullDataByteArray.length + 2];
			//bb new bytebuffer points to the newly created byte array
			ByteBuffer bb = ByteBuffer.wrap(newbuf);
			//Get the size of the data byte array and copy it to the newly created bytearray
			int arrayLen = fullDataByteArray.length;
			// ByteBuffer writes the two-byte length big-endian by default. A 300-byte message
			// gives the prefix 0x01 0x2C. Lengths above 65535 lose their high bits.
			bb.putShort((short) arrayLen);
			bb.put(fullDataByteArray);
						
			//Call function to copy the byte array to a file
			copyBAtoFile(newbuf);

			// The loop has no normal exit. Only an exception leaves it, through the catch below.
			while (true) {
				//open a multicast socket
				MulticastSocket mcs = new MulticastSocket();
				EMANEEventGenerator.setEventServiceDevice(mcs);
				//Set the multicast address, here the multicast IP is directly hardcoded
				InetAddress group = InetAddress.getByName("224.1.2.8");
				//joint the multicast group first
				mcs.joinGroup(group);
				int port = 45703;
				//Create the datagrampacket with the data buffer, its size, IP address and port
				DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, group, port);
				System.err.print("..");
				//send the packet
				mcs.send(dp);
				mcs.close();

				// This paces the sends at one packet per second.
				Thread.sleep(1000);
			}
		} catch (Exception xp) {
			xp.printStackTrace();
			return;
		}
		
	} //end of public TestProtoBuf() function
	
	protected void copyBAtoFile(byte[] buf){
    	String fileName= "Testfile.bytes";
		try { 
			   FileOutputStream fs = new FileOutputStream(new File(fileName));
			   BufferedOutputStream bs = new BufferedOutputStream(fs);
			   bs.write(buf);
			   bs.close();
			   
			}catch (Exception e){//Catch exception if any
			  e.printStackTrace();
			}

	}
    
    public static void main(String args[]){
    	new TestProtoBuf(); 
    }

}//end of TestProtoBuf class
