package com.game.good.ecarte;

/**
 * Red, green and blue (0..255) of each background preset (the bg_color setting):
 * 1..12 plain colours (1 = the default green table), 100..109 the main colour of each
 * background image. Any other code (also 34, custom) gives the default's colour.
 */
public class BackgroundColor {
	// {code, red, green, blue}
	static final int[][] COLOR_TABLE = {
		{  1,  30, 107,  52},	// green (default)
		{  2,  26,  64, 128},	// blue
		{  3, 128,  26,  36},	// red
		{  4, 101,  67,  33},	// brown
		{  5,  84,  40, 110},	// purple
		{  6,   0, 110, 110},	// teal
		{  7,  20,  30,  70},	// navy
		{  8,  80,  80,  80},	// gray
		{  9,  16,  16,  16},	// black
		{ 10,  96,  96,  32},	// olive
		{ 11, 160,  80,  20},	// orange
		{ 12,  50,  70,  90},	// slate
		{100,  20,  80,  40},	// image 1: forest
		{101,  30,  50, 100},	// image 2: ocean
		{102, 100,  30,  30},	// image 3: brick
		{103,  80,  60,  40},	// image 4: wood
		{104,  60,  30,  80},	// image 5: violet
		{105,  20,  90,  90},	// image 6: lagoon
		{106,  40,  40,  40},	// image 7: charcoal
		{107,  90,  80,  30},	// image 8: khaki
		{108,  30,  30,  70},	// image 9: indigo
		{109,  70,  40,  20},	// image 10: chestnut
	};

	static int[] getColor(int code){
		for(int i = 0;i < COLOR_TABLE.length;i++){
			if(COLOR_TABLE[i][0] == code){
				return COLOR_TABLE[i];
			}
		}
		return COLOR_TABLE[0];
	}

	static int getRed(int code){
		return getColor(code)[1];
	}

	static int getGreen(int code){
		return getColor(code)[2];
	}

	static int getBlue(int code){
		return getColor(code)[3];
	}
}
