/*
 * Replays a pathloss text file as a timed series of pathloss events sent over multicast. The
 * constructor reads the file line by line. Each time-marker line paces the replay by sleeping
 * until the next 5-second slot. Each RESULT line is parsed into transmitter, receiver and pathloss
 * and handed to generatePathlossEvent, which builds and sends one framed event per line. Reading
 * stops at the end of the file or at the first exception, which is printed.
 */
package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Pathlossevent;

import com.google.protobuf.ByteString;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Random;

public class TestProtobufPathloss
{

	public TestProtobufPathloss() 
	{
		readTextFile(); 
	}
	
	/**
	 * Read the pathloss text file line by line and send a pathloss event for each result line
	 */
	protected void readTextFile()
	{
		try
		{
			FileInputStream fstream = new FileInputStream("DARPA_WND_Pathloss.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String strLine = "";
			String receiverStr, transmitterStr, pathlossStr, distanceStr;
			int receiver, transmitter;
			float fPathloss;
			
			//Read File Line By Line
			long startTime = System.currentTimeMillis();
			// Counts the time markers seen so far; it fixes the wall-clock slot for the next
			// marker.
			int i = 0;
			while ((strLine = br.readLine()) != null)   
			{
				String time = "<time=";
				if(strLine.startsWith(time))
				{
					String[] timeArray = strLine.split(time );
					// Keeps the text between "<time=" and the next ">" for printing only; the
					// pause does not depend on it.
					String[] timeCorrected =timeArray[1].split(">");
					System.out.println ("****time: "+timeCorrected[0] );
					
					// Marker i is released at start + (i+1)·5 s, so the third marker (i = 2) waits
					// until 15000 ms after start; if the replay is already late, timeToSleep is
					// not positive and no sleep happens.
					long timeForEvent = startTime + (i+1)*5000;
					long timeToSleep = timeForEvent-System.currentTimeMillis();
					try 
					{
						if(timeToSleep>0)
							Thread.sleep(timeToSleep); 
					} 
					catch (InterruptedException ex) 
					{
						// On interruption the flag is restored and the replay continues without
						// waiting.
						Thread.currentThread().interrupt();
					}
					i++;
				}
				else if(strLine.startsWith("RESULT"))
				{
					String delims = "[ ]+";
					// Splits on runs of spaces; a line with fewer than 12 fields or a non-numeric
					// id throws and ends the whole replay through the outer catch.
					String[] pathlossArray = strLine.split(delims);
					
					transmitterStr = pathlossArray[2];
					transmitter = Integer.parseInt(transmitterStr);
					
					receiverStr = pathlossArray[3];
					receiver = Integer.parseInt(receiverStr);
					
					// "-inf" maps to 0 dB and "nan" to 10000 dB; any other text must parse as a
					// float.
					if(pathlossArray[11].equals("-inf"))
						pathlossStr = "0";		
					else if(pathlossArray[11].equals("nan"))
						pathlossStr = "10000";
					else
						pathlossStr = pathlossArray[11];		
					fPathloss =  Float.parseFloat(pathlossStr);
										
					distanceStr = pathlossArray[10];
					Float.parseFloat(distanceStr); 
					
					generatePathlossEvent(transmitter, receiver, fPathloss);
				}					
			}
			//Close the input stream
			br.close();
		}
		catch (Exception e)
		{//Catch exception if any
			e.printStackTrace();
		} 
	}
	
	/**
	 * Generate Pathloss Event
	 * @param transmitterNode
	 * @param receiverNode
	 * @param pathlossValue
	 */
	protected void generatePathlossEvent(int transmitterNode, int receiverNode, float pathlossValue)  
	{
		try
		{								
			// Each event carries two entries: the receiver with zero pathloss both ways, and the
			// transmitter with the measured value both ways. For example, transmitter 5, receiver
			// 7 and 92.3 dB give (7: 0, 0) and then (5: 92.3, 92.3).
			Pathlossevent.PathlossEvent.Builder pathlossEventBuilder = Pathlossevent.PathlossEvent.newBuilder();
			
			Pathlossevent.PathlossEvent.Pathloss.Builder pathlossBuilder = Pathlossevent.PathlossEvent.Pathloss.newBuilder();	
			pathlossBuilder.setForwardPathlossdB(0);
			pathlossBuilder.setNemId(receiverNode); //Need to set the Nem ID *here*, given the nature of who is transmitting and receiving
			pathlossBuilder.setReversePathlossdB(0);
			
			pathlossEventBuilder.addPathlosses(pathlossBuilder);
			
			Pathlossevent.PathlossEvent.Pathloss.Builder pathlossBuilder2 = Pathlossevent.PathlossEvent.Pathloss.newBuilder();
			
			pathlossBuilder2.setForwardPathlossdB(pathlossValue); 
			pathlossBuilder2.setNemId(transmitterNode); //Need to set the Nem Id *here*, given the nature of who is transmitting and receiving
			pathlossBuilder2.setReversePathlossdB(pathlossValue);
				
			pathlossEventBuilder.addPathlosses(pathlossBuilder2);
			
			pathlossEventBuilder.getPathlosses(1); 
			
			// convert to ByteString
			ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();

			// next, set this byteString into a serialization builder
			BasicEvent.Event.Data.Serialization.Builder serialBuilder = BasicEvent.Event.Data.Serialization.newBuilder();
			serialBuilder.setNemId(receiverNode); //for Pathloss, NEM ID is the receiving node !
			// Event id 101 goes with this pathloss payload, whereas 103 is used for the
			// comm-effect payloads in this package.
			serialBuilder.setEventId(101);
			serialBuilder.setData(pathlossEventBA);
			serialBuilder.build();

			// Finally, put the serialization into a data builder
			
			BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
			byte[] randomUUIDByteArray = new byte[16];
			Random randomGenerator = new Random();
			for(int i=0; i < 16; i++)
			{
				int randomInt = randomGenerator.nextInt(100);
				ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
				bb.put(i, (byte) randomInt);
			}

			ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
			evtBuilder.setUuid(uuidByteStr);
			evtBuilder.setSequenceNumber(1);
			BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
			dataBuilder.addSerializations(serialBuilder);
			BasicEvent.Event.Data data = dataBuilder.build();
			byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();
			
			// prefix the serialized event with its length
			int arrayLen = fullDataByteArray.length;
			// Same framing as the other senders: a big-endian two-byte length, then the event
			// bytes.
			byte[] newbuf = new byte[fullDataByteArray.length+2];
			ByteBuffer bb = ByteBuffer.wrap(newbuf);
			bb.putShort((short) arrayLen);
			bb.put(fullDataByteArray);
			
			// A new socket is opened, joined and closed for every RESULT line, so no socket
			// outlives a single send.
			MulticastSocket mcs = new MulticastSocket();
			EMANEEventGenerator.setEventServiceDevice(mcs);
			InetAddress group = InetAddress.getByName("224.1.2.8");
			mcs.joinGroup(group);
			DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, group,  45703);
			mcs.send(dp);
			mcs.close();
		}
		catch(Exception xp)
		{
			xp.printStackTrace();
		}
	}
	
	/**
	 * Overwrites Testfile.bytes with buf and prints any failure.
	 */
	protected void copyBAtoFile(byte[] buf)
	{
		String fileName = "Testfile.bytes";
		try 
		{
			FileOutputStream fs = new FileOutputStream(new File(fileName));
			BufferedOutputStream bs = new BufferedOutputStream (fs);
			bs.write(buf);
			bs.close();
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
	}

	public static void main(String[] args)
	{
		new TestProtobufPathloss();
	}
}
