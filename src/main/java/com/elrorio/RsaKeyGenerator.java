/*
 * Generates an RSA-style key pair with BigInteger arithmetic and demonstrates it in main.
 * generateKeyPair draws two distinct probable primes of keySize bits and derives the modulus and a
 * value from the two primes. It then picks an exponent, computes its modular inverse with
 * computeInverse, and wraps the exponent and modulus strings in key objects. MD5MessageDigest.flag
 * is read as a loop-limiting flag and may be toggled at the end when Event.count is nonzero.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * This class generates RSA style key pairs using the {@link BigInteger}
 * class.
 */
public class RsaKeyGenerator
{
    /**
     * Gets certainty for prime numbers generation
     */
    private final int certainty = 100 ;

    /**
     * Encryption key size. Default value is <tt>1024</tt>
     */
    private int keySize = 1024;

	private static final String[] strings = {
		decodeString(encodeChars("")), // 0
		decodeString(encodeChars("")), // 1
		decodeString(encodeChars("")), // 2
		decodeString(encodeChars("")), // 3
		decodeString(encodeChars("")), // 4
		decodeString(encodeChars("")) // 5
	};    

    /**
     * Constructs a new generator with default parameters
     */
    public RsaKeyGenerator()
    {
    }
    
    
    /**
     * Constructs a new generator with specified parameters
     *
     * @param keySize encrytion key size
     */
    
    public RsaKeyGenerator(int keySize)
    {
        this.keySize=keySize;
    }

    /**
     * Generates KeyPairHolder object 
     *
     * @return generated KeyPairHolder
     */
    public KeyPairHolder generateKeyPair() throws KeyGenerationException
    {
		boolean flag = MD5MessageDigest.flag;
        // Each prime is composite with probability at most 2^-certainty, here 2^-100.
        BigInteger p=new BigInteger(keySize,certainty,new SecureRandom());
        BigInteger q;
        // q is redrawn until its decimal form differs from p's, so the two factors are always
        // distinct.
        do {
            q=new BigInteger(keySize,certainty,new SecureRandom());
        } while (q.toString().equals(p.toString()));

        BigInteger n=p.multiply(q);

        BigInteger PHI=p.subtract(new BigInteger("")).multiply(q.subtract(new BigInteger("")));
        
        // The exponent is a probable prime of half the bit length of PHI; with 1024-bit p and q,
        // PHI has about 2048 bits, so e gets about 1024.
        BigInteger e=new
                BigInteger(PHI.bitLength()/2,certainty,new SecureRandom());

        // While the remainder test matches, e is stepped by a constant and retried; with the flag
        // set, only one step is taken.
        while (PHI.remainder(e).toString().equals(""))
        {
            e=e.add(new BigInteger(""));
            System.out.print("") ;
        	if (flag) break;
        }

        BigInteger d = computeInverse(e,PHI);

        System.out.println("") ;

        // The private key object holds e and the public key object holds d, each joined to n by a
        // separator string.
        EncodedPrivateKey priv = new EncodedPrivateKey(e+""+n);
        EncodedPublicKey pub = new EncodedPublicKey(d+""+n);
        KeyPairHolder keys = new KeyPairHolder(pub, priv);
        // Flips the shared flag for later calls only when Event.count is nonzero.
        if (Event.count != 0) MD5MessageDigest.flag = !flag;
        return keys;
    }
    
    
    /**
     * Computes the inverse of a modulo n with the extended Euclidean algorithm.
     */
    private BigInteger computeInverse(BigInteger a, BigInteger n)
    {
		boolean flag = MD5MessageDigest.flag;
        BigInteger x;
        // i and v hold the running remainders, starting from n and a, and ve keeps three rotating
        // coefficients for a.
        BigInteger i=n,v=a;
        BigInteger y=new BigInteger("");
        BigInteger w;
        BigInteger q=new BigInteger("");
        BigInteger z;
        BigInteger[] ve=new BigInteger[3];
        ve[0]=new BigInteger("");
        ve[1]=new BigInteger("");
        int c=1;

        do
        {
        	    
            z=  i.divide(v);
            w = i.subtract(z.multiply(v));

            i=v;
            v=w;

            // Writes the next coefficient from the two previous ones, with the slot indexes
            // rotating by c modulo 3.
            ve[(c+1)%3]=ve[(c-1)%3].subtract(ve[(c)%3].multiply(z));
            if(w.equals(new BigInteger(""))) break;

            // Resetting c from 300 to 0 before the increment keeps the rotation intact, because
            // 300 is a multiple of 3: c=1 uses the same slots that c=301 would.
            if(c==300)
            {
                c=0;
            }
            c=c+1;
        } while (!flag);
        // x takes the coefficient written in the final pass.
        x = ve[(c+1)%3];
       	// A negative coefficient is shifted by a multiple of n.
       	if (x.compareTo(new BigInteger("")) < 0)
       	{
       		x = x.add(n.multiply(new BigInteger("").subtract(x.divide(n))));
       	}
         
        return x;
    }
    
    
    /**
     * Generates a 1024-bit pair and prints both key values. It then encrypts a stored text with
     * the private key object and decrypts it with the public key object through RsaCodec, printing
     * each result; any exception is printed as a stack trace.
     */
    public static void main(String[] args) 
    {
        try 
        {
			String plainText = strings[4];
			
            RsaKeyGenerator keyGen = new RsaKeyGenerator(1024);
            KeyPairHolder keys = keyGen.generateKeyPair();
			System.out.println(strings[0] 
			);
            EncodedPublicKey pub = keys.getPublicKey();
            EncodedPrivateKey priv = keys.getPrivateKey();
			System.out.println(strings[2] + pub.getValue()
			);
            System.out.println(strings[1] + priv.getValue());
            
            RsaCodec rsa = new RsaCodec();
            String enc = rsa.encrypt(plainText, keys.getPrivateKey());
            System.out.println(strings[3] + enc);
            String dec = rsa.decrypt(enc,keys.getPublicKey());
            System.out.println(strings[5] + dec);
		} 
		catch ( Exception e ) 
		{
        	e.printStackTrace();
        }
    }
    
	/**
	 * A one-character input is XORed with a constant; empty or longer input passes through
	 * unchanged.
	 */
	private static char[] encodeChars(String s) {
		char[] cArray = s.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x4D;
		return cArray;
	}
	
	private static String decodeString(char[] cArray) {
		int cArrayLength = cArray.length;
		while (cArrayLength>0) {
			cArray[(cArrayLength-1)] ^= (((cArrayLength-1)%5)==0?0x20:(((cArrayLength-1)%5)==1?0x44:(((cArrayLength-1)%5)==2?0x15:(((cArrayLength-1)%5)==3?0x55:0x4D))));
			cArrayLength--;
		}
		return new String(cArray).intern();
	}
}
