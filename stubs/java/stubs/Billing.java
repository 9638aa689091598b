/*
 * Stand-in, not part of the app: the billing servers of the sdw.woa SDK, that is the wallet balance
 * (woa.wallet.example), the fee a payment takes (woa.service.example) and the charges by phone-bill
 * SMS, wallet, game card and phone card (woa.payment.example). It answers unpaid: every account has
 * a zero balance and every charge is refused, until a test's own call to setPaid gives an account a
 * balance; then fees come off that balance and the account's charges are taken. Requests and replies
 * are those of SdwSignIn (same products and keys).
 */
package stubs;

import static stubs.SdwSignIn.SEP;
import static stubs.SdwSignIn.dec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Billing {
    /** The number that phone-bill charge SMS go to. */
    static final String CHARGE_NUMBER = "1069000104";
    private static final Map<String, Integer> balances = new HashMap<>();
    private static boolean started;

    private Billing() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        String wo = "/WirelessOA/api/";
        SdwSignIn.serve("woa.wallet.example", wo + "query/balance", p -> "0" + SEP + balances.getOrDefault(dec(p, "Account"), 0));
        SdwSignIn.serve("woa.service.example", wo + "fee/fee", Billing::fee);
        for (String charge : new String[] {"walletDepositCheckOrder", "walletDepositPayOrder", "mobilecardpay", "cardpay", "mobilepay"}) {
            SdwSignIn.serve("woa.payment.example", wo + "pay/" + charge, p -> charge(charge, p));
        }
        started = true;
    }

    /** A test's own call: the account has paid in and holds balance yuan. */
    public static void setPaid(String account, int balance) {
        synchronized (SdwSignIn.class) {
            balances.put(account, balance);
        }
    }

    public static void reset() {
        synchronized (SdwSignIn.class) {
            balances.clear();
        }
    }

    private static String fee(Map<String, String> p) {
        String account = dec(p, "Account");
        int price;
        try {
            price = Integer.parseInt(dec(p, "Price"));
        } catch (NumberFormatException e) {
            return "1" + SEP + "bad price";
        }
        int balance = balances.getOrDefault(account, 0);
        if (!balances.containsKey(account) || balance < price) {
            return "1" + SEP + "balance not enough";
        }
        balances.put(account, balance - price);
        return "0" + SEP + p.get("Number") + SEP + (balance - price) + SEP + UUID.randomUUID();
    }

    private static String charge(String charge, Map<String, String> p) {
        if (!balances.containsKey(dec(p, "Account"))) {
            return "1" + SEP + "charge refused: the account has not paid";
        } else if (charge.equals("mobilepay")) {
            String order = p.get("Number");
            return "0" + SEP + order + SEP + dec(p, "BussinessID") + SEP + "PAY " + order + SEP + CHARGE_NUMBER;
        }
        return "0" + SEP + "accepted";
    }
}
