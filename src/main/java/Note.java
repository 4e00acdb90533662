/*
 * Holds one tracker-style note cell: a key character, an effect code with a byte parameter, an
 * instrument number and a volume. hashinit must run before any notes are built, because setValue,
 * getFreq and getName look keys up in its static tables, and until then every value is stored as a
 * blank. The getters render each field as fixed-width text, with dashes when the field is empty.
 * toString packs a flag byte followed by only the fields that are set.
 */
import java.util.Hashtable;

public class Note implements Cloneable{
	char value=' ',extra=NOOP;
	byte param;
	byte inst=0;
	int vol=0xff;
	static Hashtable<Character, String> names= new Hashtable<Character, String>();
	static Hashtable<Character, String> drumnames= new Hashtable<Character, String>();

	static Hashtable<Character, Double> notes= new Hashtable<Character, Double>();
	static final char NOOP='x',ARP='0',PORTUP='1',PORTDN='2',PORTTO='3',VIBRATO='4',VOLSLIDE='A',SHAPEMOD='C',LOOP='D',SPEED='F';
	static final String keys="zsxdcvgbhnjmZSXDCVGBHNJMQ2W3ER5T6Y7UI9O0P";
	static final double MIDDLE_C = 261.625565;
	static final String[] PitchNames= {"C-","C#","D-","D#","E-","F-","F#","G-","G#","A-","A#","B-"};
	static void hashinit(){
		for(int i=0;i<keys.length();i++){
			// Key i sits i semitones above the C an octave below middle C, so 'z' (i=0) gives
			// about 130.81 Hz and 'Z' (i=12) gives 261.63 Hz.
			notes.put(new Character(keys.charAt(i)),  new Double(MIDDLE_C/2*Math.pow(2,(double)i/12)));
			// The octave digit is i/12, so 'Q' at index 24 is named "C-2".
			names.put(new Character(keys.charAt(i)),  PitchNames[i%PitchNames.length] +i/12);
		}
		// drum symbols for a few keys
		drumnames.put(new Character('Z'), "o");
		drumnames.put(new Character('B'), "+");
		drumnames.put(new Character('Q'), "#");
	}


	Note(){
	}
	Note(char value){
		this();
		setValue(value);
	}
	double getFreq(){
		if(notes.get(new Character(value))!=null)
		        return notes.get(new Character(value)).doubleValue();
		return 0;
	}
	String getName(){
		String ret =  names.get(new Character(value));
		if(ret == null) ret = "---";
		return ret;
		       
	}
	String getDrumName(){
		String ret =  drumnames.get(new Character(value));
		if (ret == null) ret = "-";
		return ret;
		        
	}

	String getExtra(){
		if(extra==NOOP) return "-";
		return ""+extra;
		
	}
	String getParam(){
		if(extra==NOOP) return "--";
		// Prints the parameter as two uppercase hex digits, so 0x1F becomes "1F".
		return (""+Character.forDigit(param>>4&0xf,16)+Character.forDigit(param&0xf,16)).toUpperCase();

	}
	String getVol(){
		if(vol==0xff) return " --";
		return "v"+(""+Character.forDigit(vol>>4&0xf,16)+Character.forDigit(vol&0xf,16)).toUpperCase();
	}

	void setValue(char value){
		// A key missing from the table becomes a blank, which getFreq reports as 0 and getName as
		// "---".
		if(notes.get(new Character(value))==null) value =' ';
		this.value=value;
	}
	String getInst(){
		if(inst==0) return "-";		
		return inst + "";		
	}
	public String toString(){
		byte flags=0;
		String compressed="";
		String source="";
		// Fields are stored in this order, and bit i of flags marks field i; a zero param is left
		// out even when an effect is set.
		source=""+this.value+(char)(this.vol&0xff)+this.extra+(char)(this.param&0xff)+(char)(this.inst&0xff);
		if(this.value!=' ') flags |= 1<<0;
		if((this.vol&0xff)!=0xff) flags |= 1<<1;
		if(this.extra!=NOOP) flags |= 1<<2;
		if(this.param!=0) flags |= 1<<3;
		if(this.inst!=0) flags |= 1<<4;
		compressed=""+(char)flags;
		for(int i=0;i<5;i++){
			// For example, 'z' with instrument 2 and nothing else gives flags 17, then 'z', then
			// char 2.
			if((flags&1<<i)>0) compressed+=source.charAt(i);
		}
		return compressed;
	}
	public byte[] asBytes(){
		byte[] b={0};
		return b;
	}
	public Note clone(){
		Note n = new Note();
		n.setValue(value);n.param=param;n.vol=vol;n.inst=inst;n.extra=extra;
		return n;
	}
}
