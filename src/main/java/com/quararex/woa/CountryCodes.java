package com.quararex.woa;

public class CountryCodes {

	/**
	 * A null name gives "86" and an unlisted name gives "". The first match wins.
	 */
	public static final String getCountryCode(String countryName) {
		String code = "";
		if (countryName != null) {
			int size = SdkConfig.getCountryList().size();
			for (int i = 0; i < size; i++) {
				CountryCode countryCode = (CountryCode) SdkConfig
						.getCountryList().get(i);
				if (countryCode == null) {
					continue;
				}
				if (countryName.equals(countryCode.getName())) {
					code = countryCode.getCode();
					break;
				}
			}
		} else {
			code = "86";
		}
		return code;
	}

	/**
	 * The array matches the list in length and order. Null entries or blank names leave null
	 * slots, so indices still line up with the list.
	 */
	public static final String[] getCountryNames() {
		int size = SdkConfig.getCountryList().size();
		String[] countryNames = new String[size];
		for (int i = 0; i < size; i++) {
			CountryCode countryCode = (CountryCode) SdkConfig.getCountryList()
					.get(i);
			if (countryCode == null) {
				continue;
			}
			if (StringUtils.notBlank(countryCode.getName())) {
				countryNames[i] = countryCode.getName();
			}
		}
		return countryNames;
	}

	/**
	 * Posted to uiHandler because Android dialogs must be built on the UI thread.
	 */
	public static void showMobileLoginDialog() {
		LoginState.uiHandler.post(new PhoneNumberDialogTask());
	}

	public static void showValidateCodeDialog() {
		LoginState.uiHandler.post(new ValidateCodeDialogTask());
	}
}
