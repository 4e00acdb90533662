import java.io.FileWriter;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Data compression
 * 
 */
public class ccompressor {
	public static String compress(String input){
		System.out.println("initial length:" +input.length());
		byte[] inp = new byte[input.length()*2];
		try{
			inp=input.getBytes("UTF-8");
		}catch(Exception e){
			e.printStackTrace(System.out);
		}

		byte[] output = new byte[input.length()];
		Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION);
		compressor.setInput(inp);
		compressor.finish();

		int compressedDataLength = compressor.deflate(output);
		// A full buffer is grown and deflate called again until all of the data is out.
		while (!compressor.finished()) {
			output = java.util.Arrays.copyOf(output, output.length*2+64);
			compressedDataLength += compressor.deflate(output, compressedDataLength, output.length-compressedDataLength);
		}
		compressor.end();
		byte[] outputNew = new byte[compressedDataLength];
		System.arraycopy(output, 0, outputNew, 0, outputNew.length);
		Base64 base64 = new Base64();
		System.out.println("final length:" +base64.encode(outputNew).length());

		return base64.encode(outputNew);

	}
	public static String decompress(String compressed){
		String outputString="";

		try{
			Base64 base64 = new Base64();
			byte[] compressedBytes = base64.decode(compressed);

			Inflater decompressor = new Inflater();
			decompressor.setInput(compressedBytes, 0, compressedBytes.length);
			byte[] result = new byte[9000];
			int resultLength = decompressor.inflate(result);
			// A full buffer may leave data behind, so it is grown and inflate called again.
			while (resultLength == result.length) {
				result = java.util.Arrays.copyOf(result, result.length*2);
				resultLength += decompressor.inflate(result, resultLength, result.length-resultLength);
			}
			decompressor.end();

			outputString = new String(result, 0, resultLength,"UTF-8");
		}catch(Exception e){
			e.printStackTrace(System.out);
			// Any failure returns this marker text instead of throwing.
			outputString="failed to decompress";
		}
		return outputString;
	}

	public static void main(String args[])
	{
		String song="eNrFj0EOwiAQRYcYuzBtvYAs5AKSuOi6bUITFiaYpliO0tPLSInQijG6kMDw_meYAWq4JCXjkn4CA-8Qut9BI-gQ1jkTwvQOpE_-DhpeIVRJENnx5AbtW0boaEPesgNy75he591r5fby3LLgOCFVfHmR5WbUOuy07KzjImgjL4uPsdRhr9l00_-9UPUW8nkRDURBMTiZ1_sENrELCDcPZuXINFzqHTzKgatrlbbh-TqxgcKIDIMlJTKiXpjwL-8O4R-E7g**";
		System.out.println(decompress(song));
		try{
			FileWriter out = new FileWriter("songdata-bb");
			out.write(ccompressor.decompress(song));
			out.close();		
		}catch(Exception e){
			e.printStackTrace(System.out);
		}

		System.out.println(ccompressor.compress(decompress(song)));

	}

	/**
	 * Uses N*N chars of memory. The output is the last column of the sorted rotations, so "banana"
	 * gives "nnbaaa".
	 */
	public static String BWT(String s){    // Burrows-Wheeler transform
		int N = s.length();
		char[][] rotations = new char[N][N];
		for (int i = 0; i < N; i++)               // Form rotations in two dimensions.
			for (int c = 0; c < N; c++)             // Fill the array with characters
				rotations[i][c] = s.charAt((c+N-i) % N);
		String[] lines = new String[N];           // Converting to Strings allows use of sort
		for (int i = 0; i < N; i++)               // method...
			lines[i] = new String(rotations[i]);
		java.util.Arrays.sort(lines);             // sort the rotation lines
		char[] bwt = new char[N];               // Pick out last char of each rotation
		for (int i = 0; i < N; i++)               // ...fill char array
			bwt[i] = lines[i].charAt(N-1);

		return  new String(bwt);
	}

}
