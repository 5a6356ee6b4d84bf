/*
 * Reads a binary file from the working directory and prints what it holds. The first two bytes are
 * printed as a prefix, and the rest is parsed as a protobuf BasicEvent whose header fields are
 * printed. The first serialization's payload is then decoded as a CommEffectEvent, listing each
 * effect's NEM id, latency and jitter.
 */
package us.quadenia.emane;

import EMANEMessage.BasicEvent;
import EMANEMessage.Commeffectevent;

import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class TestData {
	public static void main(String args[]) { 
	  try { 
	    // create file object 
	    File file = new File("commevent.bytes"); 
	    // create FileInputStream object 
	    InputStream is = new FileInputStream(file);
	    // Each read consumes one byte, so the parse below starts after these two.
	    System.out.println("First byte is: " + is.read());
	    System.out.println("Second byte is: " + is.read());
	      
	    // This parse reads the stream to its end.
	    BasicEvent.Event event =  BasicEvent.Event.parseFrom(is);
	    BasicEvent.Event.Data data = event.getData();
	    long seqNum = event.getSequenceNumber();
	    ByteString uuidStr = event.getUuid();
	    
	    System.out.println("***Message:basic event serialized size: "+event.getSerializedSize());
	    System.out.println("***BasicEvent:uuid: "+uuidStr.toString());
	    System.out.println("***BasicEvent:SequenceStr: "+seqNum);
	    System.out.println("***BasicEvent:data: "+data.toString());
	    
	    // Index 0 needs at least one serialization; an empty list throws, and the catch below
	    // reports it.
	    BasicEvent.Event.Data.SerializationOrBuilder builder = data.getSerializationsOrBuilder(0);
	    ByteString bs= builder.getData();
	    
	    Commeffectevent.CommEffectEvent ceevent = Commeffectevent.CommEffectEvent.parseFrom(bs);
	    List<Commeffectevent.CommEffectEvent.CommEffect> list = ceevent.getCommEffectsList();
	    for(Commeffectevent.CommEffectEvent.CommEffect ce:list){
	    	System.out.println("***Message:commeffect nemid: "+ce.getNemId());
	    	System.out.println("***Message:commeffect latency: " + ce.getLatencySeconds()); 
	    	System.out.println("***Message:commeffect jitter: "+ce.getJitterSeconds());
	    }
	    
	    is.close(); 
	  }catch(Exception exc) {
		  // A missing file, a malformed message or an empty serialization list all end the run
		  // here with a printed stack trace.
		  exc.printStackTrace(); 
	  } 
	}  
}
