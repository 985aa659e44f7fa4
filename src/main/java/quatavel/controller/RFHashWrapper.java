package quatavel.controller;

/** Map key for a subscription to one message object, by the message's hash code. */
public class RFHashWrapper {

	private final int hash;

	public RFHashWrapper(int hash) {
		this.hash = hash;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RFHashWrapper && ((RFHashWrapper) other).hash == hash;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String toString() {
		return "RFHashWrapper(" + hash + ")";
	}
}
