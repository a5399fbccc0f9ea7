/*
 * Stand-in for the channel's sign-in and billing service (not rebuilt here). Sign-in answers with
 * the account named by the JVM setting channel.account and fails without one; billing answers
 * unpaid unless a test has called setPaid(true).
 */
package channel;

public class ChannelSdk {
	private static boolean paid = false;

	/** The signed-in account, or null when sign-in fails. */
	public static String login() {
		String account = System.getProperty("channel.account");
		return account == null || account.isEmpty() ? null : account;
	}

	public static boolean pay(String orderId, String price) {
		return paid;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
