/*
 * Reads and writes levels in a big-endian binary layout. The layout is a version byte, three int
 * sizes and the tiles with z varying fastest. From version 2 come start and end positions, then an
 * item count with id and count pairs, and from version 3 the collected and collectible counters.
 * Writing always emits version 3. Read errors are swallowed, so callers get whatever was parsed
 * before the failure.
 */
package com.game.minecraft.path;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapIO {

	/**
	 * Resources are always read with readOnly true; the result is null only when openRawResource
	 * throws.
	 */
	public MapData loadFromResource(int resId, Context context)
	{
		MapData m=null;
		try 
		{
			InputStream in=context.getResources().openRawResource(resId);
			m=readMap(in, true);
			in.close();
		}
		catch (Exception ex)
		{	}
		return m;
	}

	/**
	 * Returns null only if the file cannot be opened; a truncated file still yields a partly
	 * filled MapData.
	 */
	public MapData loadFromFile(String fileName, boolean readOnly)
	{
		MapData m=null;
		try 
		{
			FileInputStream in=new FileInputStream(fileName);
			m=readMap(in, readOnly);
			in.close();
		}
		catch (Exception ex)
		{	}
		return m;
	}
	
	public MapData readMap(InputStream stream, boolean readOnly)
	{
		DataInputStream is=new DataInputStream(stream);
		int x,y,z;
		byte tiles[][][];
		MapData m=new MapData();
		int version;
		int collectibles=0;
		Point2 item;

		try{
			version=is.readByte();
			m.sizeX=is.readInt();
			m.sizeY=is.readInt();
			m.sizeZ=is.readInt();
			
			tiles=new byte[m.sizeX][m.sizeY][m.sizeZ];
			m.tiles=tiles;
			for(x=0; x<m.sizeX; x++)
			{
				for(y=0; y<m.sizeY; y++)
				{
					// Counts tiles of value 12 while reading; the count is used only when readOnly
					// is set.
					is.readFully(tiles[x][y], 0, m.sizeZ);
					for(z=0; z<m.sizeZ; z++)
						if(tiles[x][y][z]==12)
							collectibles++;
				}
			}
			
			if(version>=2)
			{
				m.startPos.x=is.readInt();
				m.startPos.y=is.readInt();
				m.startPos.z=is.readInt();
				
				m.endPos.x=is.readInt();
				m.endPos.y=is.readInt();
				m.endPos.z=is.readInt();
			}
			
			int itemCount=is.readInt();
			
			for(x=0; x<itemCount; x++)
			{
				item=new Point2();
				item.id=is.readInt();
				item.count=is.readInt();
				m.items.add(item);
			}
			if(version>=3)
			{
				m.collectedCount=is.readInt();
				m.collectibleCount=is.readInt();
			}
			// readOnly discards saved progress: collected becomes 0 and the total becomes the
			// number of value-12 tiles just counted, overriding any version 3 values.
			if(readOnly)
			{
				m.collectedCount=0;
				m.collectibleCount=collectibles;
			}
		}
		catch(Exception ex)
		{
		}
		return m;
	}
	
	public boolean saveToFile(MapData map, String name)
	{
		try
		{
			FileOutputStream fos=new FileOutputStream(name,false);
			writeMap(map, fos);
			fos.close();
		}
		catch(Exception ex)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Closes the given stream even on failure, so callers must not write to it afterwards.
	 */
	public void writeMap(MapData map, OutputStream outputStream) throws IOException
	{
		int x,y;
		try{
			DataOutputStream os=new DataOutputStream(outputStream);
			os.writeByte(3);
			os.writeInt(map.sizeX);
			os.writeInt(map.sizeY);
			os.writeInt(map.sizeZ);
			for(x=0; x<map.sizeX; x++)
			{
				for(y=0; y<map.sizeY; y++)
				{
					os.write(map.tiles[x][y]);
				}
			}
			
			os.writeInt(map.startPos.x);
			os.writeInt(map.startPos.y);
			os.writeInt(map.startPos.z);
			
			os.writeInt(map.endPos.x);
			os.writeInt(map.endPos.y);
			os.writeInt(map.endPos.z);
			
			os.writeInt(map.items.size());
			for(Point2 item : map.items)
			{
				os.writeInt(item.id);
				os.writeInt(item.count);
			}
			os.writeInt(map.collectedCount);
			os.writeInt(map.collectibleCount);
		}
		finally
		{
			outputStream.close();
		}
	}
}
