package unnamed;

/** The other side of a trade or stall offer, as the status update packet sends it. */
public class TradeTarget {
	public int targetId;
	public byte targetLevel;
	public short targetCount;
}
