/*
 * Stamps bitmap glyphs into a caller-owned frame byte array, setting bytes wherever a glyph bit is
 * set. yuv420DrawText takes a caller-supplied font array holding two 16x16 glyphs and writes 0xFF
 * at row-major byte positions. yuv420DrawChar and yuv420DrawString look up each glyph's height,
 * width and data offset in CharSet.TimeNewRoman and write a 0x55, 0xFF byte pair per lit pixel, so
 * their frame has two bytes per pixel. No state is kept between calls, and nothing is drawn when
 * frame is null.
 */
package com.view;

import com.util.CharSet;

public class YuvDraw {
	public static final int[] table = {
			0x0008, 0x0020, 0x0006, 0x0060, 0x0002, 0x0088, 0x007F, 0x00FC,
			0x0001, 0x0000, 0x003F, 0x00F8, 0x0001, 0x0000, 0x00FF, 0x00FE,
			0x0001, 0x0000, 0x0001, 0x0008, 0x007F, 0x00FC, 0x0001, 0x0000,
			0x0002, 0x0080, 0x0004, 0x0060, 0x0018, 0x001E, 0x00E0, 0x0004,
			0x0002, 0x0000, 0x0001, 0x0000, 0x007F, 0x00FE, 0x0040, 0x0002,
			0x0082, 0x0004, 0x0002, 0x0000, 0x0002, 0x0004, 0x00FF, 0x00FE,
			0x0004, 0x0020, 0x0008, 0x0020, 0x0018, 0x0020, 0x0006, 0x0040,
			0x0001, 0x0080, 0x0002, 0x0040, 0x000C, 0x0030, 0x0030, 0x0010 };

	// ---------------------------------------------------------------------------------------
	// FN: yuv420DrawText
	//
	// Description
	// This function draw character in YUV420 format
	//
	// Parameters
	// frame :
	// [OUT] buffer pointer
	// font, start, color, image_width, image_height :
	// [IN]
	//
	// Return code:
	// None
	// ---------------------------------------------------------------------------------------
	public static void yuv420DrawText(byte[] frame, int[] font, int startx,
			int starty, int color, int image_width, int image_height) {
		if (frame != null) {
			int uk = image_width * image_height;
			int vk = image_width * image_height / 4;
			// Every color value falls into the default branch, so the drawn byte is 0xFF whatever
			// color is passed.
			switch (color) {
			default: {
				// i picks one of two glyphs: entries i*32 to i*32+31 of font, so font needs at
				// least 64 entries; the second glyph starts 18 pixels right of startx, leaving a
				// 2-pixel gap after the first.
				for (int i = 0; i < 2; i++) {
					int sy = starty;
					// Rows stop before image_height - 1, so a glyph near the bottom is clipped
					// instead of indexing past the buffer.
					for (int k = 0; k < 16 && sy < image_height - 1; k++, sy++) {
						// Each row is two entries, the even one as the low byte and the odd one as
						// the high byte; font[0]=0x01 and font[1]=0x80 give data 0x8001.
						int data = font[0 + k * 2 + i * 32]
								+ (font[0 + k * 2 + 1 + i * 32] << 8);
						// low byte bits first, then high byte bits
						int mask = 0x80;
						// Columns likewise stop before image_width - 1, clipping the glyph at the
						// right edge.
						for (int j = 0, sx = startx + i * 18; (j < 16 && sx < image_width - 1); j++, sx++) {
							if ((data & mask) != 0) {
								// The index is row-major with one byte per pixel; with width 640,
								// sy=2 and sx=5 the byte written is 1285.
								frame[sy * image_width + sx] = (byte) 0xFF;
							}
							mask >>= 1;
							// After eight shifts the mask passes 0x01 and reaches 0, so it
							// restarts at 0x8000 and walks bits 15 down to 8; for data 0x8001, j=7
							// tests bit 0 and j=8 tests bit 15, and both are lit.
							if (mask == 0) {
								mask = 0x8000;
							}
						}
					}
				}
				break;
			}
			}
		}

	}

	// ---------------------------------------------------------------------------------------
	// FN: yuv420DrawChar
	//
	// Description
	// This function draw character in RGBT444 format
	//
	// Parameters
	// frame :
	// [OUT] buffer pointer
	// ascii, startx, starty, color, image_width, image_height :
	//
	//
	// Return code:
	// None
	// ---------------------------------------------------------------------------------------
	public static void yuv420DrawChar(byte[] frame, char ascii, int startx,
			int starty, int color, int image_width, int image_height) {
		int i, j, k, l;
		int char_height, char_width, char_data_start_offset, char_bytes_of_one_row, pixels;
		int tmp;
		if (frame == null) {
			return;
		}
		tmp = ascii;
		// Rebases the code to a glyph index, so a space (32) becomes index 0.
		tmp -= 32;
		ascii = (char) tmp;
		// Entry 7 holds one height shared by all glyphs; each glyph's width is at 4*index+9 and
		// its data offset is the little-endian pair at 4*index+10 and +11.
		char_height = (int) CharSet.TimeNewRoman[7]; // ascii码字模的高度。
		char_width = (int) CharSet.TimeNewRoman[4 * ascii + 9]; // ascii码字模点阵的宽度。
		char_data_start_offset = (int) (CharSet.TimeNewRoman[4 * ascii + 10] + CharSet.TimeNewRoman[4 * ascii
				+ 11] * 256);
		// Bytes per glyph row round up to whole bytes: width 10 gives 2, width 8 gives 1.
		char_bytes_of_one_row = ((char_width - 1) / 8) + 1;
		// The whole glyph must fit below and right of the start point, otherwise nothing at all is
		// drawn.
		if ((image_width - startx < char_width)
				|| (image_height - starty < char_height)) {
			return;
		}
		for (i = 0; i < char_height; i++) {
			pixels = 0;
			// Every byte of a row except the last supplies 8 pixels, most significant bit first.
			for (j = 0; j < char_bytes_of_one_row - 1; j++) {
				for (k = 0; k < 8; k++) {
					if ((CharSet.TimeNewRoman[i * char_bytes_of_one_row
							+ char_data_start_offset + j] & (0x80 >> k)) != 0) {
						// Two bytes per pixel: a pixel's index times 2 takes 0x55 and the next
						// byte 0xFF; with width 640, row 0, startx 10 and pixels 3 these are bytes
						// 26 and 27.
						frame[((i + starty) * image_width + startx + pixels) * 2] = 0x55;
						frame[((i + starty) * image_width + startx + pixels)
								* 2 + 1] = (byte) 0xFF;
					}
					pixels++;
				}
			}
			// The last byte supplies only the leftover width - (bytes - 1) * 8 pixels, and j
			// already equals bytes - 1 here; for width 10 that is 2 pixels from bits 7 and 6 of
			// byte 1.
			for (l = 0; l < char_width - (char_bytes_of_one_row - 1) * 8; l++) {
				if ((CharSet.TimeNewRoman[i * char_bytes_of_one_row + char_data_start_offset
						+ j] & (0x80 >> l)) != 0) {
					frame[((i + starty) * image_width + startx + pixels) * 2] = 0x55;
					frame[((i + starty) * image_width + startx + pixels) * 2
							+ 1] = (byte) 0xFF;
				}
				pixels++;
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// FN: yuv420DrawString
	//
	// Description
	// This function draw string in RGBT444 format
	//
	// Parameters
	// frame :
	// [OUT] buffer pointer
	// strStr:
	// start,color,image_width,image_height:
	// [IN]
	//
	//
	// Return code :
	// None
	// ---------------------------------------------------------------------------------------
	public static void yuv420DrawString(byte[] frame, String strStr,
			int startx, int starty, int color, int image_width, int image_height) {
		int i = 0, x = 0;
		int char_height, char_width, char_data_start_offset, char_bytes_of_one_row, pixels;
		char[] pStr = null;
		char ascii_1 = 0;
		if (frame == null) {
			return;
		}
		pStr = strStr.toCharArray();
		for (i = 0; i < pStr.length; i++) {
			// Characters outside the printable range 32 to 126 are skipped without moving x.
			if (pStr[i] < 32 || pStr[i] >= 127) {
				continue;
			}
			ascii_1 = (char) (pStr[i] - 32);
			char_height = (int) CharSet.TimeNewRoman[7]; // ascii码字模的高度。
			char_width = (int) CharSet.TimeNewRoman[4 * ascii_1 + 9]; // ascii码字模点阵的宽度。
			char_data_start_offset = (int) (CharSet.TimeNewRoman[4 * ascii_1 + 10] + CharSet.TimeNewRoman[4
					* ascii_1 + 11] * 256);
			char_bytes_of_one_row = ((char_width - 1) / 8) + 1;

			// The first glyph that does not fit ends the whole call, leaving earlier glyphs drawn.
			if ((image_width - startx - x < char_width)
					|| (image_height - starty < char_height)) {
				return;
			}
			for (int row = 0; row < char_height; row++) {
				pixels = 0;
				int k = 0, l = 0;
				for (k = 0; k < char_bytes_of_one_row - 1; k++) {
					for (l = 0; l < 8; l++) {
						if ((CharSet.TimeNewRoman[row * char_bytes_of_one_row
								+ char_data_start_offset + k] & (0x80 >> l)) != 0) {
							frame[((row + starty) * image_width + startx
									+ x + pixels) * 2] = 0x55;
							frame[((row + starty) * image_width + startx
									+ x + pixels) * 2 + 1] = (byte) 0xFF;

						}
						pixels++;
					}
				}
				for (l = 0; l < char_width - (char_bytes_of_one_row - 1)
						* 8; l++) {
					// k was left at char_bytes_of_one_row - 1 by the loop above, so this reads the
					// row's last byte.
					if ((CharSet.TimeNewRoman[row * char_bytes_of_one_row
							+ char_data_start_offset + k] & (0x80 >> l)) != 0) {
						frame[((row + starty) * image_width + startx + x + pixels) * 2] = 0x55;
						frame[((row + starty) * image_width + startx + x
								+ pixels)
								* 2 + 1] = (byte) 0xFF;
					}
					pixels++;
				}
			}
			// Advances by the glyph width plus one blank column; widths 7 then 9 place glyphs at
			// x=0 and x=8.
			x += char_width + 1;
		}
	}

}
