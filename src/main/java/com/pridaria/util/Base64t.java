package com.pridaria.util;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encodes and decodes binary data to and from the BASE64 transfer encoding scheme.
 *  
 * Method encode accepts pure binary data as a byte array. Method decode accepts 
 * BASE64 encoded data as a byte array, such as the output of the encode method.
 * 
 * Decoding also accepts input that ends in the terminating equal signs '=' or '=='. 
 * 
 */
public class Base64t {
     private static final byte[] maTable = {
          'A','B','C','D','E','F','G','H','I','J','K','L','M',
          'N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
          'a','b','c','d','e','f','g','h','i','j','k','l','m',
          'n','o','p','q','r','s','t','u','v','w','x','y','z',
          '0','1','2','3','4','5','6','7','8','9','+','/'
     };
     
    /**
     * Constructor
     */
    public Base64t() {
    }
     
    /**
     * Encodes bytes to bBase64
     * @param bInput The bytes to encode
     * @return byte array containing bBase64
     */
    public static byte[] encode(byte bInput[]) {
    	return encode(bInput,bInput.length);
    }
     
    /**
     * Encodes bytes to bBase64
     * @param bInput The bytes to encode
     * @param nLength The number of bytes we want encoded
     * @return The encoded data
     */
     public static byte[] encode(byte bInput[], int nLength) {
        // bBase64 expects threebyte groupings.  This int stores the number of bytes we actually need to encode
     	byte bOutput[];
		int nActualLength;
		if (nLength < bInput.length) 
			nActualLength = nLength;
		else
			nActualLength = bInput.length;     	
     	

		// Here we find naActualLength, the number of data bytes to be encoded.
     	// The integer nGroups represents the number of 3byte groupings we are going to process.
     	int nGroups = nActualLength / 3;     	
     	int nExtraBytes = nActualLength % 3;

     	if (nExtraBytes != 0)
    		nGroups = nGroups + 1;

    	int nDivisableSize = nGroups * 3;     	
     	bOutput = new byte[nDivisableSize / 3 * 4];
    	
     	//Vars for ints representing our bytes to be encoded
     	int nByte1, nByte2, nByte3;
     	//Vars for ints representing the bytes encoded
     	int nOutputByte1, nOutputByte2, nOutputByte3, nOutputByte4;
    	     	
     	int nInputPosition = 0;
     	int nOutputPosition = 0;
     	for (; nInputPosition < nDivisableSize; ) {
			nByte1 = bInput[nInputPosition] & 0xFF;
			if (nInputPosition + 1 < nActualLength)
     			nByte2 = bInput[nInputPosition + 1] & 0xFF;
			else
				nByte2 = 0;
			if (nInputPosition + 2 < nActualLength)
				nByte3 = bInput[nInputPosition + 2] & 0xFF;
			else
				nByte3 = 0;
			nInputPosition += 3;
     		     		     		     		
     		nOutputByte1 = nByte1 >> 2;
     		nOutputByte2 = ((nByte1 & 0x03)<<4 )| (nByte2 >> 4);
     		nOutputByte3 = ((nByte2 & 0x0F)<<2 )| (nByte3 >> 6);
     		nOutputByte4 = (nByte3 & 0x3F);

     		bOutput[nOutputPosition++] = maTable[nOutputByte1];
     		bOutput[nOutputPosition++] = maTable[nOutputByte2];    
     		bOutput[nOutputPosition++] = maTable[nOutputByte3];
     		bOutput[nOutputPosition++] = maTable[nOutputByte4];
     	}
     	if (nExtraBytes == 1)
	    	bOutput[nOutputPosition - 2] = '=';
     	if (nExtraBytes >= 1)
	    	bOutput[nOutputPosition - 1] = '=';

	    return bOutput;
     }
    
  /**
     * Decodes bBase64 string and returns decoded bytes back in the bOutput array. This 
     * function also works if bInput ends in '=' or '=='.
     * 
     * It does not do any error checking for bad characters and clients should always run
     * the bInput string into a try/catch statement
     * 
     * @param bInput The bBase64 input string to decode. A byte array, not a String
     * @return Decoded byte array
     * @throws Exception if the length of the input is not a multiple of 4
     */
     public static byte[] decode(byte bInput[]) throws Exception {
		if (bInput.length % 4 != 0)
		    throw new Exception();

		if (maBackTable == null) {
			int[] aBackTable = new int[256];
			Arrays.fill(aBackTable,-1);
			for (int i=0; i<maTable.length; ++i)
				aBackTable[maTable[i]] = i;			
			maBackTable = aBackTable;
		}

	   int nGroups = bInput.length / 4;
	
    	int byte1, byte2, byte3, byte4;
	
	    // Number of bytes decoded from the last group
	    int numEquals = 3;
    	if (bInput.length != 0) {
    		if (bInput[bInput.length - 1] == '=') {
   			  numEquals--;
    			nGroups--;
		    }
		    if (bInput[bInput.length - 2] == '=')
			   numEquals--;
    	}

		byte bOutput[] = new byte[(bInput.length / 4 - 1) * 3 + numEquals];

		int nInputPosition = 0;
		int nOutputPosition = 0;
    	for (int nCurrentGroup = 0; nInputPosition < bInput.length && nCurrentGroup < nGroups; nCurrentGroup++) {
			byte1 = bInput[nInputPosition++];
			byte2 = bInput[nInputPosition++];
			byte3 = bInput[nInputPosition++];
			byte4 = bInput[nInputPosition++];
     		byte1 = maBackTable[byte1];
			byte2 = maBackTable[byte2];
     		byte3 = maBackTable[byte3];
			byte4 = maBackTable[byte4];
     		byte1 = (byte) ((byte1<<2) | (byte2>>4));
     		byte2 = (byte) ((byte2<<4) | (byte3>>2));
     		byte3 = (byte) ((byte3<<6) | byte4);
     		bOutput[nOutputPosition++] = (byte) byte1;
     		bOutput[nOutputPosition++] = (byte) byte2;
     		bOutput[nOutputPosition++] = (byte) byte3;
     	}
     	if (numEquals < 3) {
			byte1 = bInput[nInputPosition++];
			byte2 = bInput[nInputPosition++];
     		byte1 = maBackTable[byte1];
			byte2 = maBackTable[byte2];
     		byte1 = (byte) ((byte1<<2) | (byte2>>4));
    		bOutput[nOutputPosition++] = (byte) byte1;

			if (numEquals == 2) {
				byte3 = bInput[nInputPosition];
   				byte3 = maBackTable[byte3];
     			byte2 = (byte) ((byte2<<4) | (byte3>>2));
     			bOutput[nOutputPosition++] = (byte) byte2;

			}
    	}
    	return bOutput;
	}
     
     //unit tests
     public static void main(String[] args){
		byte[] a = new byte[] { 1, 2, 3, 4, 5};
		unittest(a);
		byte[] b = new byte[] { 1, 2, 3, 4, 5, 6};
		unittest(b);
		byte[] c = new byte[] { 1, 2, 3, 4, 5, 6, 7};
		unittest(c);
		byte[] d = new byte[256];
		for (int i=0; i<256; ++i)
			d[i] = (byte)i;
		unittest(d);
     }
     
     public static void printByteArray(byte[] b) {
     	String s = "";
		for(int i = 0; i < b.length; i++) {
			s = s + b[i] + ",";
		}
    	LogFactory.getLog(Base64t.class).info(s);
     }    
     
     public static void printCharCodes(byte[] b) {
     	String s = "";
		for(int i = 0; i < b.length; i++) {
			s = s + (char) b[i];
		}
    	LogFactory.getLog(Base64t.class).info(s);
     }    
          
     public static void unittest(byte[] b) {
     	Log log = LogFactory.getLog(Base64t.class);
     	log.info("--------------------------------------------------------");
     	printByteArray(b);
     	byte[] e = Base64t.encode(b);
     	printCharCodes(e);
     	try {
     		printByteArray(Base64t.decode(e));
     	}
     	catch(Exception e2) {
     		log.error("Decoding exception");
     	}
     }

	 private static volatile int[] maBackTable = null;
}
