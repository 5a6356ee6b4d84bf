package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Pathlossevent;

import com.google.protobuf.ByteString;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Random;

	/*
	 * 
	 * Cycles the pathloss between the ground nodes and each UAV
	 *  transmitter in turn and sends the resulting EMANE pathloss
	 *  events over multicast.
	 */
	
	public class PathlossScenario {

		/**
		 * Never returns: cycles each transmitter from 1 to uavNodeID in turn, and the outer loop
		 * restarts the cycle after an exception.
		 */
		public PathlossScenario(int numGroundNodes, int uavNodeID){
			while(true){
				try{
	                int numUAVs = uavNodeID;
	                  while(true){
	                  for(int i=1; i < numUAVs+1; i++){
	                        
	                      int transmitter = i;
	                        generatePathlossEvent(numGroundNodes,uavNodeID,30,transmitter);
	                      System.out.println("UAV " + transmitter + " to Ground Nodes now at 70% loss=30% uav: " + transmitter);
	                      // Each generatePathlossEvent call also sleeps 1 second, so one
	                      // transmitter's cycle of 30, 10, 30 and 100 dB lasts 9, 15, 9 and 7
	                      // seconds, 40 in total; with 4 UAVs a full pass takes 160 seconds.
	                      Thread.sleep(8000);
	                        
	                      generatePathlossEvent(numGroundNodes,uavNodeID,10,transmitter);
	                       System.out.println("UAV " + transmitter + " to Ground Nodes now at 90% loss=10% uav: " + transmitter);
	                      Thread.sleep(14000);
	                        
	                      generatePathlossEvent(numGroundNodes,uavNodeID,30,transmitter);
	                       System.out.println("UAV " + transmitter + " to Ground Nodes now at 70% loss=30% uav: " + transmitter);
	                       Thread.sleep(8000);

	                      generatePathlossEvent(numGroundNodes,uavNodeID,100,transmitter);
	                       System.out.println("UAV " + transmitter + " to Ground Nodes now at 0% loss=100% uav: " + transmitter);
	                       Thread.sleep(6000);
	                   }
	                 }
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
					

	
		protected void generatePathlossEvent(int numGroundNodes, int uavNodeID, int pathlossValue, int transmID){
			try{
				Pathlossevent.PathlossEvent.Builder pathlossEventBuilder = Pathlossevent.PathlossEvent.newBuilder();
				
				Pathlossevent.PathlossEvent.Pathloss.Builder pathlossBuilder = Pathlossevent.PathlossEvent.Pathloss.newBuilder();
				
				//Setting the NemID will overwrite the previous information ... 
				//We don't set the NemId so it stays at 0...to reflect being a broadcast 
				pathlossBuilder.setForwardPathlossdB(0);
				pathlossBuilder.setReversePathlossdB(0);
				pathlossEventBuilder.addPathlosses(pathlossBuilder);
				
				//The pathlossValue increases/ decreases depending on where
				//this UAV is positioned.
				Pathlossevent.PathlossEvent.Pathloss.Builder pathlossBuilder2 = 
					Pathlossevent.PathlossEvent.Pathloss.newBuilder();
				
				pathlossBuilder2.setForwardPathlossdB(pathlossValue);
				
				//set the nemid to the transmitting UAV
				pathlossBuilder2.setNemId(transmID);
				//Just set here to the same value for now, not too important
				pathlossBuilder2.setReversePathlossdB(pathlossValue);
				// The event holds two entries: one with no NEM id set, and one for transmID with
				// equal forward and reverse loss.
				pathlossEventBuilder.addPathlosses(pathlossBuilder2);
						
				
				pathlossEventBuilder.getPathlosses(1);
				//Build and store the bytes here. We need a ByteString for the pathlosses
				ByteString pathlossEventBA = pathlossEventBuilder.build().toByteString();
			
				//Now, the event data serialization part
		    	/** Builder for event data serialization. */
		    	BasicEvent.Event.Data.Serialization.Builder serialBuilder = BasicEvent.Event.Data.Serialization.newBuilder();
		
		
				serialBuilder.setEventId(101);
				serialBuilder.setData(pathlossEventBA);

				serialBuilder.build();
				
				
				/* BASIC EMANE EVENT MESSAGE */
				BasicEvent.Event.Builder evtBuilder = BasicEvent.Event.newBuilder();
	
				//See if we can just make up a UUID as an array of bytes
				byte[] randomUUIDByteArray = new byte[16];
				Random randomGenerator = new Random();
				//Just fill in with some random ints
				for(int i=0;i<16;i++){
					// 16 bytes, each 0 to 99, drawn from a new Random on every call, so each event
					// gets a fresh id.
					int randomInt = randomGenerator.nextInt(100);
					ByteBuffer bb = ByteBuffer.wrap(randomUUIDByteArray);
					bb.put(i, (byte) randomInt);
				}
				
				//Trying to copy a bytestring here from the random array above
				ByteString uuidByteStr = ByteString.copyFrom(randomUUIDByteArray);
				
				evtBuilder.setUuid(uuidByteStr);
				//Sequence number is optional 
				evtBuilder.setSequenceNumber(1);
				
				//Next we have to build EVENT DATA
			    /* Builder for event data. */
			    BasicEvent.Event.Data.Builder dataBuilder = BasicEvent.Event.Data.newBuilder();
			    dataBuilder.addSerializations(serialBuilder);
			    //builds the event data properly
			    BasicEvent.Event.Data data = dataBuilder.build();
			    evtBuilder.setData(data);

				//Now we have the full message
				
				byte[] fullDataByteArray = evtBuilder.build().toByteArray();
				int arrayLen = fullDataByteArray.length;
				byte[] newbuf = new byte[fullDataByteArray.length + 2];
				ByteBuffer bb = ByteBuffer.wrap(newbuf);
				// The frame is a 2-byte big-endian length then the event bytes: a 50-byte event
				// goes out as 52 bytes starting 0x00 0x32. Lengths above 65535 do not fit the
				// prefix.
				bb.putShort((short)arrayLen);
				//get the data
				bb.put(fullDataByteArray);
		
			    // A new socket is opened, joined and closed for every event.
			    MulticastSocket mcs=new MulticastSocket();
			    EMANEEventGenerator.setEventServiceDevice(mcs);
			    InetAddress group=InetAddress.getByName("224.1.2.8");
				mcs.joinGroup(group);

				DatagramPacket dp = new DatagramPacket(newbuf,newbuf.length, group,45703);
				mcs.send(dp);
				mcs.close();
				
				Thread.sleep(1000);
				
			}catch(Exception xp){
				xp.printStackTrace();
			}
		} //end
				
				
		public static void main(String[] args) {
			int numUAVs = 4;
			int groundNodes = 16;
			String usageMsg = "EmaneCommEffect <groundNodes> <numUAVs>";
			   
	        if (args.length > 0) 
	        {
	        	groundNodes = Integer.parseInt(args[0]);
	        } 
	        // One argument sets only the ground nodes; exactly two also set the UAV count; three
	        // or more keep the default of 4 UAVs.
	        if(args.length == 2){
	        	numUAVs = Integer.parseInt(args[1]);
	        }else if (args.length < 1) {
	            System.out.println(usageMsg);
	            System.exit(1);
	        }
	        
			new PathlossScenario(groundNodes,numUAVs);
			
		}

	}
