/*
 * Parses one map object record from a stream. The order of the reads depends on the hasLabel flag
 * and on Platform.features. Besides filling its own fields, the constructor adds the actor to
 * GameClient.player.engagedTargets when the decoded type and state match, so creating an entry
 * changes player state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapObjectEntry {
    short range = 40;
    int size = -50;
    byte type;
    byte hasLabel;
    byte state;
    int objectId;
    String label;
    int selfEffect;
    short targetEffect;
    byte selfEffectParam;
    byte targetEffectParam;
    
    boolean hasExtra;
    short effectX;
    short effectY;
    
	public MapObjectEntry(DataInputStream input, byte actorType, int actorId, int group) throws IOException
	{
		// Bits 0-2 hold type, bit 3 hasLabel and bits 4-6 state; 0x29 gives type 1, hasLabel 1,
		// state 2.
		byte flags = input.readByte();
		this.type = (byte)(flags & 7);
		this.hasLabel = (byte)(flags >> 3 & 1);
		this.state = (byte)(flags >> 4 & 7);
		this.objectId = input.readInt();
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
			this.range = (short)input.readUnsignedByte();
			this.selfEffect = input.readByte();
			this.targetEffect = (short)input.readByte();
			
			// low nibble is the self effect's param, high nibble the target effect's
			byte packed = input.readByte();
			this.selfEffectParam = (byte)(packed & 0xf);
            // packed is signed, so a high nibble of 8-15 gives a negative param. 0xF3 gives 3 and
            // -1.
            this.targetEffectParam = (byte)(packed >> 4);
			
			// Positive effect ids are shifted by 2300, so 5 becomes 2305, while demo mode uses a
			// fixed id instead; zero or negative values stay as read.
			if( this.selfEffect > 0 )
			{
				this.selfEffect = (short)(GameClient.isDemoMode() ? 22300 : (this.selfEffect + 2300));
			}
			if( this.targetEffect > 0 )
			{
				this.targetEffect = (short)(GameClient.isDemoMode() ? 12300 : (this.targetEffect + 2300));
			}
		}
		else
		{
			// Values below 9 are raised to 9 and kept as text in label, so 3 gives "9". range
			// keeps its default of 40 unless actorType is 1 or 2.
			int step = input.readByte();
			if( step < 9 )
			{
				step = 9;
			}
			this.label = step + "";
			if( actorType == 1 )
			{
				this.range = (short)Actor.attackReach[ group ];
			}
			else if( actorType == 2 )
			{
				this.range = (short)(byte)MathUtil.random( 25, 50 );
			}
		}
		// Runs before the state check below, so an entry whose objectId matches the player's
		// typeCode counts as type 0 there.
		if( this.type == 1 && this.objectId == GameClient.player.typeCode )
		{
			this.type = 0;
		}
		if( this.type == 0 && (this.state == 1 || this.state == 3 || this.state == 2) )
		{
			// The key is "actorType,actorId".
			GameClient.player.engagedTargets.put( (actorType + ","  + actorId), "" );
		}
		
		if( Platform.features.hasExtraFields() ) {
	        hasExtra = input.readByte() == 1;
	        if( hasExtra ) {
	        	// When extras are present, these override the effects read above.
	        	selfEffect = input.readShort();
	        	targetEffect = input.readShort();	        	
	            effectX = input.readShort();                	
	            effectY = input.readShort();
	        }
            
		}
	}
}
