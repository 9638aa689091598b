/*
 * Holds a text appearance: typeface, size and color. Each getXxxStyle factory reads the localized
 * keys <Prefix>_size, <Prefix>_color and <Prefix>_style and passes them to createStyle, which
 * parses them. There are no setters, so a style is fixed once built. Callers apply it to views
 * through DrawableUtil.applyTextStyle.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.graphics.Typeface;

public class TextStyle {

	/**
	 * Immutable after construction: only the constructor sets these fields, and only getters read
	 * them.
	 */
	private Typeface typeface;
	private float size;
	private int color;

	public TextStyle(Typeface typeface, float size, int color) {
		super();
		this.typeface = typeface;
		this.size = size;
		this.color = color;
	}

	/**
	 * Accepts "#" followed by hex RGB, or a plain decimal int. Null input throws, and a hex value
	 * above the int range, such as eight digits starting with 8 to F, makes parseInt throw
	 * NumberFormatException.
	 */
	public static int parseColor(String colorStr) {
		// "#000000" => "-16777216"
		// "12345" => "12345"
		int color = 0;

		if (colorStr.startsWith("#")) {
			// Adding 0xFF000000 forces full opacity on six-digit RGB: "#FF0000" gives 0xFFFF0000,
			// and "#000000" gives 0xFF000000, which is -16777216.
			color = 0xFF000000 + Integer.parseInt(colorStr.substring(1), 16);
		} else {
			// Decimal strings are taken as already packed ARGB, so "12345" stays 12345, with alpha
			// 0.
			color = Integer.parseInt(colorStr, 10);
		}

		return color;
	}

	/**
	 * As with every factory here, a missing or non-numeric size, or a null color string, throws,
	 * because createStyle parses the values without checks.
	 */
	public static TextStyle getBigButtonStyle(Context context) {

		String size = LocalizedStrings.getString("BigButton_size", context);
		String color = LocalizedStrings.getString("BigButton_color", context);
		String style = LocalizedStrings.getString("BigButton_style", context);

		return createStyle(size, color, style);
	}

	/**
	 * Size must be a whole number: "12.5" makes parseInt throw, although the field is a float.
	 */
	private static TextStyle createStyle(String size, String color,
			String style) {
		int sizeInt = Integer.parseInt(size);
		int colorInt = parseColor(color);
		int fontStyle = 0;
		// Only the exact text "NORMAL" gives a normal weight; any other value, including null or a
		// lower-case spelling, gives bold.
		if ("NORMAL".equals(style)) {
			fontStyle = Typeface.NORMAL;
		} else {
			fontStyle = Typeface.BOLD;
		}

		// The weight is applied on top of the default family, so every style shares one family and
		// differs only in weight.
		Typeface typeface = Typeface.create(Typeface.DEFAULT, fontStyle);

		return new TextStyle(typeface, sizeInt, colorInt);
	}

	public static TextStyle getSmallButtonStyle(Context context) {
		String size = LocalizedStrings.getString("SmallButton_size", context);
		String color = LocalizedStrings.getString("SmallButton_color", context);
		String style = LocalizedStrings.getString("SmallButton_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getBigTipsStyle(Context context) {
		String size = LocalizedStrings.getString("BigTips_size", context);
		String color = LocalizedStrings.getString("BigTips_color", context);
		String style = LocalizedStrings.getString("BigTips_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getNormalTipsStyle(Context context) {
		String size = LocalizedStrings.getString("NormalTips_size", context);
		String color = LocalizedStrings.getString("NormalTips_color", context);
		String style = LocalizedStrings.getString("NormalTips_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getSmallTipsStyle(Context context) {
		String size = LocalizedStrings.getString("SmallTips_size", context);
		String color = LocalizedStrings.getString("SmallTips_color", context);
		String style = LocalizedStrings.getString("SmallTips_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getMiniTipsStyle(Context context) {
		String size = LocalizedStrings.getString("MiniTips_size", context);
		String color = LocalizedStrings.getString("MiniTips_color", context);
		String style = LocalizedStrings.getString("MiniTips_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getTitleStyle(Context context) {
		String size = LocalizedStrings.getString("Title_size", context);
		String color = LocalizedStrings.getString("Title_color", context);
		String style = LocalizedStrings.getString("Title_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getSelectedTipsStyle(Context context) {
		String size = LocalizedStrings.getString("SelectedTips_size", context);
		String color = LocalizedStrings
				.getString("SelectedTips_color", context);
		String style = LocalizedStrings.getString("SelectedTips_style", context);

		return createStyle(size, color, style);
	}

	public static TextStyle getUnselectedTipsStyle(Context context) {
		String size = LocalizedStrings
				.getString("UnselectedTips_size", context);
		String color = LocalizedStrings.getString("UnselectedTips_color",
				context);
		String style = LocalizedStrings.getString("UnselectedTips_style",
				context);

		return createStyle(size, color, style);
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public float getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}
}
