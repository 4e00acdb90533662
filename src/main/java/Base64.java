/**
 * The Base64 of the song strings: the URL-safe alphabet (A-Z a-z 0-9 '-' '_') with '*' as the
 * padding character.
 */
public class Base64 {
	/**
	 * Padding '=' becomes '*' in the song strings.
	 */
	public String encode(byte[] data){
		return java.util.Base64.getUrlEncoder().encodeToString(data).replace('=', '*');
	}
	public byte[] decode(String data){
		// '*' must go back to '=' first, since the JDK decoder rejects '*'.
		return java.util.Base64.getUrlDecoder().decode(data.replace('*', '='));
	}
}
