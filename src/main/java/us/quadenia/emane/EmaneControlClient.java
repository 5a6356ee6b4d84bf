/*
 * Builds one link-effect event from eight values and sends it once over UDP multicast, all during
 * construction. The constructor stores the values, opens a MulticastSocket, registers that socket
 * with EMANEEventGenerator.setEventServiceDevice, and then calls setCommEffectParameters. That
 * method nests three Protocol Buffers messages: a CommEffectEvent holding the link parameters, a
 * serialization wrapping its bytes, and an outer Event adding a random id and a sequence number.
 * It then length-prefixes the result and sends it to a fixed group and port.
 */
package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Commeffectevent;

import com.google.protobuf.ByteString;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Random;

public class EmaneControlClient
{


	
protected MulticastSocket _multicastSocket;

/**
 * If socket creation fails, the exception is discarded and _multicastSocket stays null, so the
 * send below fails at joinGroup and only a stack trace is printed.
 */
public EmaneControlClient(int sourceNode, int destNode, float latency, float jitter, long unicast, long broadcast, 
		float loss, float duplicates)
{       
	_sourceNode = sourceNode;
	_destNode = destNode;
	_latency = latency;
	_jitter = jitter;
	_unicast = unicast;
	_broadcast = broadcast;
	_loss = loss;
	_duplicates = duplicates;                                               

	try{

		_multicastSocket = new MulticastSocket();
		EMANEEventGenerator.setEventServiceDevice(_multicastSocket);
	} catch(Exception e){}

	setCommEffectParameters();
}

/**
 * The effect entry carries the source node id, while the serialization is addressed to the
 * destination node id; every exception is caught and printed here.
 */
protected void setCommEffectParameters()
{
	try{

		Commeffectevent.CommEffectEvent.Builder commEffectEventBuilder = Commeffectevent.CommEffectEvent.newBuilder();
		
		Commeffectevent.CommEffectEvent.CommEffect.Builder commEffectBuilder = 
			Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
		
		commEffectBuilder.setLatencySeconds(_latency);
		commEffectBuilder.setNemId(_sourceNode);
		commEffectBuilder.setJitterSeconds(_jitter);
		commEffectBuilder.setBroadcastBitRatebps(_broadcast);
		commEffectBuilder.setProbabilityDuplicate(_duplicates);
		commEffectBuilder.setUnicastBitRatebps(_unicast);
		commEffectBuilder.setProbabilityLoss(_loss);
		
		commEffectEventBuilder.addCommEffects(commEffectBuilder);
			
		ByteString commEffectEventBA = commEffectEventBuilder.build().toByteString();
		
		BasicEvent.Event.Data.Serialization.Builder serialBuilder = 
			BasicEvent.Event.Data.Serialization.newBuilder();
		
		serialBuilder.setNemId(_destNode);
		
		serialBuilder.setEventId(103);
		serialBuilder.setData(commEffectEventBA);
		serialBuilder.build();
		
		BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
		// Each of the sixteen id bytes comes from nextInt(100), so every byte lies in 0..99.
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
		
		// addSerializations takes the builder and builds it here, so the values set on
		// serialBuilder above reach the message.
		dataBuilder.addSerializations(serialBuilder);
		
		BasicEvent.Event.Data data = dataBuilder.build();  

		byte[] fullDataByteArray = evtBuilder.setData(data).build().toByteArray();

		int arrayLen = fullDataByteArray.length;

		// the event is sent prefixed with its length as a 2-byte short
		byte[] newbuf = new byte[fullDataByteArray.length+2];

		// ByteBuffer is big-endian by default, so a 300-byte event gets the prefix bytes 0x01
		// 0x2C, making a 302-byte datagram.
		ByteBuffer bb = ByteBuffer.wrap(newbuf);
		bb.putShort((short)arrayLen);
		bb.put(fullDataByteArray);
		
		InetAddress group = InetAddress.getByName("224.1.2.8");
		_multicastSocket.joinGroup(group);

		DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, group, 45703);
		
		System.err.print("..");
		_multicastSocket.send(dp);
		Thread.sleep(1000);
	}
	catch(Exception xp)
	{
		xp.printStackTrace();
	}

}


/**
 * Fewer than eight arguments print the usage and exit with status 1; extra arguments are ignored,
 * and a malformed number throws out of main.
 */
public static void main(String[] args) 
{
	String usageMsg="EmaneControlClient <sourceNode> <destNode> <latency> " +
			"<jitter> <unicast> <broadcast> <loss> <duplicates>";
	if(args.length < 8) {
		System.out.println(usageMsg);
		System.exit(1);
	}
	int sourceNode = Integer.parseInt(args[0]);
	int destNode = Integer.parseInt(args[1]);
	float latency = Float.parseFloat(args[2]);
	float jitter = Float.parseFloat(args[3]);
	long unicast = Long.parseLong(args[4]);
	long broadcast = Long.parseLong(args[5]);
	float loss = Float.parseFloat(args[6]);
	float duplicates = Float.parseFloat(args[7]);
	
	new EmaneControlClient(sourceNode,destNode, latency,jitter, unicast, broadcast, loss, duplicates);
}

/**
 * These initializers run before the constructor body, so the constructor's assignments replace the
 * zeros.
 */
protected int _sourceNode = 0; 
protected int _destNode = 0; 
protected float _latency = 0;
protected float _jitter = 0;
protected long _unicast = 0;
protected long _broadcast = 0;
protected float _loss = 0;
protected float _duplicates = 0;

}
