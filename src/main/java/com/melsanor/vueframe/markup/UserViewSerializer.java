package com.melsanor.vueframe.markup;

import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.NoteIoHelper;
import com.melsanor.markupbean.UserDataSerializer;
import com.melsanor.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Layout: an int view count, then per view an int id, the name and an int view number.
 */
public class UserViewSerializer implements UserDataSerializer {
    /**Translates the userdata from the markup to a Hashtable of UserView entities.*/
    public Object readUserData(byte[] data) {
		ConvertedInputStream in = new ConvertedInputStream( new ByteArrayInputStream(data) );
		Hashtable result = null;

		try { 
	    //read in the number of entity definitions
			int numViews = in.readInt();
	    // A count of zero gives null, to match writeUserData, which writes nothing for an empty
	    // table.
	    if(numViews == 0) return null;
	    
	    result = new Hashtable();
	    //get number of declared views
	    for(int i=0; i<numViews; i++) { 
				//the view id
			  int currentID = in.readInt();
				
			//the next String is the name of the view
				String aInputName = NoteIoHelper.readText(in, true, false);
				
			//then the view number
			  int viewNumber = in.readInt();
			   
			  UserView v = new UserView(aInputName, currentID, viewNumber);
			  // Keyed by name, so a repeated name keeps the last view and the table can hold fewer
			  // views than the count.
			  result.put(aInputName, v);
		
			  Messages.debugMsg("Read in User View " + aInputName + " id: " + viewNumber);
	      
			}
		}
		catch ( IOException ioe ) {
			Messages.debugMsg("Error while reading in user defined views", ioe);
			// Any read error drops the views already read, unlike the layer set reader.
			return null;
		}
			
		return result;
    }

	/**Writes Hashtable of UserView objects to a given byte array.*/
	public byte[] writeUserData(Object o) {
		byte[] retVal = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConvertedOutputStream cout = new ConvertedOutputStream(out, false);
		if ( o != null && o instanceof Hashtable) {
	     Hashtable views = (Hashtable) o;
	     //how many views?
	     int numViews = views.size();
	     // An empty table gives null instead of a zero count.
	     if (numViews == 0) return null;

	     try {
	    	 //write out views' data
	    	 //how many views?
	    	 cout.writeInt(numViews);
			
	    	 // Views are written in Hashtable order; the reader keys them by name, so order does
	    	 // not matter.
	    	 Enumeration enumV = views.elements();
	    	 while(enumV.hasMoreElements()) {
	    	 	//obj id,
						UserView newV = (UserView) enumV.nextElement();
						cout.writeInt(newV.getId()); 
						//name
						NoteIoHelper.writeText(cout, newV.getName(), true, false);
						//this has what number we want to view
						cout.writeInt(newV.getViewNumber()); 
	    	 }
	     } 
	     catch (IOException ioe) {
	    	 Messages.debugMsg("Error while writing out user defined views", ioe);
	    	 // A write error gives null, not the partial bytes.
	    	 return null;
	     }
	     return out.toByteArray();
		}
		else return retVal;
  }

}
