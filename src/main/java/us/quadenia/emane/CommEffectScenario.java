/*
 * Drives a repeating link-quality schedule between UAVs and ground nodes in an EMANE emulation.
 * The constructor never returns: for each UAV id from 1 up to the UAV count, at most 4, it steps
 * the loss probability through 30, 10, 30 and 100 and holds each setting for a fixed time. Every
 * step calls generateCommEffectEvent, which builds one protobuf comm effect event covering that
 * UAV and every ground node, wraps it in a length-prefixed event message and multicasts it once.
 * Ground node ids start right after the UAV count, matching the numbering used by the circular UAV
 * scenario.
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

public class CommEffectScenario 
{
	/**
	 * uavNodeID is used as the UAV count: the schedule runs transmitters 1 to uavNodeID, and
	 * ground ids begin at uavNodeID + 1.
	 */
	public CommEffectScenario(int numGroundNodes, int uavNodeID)
	{
		System.out.println("****Ground Nodes numGroundNodes: "+numGroundNodes+"  uavNodeID: "+uavNodeID);
		// restart the cycle after any failure
		while (true)
		{
    	// Any exception escaping the inner loop is printed, and the outer loop then starts again
    	// from UAV 1.
    	try{
        	while (true)
        	{
        		// Each phase lasts its sleep plus the 1 second that generateCommEffectEvent sleeps
        		// after sending. So the steps take 9, 15, 9 and 7 seconds, 40 seconds per UAV.
        		int transmitter = 1;
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 1 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,10, transmitter);
        		System.out.println("UAV 1 to Ground Nodes now at 90% loss=10% uav: "+transmitter);
        		Thread.sleep(14000);
        		
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 1 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,100, transmitter);
        		System.out.println("UAV 1 to Ground Nodes now at 0% loss=100% uav: "+transmitter);
        		Thread.sleep(6000);


        		transmitter = 2;
        		// continue jumps back to UAV 1 once the count is used up, so with uavNodeID 2,
        		// UAVs 1 and 2 take turns every 40 seconds. Counts above 4 still cycle only
        		// through UAVs 1 to 4.
        		if (transmitter > uavNodeID) continue;

        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 2 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,10, transmitter);
        		System.out.println("UAV 2 to Ground Nodes now at 90% loss=10% uav: "+transmitter);
        		Thread.sleep(14000);
        		
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 2 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,100, transmitter);
        		System.out.println("UAV 2 to Ground Nodes now at 0% loss=100% uav: "+transmitter);
        		Thread.sleep(6000);
        		
        		transmitter = 3;
        		if (transmitter > uavNodeID) continue;
        		
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 3 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,10, transmitter);
        		System.out.println("UAV 3 to Ground Nodes now at 90% loss=10% uav: "+transmitter);
        		Thread.sleep(14000);
        		
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 3 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,100, transmitter);
        		System.out.println("UAV 3 to Ground Nodes now at 0% loss=100% uav: "+transmitter);
        		Thread.sleep(6000);

        		transmitter = 4;
        		if (transmitter > uavNodeID) continue;
        		
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 4 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,10, transmitter);
        		System.out.println("UAV 4 to Ground Nodes now at 90% loss=10% uav: "+transmitter);
        		Thread.sleep(14000);
        		
        		generateCommEffectEvent(numGroundNodes,uavNodeID,30, transmitter);
        		System.out.println("UAV 4 to Ground Nodes now at 70% loss=30% uav: "+transmitter);
        		Thread.sleep(8000);

        		generateCommEffectEvent(numGroundNodes,uavNodeID,100, transmitter);
        		System.out.println("UAV 4 to Ground Nodes now at 0% loss=100% uav: "+transmitter);
        		Thread.sleep(6000);
        	}
    	}
    	catch (Exception ex) {ex.printStackTrace();}	
		}
	}
	
	  /**
     * Creates a comm effect event with the given loss probability for the transmitter and
     * each ground node, and multicasts it as an EMANE event.
     * @param numGroundNodes number of ground nodes following the UAV node id
     * @param uavNodeID nem id after which the ground node ids start
     * @param probabilityLoss value set as probability of loss
     * @param transmID nem id of the transmitting UAV
	 */
	    protected void generateCommEffectEvent(int numGroundNodes, int uavNodeID, int probabilityLoss, int transmID)
	    {
	    	System.out.println("****Ground Nodes numGroundNodes: "+numGroundNodes+"  uavNodeID: "+uavNodeID+"  tID: "+transmID);

	    	// Failures are printed and swallowed here, so the constructor's schedule moves on to
	    	// its next step.
	    	try {
	    		
	    	    Commeffectevent.CommEffectEvent.Builder commEffectEventBuilder = 
	    	    		Commeffectevent.CommEffectEvent.newBuilder();
	    				
	    	    // The first entry is for the transmitter. Latency, jitter, duplicate probability
	    	    // and both bit rates are 0, so only the NEM id and loss value vary.
	    	    Commeffectevent.CommEffectEvent.CommEffect.Builder commEffectBuilder;
	    	    //set uav transmitter for emane scenario
	    	    commEffectBuilder = Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
	    	    commEffectBuilder.setLatencySeconds(0);
	    	    commEffectBuilder.setNemId(transmID);
	    	    commEffectBuilder.setJitterSeconds(0);
	    	    commEffectBuilder.setBroadcastBitRatebps(0);//broadcast
	    	    commEffectBuilder.setProbabilityDuplicate(0);
	    	    commEffectBuilder.setUnicastBitRatebps(0);//unicast
	    	    commEffectBuilder.setProbabilityLoss(probabilityLoss);	    	    
	    	    
	    	    commEffectEventBuilder.addCommEffects(commEffectBuilder);

	    	    //for one uav to Ground Nodes
	    	    //decided at scenario start, which uavId talks to what Ground Nodes
	    	    
	    	    for(int id = uavNodeID +1; id <= numGroundNodes + uavNodeID; id++)
	    	    {
		    	    System.out.println("****Ground Node id: "+id);
		    	    // One further entry per ground node, ids uavNodeID + 1 through uavNodeID +
		    	    // numGroundNodes, each with the same loss. With uavNodeID 2, 3 ground nodes
		    	    // and transmitter 2, the event holds entries for 2, 3, 4 and 5.
		    	    commEffectBuilder = Commeffectevent.CommEffectEvent.CommEffect.newBuilder();
		    	    commEffectBuilder.setLatencySeconds(0);
		    	    commEffectBuilder.setNemId(id);
		    	    commEffectBuilder.setJitterSeconds(0);
		    	    commEffectBuilder.setBroadcastBitRatebps(0);//broadcast
		    	    commEffectBuilder.setProbabilityDuplicate(0);
		    	    commEffectBuilder.setUnicastBitRatebps(0);//unicast
		    	    commEffectBuilder.setProbabilityLoss(probabilityLoss);	    	    
		    	    
		    	    commEffectEventBuilder.addCommEffects(commEffectBuilder);	    	    	
	    	    	
	    	    }
	    	    // The serialized comm effect event becomes the payload of a serialization entry
	    	    // stamped with the transmitter's NEM id and event id 103.
	    	    ByteString commEffectEventBA = commEffectEventBuilder.build().toByteString();
	    			// Pack the Protocol Buffer contents into a Platform Service Event
	    		    BasicEvent.Event.Data.Serialization.Builder serialBuilder =
	    		    		BasicEvent.Event.Data.Serialization.newBuilder();
	    		    serialBuilder.setNemId(transmID);
	    		    serialBuilder.setEventId(103);
	    		    serialBuilder.setData(commEffectEventBA);
	    		    serialBuilder.build();

	    		    BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();

	    		    // Create uuid byte array - 16 bytes
	    		    byte[] randomUUIDByteArray = new byte[16];
	    		    // The 16-byte uuid is random on each call, with each byte in 0 to 99. The
	    		    // sequence number is always 1.
	    		    Random randomGenerator = new Random();
	    		    for (int i = 0; i < 16; i++) 
	    		    {
	    		        int randomInt = randomGenerator.nextInt(100);
	    		        ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
	    		        bb.put(i, (byte) randomInt);
	    		    }

	    		    ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
	    		    evtBuilder.setUuid(uuidByteStr);
	    			evtBuilder.setSequenceNumber(1);
	    		    
	    			BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
	    			// addSerializations takes the builder and builds it here, with the NEM id,
	    			// event id and payload set above.
	    			dataBuilder.addSerializations(serialBuilder);
	    			BasicEvent.Event.Data data = dataBuilder.build();
	    			

	    		    evtBuilder.setData(data);
	    			byte[] fullDataByteArray = evtBuilder.build().toByteArray();
	    			// The datagram is a 2-byte length, big-endian as ByteBuffer's default order,
	    			// followed by the serialized event. A 300-byte event gives a 302-byte datagram
	    			// starting 0x01 0x2C.
	    			int arrayLen = fullDataByteArray.length;
	    		    byte[] newbuf = new byte[fullDataByteArray.length + 2];
	    		    ByteBuffer bb = ByteBuffer.wrap(newbuf);
	    		    bb.putShort((short)arrayLen);
	    		    bb.put(fullDataByteArray);	    	    	    	    
	    		    // On each call a new multicast socket is opened, passed to
	    		    // EMANEEventGenerator, joined to the fixed group, used for one send and
	    		    // closed.
	    		    MulticastSocket mcs = new MulticastSocket();
	    		    EMANEEventGenerator.setEventServiceDevice(mcs);
	    		    InetAddress group;
	    	        group = InetAddress.getByName("224.1.2.8");
	    	        mcs.joinGroup(group);
	    	        DatagramPacket dp = new DatagramPacket(newbuf, newbuf.length, group, 45703);
	    		    System.err.print("..");
	    			
	    		    mcs.send(dp);	    	    
	    		    mcs.close();
	    		    // This 1-second pause adds to every phase length in the constructor.
	    		    Thread.sleep(1000);
	    	} catch (Exception xp) 	    	
	    		{ xp.printStackTrace();}	    	
	    }

	    /**
	     * Takes the ground-node count and optionally the UAV count. The UAV count is read only
	     * when exactly two arguments are given, and with none the usage is printed and the program
	     * exits.
	     */
	    public static void main( String[] args )
	    {
	    	//default values
	    	int numUAVs = 1;
	    	int groundNodes = 3;
	    	
	    	String usageMsg = "EmaneCommEffect <groundNodes> <numUAVs>";

	    	if (args.length > 0) {
	    		groundNodes = Integer.parseInt(args[0]);
	    	}

	    	//first nemId is of UAV 1
	    	if (args.length == 2) {
	    		numUAVs = Integer.parseInt(args[1]);
	    	}
	    	else if (args.length < 1) {
	    		System.out.println(usageMsg);
	    		System.exit(1);
	    	}

	    	// numUAVs is passed as uavNodeID, so with 3 ground nodes and 2 UAVs the ground ids are
	    	// 3, 4 and 5.
	    	new CommEffectScenario(groundNodes,numUAVs);
	    }
}
