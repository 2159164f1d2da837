package com.dorlatro.client.db.search;

import java.util.BitSet;

/**
 * Contains the Recording flags.
 */
public class RecordingFlagsSet extends BitSet {

	private static final long serialVersionUID = -5378635522282732996L;

	/**
	 * Bit indexes into this set; they are written to the bit positions directly, so renumbering
	 * one changes the meaning of flags already stored.
	 */
	public static final int TAGGED = 0;
	public static final int ARCHIVED = 1;
	public static final int DAMAGED = 2;
	public static final int CONTINUED = 3;
	public static final int TIMEDOUT = 4;
	public static final int LOCKED = 5;
	public static final int EMERGENCY = 6;
	public static final int BROADCAST = 7;
	public static final int MULTICAST = 8;

	/**
	 * Create a new instance initialised to zero.
	 */
	public RecordingFlagsSet() {
		// Sized for the nine flags, indexes 0 to 8; a BitSet grows on demand, so this is only the
		// initial capacity and every bit starts clear.
		super(9);
	}

	/**
	 * Manage tagged flag.
	 * 
	 * @param b true or false.
	 */
	public void setTagged(boolean b) {
		// Each setter sets or clears the single bit for its flag and leaves the other flags
		// unchanged.
		super.set(TAGGED, b);
	}

	/**
	 * Get tagged flag.
	 * 
	 * @return true or false.
	 */
	public boolean isTagged() {
		return super.get(TAGGED);
	}

	/**
	 * Manage archived flag.
	 * 
	 * @param b true or false.
	 */
	public void setArchived(boolean b) {
		super.set(ARCHIVED, b);
	}

	/**
	 * Get archived flag.
	 * 
	 * @return true or false.
	 */
	public boolean isArchived() {
		return super.get(ARCHIVED);
	}

	/**
	 * Manage damaged flag.
	 * 
	 * @param b true or false.
	 */
	public void setDamaged(boolean b) {
		super.set(DAMAGED, b);
	}

	/**
	 * Get damaged flag.
	 * 
	 * @return true or false.
	 */
	public boolean isDamaged() {
		return super.get(DAMAGED);
	}

	/**
	 * Manage continued flag.
	 * 
	 * @param b true or false.
	 */
	public void setContinued(boolean b) {
		super.set(CONTINUED, b);
	}

	/**
	 * Get continued flag.
	 * 
	 * @return true or false.
	 */
	public boolean isContinued() {
		return super.get(CONTINUED);
	}

	/**
	 * Manage timedout flag.
	 * 
	 * @param b true or false.
	 */
	public void setTimedout(boolean b) {
		super.set(TIMEDOUT, b);
	}

	/**
	 * Get timedout flag.
	 * 
	 * @return true or false.
	 */
	public boolean isTimedout() {
		return super.get(TIMEDOUT);
	}

	/**
	 * Manage locked flag.
	 * 
	 * @param b true or false.
	 */
	public void setLocked(boolean b) {
		super.set(LOCKED, b);
	}

	/**
	 * Get locked flag.
	 * 
	 * @return true or false.
	 */
	public boolean isLocked() {
		return super.get(LOCKED);
	}

	/**
	 * Manage emergency flag.
	 * 
	 * @param b true or false.
	 */
	public void setEmergency(boolean b) {
		super.set(EMERGENCY, b);
	}

	/**
	 * Get emergency flag.
	 * 
	 * @return true or false.
	 */
	public boolean isEmergency() {
		return super.get(EMERGENCY);
	}

	/**
	 * Manage broadcast flag.
	 * 
	 * @param b true or false.
	 */
	public void setBroadcast(boolean b) {
		super.set(BROADCAST, b);
	}

	/**
	 * Get broadcast flag.
	 * 
	 * @return true or false.
	 */
	public boolean isBroadcast() {
		return super.get(BROADCAST);
	}

	/**
	 * Manage multicast flag.
	 * 
	 * @param b true or false.
	 */
	public void setMulticast(boolean b) {
		super.set(MULTICAST, b);
	}

	/**
	 * Get multicast flag.
	 * 
	 * @return true or false.
	 */
	public boolean isMulticast() {
		return super.get(MULTICAST);
	}

}
