package com.fenvoza;

/**
 * Simple utility class for producing readable hex dumps of packets.
 */
public class HexDump
{
	public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Generate a formatted hex dump of a complete byte array.
	 * @param label	Label describing the bytes, or null for no label
	 * @param bytes	Buffer to format
	 * @return Description of the bytes.
	 */
	public static String dump(String label, byte[] bytes)
	{
		// Throws NullPointerException if bytes is null.
		return dumpRange(label, bytes, 0, bytes.length);
	}
	
	/**
	 * Generate a formatted hex dump of a range of bytes from a byte array.
	 * @param label		Label describing the bytes, or null for no label
	 * @param bytes		Buffer to format
	 * @param ofs		Start offset
	 * @param len		Length
	 * @return Description of the bytes.
	 */
	public static String dumpRange(String label, byte[] bytes, int ofs, int len)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(len + "b");
		if (label != null)
		{
			buf.append(" (" + label + ")");
		}
		buf.append(':');
		
		// Compute number of tabs for an even indent column and indent by that much.
		int indent = (buf.toString().length() + 8) & ~ 0x7;
		buf.append('\t');
		
		//
		// Each byte takes three columns: two hex digits and a space.
		//
		// Formula = (Line Width - Indent) / BYTE_WIDTH
		//
		int lineWidth = (80 - indent) / 3;
		
		for (int i = 0; i < len; ++i)
		{
			if ((i != 0) && ((i % lineWidth) == 0))
			{
				// Newline at line boundary
				buf.append('\n');
				for (int j = 0; j < indent/8; ++j)
				{
					buf.append('\t');
				}
			}
			
			// Masking with 0xff makes negative bytes index 0..255 instead of going negative.
			int v = bytes[i + ofs] & 0xff;
			buf.append(HEX_DIGITS[v >> 4]);
			buf.append(HEX_DIGITS[v & 0xF]);
			buf.append(' ');
		}
		
		buf.append('\n');

		return buf.toString();
	}
}
