/*
 * Builds one comm-effect event that gives several NEMs a 0.5 s latency, with every other effect at
 * zero, wraps it as event id 103 for NEM 3, and multicasts it once. The constructor runs the whole
 * chain in order: it serializes the inner event, nests those bytes in a Serialization, and
 * attaches that to an Event with a random uuid and sequence number 1. It then prefixes a two-byte
 * length, saves the frame to a file and sends it. Any exception is printed and skips the remaining
 * steps.
 */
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

public class TestProtoBuf2
{
	public TestProtoBuf2()
	{
		try
		{
			Commeffectevent.CommEffectEvent.Builder commEffectEventBuilder = Commeffectevent.CommEffectEvent.newBuilder();

			Commeffectevent.CommEffectEvent.CommEffect.Builder commEffectBuilder = Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
			commEffectBuilder.setLatencySeconds(0.5f);
			commEffectBuilder.setNemId(1);
			commEffectBuilder.setJitterSeconds(0.0f);
			commEffectBuilder.setBroadcastBitRatebps(0);
			commEffectBuilder.setProbabilityDuplicate(0.0f);
			commEffectBuilder.setUnicastBitRatebps(0);
			commEffectBuilder.setProbabilityLoss(0.0f);
			commEffectEventBuilder.addCommEffects(commEffectBuilder);

			commEffectBuilder =  Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
			commEffectBuilder.setLatencySeconds(0.5f);
			commEffectBuilder.setNemId(2);
			commEffectBuilder.setJitterSeconds(0.0f);
			commEffectBuilder.setBroadcastBitRatebps(0);
			commEffectBuilder.setProbabilityDuplicate(0.0f);
			commEffectBuilder.setUnicastBitRatebps(0);
			commEffectBuilder.setProbabilityLoss(0.0f);
			commEffectEventBuilder.addCommEffects(commEffectBuilder);

			commEffectBuilder =  Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
			commEffectBuilder.setLatencySeconds(0.5f);
			commEffectBuilder.setNemId(4);
			commEffectBuilder.setJitterSeconds(0.0f);
			commEffectBuilder.setBroadcastBitRatebps(0);
			commEffectBuilder.setProbabilityDuplicate(0.0f);
			commEffectBuilder.setUnicastBitRatebps(0);
			commEffectBuilder.setProbabilityLoss(0.0f);
			commEffectEventBuilder.addCommEffects(commEffectBuilder);

			commEffectEventBuilder.addCommEffects(commEffectBuilder);
			// The inner event is serialized here and carried as opaque bytes in the
			// Serialization's data field.
			ByteString commEffectEventBA = commEffectEventBuilder.build().toByteString();
			
			BasicEvent.Event.Data.Serialization.Builder serialBuilder = BasicEvent.Event.Data.Serialization.newBuilder();
			serialBuilder.setNemId(3);
			serialBuilder.setEventId(103);
			serialBuilder.setData(commEffectEventBA);
			serialBuilder.build();

			BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
			// Each of the 16 uuid bytes is drawn from 0..99; put(index, value) writes in place, so
			// wrapping a fresh buffer for each byte does not shift later writes.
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

			int arrayLen = fullDataByteArray.length;
			byte[] newbuf = new byte[fullDataByteArray.length+2];
			// The buffer is two bytes longer than the event: putShort writes the length big-endian
			// first, so a 60-byte event begins 0x00 0x3C; the cast keeps only the low 16 bits of
			// the length.
			ByteBuffer bb = ByteBuffer.wrap(newbuf);
			bb.putShort((short) arrayLen);  	
			bb.put(fullDataByteArray);
			copyBAtoFile(newbuf);

			MulticastSocket mcs = new MulticastSocket();
			EMANEEventGenerator.setEventServiceDevice(mcs);
			InetAddress group = InetAddress.getByName("224.1.2.8");
			mcs.joinGroup(group);
			DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, group, 45703);
			System.err.print("..");
			mcs.send(dp);
			// Keeps the constructor, and so main, running for one second after the send.
			Thread.sleep(1000);
		}
		catch(Exception xp)
		{
			xp.printStackTrace();
		}
	}

	/**
	 * Overwrites Testfile.bytes in the working directory with buf; a failure is only printed, so
	 * callers cannot tell whether the file was written.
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
		catch(Exception e)
		{ 
			e.printStackTrace(); 
		}
	}

	public static void main(String[] args)
	{
		new TestProtoBuf2();
	}
}
