/*
 * Turns the text of the archive's manifest entry into a string in two passes. decodeQuads maps
 * each character to its position in alphabet and packs each group of four positions into three
 * characters. unscramble then combines each pair of those characters into one.
 */
package app.install.archive;

import common.log.AppLogger;

public class ManifestDecoder
{
	
	public String alphabet ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	public String decodeManifest(String mainStr)
	{
		String DecodeData = decodeQuads(mainStr);
		AppLogger.log("DecodeData "+ DecodeData);
		return unscramble(DecodeData);
	}
	
	/**
	 * Characters not in alphabet give -1, as String.indexOf does.
	 */
	public final int charToIndex(char c)
	{
		return alphabet.indexOf(c);
	}
  /**
   * A trailing unpaired character is dropped. Character codes 121 and 125 give 1*16 + (3 & 0xF) =
   * 19.
   */
  public final String unscramble(String s){
      String finalS = "";
      int lenght = s.length();
      int i=0;
      while ((i+1)<lenght) {
          int d = s.charAt(i);
          i++;
          if (i>=lenght) {
              break;
          }
          int e = s.charAt(i);
          char _B = (char) ((e-122) & 0xF);
          char _A = (char) ((d-120));
          finalS += (char) (_A * 16 + _B);
          i++;
      }
      return finalS;
  }
	public final String decodeQuads(String string)
	{
		int lenght = string.length();
		AppLogger.log("calulate1 lenght  "+lenght);
		String DecodeData = "";
		int i =0;
		// Characters after the last full group of four are ignored. In the last group, the second
		// and third output characters are added only when the third and fourth positions are
		// non-zero.
		while (i+3<lenght)
		{
			int _5bit1 = charToIndex(string.charAt(i));
			int _5bit2 = charToIndex(string.charAt(i+1));
			int _5bit3 = charToIndex(string.charAt(i+2));
			int _5bit4 = charToIndex(string.charAt(i+3));
			
			int a = (_5bit3&0x3C)>>2;
			int b = (_5bit2&0xF);
			int c = _5bit3;
			int d = _5bit4;
			
			int _B = (a+b*16);
			int _C = (c&0x3)<<6;
			int _D = (_C+d);
			
			char G_A = (char)((_5bit1*4)+((_5bit2&0x30)>>4));
			char G_B = 1;
			char G_C = 1;
			
			DecodeData+=G_A;
			i+=4;
			if (i<lenght||_5bit3!=0) {
				G_B = (char)_B;
				DecodeData += String.valueOf(G_B);
			}
			if (i<lenght||_5bit4!=0) {
				G_C = (char)_D;
				DecodeData +=String.valueOf(G_C);
			}
		}
		return DecodeData;
	}
}
