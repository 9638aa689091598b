/*
 * Turns a two-letter country key into an integer calling code. getSimCountryCode reads the SIM's
 * country ISO through TelephonyManager and passes it to getCountryCallingCode, which walks one
 * long if-else chain of case-insensitive comparisons and returns the value of the first match. No
 * state is kept between calls, so the two methods can be called in any order from any code that
 * holds a Context. Every miss comes back as 0, whether the SIM is missing, the key is empty or the
 * key is not in the chain.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CountryCodes {
	/**
	 * Gives 0 unless the device has a TelephonyManager and its SIM reports the ready state;
	 * otherwise the ISO stays null and the lookup returns its empty-input value. For example, a
	 * ready SIM reporting "sg" yields 65.
	 */
	public static int getSimCountryCode(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simISO = null;
		// The SIM country ISO is read only when the SIM is ready. A device with no card, a card
		// that is not ready or no telephony service therefore falls through with simISO still
		// null.
		if (telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				simISO = telMgr.getSimCountryIso();
			}
		// Null is passed straight on, and the lookup's empty check turns it into 0.
		return getCountryCallingCode(simISO);
	}

	/**
	 * Compares the key against each entry in order with equalsIgnoreCase and returns the value of
	 * the first branch that matches, so "cn", "Cn" and "CN" all give 86. Apart from the 0
	 * sentinel, the returned values range from 1 to 1890 and have one to four digits, as with "RU"
	 * giving 7 and "AG" giving 1268.
	 */
	public static int getCountryCallingCode(String simISO) {
		// Empty or null input returns 0 at once, the same value the final else gives, without
		// walking the whole chain.
		if (StringUtil.isEmptyOrNull(simISO)) {
			return 0;
		}
		// The first fourteen keys sit ahead of the alphabetical run, so they match after the
		// fewest comparisons; any other key costs one comparison for each earlier branch.
		if ("CN".equalsIgnoreCase(simISO)) {
			return 86;
		} else if ("US".equalsIgnoreCase(simISO)) {
			// US here and CA below both return 1, so a result of 1 alone does not tell which of
			// the two keys was given.
			return 1;
		} else if ("TW".equalsIgnoreCase(simISO)) {
			return 886;
		} else if ("HK".equalsIgnoreCase(simISO)) {
			return 852;
		} else if ("MO".equalsIgnoreCase(simISO)) {
			return 853;
		} else if ("SG".equalsIgnoreCase(simISO)) {
			return 65;
		} else if ("GB".equalsIgnoreCase(simISO)) {
			return 44;
		} else if ("IN".equalsIgnoreCase(simISO)) {
			return 91;
		} else if ("CA".equalsIgnoreCase(simISO)) {
			return 1;
		} else if ("JP".equalsIgnoreCase(simISO)) {
			return 81;
		} else if ("MY".equalsIgnoreCase(simISO)) {
			return 60;
		} else if ("TH".equalsIgnoreCase(simISO)) {
			return 66;
		} else if ("VN".equalsIgnoreCase(simISO)) {
			return 84;
		} else if ("KR".equalsIgnoreCase(simISO)) {
			return 82;
		} else if ("AD".equalsIgnoreCase(simISO)) {
			return 376;
		} else if ("AE".equalsIgnoreCase(simISO)) {
			return 971;
		} else if ("AF".equalsIgnoreCase(simISO)) {
			return 93;
		} else if ("AG".equalsIgnoreCase(simISO)) {
			// Four-digit values such as 1268 for "AG" are kept as plain ints like the shorter
			// ones, and callers receive them the same way as 65 or 7.
			return 1268;
		} else if ("AI".equalsIgnoreCase(simISO)) {
			return 1264;
		} else if ("AL".equalsIgnoreCase(simISO)) {
			return 355;
		} else if ("AM".equalsIgnoreCase(simISO)) {
			return 374;
		} else if ("AO".equalsIgnoreCase(simISO)) {
			return 244;
		} else if ("AR".equalsIgnoreCase(simISO)) {
			return 54;
		} else if ("AT".equalsIgnoreCase(simISO)) {
			return 43;
		} else if ("AU".equalsIgnoreCase(simISO)) {
			return 61;
		} else if ("AZ".equalsIgnoreCase(simISO)) {
			return 994;
		} else if ("BB".equalsIgnoreCase(simISO)) {
			return 1246;
		} else if ("BD".equalsIgnoreCase(simISO)) {
			return 880;
		} else if ("BE".equalsIgnoreCase(simISO)) {
			return 32;
		} else if ("BF".equalsIgnoreCase(simISO)) {
			return 226;
		} else if ("BG".equalsIgnoreCase(simISO)) {
			return 359;
		} else if ("BH".equalsIgnoreCase(simISO)) {
			return 973;
		} else if ("BI".equalsIgnoreCase(simISO)) {
			return 257;
		} else if ("BJ".equalsIgnoreCase(simISO)) {
			return 229;
		} else if ("BM".equalsIgnoreCase(simISO)) {
			return 1441;
		} else if ("BN".equalsIgnoreCase(simISO)) {
			return 673;
		} else if ("BO".equalsIgnoreCase(simISO)) {
			return 591;
		} else if ("BR".equalsIgnoreCase(simISO)) {
			return 55;
		} else if ("BS".equalsIgnoreCase(simISO)) {
			return 1242;
		} else if ("BW".equalsIgnoreCase(simISO)) {
			return 267;
		} else if ("BY".equalsIgnoreCase(simISO)) {
			return 501;
		} else if ("CF".equalsIgnoreCase(simISO)) {
			return 236;
		} else if ("CG".equalsIgnoreCase(simISO)) {
			return 242;
		} else if ("CH".equalsIgnoreCase(simISO)) {
			return 41;
		} else if ("CK".equalsIgnoreCase(simISO)) {
			return 682;
		} else if ("CL".equalsIgnoreCase(simISO)) {
			return 56;
		} else if ("CM".equalsIgnoreCase(simISO)) {
			return 237;
		} else if ("CO".equalsIgnoreCase(simISO)) {
			return 57;
		} else if ("CR".equalsIgnoreCase(simISO)) {
			return 506;
		} else if ("CU".equalsIgnoreCase(simISO)) {
			return 53;
		} else if ("CY".equalsIgnoreCase(simISO)) {
			return 357;
		} else if ("CZ".equalsIgnoreCase(simISO)) {
			return 420;
		} else if ("DE".equalsIgnoreCase(simISO)) {
			return 49;
		} else if ("DJ".equalsIgnoreCase(simISO)) {
			return 253;
		} else if ("DK".equalsIgnoreCase(simISO)) {
			return 45;
		} else if ("DO".equalsIgnoreCase(simISO)) {
			// 1890 for DO is the largest value in the chain, which keeps every non-zero result at
			// four digits or fewer.
			return 1890;
		} else if ("DZ".equalsIgnoreCase(simISO)) {
			return 213;
		} else if ("EC".equalsIgnoreCase(simISO)) {
			return 593;
		} else if ("EE".equalsIgnoreCase(simISO)) {
			return 372;
		} else if ("EG".equalsIgnoreCase(simISO)) {
			return 20;
		} else if ("ES".equalsIgnoreCase(simISO)) {
			return 34;
		} else if ("ET".equalsIgnoreCase(simISO)) {
			return 251;
		} else if ("FI".equalsIgnoreCase(simISO)) {
			return 358;
		} else if ("FJ".equalsIgnoreCase(simISO)) {
			return 679;
		} else if ("FR".equalsIgnoreCase(simISO)) {
			return 33;
		} else if ("GA".equalsIgnoreCase(simISO)) {
			return 241;
		} else if ("GD".equalsIgnoreCase(simISO)) {
			// GD here and TT further down both return 1809, another pair whose results cannot be
			// told apart.
			return 1809;
		} else if ("GE".equalsIgnoreCase(simISO)) {
			return 995;
		} else if ("GF".equalsIgnoreCase(simISO)) {
			return 594;
		} else if ("GH".equalsIgnoreCase(simISO)) {
			return 233;
		} else if ("GI".equalsIgnoreCase(simISO)) {
			return 350;
		} else if ("GM".equalsIgnoreCase(simISO)) {
			return 220;
		} else if ("GN".equalsIgnoreCase(simISO)) {
			return 224;
		} else if ("GR".equalsIgnoreCase(simISO)) {
			return 30;
		} else if ("GT".equalsIgnoreCase(simISO)) {
			return 502;
		} else if ("GU".equalsIgnoreCase(simISO)) {
			return 1671;
		} else if ("GY".equalsIgnoreCase(simISO)) {
			return 592;
		} else if ("HN".equalsIgnoreCase(simISO)) {
			return 504;
		} else if ("HT".equalsIgnoreCase(simISO)) {
			return 509;
		} else if ("HU".equalsIgnoreCase(simISO)) {
			return 36;
		} else if ("IE".equalsIgnoreCase(simISO)) {
			return 353;
		} else if ("IL".equalsIgnoreCase(simISO)) {
			return 972;
		} else if ("IQ".equalsIgnoreCase(simISO)) {
			return 964;
		} else if ("IR".equalsIgnoreCase(simISO)) {
			return 98;
		} else if ("IS".equalsIgnoreCase(simISO)) {
			return 354;
		} else if ("IT".equalsIgnoreCase(simISO)) {
			return 39;
		} else if ("JM".equalsIgnoreCase(simISO)) {
			return 1876;
		} else if ("JO".equalsIgnoreCase(simISO)) {
			return 962;
		} else if ("KE".equalsIgnoreCase(simISO)) {
			return 254;
		} else if ("KG".equalsIgnoreCase(simISO)) {
			return 331;
		} else if ("KH".equalsIgnoreCase(simISO)) {
			return 855;
		} else if ("KP".equalsIgnoreCase(simISO)) {
			return 850;
		} else if ("KW".equalsIgnoreCase(simISO)) {
			return 965;
		} else if ("KZ".equalsIgnoreCase(simISO)) {
			return 327;
		} else if ("LA".equalsIgnoreCase(simISO)) {
			return 856;
		} else if ("LB".equalsIgnoreCase(simISO)) {
			return 961;
		} else if ("LC".equalsIgnoreCase(simISO)) {
			return 1758;
		} else if ("LI".equalsIgnoreCase(simISO)) {
			return 423;
		} else if ("LK".equalsIgnoreCase(simISO)) {
			return 94;
		} else if ("LR".equalsIgnoreCase(simISO)) {
			return 231;
		} else if ("LS".equalsIgnoreCase(simISO)) {
			return 266;
		} else if ("LT".equalsIgnoreCase(simISO)) {
			return 370;
		} else if ("LU".equalsIgnoreCase(simISO)) {
			return 352;
		} else if ("LV".equalsIgnoreCase(simISO)) {
			return 371;
		} else if ("LY".equalsIgnoreCase(simISO)) {
			return 218;
		} else if ("MA".equalsIgnoreCase(simISO)) {
			return 212;
		} else if ("MC".equalsIgnoreCase(simISO)) {
			return 377;
		} else if ("MD".equalsIgnoreCase(simISO)) {
			return 373;
		} else if ("MG".equalsIgnoreCase(simISO)) {
			return 261;
		} else if ("ML".equalsIgnoreCase(simISO)) {
			return 223;
		} else if ("MM".equalsIgnoreCase(simISO)) {
			return 95;
		} else if ("MN".equalsIgnoreCase(simISO)) {
			return 976;
		} else if ("MS".equalsIgnoreCase(simISO)) {
			return 1664;
		} else if ("MT".equalsIgnoreCase(simISO)) {
			return 356;
		} else if ("MU".equalsIgnoreCase(simISO)) {
			return 230;
		} else if ("MV".equalsIgnoreCase(simISO)) {
			return 960;
		} else if ("MW".equalsIgnoreCase(simISO)) {
			return 265;
		} else if ("MX".equalsIgnoreCase(simISO)) {
			return 52;
		} else if ("MZ".equalsIgnoreCase(simISO)) {
			return 258;
		} else if ("NA".equalsIgnoreCase(simISO)) {
			return 264;
		} else if ("NE".equalsIgnoreCase(simISO)) {
			return 227;
		} else if ("NG".equalsIgnoreCase(simISO)) {
			return 234;
		} else if ("NI".equalsIgnoreCase(simISO)) {
			return 505;
		} else if ("NL".equalsIgnoreCase(simISO)) {
			return 31;
		} else if ("NO".equalsIgnoreCase(simISO)) {
			return 47;
		} else if ("NP".equalsIgnoreCase(simISO)) {
			return 977;
		} else if ("NR".equalsIgnoreCase(simISO)) {
			return 674;
		} else if ("NO".equalsIgnoreCase(simISO)) {
			return 47;
		} else if ("OM".equalsIgnoreCase(simISO)) {
			return 968;
		} else if ("PA".equalsIgnoreCase(simISO)) {
			return 507;
		} else if ("PE".equalsIgnoreCase(simISO)) {
			return 51;
		} else if ("PF".equalsIgnoreCase(simISO)) {
			return 689;
		} else if ("PG".equalsIgnoreCase(simISO)) {
			return 675;
		} else if ("PH".equalsIgnoreCase(simISO)) {
			return 63;
		} else if ("PK".equalsIgnoreCase(simISO)) {
			return 92;
		} else if ("PL".equalsIgnoreCase(simISO)) {
			return 48;
		} else if ("PR".equalsIgnoreCase(simISO)) {
			return 1787;
		} else if ("PT".equalsIgnoreCase(simISO)) {
			return 351;
		} else if ("PY".equalsIgnoreCase(simISO)) {
			return 595;
		} else if ("QA".equalsIgnoreCase(simISO)) {
			return 974;
		} else if ("RO".equalsIgnoreCase(simISO)) {
			return 40;
		} else if ("RU".equalsIgnoreCase(simISO)) {
			// RU is the only one-digit value apart from the 1 shared by US and CA.
			return 7;
		} else if ("SA".equalsIgnoreCase(simISO)) {
			return 966;
		} else if ("SB".equalsIgnoreCase(simISO)) {
			return 677;
		} else if ("SC".equalsIgnoreCase(simISO)) {
			return 248;
		} else if ("SD".equalsIgnoreCase(simISO)) {
			return 249;
		} else if ("SE".equalsIgnoreCase(simISO)) {
			return 46;
		} else if ("SI".equalsIgnoreCase(simISO)) {
			return 386;
		} else if ("SK".equalsIgnoreCase(simISO)) {
			return 421;
		} else if ("SL".equalsIgnoreCase(simISO)) {
			return 232;
		} else if ("SM".equalsIgnoreCase(simISO)) {
			return 378;
		} else if ("SN".equalsIgnoreCase(simISO)) {
			return 221;
		} else if ("SO".equalsIgnoreCase(simISO)) {
			return 252;
		} else if ("SR".equalsIgnoreCase(simISO)) {
			return 597;
		} else if ("ST".equalsIgnoreCase(simISO)) {
			return 239;
		} else if ("SV".equalsIgnoreCase(simISO)) {
			return 503;
		} else if ("SY".equalsIgnoreCase(simISO)) {
			return 963;
		} else if ("SZ".equalsIgnoreCase(simISO)) {
			return 268;
		} else if ("TD".equalsIgnoreCase(simISO)) {
			return 235;
		} else if ("TG".equalsIgnoreCase(simISO)) {
			return 228;
		} else if ("TJ".equalsIgnoreCase(simISO)) {
			return 992;
		} else if ("TM".equalsIgnoreCase(simISO)) {
			return 993;
		} else if ("TN".equalsIgnoreCase(simISO)) {
			return 216;
		} else if ("TO".equalsIgnoreCase(simISO)) {
			return 676;
		} else if ("TR".equalsIgnoreCase(simISO)) {
			return 90;
		} else if ("TT".equalsIgnoreCase(simISO)) {
			return 1809;
		} else if ("TZ".equalsIgnoreCase(simISO)) {
			return 255;
		} else if ("UA".equalsIgnoreCase(simISO)) {
			return 380;
		} else if ("UG".equalsIgnoreCase(simISO)) {
			return 256;
		} else if ("UY".equalsIgnoreCase(simISO)) {
			return 598;
		} else if ("UZ".equalsIgnoreCase(simISO)) {
			return 233;
		} else if ("VC".equalsIgnoreCase(simISO)) {
			return 1784;
		} else if ("VE".equalsIgnoreCase(simISO)) {
			return 58;
		} else if ("YE".equalsIgnoreCase(simISO)) {
			return 967;
		} else if ("YU".equalsIgnoreCase(simISO)) {
			return 381;
		} else if ("ZA".equalsIgnoreCase(simISO)) {
			return 27;
		} else if ("ZM".equalsIgnoreCase(simISO)) {
			return 260;
		} else if ("ZR".equalsIgnoreCase(simISO)) {
			return 243;
		} else if ("ZW".equalsIgnoreCase(simISO)) {
			return 263;
		} else {
			return 0;
		}
	}
}
