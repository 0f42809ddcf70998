package unnamed;

/**
 * Stand-in for the operator's billing service, which can't be had here. Every request answers
 * unpaid, so the player gets nothing.
 */
public final class Shop {

	/**
	 * Asks the billing service what the player has paid for: nothing.
	 */
	public final boolean init(Tank player) {
		return false;
	}

	/**
	 * Asks the billing service to charge for a purchase: always unpaid.
	 */
	public final boolean buy(Tank player) {
		return false;
	}
}
