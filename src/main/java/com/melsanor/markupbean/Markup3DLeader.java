/*
 * Reads 3D leader markup: its own read and write do nothing, while readLeader reads a shared
 * header and properties, then hands the rest of the stream to a text, note or vertex entity chosen
 * by a type code.
 */
package com.melsanor.markupbean;

import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.io.IOException;

class Markup3DLeader extends MarkupPolyline {

	public Markup3DLeader(MarkupEntitySpec spec)
	{
		super.setEntitySpec(spec);
	}
	public void setEntitySpec(MarkupEntitySpec spec)
	{
		super.setEntitySpec(spec);
	}
	
	public MarkupEntitySpec getFullEntitySpec()
	{
		return getEntitySpec();
	}

	public int getEntityType()
	{
		return 25;
	}
			
	public String getUDEName()
	{
		return "ude_3dlder.dll";
	}
	
	public void read(ConvertedInputStream input) throws IOException
	{		
	}
	public void write(ConvertedOutputStream output) throws IOException
	{
	}

public MarkupEntityImpl readLeader(ConvertedInputStream input) throws IOException
	{
		
		int header = input.readInt();
		readProperties(input);
		
		short type = input.readShort();

		MarkupEntityImpl entity = this;
		// Type 0 makes a Markup3DText, 1 a Markup3DNote and 2 a Markup3DVertex, each built from
		// this leader's spec; any other type leaves this leader as the candidate.
		if (type == 0){
			 entity = new Markup3DText(getEntitySpec());
		}
		else if(type == 2){
			 entity = new Markup3DVertex(getEntitySpec());
		}
		else if(type == 1){
			 entity = new Markup3DNote(getEntitySpec());
		}
		
		// The chosen entity gets this leader's owner and the already-read header before reading
		// its own data; a non-Fireable candidate ends in an IOException.
		if (entity instanceof Fireable){
			entity.setOwner( getOwner() );
			((Fireable)entity).readLeader(input, header);
		}
		else 
			throw new IOException("Leader entity not defined for " + type);
		
		return entity;
	}

}
