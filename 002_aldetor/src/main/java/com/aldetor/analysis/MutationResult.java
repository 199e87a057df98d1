package com.aldetor.analysis;

/**
 * Represents the result of <code>Mutations.scan()</code>
 * 
 * @see com.aldetor.analysis.Mutations#scan
 */
public class MutationResult  {

	private int base;
	private short type;
	/**
	 * The only type defined; any other value prints as "Unknown Mutation".
	 */
	public static final short SECONDARY_PEAK = 0;
	
	/**
	 * Constructs a MutationResult for a given base.
	 * based on a type.
	 * 
	 * @param base the base number containing a mutation
	 * @param type the type of mutation (such as SECONDARY_PEAK)
	 */
	public MutationResult (int base, short type) {
		this.base = base;
		this.type = type;
	}
	
	/**
	 * Returns the base that contains a Mutation.
	 * 
	 * @return the base position containing a Mutation
	 */
	public int getBase () {
		
		return base;
	}
	
	/**
	 * Returns the type of Mutation at a base.
	 * 
	 * @return the type of Mutation at the base returned by getBase
	 */
	public short getType () {
		
		return type;
	}
	
	public String toString () {
		
		String string;
		switch ( type ) {
		  case SECONDARY_PEAK:
			string = "Secondary Peak: ";
			break;
		  default:
			string = "Unknown Mutation: ";
		}
		// base is 0-based but printed 1-based: base 0 prints "Secondary Peak: 1".
		string += Integer.toString(base+1);
		return string;
	}
}
