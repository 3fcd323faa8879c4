package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapObjectEntry {
    short offset = 40;
    int size = -50;
    byte type;
    byte hasLabel;
    byte state;
    int objectId;
    String label;
    int value1;
    short value2;
    byte level;
    byte group;
    
    boolean hasExtra;
    short extra1;
    short extra2;
    
	/**
	 * Reads one record. Read order must match the data. Flags: bits 0-2 type, bit 3 hasLabel, bits
	 * 4-6 state.
	 */
	public MapObjectEntry(DataInputStream input, byte mapType, int objIndex, int objType) throws IOException
	{
		int yOffset;
		byte flags = input.readByte();
		this.type = (byte)(flags & 7);
		this.hasLabel = (byte)(flags >> 3 & 1);
		this.state = (byte)(flags >> 4 & 7);
		this.objectId = input.readInt();
		// size is 4 or 2 bytes depending on the build feature.
		if( Platform.features.usesIntSize() )
		{
			this.size = input.readInt();
		}
		else
		{
			this.size = input.readShort();
		}
		if( this.hasLabel == 1 )
		{
			this.label = input.readUTF();
			yOffset = input.readUnsignedByte();
			this.offset = (short)yOffset;
			this.value1 = input.readByte();
			this.value2 = (short)input.readByte();
			
			// low nibble is the level, high nibble the group
			byte b = input.readByte();
			this.level = (byte)(b & 0xf);
            // b is signed, so a high nibble of 8-15 gives a negative group. 0xF3 gives level 3,
            // group -1.
            this.group = (byte)(b >> 4);
			
			if( this.value1 > 0 )
			{
				// Positive values are shifted by 2300. Demo mode uses fixed values instead.
				this.value1 = (short)(GameClient.isDemoMode() ? 22300 : (this.value1 + 2300));
			}
			if( this.value2 > 0 )
			{
				this.value2 = (short)(GameClient.isDemoMode() ? 12300 : (this.value2 + 2300));
			}
		}
		else
		{
			int ltr = input.readByte();
			// Values below 9 become 9 before being stored as text.
			if( ltr < 9 )
			{
				ltr = 9;
			}
			this.label = ltr + "";
			if( mapType == 1 )
			{
				this.offset = (short)Actor.attackReach[ objType ];
			}
			else if( mapType == 2 )
			{
				this.offset = (short)(byte)MathUtil.randomBetween( 25, 50 );
			}
		}
		if( this.type == 1 && this.objectId == GameClient.player.typeCode )
		{
			this.type = 0;
		}
		if( this.type == 0 && (this.state == 1 || this.state == 3 || this.state == 2) )
		{
			// The key is "mapType,objIndex".
			GameClient.player.engagedTargets.put( (mapType + ","  + objIndex), "" );
		}
		
		if( Platform.features.hasExtraFields() ) {
	        hasExtra = input.readByte() == 1;
	        if( hasExtra ) {
	        	// When extras are present, these override value1 and value2 read above.
	        	value1 = input.readShort();
	        	value2 = input.readShort();	        	
	            extra1 = input.readShort();                	
	            extra2 = input.readShort();
	        }
            
		}
	}
}
